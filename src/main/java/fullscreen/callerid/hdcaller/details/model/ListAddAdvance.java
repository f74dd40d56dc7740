/*
 * Bundles a Google Mobile Ads unified native ad with its UnifiedNativeAdView, two host layouts and
 * an int position into one mutable holder with no behavior of its own.
 */
package fullscreen.callerid.hdcaller.details.model;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class ListAddAdvance {
    public UnifiedNativeAd apInstalledAd;
    public FrameLayout fa;
    public UnifiedNativeAdView installedView;
    public LinearLayout adView;
    public int position;
}
