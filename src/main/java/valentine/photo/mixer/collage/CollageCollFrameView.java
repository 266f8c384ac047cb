package valentine.photo.mixer.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

import valentine.photo.mixer.collage.views.CollageCollMyView;

/**
 * The collage's frame: a white square the width of the screen with the template's cells on it,
 * each outlined, and a hint on each empty cell while showHints is set. pickerX and pickerY are
 * where the colour picker starts, at the frame's inner left edge.
 */
public class CollageCollFrameView extends View {
    public boolean showHints = true;
    public boolean drawFrame = true;
    public boolean frameVisible = true;
    public float pickerX;
    public float pickerY;
    private final int size;
    private final CollageTemplate template;
    private List<CollageCollMyView> cellViews;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CollageCollFrameView(int size, Context context, CollageTemplate template) {
        super(context);
        this.size = size;
        this.template = template;
        this.pickerX = template.margin;
    }

    /** Takes the editor's cells, so that only the ones with no bitmap get a hint. */
    public void setRect(List<CollageCollMyView> cellViews) {
        this.cellViews = cellViews;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!drawFrame || !frameVisible) {
            return;
        }
        canvas.drawColor(Color.WHITE);
        canvas.translate(template.margin, template.margin);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 24f);
        for (int i = 0; i < template.cells.size(); i++) {
            RectF rect = template.cells.get(i).rect;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.LTGRAY);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(rect, paint);
            if (showHints && (cellViews == null || cellViews.get(i).bitmap == null)) {
                paint.setStyle(Paint.Style.FILL);
                canvas.drawText("Tap to add an image", rect.centerX(), rect.centerY(), paint);
            }
        }
    }
}
