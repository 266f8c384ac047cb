/*
 * Drives the collage effect screen under Robolectric through its text tool and its doodle tool.
 * Each test taps buttons, answers the dialogs that open, and then checks the views, the activity's
 * static colour and stroke fields, and the canvas or saved image pixels. typeText is shared
 * between the two tests. The doodle test calls it after redrawing a stroke, so a single saved file
 * can be checked for both the stroke and the text.
 */
package valentine.photo.mixer.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valentine.photo.mixer.collage.ApplyEffectActivityTest.ROSE;
import static valentine.photo.mixer.collage.ApplyEffectActivityTest.SEA;
import static valentine.photo.mixer.collage.CollageSteps.canvasPixel;
import static valentine.photo.mixer.collage.CollageSteps.click;
import static valentine.photo.mixer.collage.CollageSteps.idle;
import static valentine.photo.mixer.collage.CollageSteps.launchEffects;
import static valentine.photo.mixer.collage.CollageSteps.near;
import static valentine.photo.mixer.collage.CollageSteps.touch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextAndDoodleTest {
    /** Style, Text, then types the text and taps Done, as the first Text tap leads. */
    static TextView typeText(CollageCollApplyEffectActivity activity, String text) {
        // Advancing the main looper by one second lets work posted with a delay at startup run
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(activity, R.id.style);
        click(activity, R.id.text);
        // A precondition: the text entry panel must be open before typing, or the Done tap would
        // have no text to place.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_smily_inner_layout).getVisibility());
        ((EditText) activity.findViewById(R.id.edit_text)).setText(text);
        click(activity, R.id.done_btn);
        return (TextView) activity.findViewById(R.id.text_view);
    }

    @Test
    public void textIsPutOnTheCanvasThenRecolouredRefontedAndResized() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        TextView text = typeText(activity, "Hello");
        assertEquals("Hello", text.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textItem_linarView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_smily_inner_layout).getVisibility());

        click(activity, R.id.color_btn);
        // The colour dialog is found as the most recent dialog shown, so this must run right after
        // the tap that opens it.
        Dialog colors = ShadowDialog.getLatestDialog();
        ColorPicker picker = (ColorPicker) colors.findViewById(R.id.picker);
        picker.setColor(Color.BLUE);
        colors.findViewById(R.id.ok_dialog_button).performClick();
        // The check compares against the colour the picker reports, not Color.BLUE itself, and
        // then only requires blue to outweigh red.
        assertEquals(picker.getColor(), text.getCurrentTextColor());
        assertTrue(Color.blue(text.getCurrentTextColor()) > Color.red(text.getCurrentTextColor()));

        float[] widths = new float[2];
        // Fonts 0 and 1 are picked in turn, and the width of "Hello" is measured after each pick.
        for (int font = 0; font < 2; font++) {
            click(activity, R.id.font_btn);
            ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.id_list_view);
            assertEquals(35, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(font, null, list), font, font);
            widths[font] = text.getPaint().measureText("Hello");
        }
        // The delta means the two widths must differ by more than half a pixel, so two fonts that
        // render the same fail here.
        assertNotEquals(widths[0], widths[1], 0.5f);

        click(activity, R.id.size_btn);
        SeekBar size = (SeekBar) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The size bar opens at progress 10; moving it to 25 must give a 45sp text size, which is
        // 45 times scaledDensity in pixels.
        assertEquals(10, size.getProgress());
        size.setProgress(25);
        assertEquals(45 * activity.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01f);
    }

    @Test
    public void doodleStrokesTakeThePickedColourAndSizeUndoAndAreSaved() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        click(activity, R.id.paint);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.colorpicker).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.doodleItems).getVisibility());
        assertEquals(Color.RED, CollageCollApplyEffectActivity.selectedColor);

        View palette = ((LinearLayout) activity.findViewById(R.id.colorpicker)).getChildAt(0);
        int swatch = palette.getHeight();
        // The x position of 5.5 swatch heights touches the middle of the sixth swatch when
        // swatches are square, and that swatch must select blue, replacing the red default.
        touch(palette, swatch * 5.5f, swatch / 2f);
        assertEquals(Color.BLUE, CollageCollApplyEffectActivity.selectedColor);
        SeekBar strokeSize = (SeekBar) ((LinearLayout) activity.findViewById(R.id.doodleItems)).getChildAt(1);
        strokeSize.setProgress(50);
        // A stroke bar progress of 50 must give a stroke width of 10.
        assertEquals(10f, CollageCollApplyEffectActivity.strokeWidth, 0.01f);

        int p = CollageCollApplyEffectActivity.padding;
        // A horizontal stroke is drawn at y 100 from x 20 to x 150. Canvas pixels are read shifted
        // by padding.
        touch(activity.paintingView, 20, 100, 90, 100, 150, 100);
        assertTrue(near(Color.BLUE, canvasPixel(activity, p + 90, p + 100)));
        assertTrue(near(Color.BLUE, canvasPixel(activity, p + 90, p + 104)));
        // With the stroke 10 wide it reaches 5 pixels either side of y 100. So 104 falls inside
        // the stroke and 107 falls outside it.
        assertFalse(near(Color.BLUE, canvasPixel(activity, p + 90, p + 107)));

        click(activity, R.id.undo);
        assertFalse(near(Color.BLUE, canvasPixel(activity, p + 90, p + 100)));

        touch(activity.paintingView, 20, 100, 90, 100, 150, 100);
        TextView text = typeText(activity, "Saved");
        // The saved file is decoded, and the redrawn stroke must appear at the same padded spot as
        // on the canvas.
        Bitmap saved = BitmapFactory.decodeFile(ApplyEffectActivityTest.save(activity).getPath());
        assertTrue(near(Color.BLUE, saved.getPixel(p + 90, p + 100)));
        boolean textShown = false;
        // Every pixel inside the text view's bounds is scanned, so a single near-black glyph pixel
        // is enough to prove the text was saved.
        for (int x = text.getLeft(); x < text.getRight(); x++) {
            for (int y = text.getTop(); y < text.getBottom(); y++) {
                textShown |= near(Color.BLACK, saved.getPixel(x, y));
            }
        }
        assertTrue(textShown);
        idle();
    }
}
