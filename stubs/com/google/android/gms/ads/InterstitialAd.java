// Stand-in for the interstitial ad, written for this project from its callers. It shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String mAdUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    /**
     * Logs only; real class fetches an ad.
     */
    public void loadAd(AdRequest request) {
        Log.d("InterstitialAd", "requested for " + mAdUnitId);
    }
}
