package valentine.photo.mixer.collage;

import java.util.ArrayList;

import valentine.photo.mixer.collage.views.CellInfo;

/**
 * The effects screen's name for a collage template.
 */
public class FrameTemplate extends CollageTemplate {
    public FrameTemplate(ArrayList<CellInfo> cells, int margin) {
        super(cells, margin);
    }
}
