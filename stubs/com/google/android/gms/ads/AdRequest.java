// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad server exists
// here, so every load ends in its failure callback on the main thread.
package com.google.android.gms.ads;

/**
 * An ad request; carries nothing here.
 */
public class AdRequest {

    private AdRequest() {
    }

    /**
     * Builds an AdRequest.
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
