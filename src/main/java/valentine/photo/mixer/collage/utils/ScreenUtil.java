/*
 * Reads the current display width from the context's resources.
 */
package valentine.photo.mixer.collage.utils;

import android.content.Context;

public class ScreenUtil {
    /** The display's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
