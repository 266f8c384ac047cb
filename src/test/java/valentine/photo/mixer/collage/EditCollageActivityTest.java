/*
 * Exercises the collage editor under Robolectric. Each test launches it through
 * CollageSteps.launchEditor and fills cells by answering the pick or capture request that a tap on
 * a cell starts. It then checks the decoded bitmap, the stored image URI, the dialogs and toasts,
 * and what Save starts. Images come from JPEGs written to emulated external storage, from
 * MediaProvider registered under the media authority, or from the camera's output URI. A cell's
 * bitmap appears only after the result has been delivered, so assertions on a cell come after
 * waitForBitmap or fillCell, which poll the main looper.
 */
package valentine.photo.mixer.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valentine.photo.mixer.collage.CollageSteps.fillCell;
import static valentine.photo.mixer.collage.CollageSteps.idle;
import static valentine.photo.mixer.collage.CollageSteps.jpeg;
import static valentine.photo.mixer.collage.CollageSteps.launchEditor;
import static valentine.photo.mixer.collage.CollageSteps.tapCellAndChooseGallery;
import static valentine.photo.mixer.collage.CollageSteps.waitForBitmap;
import static valentine.photo.mixer.collage.CollageSteps.waitUntil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import valentine.photo.mixer.collage.views.CollageCollMyView;

@RunWith(RobolectricTestRunner.class)
public class EditCollageActivityTest {

    @Test
    public void opensTheLayoutWithHintsAndAlternatesTheAdFlag() {
        // Without extras the editor opens layout 0, whose outer layout holds two children, shows
        // the hints and toasts a prompt to tap an empty area.
        CollageCollEditCollageActivity first = launchEditor(null);
        assertEquals(0, first.layoutId);
        assertEquals(2, ((RelativeLayout) first.findViewById(R.id.outer)).getChildCount());
        assertTrue(first.frameView.showHints);
        assertEquals("Click Over Empty Area To Add An Image", ShadowToast.getTextOfLatestToast());
        // After the first launch the stored show_intersitial flag reads true.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(first).getBoolean("show_intersitial", false));

        Intent extras = new Intent().putExtra("layout_id", 5);
        // A second launch, with layout 5, puts five children in outer and reads the flag as false,
        // so the flag alternates from one launch to the next.
        CollageCollEditCollageActivity second = launchEditor(extras);
        assertEquals(5, ((RelativeLayout) second.findViewById(R.id.outer)).getChildCount());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(second).getBoolean("show_intersitial", true));
    }

    @Test
    public void galleryFileIsDecodedToTheCellAndTurnedUpright() throws Exception {
        CollageCollEditCollageActivity activity = launchEditor(null);
        // A 400x200 photo tagged with EXIF orientation 6, which calls for a quarter turn to
        // display it upright.
        File photo = jpeg("DCIM/wide.jpg", 400, 200, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        Intent pick = tapCellAndChooseGallery(activity, 0);
        // The gallery button asks for a pick from the media store's external images.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        fillCell(activity, 0, photo);

        Bitmap shown = activity.cellViews.get(0).bitmap;
        // The decoded bitmap is taller than it is wide, so the quarter turn has turned the 400x200
        // landscape into a portrait.
        assertTrue(shown.getHeight() > shown.getWidth());
        // Filling a cell leaves the hints on.
        assertTrue(activity.frameView.showHints);
    }

    /** A media store that serves one picture and its orientation, as the gallery's provider does. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; openFile serves this one file for any
         * URI.
         */
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns a single row with orientation 180, whatever the URI or
            // projection asks for.
            MatrixCursor cursor = new MatrixCursor(new String[]{"orientation"});
            cursor.addRow(new Object[]{180});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens a read-only descriptor on the static picture, which is how the editor's
            // resolver reads the image bytes.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryContentUriIsReadThroughTheResolver() throws Exception {
        CollageCollEditCollageActivity activity = launchEditor(null);
        MediaProvider.picture = jpeg("DCIM/picked.jpg", 300, 100, Color.GREEN);
        Robolectric.setupContentProvider(MediaProvider.class, "media");

        Intent pick = tapCellAndChooseGallery(activity, 1);
        // The result carries a content URI rather than a file URI, so the editor must read the
        // image through the resolver.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        CollageCollMyView cell = activity.cellViews.get(1);
        waitForBitmap(cell);
        // Orientation 180 is a half turn, so the bitmap stays wider than tall; a quarter turn
        // would have made it 100x300.
        assertTrue(cell.bitmap.getWidth() > cell.bitmap.getHeight());
        // renderBitmap draws the cell, and its pixel at (10,10) must be green.
        assertTrue(CollageSteps.near(Color.GREEN, cell.renderBitmap().getPixel(10, 10)));
        // The cell records the content URI it was given as its image URI.
        assertEquals(Uri.parse("content://media/external/images/media/7"), cell.cellInfo.imageUri);
    }

    @Test
    public void cameraWritesThroughTheProviderAndTheCellReadsTheOutputFile() throws Exception {
        CollageCollEditCollageActivity activity = launchEditor(null);
        activity.cellViews.get(0).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.from_camera).performClick();
        Intent cancelled = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The first camera request is cancelled; the cell must still accept a gallery pick
        // afterwards and record the picked file's URI.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        File picked = jpeg("DCIM/after.jpg", 60, 60, Color.BLUE);
        fillCell(activity, 0, picked);
        assertEquals(Uri.fromFile(picked), activity.cellViews.get(0).cellInfo.imageUri);

        activity.cellViews.get(1).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.from_camera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The second camera request is an IMAGE_CAPTURE intent whose output extra points into the
        // app's own provider authority.
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        Uri output = capture.getParcelableExtra("output");
        assertEquals("valentine.photo.mixer.collage.provider", output.getAuthority());

        Bitmap photo = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // The test writes a red 120x90 JPEG through the resolver to that output URI, then returns
        // RESULT_OK with no data intent, as a camera that saved to EXTRA_OUTPUT does.
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        CollageCollMyView cell = activity.cellViews.get(1);
        waitForBitmap(cell);
        // The cell reads the file behind the output URI, so its pixel is red.
        assertTrue(CollageSteps.near(Color.RED, cell.bitmap.getPixel(5, 5)));
        // The stored URI's path is collage_creator_new.png in the Collage Creator New folder on
        // external storage, which is the file behind the provider URI.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Collage Creator New/collage_creator_new.png").getPath(),
                cell.cellInfo.imageUri.getPath());
    }

    @Test
    public void webPickerUrlIsDownloadedAndABadOneToasts() throws Exception {
        CollageCollEditCollageActivity activity = launchEditor(null);
        // A yellow 80x80 JPEG; its file URI is passed as the URL that the web picker returns.
        File photo = jpeg("web/photo.jpg", 80, 80, Color.YELLOW);

        Intent pick = tapCellAndChooseGallery(activity, 0);
        // pickingFromWeb is static and must be set before the result arrives; the URL then comes
        // from the bitmap extra instead of the data URI.
        CollageCollEditCollageActivity.pickingFromWeb = true;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("bitmap", Uri.fromFile(photo).toString()));
        CollageCollMyView cell = activity.cellViews.get(0);
        waitForBitmap(cell);
        // After the download the editor clears the flag, so a later result is handled as an
        // ordinary gallery pick.
        assertFalse(CollageCollEditCollageActivity.pickingFromWeb);
        assertTrue(CollageSteps.near(Color.YELLOW, cell.bitmap.getPixel(40, 40)));

        pick = tapCellAndChooseGallery(activity, 1);
        CollageCollEditCollageActivity.pickingFromWeb = true;
        // A URL that names a file that does not exist makes the download fail.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("bitmap", "file:///nowhere/none.jpg"));
        // The failure shows the album toast, the cell stays empty and the latest dialog is not
        // left showing.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "This Album has no Photo".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertNull(activity.cellViews.get(1).bitmap);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void replacingAsksFirstAndDecliningOrCancellingDeselects() throws Exception {
        CollageCollEditCollageActivity activity = launchEditor(null);
        // Both cells are filled first, so a tap on either takes the replace path.
        fillCell(activity, 0, jpeg("a.jpg", 60, 60, Color.RED));
        fillCell(activity, 1, jpeg("b.jpg", 60, 60, Color.BLUE));

        CollageCollMyView first = activity.cellViews.get(0);
        first.performClick();
        // Tapping a filled cell asks before replacing its image; the negative button deselects the
        // cell and keeps its bitmap.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you Really Want to change the image?", shadowOf(ask).getMessage());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(first.selected);
        assertNotNull(first.bitmap);

        first.performClick();
        // The positive button clears the bitmap at once and opens the source dialog with its
        // gallery button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(first.bitmap);
        AlertDialog source = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(source.findViewById(R.id.from_gallary));

        source.findViewById(R.id.from_gallary).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Cancelling the pick leaves the cell deselected and empty, and the old image is not
        // restored.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertFalse(first.selected);
        assertNull(first.bitmap);
    }

    @Test
    public void saveNeedsEveryCellThenCachesThemAndOpensTheEffects() throws Exception {
        // Layout 2 needs three images; with only one filled, Save only shows a toast and the
        // editor stays open.
        CollageCollEditCollageActivity activity = launchEditor(new Intent().putExtra("layout_id", 2));
        fillCell(activity, 0, jpeg("a.jpg", 60, 60, Color.RED));
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("please select the images first", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        fillCell(activity, 1, jpeg("b.jpg", 60, 60, Color.GREEN));
        fillCell(activity, 2, jpeg("c.jpg", 60, 60, Color.BLUE));
        // The earlier pick requests are still in the queue of started activities, so they are
        // cleared to make the next entry the one Save opens.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).clickMenuItem(R.id.action_save);

        // Save opens the effects screen with the layout id, the image count and a cache folder
        // path.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CollageCollApplyEffectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("layout_id", -1));
        assertEquals(3, next.getIntExtra("total", -1));
        String cachePath = next.getStringExtra("cachePath");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        // Each cell is written to cachePath as i.jpg at its template cell's width and keeps its
        // colour; these are the same files that launchEffects writes.
        for (int i = 0; i < 3; i++) {
            Bitmap cached = BitmapFactory.decodeFile(cachePath + i + ".jpg");
            assertEquals(activity.template.cells.get(i).getWidth(), cached.getWidth());
            assertTrue(CollageSteps.near(colors[i], cached.getPixel(3, 3)));
        }
        // The editor finishes once it has started the effects screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeFinishing() {
        CollageCollEditCollageActivity activity = launchEditor(null);
        // Back asks the same confirmation as the effects screen, and only the positive button
        // finishes the editor.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("All changes will be lost, do u want to continue ?", shadowOf(ask).getMessage());
        assertFalse(activity.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
