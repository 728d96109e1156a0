/*
 * A one-method callback that initialize passes an InitializationStatus to, as in the library.
 */
package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' initialisation callback, which no registry here serves. */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
