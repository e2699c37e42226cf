// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served): no ad server exists
// here, so every load ends in its failure callback on the main thread.
package com.google.android.gms.ads;

/**
 * Why an ad load failed; here always "no fill" (code 3).
 */
public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        // No domain or response info here.
        super(code, message);
    }
}
