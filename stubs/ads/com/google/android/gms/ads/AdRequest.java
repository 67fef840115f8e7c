/*
 * Stand-in for the ad service's ad request (not the real SDK): a request carries nothing, since
 * no ad is ever loaded.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
