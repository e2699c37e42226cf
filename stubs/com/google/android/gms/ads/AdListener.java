// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad server exists
// here, so every load ends in its failure callback on the main thread.
package com.google.android.gms.ads;

/**
 * Told when a banner or native ad load ends.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
