package valentine.photo.mixer.collage;

import android.graphics.RectF;

import java.util.ArrayList;

import valentine.photo.mixer.collage.views.CellInfo;

/**
 * Builds the template of one collage layout. The square is the screen width less the margin on
 * each side; neighbouring cells keep the margin between them.
 */
public class TemplateFactory {
    /**
     * The layouts, indexed by layout id: each cell is left, top, right, bottom as fractions of the
     * square.
     */
    static final float[][][] LAYOUTS = {
            {{0, 0, 0.5f, 1}, {0.5f, 0, 1, 1}},
            {{0, 0, 1, 0.5f}, {0, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 1}, {0.5f, 0, 1, 0.5f}, {0.5f, 0.5f, 1, 1}},
            {{0, 0, 1, 0.5f}, {0, 0.5f, 0.5f, 1}, {0.5f, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 0.5f}, {0.5f, 0, 1, 0.5f}, {0, 0.5f, 0.5f, 1}, {0.5f, 0.5f, 1, 1}},
            {{0, 0, 0.5f, 0.5f}, {0.5f, 0, 1, 0.5f}, {0, 0.5f, 1 / 3f, 1}, {1 / 3f, 0.5f, 2 / 3f, 1}, {2 / 3f, 0.5f, 1, 1}}
    };
    final int screenWidth;
    final int layoutId;
    final int margin;

    public TemplateFactory(int screenWidth, int layoutId, int margin) {
        this.screenWidth = screenWidth;
        this.layoutId = layoutId;
        this.margin = margin;
    }

    public CollageTemplate createTemplate() {
        return new CollageTemplate(createCells(), margin);
    }

    ArrayList<CellInfo> createCells() {
        float side = screenWidth - 2 * margin;
        float half = margin / 2f;
        ArrayList<CellInfo> cells = new ArrayList<>();
        for (float[] f : LAYOUTS[layoutId]) {
            cells.add(new CellInfo(new RectF(
                    f[0] * side + (f[0] > 0 ? half : 0), f[1] * side + (f[1] > 0 ? half : 0),
                    f[2] * side - (f[2] < 1 ? half : 0), f[3] * side - (f[3] < 1 ? half : 0))));
        }
        return cells;
    }
}
