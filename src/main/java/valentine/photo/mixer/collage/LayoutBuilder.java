package valentine.photo.mixer.collage;

/**
 * The effects screen's name for the template factory: the same layouts, built as FrameTemplate.
 */
public class LayoutBuilder extends TemplateFactory {
    public LayoutBuilder(int screenWidth, int layoutId, int margin) {
        super(screenWidth, layoutId, margin);
    }

    public FrameTemplate build() {
        return new FrameTemplate(createCells(), margin);
    }
}
