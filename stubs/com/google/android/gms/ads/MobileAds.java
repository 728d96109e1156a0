/*
 * Calls the listener at once, inside initialize, with an empty status, whereas the real SDK
 * initialises in the background and calls the listener on completion.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Stand-in for Google Mobile Ads' entry point, which no registry here serves; an ad service is not
 * rebuilt. Initialising contacts nothing and reports completion at once.
 */
public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus());
    }
}
