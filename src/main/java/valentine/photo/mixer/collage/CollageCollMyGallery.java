package valentine.photo.mixer.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The effects screen's scrolling gallery of effects.
 */
public class CollageCollMyGallery extends Gallery {
    public CollageCollMyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
