package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener. The stand-in serves no ads, so it never calls these.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
