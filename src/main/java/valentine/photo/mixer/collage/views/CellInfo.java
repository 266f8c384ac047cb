package valentine.photo.mixer.collage.views;

import android.graphics.RectF;
import android.net.Uri;

/**
 * One cell of a collage template. Both rectangles are in pixels inside the inset square of the
 * template, origin at its top left: bounds keeps the template's own cell, rect the current one.
 */
public class CellInfo {
    public final RectF rect;
    public final RectF bounds;
    public Uri imageUri;

    public CellInfo(RectF rect) {
        this.rect = rect;
        this.bounds = new RectF(rect);
    }

    public int getWidth() {
        return (int) rect.width();
    }

    public int getHeight() {
        return (int) rect.height();
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }
}
