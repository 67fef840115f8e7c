/*
 * Stand-in for the ad service's banner sizes (not the real SDK): only the size that the app asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
