package com.google.android.gms.ads.initialization;

/** Stand-in for Google Mobile Ads' initialisation status, which no registry here serves. */
public class InitializationStatus {
}
