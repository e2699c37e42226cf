// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad server exists
// here, so every load ends in its failure callback on the main thread.
// No NativeAd is ever made here; a test subclasses it and hands it through AdLoader.deliver.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

/**
 * A native ad's assets.
 */
public abstract class NativeAd {

    /**
     * Lacks the SDK's media content, images, extras and response info getters.
     */
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();

    public abstract void destroy();

    /**
     * An image asset.
     */
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    /**
     * Told when a native ad has loaded.
     */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
