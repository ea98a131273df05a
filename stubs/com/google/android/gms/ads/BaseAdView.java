/*
 * Stand-in for the ad service's SDK, which is not rebuilt here: an empty view that serves no ad.
 * Every load fails with "no fill", as the real one does when it has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

class BaseAdView extends View {
    private static final int ERROR_CODE_NO_FILL = 3;
    private AdListener adListener;

    BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }
}
