/*
 * Drives the effects screen end to end under Robolectric. Each test launches it through
 * CollageSteps.launchEffects on solid-colour cached JPEGs, then acts through taps, gallery picks
 * and menu clicks. It reads back either the bitmaps shown in the cells or pixels captured from the
 * canvas view. Colour checks use near, which allows a difference under 12 per channel, so JPEG
 * rounding does not fail them. The save helper leaves the activity finishing, so it ends a test's
 * use of that activity.
 */
package valentine.photo.mixer.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valentine.photo.mixer.collage.CollageSteps.canvasPixel;
import static valentine.photo.mixer.collage.CollageSteps.click;
import static valentine.photo.mixer.collage.CollageSteps.idle;
import static valentine.photo.mixer.collage.CollageSteps.launchEffects;
import static valentine.photo.mixer.collage.CollageSteps.near;
import static valentine.photo.mixer.collage.CollageSteps.pick;
import static valentine.photo.mixer.collage.CollageSteps.pickEffect;
import static valentine.photo.mixer.collage.CollageSteps.touch;
import static valentine.photo.mixer.collage.CollageSteps.waitUntil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import valentine.photo.mixer.collage.utils.ViewCapture;

@RunWith(RobolectricTestRunner.class)
public class ApplyEffectActivityTest {
    /**
     * Solid colours for the cached JPEGs; any two differ by far more than near's tolerance in at
     * least one channel, so a pixel can be told apart by colour alone.
     */
    static final int ROSE = Color.rgb(200, 90, 120);
    static final int SEA = Color.rgb(60, 140, 170);
    static final int SAND = Color.rgb(190, 170, 110);

    /**
     * Reads the bitmap a cell's ImageView currently displays; the cast relies on the drawable
     * having been set from a bitmap, as ImageCell.setBitmap does.
     */
    static Bitmap shown(CollageCollApplyEffectActivity activity, int cell) {
        return ((BitmapDrawable) activity.imageViews.get(cell).imageView.getDrawable()).getBitmap();
    }

    @Test
    public void cachedImagesFillTheLayoutsCells() throws Exception {
        // Layout 3 with three colours, so the cache files 0.jpg to 2.jpg map one to one onto the
        // template's cells.
        CollageCollApplyEffectActivity activity = launchEffects(3, ROSE, SEA, SAND);
        assertEquals(3, activity.imageViews.size());
        int[] colors = {ROSE, SEA, SAND};
        for (int i = 0; i < 3; i++) {
            // Pixel (5,5) of each cell must match the colour cached at the same index, which shows
            // that the i-th file goes to the i-th cell.
            assertTrue(near(colors[i], shown(activity, i).getPixel(5, 5)));
            // Each view takes the width of its template cell, not the 120 px width of the cached
            // image.
            assertEquals(activity.frameTemplate.cells.get(i).getWidth(), activity.imageViews.get(i).imageView.getLayoutParams().width);
        }
        // Placement hints belong to the editor; on the effects screen they stay off.
        assertFalse(activity.frameView.showHints);
    }

    @Test
    public void effectsApplyToTheTappedCellFromItsOriginal() throws Exception {
        // Layout 0 with two cells; the first effect lands on cell 0 without a tap, so cell 0
        // starts out selected.
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        int original0 = shown(activity, 0).getPixel(5, 5);
        int original1 = shown(activity, 1).getPixel(5, 5);

        // pickEffect waits for the effect's dialog thread to end, so the pixel read next comes
        // from the processed bitmap.
        pickEffect(activity, 7);
        int old = shown(activity, 0).getPixel(5, 5);
        // ROSE has red 200 and green 90; after entry 7 these two channels must lie within 40 of
        // each other, and the pixel must no longer be near the original.
        assertEquals(Color.red(old), Color.green(old), 40);
        assertFalse(near(original0, old));

        FrameTemplate template = activity.frameTemplate;
        // Cell bounds are measured inside the template margin, so the margin is added to reach
        // cell 1's centre in the selection view's coordinates.
        touch(activity.selectionView, template.margin + template.cells.get(1).bounds.centerX(),
                template.margin + template.cells.get(1).bounds.centerY());
        assertEquals(1, activity.selectionView.selectedIndex);
        pickEffect(activity, 8);
        int dusk = shown(activity, 1).getPixel(5, 5);
        assertFalse(near(original1, dusk));
        // Entry 8 changed only cell 1; cell 0 keeps exactly the pixel that entry 7 gave it.
        assertEquals(old, shown(activity, 0).getPixel(5, 5));

        // Entry 0 returns cell 1 to exactly its original pixel after entry 8, so an effect is
        // applied to the cell's original bitmap and not to the one shown.
        pickEffect(activity, 0);
        assertEquals(original1, shown(activity, 1).getPixel(5, 5));
    }

    @Test
    public void aFrameLiesOverTheCanvasUntilEntryZero() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        // The frame gallery is reached through the style bar, so both clicks are needed before it
        // becomes visible.
        click(activity, R.id.style);
        click(activity, R.id.frame);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_gallery).getVisibility());

        pick(activity, R.id.frame_gallery, 3);
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.appd_frame3);
        int mid = CollageCollApplyEffectActivity.canvasSize / 2;
        // With entry 3 picked, the canvas pixel two pixels in from the left, halfway down, must
        // match appd_frame3's own pixel at (2,160).
        assertTrue(near(frame.getPixel(2, 160), canvasPixel(activity, 2, mid)));
        // A quarter of the way across, the cell underneath still shows ROSE, so the frame lets the
        // collage show through there.
        assertTrue(near(ROSE, canvasPixel(activity, mid / 2, mid)));

        // Entry 0 removes the frame view from its parent, and the edge pixel no longer matches the
        // frame.
        pick(activity, R.id.frame_gallery, 0);
        assertNull(activity.frameImageView.getParent());
        assertFalse(near(frame.getPixel(2, 160), canvasPixel(activity, 2, mid)));
    }

    @Test
    public void stickerTutorialComesFirstThenAPickedStickerCanBeDragged() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        click(activity, R.id.style);
        click(activity, R.id.sticker);
        // On the first visit the tutorial covers the sticker gallery; close_btn hides the tutorial
        // and shows the gallery.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_tutorial).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_gallery).getVisibility());
        click(activity, R.id.close_btn);
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_tutorial).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_gallery).getVisibility());

        pick(activity, R.id.sticker_gallery, 0);
        // Pixel (48,48) of the first sticker must appear at the canvas centre, which is where a
        // picked sticker is placed.
        int sticker = BitmapFactory.decodeResource(activity.getResources(), R.drawable.appd_sticker1).getPixel(48, 48);
        int mid = CollageCollApplyEffectActivity.canvasSize / 2;
        assertTrue(near(sticker, canvasPixel(activity, mid, mid)));

        // A drag from the centre, in two steps of 40 px up and left, ends 80 px away; the sticker
        // follows it and leaves the centre.
        touch(activity.findViewById(R.id.sticker_view), mid, mid, mid - 40, mid - 40, mid - 80, mid - 80);
        assertTrue(near(sticker, canvasPixel(activity, mid - 80, mid - 80)));
        assertFalse(near(sticker, canvasPixel(activity, mid, mid)));

        // Back, style and sticker a second time open the gallery directly, because the tutorial is
        // not shown again.
        click(activity, R.id.back);
        click(activity, R.id.style);
        click(activity, R.id.sticker);
        assertEquals(View.GONE, activity.findViewById(R.id.sticker_tutorial).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sticker_gallery).getVisibility());
    }

    /** Each view lies below the toolbar and inside the window. */
    static void assertBelowTheToolbar(CollageCollApplyEffectActivity activity, int... ids) {
        int[] at = new int[2];
        View toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getLocationInWindow(at);
        // The upper limit is the toolbar's lower edge in window coordinates, and the lower limit
        // is the decor view's full height.
        int top = at[1] + toolbar.getHeight();
        int bottom = activity.getWindow().getDecorView().getHeight();
        for (int id : ids) {
            View view = activity.findViewById(id);
            view.getLocationInWindow(at);
            // A view of zero height also fails, so a view that collapses cannot pass; the message
            // names the view and its top.
            assertTrue(view.getResources().getResourceEntryName(id) + " at " + at[1],
                    view.getHeight() > 0 && at[1] >= top && at[1] + view.getHeight() <= bottom);
        }
    }

    @Test
    public void barsStayAtTheBottomOnceTheStickerTutorialHidesTheBanner() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        click(activity, R.id.style);
        click(activity, R.id.sticker);
        click(activity, R.id.close_btn);
        // Closing the sticker tutorial hides the banner ad, and the back bar and sticker gallery
        // must still lie between the toolbar and the window's bottom.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertBelowTheToolbar(activity, R.id.bottom_linear_back, R.id.sticker_gallery);

        // Typing text shows the text item bar, which is checked the same way.
        TextAndDoodleTest.typeText(activity, "Hi");
        assertBelowTheToolbar(activity, R.id.textItem_linarView);

        click(activity, R.id.back);
        // After back returns to the main bar, paint opens the doodle tools, and each doodle bar is
        // checked in turn.
        click(activity, R.id.paint);
        assertBelowTheToolbar(activity, R.id.bottom_linear, R.id.colorpicker, R.id.doodleItems, R.id.undo);
        save(activity);
    }

    static File save(final CollageCollApplyEffectActivity activity) throws Exception {
        // Save goes through the options menu; the helper then polls the main looper until the
        // activity is finishing, for 10 s at most.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // By then the progress dialog must be closed, so that finishing does not leave it showing.
        assertFalse(activity.progressDialog.isShowing());
        // The next started activity must be the share screen, and its imagePath extra names the
        // saved file that the helper returns.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageCollageShareActivity.class.getName(), share.getComponent().getClassName());
        return new File(share.getStringExtra("imagePath"));
    }

    @Test
    public void saveWritesTheCanvasAsNumberedPngsAndOpensTheShareScreen() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(1, ROSE, SEA);
        // The canvas is captured before saving, so the PNG can be compared pixel for pixel with
        // what was drawn.
        Bitmap canvas = ViewCapture.capture(activity.findViewById(R.id.myview));
        File saved = save(activity);
        // The first save on fresh storage is written to PhotoCollage/PhotoCollage0.png under
        // external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "PhotoCollage/PhotoCollage0.png"), saved);
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        assertTrue(png.sameAs(canvas));
        // The first broadcast asks the media scanner to index the new file by its file URI.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved), scan.getData());

        // A second save in the same run takes the next number, PhotoCollage1.png.
        assertEquals("PhotoCollage1.png", save(launchEffects(1, SAND, SEA)).getName());
    }

    @Test
    public void shareScreenShowsTheCollageAndSendsIt() throws Exception {
        File saved = save(launchEffects(0, ROSE, SEA));
        // The share screen is opened directly with the saved path, as the intent from save carries
        // it.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CollageCollageShareActivity.class)
                .putExtra("imagePath", saved.getPath());
        CollageCollageShareActivity share = Robolectric.buildActivity(CollageCollageShareActivity.class, open).setup().get();
        // The layout is read by position: the content's first child is a LinearLayout whose first
        // child shows the saved PNG and whose second child is the send button.
        LinearLayout screen = (LinearLayout) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.getChildAt(0)).getDrawable()).getBitmap();
        assertTrue(shown.sameAs(BitmapFactory.decodeFile(saved.getPath())));

        ((Button) screen.getChildAt(1)).performClick();
        // The button starts a chooser, and the intent wrapped inside it is ACTION_SEND.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream URI is opened through the resolver; a single read must return the file's full
        // length and exactly its bytes.
        try (InputStream in = share.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            byte[] sent = new byte[(int) saved.length()];
            assertEquals(sent.length, in.read(sent));
            assertArrayEquals(Files.readAllBytes(saved.toPath()), sent);
        }
    }

    @Test
    public void newPictureAndBackAskBeforeLeavingButBackFirstLeavesTheStyleBar() throws Exception {
        CollageCollApplyEffectActivity activity = launchEffects(0, ROSE, SEA);
        click(activity, R.id.style);
        // With the style bar open, back only swaps it for the main bar, and the screen stays open.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_linear).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_linear_back).getVisibility());
        assertFalse(activity.isFinishing());

        // A second back asks for confirmation, and the negative button keeps the screen open.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All changes will be lost, do u want to continue ?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        // New picture asks in the same way, and the positive button finishes the screen.
        click(activity, R.id.newpic);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
