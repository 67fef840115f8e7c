/*
 * Stand-in for the ad service's listener (not the real SDK): the app overrides onAdClosed, which
 * the stand-in never calls, since no ad is ever shown.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
