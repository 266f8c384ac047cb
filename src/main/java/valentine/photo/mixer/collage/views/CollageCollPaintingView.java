/*
 * Keeps two parallel lists, a path and its paint per stroke, always added and removed together so
 * that index i of one matches index i of the other. onDraw replays every stroke in order, so later
 * strokes paint over earlier ones.
 */
package valentine.photo.mixer.collage.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import valentine.photo.mixer.collage.CollageCollApplyEffectActivity;

/**
 * The doodle layer. While drawingEnabled, each touch draws a stroke in the effects screen's
 * selectedColor and strokeWidth as they are when the stroke starts; undo removes the last stroke.
 */
public class CollageCollPaintingView extends View {
    public boolean drawingEnabled;
    private final ArrayList<Path> paths = new ArrayList<>();
    private final ArrayList<Paint> paints = new ArrayList<>();

    public CollageCollPaintingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Starts drawing on an empty layer. */
    public void initDrawing() {
        paths.clear();
        paints.clear();
        invalidate();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            // Both lists drop their last entry, keeping them aligned.
            paths.remove(paths.size() - 1);
            paints.remove(paints.size() - 1);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            // Returning false while drawing is off lets touches reach the views below.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A fresh paint per stroke fixes the colour and width at the stroke's start, so
                // later changes do not restyle strokes already drawn.
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setStrokeJoin(Paint.Join.ROUND);
                paint.setColor(CollageCollApplyEffectActivity.selectedColor);
                paint.setStrokeWidth(CollageCollApplyEffectActivity.strokeWidth);
                Path path = new Path();
                path.moveTo(event.getX(), event.getY());
                paths.add(path);
                paints.add(paint);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Move and up extend the last stroke, which the down of the same gesture created.
                paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }
}
