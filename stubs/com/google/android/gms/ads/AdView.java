/*
 * A plain FrameLayout in a banner's place; loadAd ignores its request, whereas the real AdView
 * fetches and shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves; an ad service is not
 * rebuilt. It takes a layout's place and shows no ad.
 */
public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads nothing: no ad is shown. */
    public void loadAd(AdRequest request) {
    }
}
