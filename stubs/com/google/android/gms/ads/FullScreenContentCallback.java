/*
 * Stand-in for Google Mobile Ads' FullScreenContentCallback (see MobileAds). Java, so that the app
 * may override onAdFailedToShowFullScreenContent with AdError or AdError?.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
