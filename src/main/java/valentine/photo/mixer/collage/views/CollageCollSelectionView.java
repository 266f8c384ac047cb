/*
 * Outlines one template cell in yellow over the collage, and while active moves the outline to the
 * cell under a touch-down. It consumes all touches while active and none otherwise.
 */
package valentine.photo.mixer.collage.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import valentine.photo.mixer.collage.FrameTemplate;

/**
 * An overlay on the collage canvas. While active, a tap selects the cell under it, which is
 * outlined; selectedIndex is that cell's index in the template.
 */
public class CollageCollSelectionView extends View {
    public boolean active;
    public int selectedIndex;
    private final int width;
    private final int height;
    private final FrameTemplate template;
    private final Paint paint = new Paint();

    public CollageCollSelectionView(Context context, int width, int height, FrameTemplate template) {
        super(context);
        this.width = width;
        this.height = height;
        this.template = template;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!active) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Touch points are shifted by the margin into the template's square, where cell bounds
            // are measured; with margin 20, a touch at (120, 50) is tested as (100, 30).
            float x = event.getX() - template.margin;
            float y = event.getY() - template.margin;
            for (int i = 0; i < template.cells.size(); i++) {
                // Tests bounds, the template's original cell, not rect. A point in no cell leaves
                // the selection as it was, and where cells overlap the later one wins.
                if (template.cells.get(i).bounds.contains(x, y)) {
                    selectedIndex = i;
                    invalidate();
                }
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF cell = new RectF(template.cells.get(selectedIndex).bounds);
        // Shifted back by the margin into view coordinates.
        cell.offset(template.margin, template.margin);
        canvas.drawRect(cell, paint);
    }
}
