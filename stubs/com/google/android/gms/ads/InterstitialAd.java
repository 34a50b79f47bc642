/* Stand-in for the Google AdMob SDK: ad services are not rebuilt here; no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        // Never true here, unlike the SDK.
        return false;
    }

    public void loadAd(AdRequest request) {
    }

    public void show() {
    }
}
