/*
 * Pairs an ImageView with its cell's info and index, and shows a bitmap in that view
 * center-cropped, so the picture fills the cell without being stretched.
 */
package valentine.photo.mixer.collage.views;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image view that shows one cell's bitmap, filling the cell.
 */
public class ImageCell {
    public final ImageView imageView;
    public final CellInfo cellInfo;
    public final int index;

    public ImageCell(ImageView imageView, CellInfo cellInfo, int index) {
        this.imageView = imageView;
        this.cellInfo = cellInfo;
        this.index = index;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    public void setBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
