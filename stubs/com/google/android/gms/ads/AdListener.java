// Stand-in for Google Mobile Ads' AdListener: no ad service is reached from this build.
package com.google.android.gms.ads;

/**
 * Hears of an ad's load.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
