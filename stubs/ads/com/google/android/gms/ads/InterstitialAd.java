/*
 * Stand-in for the ad service's full-screen ad (not the real SDK): no ad is ever loaded, so
 * isLoaded() is false and every screen opens directly, as on a phone that gets no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
