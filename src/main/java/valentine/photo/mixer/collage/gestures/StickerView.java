/*
 * Holds one sticker bitmap and its top-left position; placing a new one replaces the old. A drag
 * moves it by the finger's change since the last event, and lastX and lastY are updated on every
 * event for that.
 */
package valentine.photo.mixer.collage.gestures;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The sticker layer over the collage. setWaterMark places a sticker, centred on the given point
 * or on the view; a drag that starts on the sticker moves it, and other touches pass through.
 */
public class StickerView extends View {
    private Bitmap sticker;
    private final PointF position = new PointF();
    private float lastX;
    private float lastY;
    private boolean dragging;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaterMark(Bitmap sticker, PointF center) {
        this.sticker = sticker;
        // With no centre given the view's current size is used, so before layout getWidth is 0 and
        // the sticker centres on the origin.
        float x = center == null ? getWidth() / 2f : center.x;
        float y = center == null ? getHeight() / 2f : center.y;
        position.set(x - sticker.getWidth() / 2f, y - sticker.getHeight() / 2f);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit test against the sticker's rectangle, with the right and bottom edges
                // excluded.
                dragging = sticker != null && x >= position.x && y >= position.y
                        && x < position.x + sticker.getWidth() && y < position.y + sticker.getHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                position.offset(x - lastX, y - lastY);
                invalidate();
                break;
        }
        lastX = x;
        lastY = y;
        // Returning false on a down outside the sticker lets the gesture go to the views below,
        // and this view then gets no moves for it.
        return dragging;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sticker != null) {
            canvas.drawBitmap(sticker, position.x, position.y, null);
        }
    }
}
