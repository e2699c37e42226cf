// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad server exists
// here, so every load ends in its failure callback on the main thread.
package com.google.android.gms.ads.nativead;

/**
 * Native ad options; carries nothing here.
 */
public class NativeAdOptions {

    private NativeAdOptions() {
    }

    /**
     * Builds NativeAdOptions.
     */
    public static class Builder {
        /**
         * None of the SDK's builder setters exist here.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
