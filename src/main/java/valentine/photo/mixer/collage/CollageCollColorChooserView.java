/*
 * Paints its whole area in one colour at a fixed measured size. The colour starts as the effects
 * screen's selectedColor, read when the view is built; setColor replaces it, and invalidate makes
 * onDraw repaint with it.
 */
package valentine.photo.mixer.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * The doodle's colour swatch, of the given size: it shows the colour strokes are drawn in.
 */
public class CollageCollColorChooserView extends View {
    private final int width;
    private final int height;
    /**
     * Read once per instance, so a later change to selectedColor shows here only through setColor.
     */
    private int color = CollageCollApplyEffectActivity.selectedColor;

    public CollageCollColorChooserView(Context context, CollageCollApplyEffectActivity activity, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(color);
    }
}
