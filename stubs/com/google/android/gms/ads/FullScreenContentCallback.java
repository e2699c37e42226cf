// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad server exists
// here, so every load ends in its failure callback on the main thread.
package com.google.android.gms.ads;

/**
 * Told when a full-screen ad is shown, dismissed or fails to show.
 */
public abstract class FullScreenContentCallback {

    /**
     * Lacks the SDK's onAdClicked and onAdImpression callbacks.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
