package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads' banner AdView (play-services-ads is not served): an empty View
 * whose loads get no fill.
 */
public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }
}
