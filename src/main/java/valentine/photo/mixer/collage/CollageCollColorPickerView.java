/*
 * Draws a fixed palette of ten colours as equal square swatches in one row, and maps a touch's x
 * to a swatch index. Each pick redraws the row and calls the effects screen's updateSelectedColor,
 * which can read the pick back through getColor.
 */
package valentine.photo.mixer.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The doodle palette: a row of colour swatches across the canvas width. A touch, or
 * setCoordinates, picks the swatch under the point and tells the effects screen; the picked
 * swatch is outlined once coordinatesSet.
 */
public class CollageCollColorPickerView extends View {
    static final int[] COLORS = {Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, 0xFF8800FF, Color.MAGENTA, Color.WHITE, Color.BLACK};
    public boolean coordinatesSet;
    private final CollageCollApplyEffectActivity activity;
    private final int swatchWidth;
    private int picked;
    private final Paint paint = new Paint();

    public CollageCollColorPickerView(Context context, CollageCollApplyEffectActivity activity) {
        super(context);
        this.activity = activity;
        // Integer division drops any remainder, so the row can be narrower than canvasSize: with
        // 1085 each swatch is 108 and the row is 1080, 5 pixels short.
        this.swatchWidth = CollageCollApplyEffectActivity.canvasSize / COLORS.length;
    }

    public int getColor() {
        return COLORS[picked];
    }

    public void setCoordinates(float x, float y) {
        // The index is clamped to the row, so a touch left of it picks index 0 and one past its
        // right end picks 9; y plays no part.
        picked = Math.max(0, Math.min(COLORS.length - 1, (int) (x / swatchWidth)));
        invalidate();
        activity.updateSelectedColor();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        setCoordinates(event.getX(), event.getY());
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(swatchWidth * COLORS.length, swatchWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < COLORS.length; i++) {
            paint.setColor(COLORS[i]);
            canvas.drawRect(i * swatchWidth, 0, (i + 1) * swatchWidth, swatchWidth, paint);
        }
        if (coordinatesSet) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
            paint.setColor(Color.GRAY);
            // The 2-pixel inset keeps the 4-pixel stroke, which is centred on the rectangle's
            // edges, inside the swatch.
            canvas.drawRect(picked * swatchWidth + 2, 2, (picked + 1) * swatchWidth - 2, swatchWidth - 2, paint);
        }
    }
}
