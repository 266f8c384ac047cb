/*
 * Stand-in for the app's interstitial ad manager: no ad service is reached, so no interstitial is
 * ever loaded and there is nothing to show.
 */
package valentine.photo.mixer.collage;

import android.app.Activity;

public class AdManager {
    public static boolean isInterstitialLoaded() {
        return false;
    }

    public static void prepareInterstitial() {
    }

    public static void showInterstitial(Activity activity) {
    }
}
