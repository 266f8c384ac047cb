package valentine.photo.mixer.collage;

import android.app.Application;

/**
 * The application. It keeps the screen width that the editor measures on entry.
 */
public class CollageCollCreator extends Application {
    int screenWidth;

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
