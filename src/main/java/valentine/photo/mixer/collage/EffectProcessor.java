package valentine.photo.mixer.collage;

import android.content.Context;
import android.graphics.Bitmap;

import valentine.photo.mixer.collage.filter.PhotoFilter;

/**
 * Applies the effects gallery's entries, in the order of its icons, through PhotoFilter.
 */
public class EffectProcessor {
    static final PhotoFilter[] EFFECTS = {PhotoFilter.NORMAL, PhotoFilter.GALAXY, PhotoFilter.HORIZON,
            PhotoFilter.STARRY, PhotoFilter.UNIVERSE, PhotoFilter.SUNSET, PhotoFilter.MOMENTOUS,
            PhotoFilter.OLDPHOTO, PhotoFilter.DUSK, PhotoFilter.DAZZLING, PhotoFilter.ATTRACTIVE,
            PhotoFilter.ANTIQUE, PhotoFilter.ADORABLE};

    public EffectProcessor(Context context) {
        PhotoFilter.NORMAL.init(context);
    }

    /** The bitmap with the entry's effect, filtered in place where it is mutable. */
    public Bitmap process(int effect, Bitmap bitmap) {
        return EFFECTS[effect].apply(bitmap, true);
    }
}
