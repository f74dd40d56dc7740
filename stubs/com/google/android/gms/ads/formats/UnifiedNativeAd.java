package com.google.android.gms.ads.formats;

/**
 * Stand-in for the ad service's native ad; only named as a field type.
 */
public abstract class UnifiedNativeAd {
}
