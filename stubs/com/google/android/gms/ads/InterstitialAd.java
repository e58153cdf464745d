// Stand-in for the ad service's full-screen ad (the ad SDK is not served here): no ad ever loads,
// so isLoaded() is always false and show() has nothing to show. It keeps the listener it is given
// but never calls it.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getAdListener() {
        return listener;
    }

    /**
     * Always false, unlike the SDK once an ad loads.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
