package valentine.photo.mixer.collage.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import valentine.photo.mixer.collage.CollageCollEditCollageActivity;

/**
 * One cell of the collage editor. It shows its bitmap scaled to fill the cell, cropping the
 * overflow; a tap marks it selected and hands it to the editor's selectCell.
 */
public class CollageCollMyView extends android.view.View {
    /** Taps select cells while this is set. */
    public static boolean selectionEnabled = true;
    /** Cleared by the effects screen whenever it hides its cell selection overlay. */
    public static boolean selectionActive = true;
    public Bitmap bitmap;
    public boolean selected;
    public final int index;
    public final CellInfo cellInfo;
    private final CollageCollEditCollageActivity activity;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public CollageCollMyView(Context context, CollageCollEditCollageActivity activity, CellInfo cellInfo, int index) {
        super(context);
        this.activity = activity;
        this.cellInfo = cellInfo;
        this.index = index;
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        if (selectionEnabled) {
            selected = true;
            invalidate();
            activity.selectCell(this);
        }
        return super.performClick();
    }

    /** Shows the bitmap just installed, which ends the cell's selection. */
    public void setImageBitmap() {
        selected = false;
        invalidate();
    }

    /** The cell's picture as drawn, the size of the cell. */
    public Bitmap renderBitmap() {
        Bitmap out = Bitmap.createBitmap(cellInfo.getWidth(), cellInfo.getHeight(), Bitmap.Config.ARGB_8888);
        drawOn(new Canvas(out));
        return out;
    }

    /** Draws the bitmap over the cell's size from the canvas's origin, centred and cropped. */
    public void drawOn(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int w = cellInfo.getWidth();
        int h = cellInfo.getHeight();
        float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        int srcW = (int) (w / scale);
        int srcH = (int) (h / scale);
        int left = (bitmap.getWidth() - srcW) / 2;
        int top = (bitmap.getHeight() - srcH) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + srcW, top + srcH), new Rect(0, 0, w, h), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOn(canvas);
        if (selected) {
            Paint border = new Paint();
            border.setStyle(Paint.Style.STROKE);
            border.setStrokeWidth(6);
            border.setColor(Color.RED);
            canvas.drawRect(0, 0, getWidth(), getHeight(), border);
        }
    }
}
