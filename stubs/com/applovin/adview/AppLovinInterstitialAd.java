/*
 * Stand-in for an ad SDK's interstitial: no ad is ever ready, so there is nothing to show.
 */
package com.applovin.adview;

import android.content.Context;

public class AppLovinInterstitialAd {
    public static boolean isAdReadyToDisplay(Context context) {
        return false;
    }

    public static void show(Context context) {
    }
}
