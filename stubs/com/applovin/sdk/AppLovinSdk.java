/*
 * Stand-in for an ad SDK's entry point: there is no ad service to start.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    public static void initializeSdk(Context context) {
    }
}
