package valentine.photo.mixer.collage;

import java.util.ArrayList;

import valentine.photo.mixer.collage.views.CellInfo;

/**
 * The cells of one collage layout, inside a square inset by margin on every side of the screen.
 */
public class CollageTemplate {
    public final ArrayList<CellInfo> cells;
    public final int margin;

    public CollageTemplate(ArrayList<CellInfo> cells, int margin) {
        this.cells = cells;
        this.margin = margin;
    }
}
