package valentine.photo.mixer.collage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.concurrent.Callable;

import valentine.photo.mixer.collage.utils.ViewCapture;
import valentine.photo.mixer.collage.views.CollageCollMyView;

/** What a user and the device do in the tests: start screens, pick images, tap, wait. */
class CollageSteps {

    /** The editor as the launcher starts it, storage mounted as on a device, plus any extras. */
    static CollageCollEditCollageActivity launchEditor(Intent extras) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("valentine.photo.mixer.collage");
        if (extras != null) {
            intent.putExtras(extras);
        }
        CollageCollEditCollageActivity activity = (CollageCollEditCollageActivity)
                Robolectric.buildActivity(CollageCollEditCollageActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The effects screen as the editor's Save opens it, on cached images of the given colours. */
    static CollageCollApplyEffectActivity launchEffects(int layoutId, int... colors) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int i = 0; i < colors.length; i++) {
            jpeg("cache/" + i + ".jpg", 120, 120, colors[i]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CollageCollApplyEffectActivity.class)
                .putExtra("layout_id", layoutId).putExtra("total", colors.length)
                .putExtra("cachePath", Environment.getExternalStorageDirectory() + "/cache/");
        CollageCollApplyEffectActivity activity =
                Robolectric.buildActivity(CollageCollApplyEffectActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the gallery's item at position, as a finger on it does. */
    static void pick(Activity activity, int galleryId, int position) {
        Gallery gallery = (Gallery) activity.findViewById(galleryId);
        gallery.performItemClick(gallery.getAdapter().getView(position, null, gallery), position, position);
        idle();
    }

    /**
     * Taps an entry of the effects gallery. Entries past 0 show their progress dialog from a thread
     * of its own; once the effect is applied that dialog is closed and its thread has ended.
     */
    static void pickEffect(CollageCollApplyEffectActivity activity, int position) throws Exception {
        final HashSet<Looper> before = new HashSet<>(ShadowLooper.getAllLoopers());
        pick(activity, R.id.gallery, position);
        if (position == 0) {
            return;
        }
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (!before.contains(looper) && looper != Looper.getMainLooper()) {
                looper.getThread().join(5000);
                assertFalse("the effect's dialog thread still loops", looper.getThread().isAlive());
            }
        }
        assertFalse(activity.progressDialog.isShowing());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** The pixel of the canvas as it is drawn now. */
    static int canvasPixel(Activity activity, int x, int y) {
        return ViewCapture.capture(activity.findViewById(R.id.myview)).getPixel(x, y);
    }

    /** A JPEG of the given size and colour on external storage. */
    static File jpeg(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /** Taps the cell, then the source dialog's gallery button; returns the pick request. */
    static Intent tapCellAndChooseGallery(CollageCollEditCollageActivity activity, int index) {
        activity.cellViews.get(index).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.from_gallary).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** Fills the cell from the gallery with a picked file, and waits until it shows. */
    static void fillCell(CollageCollEditCollageActivity activity, int index, File picked) throws Exception {
        Intent pick = tapCellAndChooseGallery(activity, index);
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        waitForBitmap(activity.cellViews.get(index));
    }

    /** Waits until the cell's image is decoded and installed. */
    static void waitForBitmap(final CollageCollMyView cell) throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cell.bitmap != null;
            }
        });
    }

    /** The main looper runs what is posted to it until the condition holds, for 10 s at most. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("condition not reached", condition.call());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap or drag, from the first point through the others, in the view's coordinates. */
    static void touch(View view, float... xy) {
        long t = 0;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, t += 10, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, t + 10, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
        idle();
    }

    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }
}
