/*
 * Lets the user fill each cell of a collage template with a photo taken from the gallery, the
 * camera or a web pick, then writes the filled cells to a cache folder and hands off to an effects
 * activity. onCreate sizes a template from the screen width and a layout id, and applyTemplate
 * builds a frame view plus one CollageCollMyView per template cell inside a square container.
 * Tapping a cell leads to selectCell and a source dialog. Each pick or capture uses the cell's
 * index as its request code, so onActivityResult can send the returned URI or URL to that cell.
 * There it starts DecodeCellTask or DownloadImageTask, whose UI-thread callbacks store the bitmap,
 * rebuild the image views and update the frame. Static fields such as editMode, cellCount,
 * screenWidth and zoomScale carry state beyond one instance; onCreate and applyTemplate reset some
 * of them.
 */
package valentine.photo.mixer.collage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import valentine.photo.mixer.collage.views.CellInfo;
import valentine.photo.mixer.collage.views.CollageCollMyView;
import valentine.photo.mixer.collage.views.ImageCell;

/**
 * Also serves as the click listener for the custom action bar views that setupCustomActionBar
 * wires on old API levels.
 */
public class CollageCollEditCollageActivity extends Activity implements View.OnClickListener {
    /**
     * When true, the next successful result for a cell is read as a URL string in the "bitmap"
     * extra instead of a content URI. onActivityResult clears it on every result, whether or not
     * it succeeds.
     */
    public static boolean pickingFromWeb = false;
    /**
     * Both are put back to 0 and 1.0 in onCreate and again in applyTemplate, so each new template
     * starts unscaled.
     */
    public static int scaleMode = 0;
    /**
     * Only CHANGEIMAGE is tested here. It makes selectCell always ask for confirmation, and before
     * a new pick or capture it redraws the other filled cells into bitmaps.
     */
    static EditMode editMode;
    public static float zoomScale = 1.0f;
    static int highlightColor = Color.RED;
    /**
     * When this equals DENSITY_XHIGH, decoding targets the cell's exact width and height and the
     * decoded bitmap is rescaled afterwards.
     */
    public static int densityDpi;
    public static int activeIndex;
    /**
     * Gap in pixels around the square collage area. It is derived from the screen width in
     * onCreate.
     */
    public static int cellMargin;
    /**
     * Number of cells in the current template. It is also the upper bound on the request codes
     * that onActivityResult accepts, and saveCollage lowers it as it drops empty cells.
     */
    static int cellCount;
    static int screenWidth;
    /**
     * Position i matches template.cells position i and the index given to the view at creation,
     * and that index is the request code for pickers.
     */
    ArrayList<CollageCollMyView> cellViews;
    CollageCollFrameView frameView;
    ArrayList<ImageCell> imageViews;
    CollageTemplate template;
    private Toolbar toolbar;
    /**
     * Stays null until saveCollage runs. Once it is non-null, the save action and the frame's hint
     * hiding both proceed even if some cells are empty.
     */
    private ArrayList<Bitmap> bitmaps;
    private CollageCollCreator creator;
    private TemplateFactory templateFactory;
    private Intent launchIntent;
    private int selectedViewIndex;
    private int totalImages;
    private ProgressDialog progressDialog;
    private Uri imageUri;
    private SharedPreferences prefs;
    private AdView adView;
    Context context;
    int layoutId;
    /**
     * Each filled cell is written here as "<position>.jpg". The folder is deleted at the start of
     * every save, and its path is passed to the effects activity.
     */
    final String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CollageCreatorNew_temp/";
    String currentFileName = null;
    /**
     * Fixed file the camera writes into through a FileProvider URI. onActivityResult rebuilds a
     * file-scheme URI from this same path when a camera result arrives.
     */
    private final String outputPath = (Environment.getExternalStorageDirectory().getAbsolutePath() + "/Collage Creator New/collage_creator_new.png");
    /**
     * Set only after a camera request has been started, so onActivityResult knows the image is at
     * outputPath and not in the returned Intent.
     */
    boolean awaitingCameraResult = false;
    boolean saved = false;
    final int galleryRequestCode = 102;
    final int cameraRequestCode = 103;
    boolean enabled = true;
    private StartAppAd startAppAd;

    boolean adsEnabled;
    View selectedView;
    int lastIndex;
    int scrollOffset;

    public CollageCollEditCollageActivity() {
        this.startAppAd = new StartAppAd(this);
        this.adsEnabled = true;
        this.selectedView = null;
        this.lastIndex = 0;
        this.scrollOffset = 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        new MenuInflater(getApplication()).inflate(R.menu.activity_edit_collage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlertDialog.Builder dialog;
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the editor without the confirmation that cancel and
            // back show.
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_cancel:
                dialog = new AlertDialog.Builder(this);
                dialog.setMessage("All changes will be lost, do u want to continue ?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CollageCollEditCollageActivity.this.finish();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                dialog.create().show();
                return true;
            // Breaks out of the switch into the save code below, so no other case reaches it.
            case R.id.action_save:
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        // Save goes ahead when every cell has a bitmap, or when an earlier saveCollage has already
        // made bitmaps non-null.
        if (allCellsFilled() || bitmaps != null) {
            // Read before saveCollage runs, so it counts cellViews as they stood before any empty
            // cell was removed.
            totalImages = cellViews.size();
            progressDialog = ProgressDialog.show(this, "", "Creating Collage..", true, true);
            try {
                // Any exception while writing cell files is only logged; the hand-off to the
                // effects activity below still takes place.
                saveCollage();
                for (int i = 0; i < bitmaps.size(); i++) {
                    bitmaps.get(i).recycle();
                }
            } catch (Exception e) {
                Log.e("tag", e.getMessage());
            }
            // The effects activity gets the layout id, the image count and the folder holding the
            // written cell files; this activity then finishes.
            Intent intent = new Intent(this, CollageCollApplyEffectActivity.class);
            intent.putExtra("layout_id", layoutId);
            intent.putExtra("total", totalImages);
            intent.putExtra("cachePath", cachePath);
            startActivity(intent);
            finish();
            return true;
        }
        try {
            Toast.makeText(this, "please select the images first", Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner is created in onCreate, so resume and pause always find it set.
        this.adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.adView.pause();
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public boolean shouldUpRecreateTask(Intent upIntent) {
        return super.shouldUpRecreateTask(upIntent);
    }

    /**
     * Called only on API level 13 and below. It replaces the action bar with an inflated layout;
     * its cancel, tweetter and image views send clicks to onClick, and of these only cancel and
     * tweetter have cases there.
     */
    private void setupCustomActionBar() {
        View customNav = ((LayoutInflater) getActionBar().getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.nine_custom_actionbar, null);
        customNav.findViewById(R.id.title);
        customNav.findViewById(R.id.tweetter).setOnClickListener(this);
        customNav.findViewById(R.id.cancel).setOnClickListener(this);
        customNav.findViewById(R.id.image).setOnClickListener(this);
        ActionBar actionBar = getActionBar();
        // The mask covers custom, home and title; only custom is in the value, so the home icon
        // and title are hidden.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before any findViewById, the ads and banner need
        // the activity, and the template is built last, once the screen width and margin are
        // known.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nine_activity_third);

        if (Build.VERSION.SDK_INT <= 13) {
            setupCustomActionBar();
        }

        setupToolbar();

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // The "show_intersitial" flag flips on each pass, so entries take turns. When it is set,
        // it is cleared and only one SDK is tried; when it is clear, it is set and up to three are
        // tried in turn until one is ready.
        if (!this.prefs.getBoolean("startAppAdShown", false)) {
            if (this.prefs.getBoolean("show_intersitial", false)) {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putBoolean("show_intersitial", false);
                editor.commit();
                if (this.startAppAd.isReady()) {
                    this.startAppAd.loadAd();
                    this.startAppAd.showAd();
                }
            } else {
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putBoolean("show_intersitial", true);
                editor.commit();
                if (AppLovinInterstitialAd.isAdReadyToDisplay(this)) {
                    AppLovinInterstitialAd.show(this);
                } else if (AdManager.isInterstitialLoaded()) {
                    AdManager.prepareInterstitial();
                    AdManager.showInterstitial(this);
                } else if (this.startAppAd.isReady()) {
                    this.startAppAd.loadAd();
                    this.startAppAd.showAd();
                }
            }
            // Writes false, so the outer check passes again on the next creation.
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putBoolean("startAppAdShown", false);
            editor.commit();
        }
        AppLovinSdk.initializeSdk(this);

        this.adView = (AdView) findViewById(R.id.adView);
        this.adView.loadAd(new AdRequest.Builder().build());
        // From here on prefs points at the private "add" preferences file, not the default
        // preferences used for the interstitial flags.
        this.prefs = getSharedPreferences("add", Context.MODE_PRIVATE);
        initViews();
        DisplayMetrics metrics = new DisplayMetrics();
        // The screen width is also kept on the application object, which is the same object that
        // the creator field later holds.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ((CollageCollCreator) getApplication()).setScreenWidth(metrics.widthPixels);
        Log.i("sdcard", "" + Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
        // Without mounted external storage, both dialog buttons finish the activity. The rest of
        // onCreate still runs while the dialog is showing.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage("SD Card Not Found !!").setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            CollageCollEditCollageActivity.this.finish();
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    CollageCollEditCollageActivity.this.finish();
                }
            });
            dialog.create().show();
        }
        densityDpi = getResources().getDisplayMetrics().densityDpi;
        launchIntent = getIntent();
        this.context = this;
        scaleMode = 0;
        activeIndex = 0;
        zoomScale = 1.0f;
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        this.creator = (CollageCollCreator) getApplication();
        // The int sum is scaled as a float and truncated. For example, a 1080 px width gives 1.2 ×
        // 1340 / 180 = 8.93, which becomes 8 px.
        cellMargin = (int) (1.2f * (screenWidth + 260) / 180.0f);
        this.layoutId = getIntent().getIntExtra("layout_id", 0);
        // A missing "layout_id" extra falls back to layout 0.
        this.templateFactory = new TemplateFactory(screenWidth, this.layoutId, cellMargin);
        applyTemplate(this.templateFactory.createTemplate());
        Toast.makeText(getApplicationContext(), "Click Over Empty Area To Add An Image", Toast.LENGTH_SHORT).show();
    }

    /**
     * With home-as-up enabled, the arrow arrives as android.R.id.home in onOptionsItemSelected.
     */
    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(this.toolbar);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    private void initViews() {

    }

    @Override
    protected void onDestroy() {
        // Dismisses a save progress dialog that may still be showing after finish. Any exception
        // from dismissing is swallowed so that teardown continues.
        try {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
        } catch (Exception ignored) {
        }
        this.adView.destroy();
        super.onDestroy();
        // Detaches drawable callbacks and empties the view tree under R.id.relate, so the views
        // and drawables no longer point back at this activity.
        clearViewTree((View) findViewById(R.id.relate));
        System.gc();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Only the selected index and the last image URI survive recreation; cell bitmaps and the
        // template are rebuilt by onCreate.
        bundle.putInt("rvId", this.selectedViewIndex);
        bundle.putParcelable("imageUri", this.imageUri);
        super.onSaveInstanceState(bundle);
        Log.i("check", "onSaveInstanceState ");
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        Log.i("check", "onRestoreInstanceState ");
        super.onRestoreInstanceState(bundle);
        this.selectedViewIndex = bundle.getInt("rvId");
        this.imageUri = bundle.getParcelable("imageUri");
    }


    /**
     * Works depth first: each child is cleared before its parent calls removeAllViews, since
     * removing the children first would leave nothing to walk.
     */
    private void clearViewTree(View v) {
        if (v.getBackground() != null) {
            v.getBackground().setCallback(null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                clearViewTree(((ViewGroup) v).getChildAt(i));
            }
            ((ViewGroup) v).removeAllViews();
        }
    }

    public void clearCache() {
        deleteRecursive(new File(this.cachePath));
    }

    /**
     * Deletes children before their parent, because File.delete does not remove a non-empty
     * directory. The results of the deletes are ignored.
     */
    static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to dirPath + fileName, so dirPath must end with a
     * separator, as cachePath does. mkdir creates only the last folder level. The method returns
     * false when storage is not mounted, when any exception occurs, or when compress reports
     * failure.
     */
    boolean saveBitmap(String dirPath, String fileName, Bitmap bitmap) {
        boolean outcome = false;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(dirPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
            try {
                FileOutputStream out = new FileOutputStream(dirPath + fileName);
                outcome = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return outcome;
    }

    /**
     * An empty cellViews list counts as filled, because the loop finds no null bitmap.
     */
    private boolean allCellsFilled() {
        for (CollageCollMyView cellView : this.cellViews) {
            if (cellView.bitmap == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Must run after setContentView, since it looks up R.id.frameView. It replaces any earlier
     * frame view and then rebuilds the cell views for the new template.
     */
    public void applyTemplate(CollageTemplate newTemplate) {
        this.template = newTemplate;
        scaleMode = 0;
        zoomScale = 1.0f;
        this.frameView = new CollageCollFrameView(screenWidth, this, this.template);
        RelativeLayout frameHolder = (RelativeLayout) findViewById(R.id.frameView);
        frameHolder.removeAllViews();
        this.frameView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        frameHolder.addView(this.frameView);
        createCellViews(this.template);
    }

    /**
     * Each view gets its position i, which later becomes the activity request code, so the list
     * order must match template.cells.
     */
    public void createCellViews(CollageTemplate newTemplate) {
        this.template = newTemplate;
        this.cellViews = new ArrayList<>();
        cellCount = this.template.cells.size();
        for (int i = 0; i < cellCount; i++) {
            this.cellViews.add(new CollageCollMyView(getApplicationContext(), this, this.template.cells.get(i), i));
        }
        layoutCells(this.cellViews);
    }

    /**
     * Clears the cache folder first, so files from an earlier save never mix with this one.
     */
    void saveCollage() {
        clearCache();
        this.bitmaps = new ArrayList<>();
        int i = 0;
        while (i < cellCount) {
            if (this.cellViews.get(i).bitmap == null) {
                // empty cells are dropped from the template before saving
                CollageCollMyView.selectionEnabled = false;
                this.template.cells.remove(i);
                this.cellViews.remove(i);
                // Stepping i back one keeps the index aligned after the removal shifts later cells
                // down. For example, with [A, empty, B] at i=1, the empty cell is removed, i goes
                // to 0, then to 1, and B is checked next.
                i--;
                cellCount--;
            } else {
                for (int j = 0; j < this.cellViews.size(); j++) {
                    CollageCollMyView cur = this.cellViews.get(j);
                    // File names follow each cell's position in cellViews at the moment of
                    // writing, and only cells that have a bitmap are written.
                    this.currentFileName = j + ".jpg";
                    if (cur.bitmap != null) {
                        this.saved = saveBitmap(this.cachePath, this.currentFileName, this.cellViews.get(j).renderBitmap());
                    }
                }
            }
            i++;
        }
    }

    /**
     * Turns on the frame drawing and the hints, then rebuilds one ImageCell with a fresh ImageView
     * for every template cell inside R.id.curImageViews.
     */
    public void createImageViews() {
        this.frameView.drawFrame = true;
        this.frameView.showHints = true;
        this.frameView.invalidate();
        this.imageViews = new ArrayList<>();
        cellCount = this.template.cells.size();
        for (int i = 0; i < cellCount; i++) {
            this.imageViews.add(new ImageCell(new ImageView(this), this.template.cells.get(i), i));
        }
        layoutImageViews(this.imageViews, this.template);
        layoutImageViews(this.imageViews, this.template);
    }

    /**
     * The container is a square of side screenWidth − 2 × cellMargin, inset by the margin on every
     * side. With 1080 px and a margin of 8, it is 1064 × 1064.
     */
    public void layoutCells(ArrayList<CollageCollMyView> cells) {
        RelativeLayout outerLayout = (RelativeLayout) findViewById(R.id.outer);
        outerLayout.removeAllViews();
        int extentPx = screenWidth - cellMargin * 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(extentPx, extentPx);
        layoutParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
        outerLayout.setLayoutParams(layoutParams);
        for (CollageCollMyView cv : cells) {
            CellInfo cellInfo = cv.cellInfo;
            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(cellInfo.getWidth(), cellInfo.getHeight());
            // Left and top come from the cell rectangle. Right and bottom are measured from
            // screenWidth, so the rectangle coordinates are expected in that same screen-width
            // space.
            cellParams.setMargins((int) cellInfo.rect.left, (int) cellInfo.rect.top, (int) (screenWidth - cellInfo.rect.right), (int) (screenWidth - cellInfo.rect.bottom));
            cv.setLayoutParams(cellParams);
            outerLayout.addView(cv);
        }
    }

    @Override
    public Intent getParentActivityIntent() {
        return super.getParentActivityIntent();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
    }

    /**
     * Uses the same square container as layoutCells but sets only the left and top margins on each
     * image view.
     */
    void layoutImageViews(ArrayList<ImageCell> imageCells, CollageTemplate template) {
        RelativeLayout imageViewHolder = (RelativeLayout) findViewById(R.id.curImageViews);
        imageViewHolder.removeAllViews();
        int extentPx = screenWidth - cellMargin * 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(extentPx, extentPx);
        layoutParams.setMargins(cellMargin, cellMargin, cellMargin, cellMargin);
        imageViewHolder.setLayoutParams(layoutParams);
        for (ImageCell cv : imageCells) {
            CellInfo cellInfo = cv.cellInfo;
            RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(cellInfo.getWidth(), cellInfo.getHeight());
            cellParams.setMargins((int) cellInfo.rect.left, (int) cellInfo.rect.top, 0, 0);
            cv.imageView.setLayoutParams(cellParams);
            imageViewHolder.addView(cv.imageView);
        }
    }

    public synchronized void selectCell(final CollageCollMyView cell) {
        // The index is captured at tap time, and the dialog callbacks below use it even if the
        // cell's own state changes later.
        final int index = this.cellViews.indexOf(cell);
        this.selectedViewIndex = index;

        // An empty cell goes straight to the source dialog. A filled cell, or any cell in
        // CHANGEIMAGE mode, first asks whether to replace the image.
        if (cell.bitmap == null && editMode != EditMode.CHANGEIMAGE) {
            showImageSourceDialog(this, cell);
        } else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
            dialog.setMessage("Do you Really Want to change the image?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    CollageCollMyView v = CollageCollEditCollageActivity.this.cellViews.get(index);
                    // Recycles and clears the old bitmap before a new source is chosen, so the
                    // next decode fills an empty cell.
                    if (v.bitmap != null) {
                        v.bitmap.recycle();
                        if (v.bitmap.isRecycled()) {
                            Log.d("check", "space emptied");
                        }
                        v.bitmap = null;
                    }
                    CollageCollEditCollageActivity.this.showImageSourceDialog(CollageCollEditCollageActivity.this, v);
                    dialog.cancel();
                }
            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only deselects the cell; its image is kept.
                    CollageCollEditCollageActivity.this.cellViews.get(index).selected = false;
                    dialog.cancel();
                }
            });
            dialog.create().show();
        }
    }

    void pickFromGallery(CollageCollMyView targetMyView) {
        // In CHANGEIMAGE mode, every other filled cell is drawn onto the bitmap at its own
        // position in bitmaps, so bitmaps must already hold an entry for each of those cells.
        if (editMode == EditMode.CHANGEIMAGE) {
            for (int i = 0; i < cellCount; i++) {
                CollageCollMyView curCell = this.cellViews.get(i);
                if (curCell != targetMyView && curCell.bitmap != null) {
                    curCell.drawOn(new Canvas(this.bitmaps.get(i)));
                    curCell.selected = false;
                }
            }
        }
        // The cell index serves as the request code; onActivityResult uses it to find the cell
        // again.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), targetMyView.index);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On cancel or failure, the camera and web flags are cleared, so they
        // do not decide how the next result is read, and the cell chosen for the request is
        // deselected.
        if (resultCode != RESULT_OK) {
            // Cancel or failure lands here. The flags are cleared and, for a known cell index, the
            // cell is deselected.
            Log.i("check", "inside on activity for result gallary");
            this.awaitingCameraResult = false;
            pickingFromWeb = false;
            // Request codes are cell indices, so a code of cellCount or more does not belong to
            // any current cell.
            if (requestCode < cellCount) {
                this.cellViews.get(requestCode).selected = false;
                return;
            }
            return;
        }
        if (requestCode < cellCount) {
            if (pickingFromWeb) {
                pickingFromWeb = false;
                if (data != null) {
                    CollageCollMyView cur = this.cellViews.get(requestCode);
                    URL url = null;
                    try {
                        // The "bitmap" extra carries a URL string. A malformed one leaves url null,
                        // and the download then yields no bitmap.
                        url = new URL((String) data.getExtras().get("bitmap"));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    // The download runs in the background; its result is applied to cur on the UI
                    // thread.
                    new DownloadImageTask(url, cur).execute(new Void[0]);
                }
            } else {
                Log.i("check", "inside on activity");
                // The camera saves to outputPath rather than returning data, so this file-scheme
                // URI is what getImageRotation later reads EXIF data from.
                Uri capturedUri = Uri.fromFile(new File(this.outputPath));
                CollageCollMyView cell = this.cellViews.get(requestCode);
                if (this.awaitingCameraResult) {
                    if (capturedUri != null) {
                        this.imageUri = capturedUri;
                        cell.cellInfo.setImageUri(capturedUri);
                    } else {
                        Toast.makeText(this, "SD card Not Mounted", Toast.LENGTH_SHORT).show();
                    }
                    this.awaitingCameraResult = false;
                } else {
                    try {
                        // Gallery results carry a content URI. A null Intent throws here; the
                        // exception is logged, and the decode below then uses the URI the cell
                        // already had.
                        if (data.getData() != null) {
                            this.imageUri = data.getData();
                            cell.cellInfo.setImageUri(data.getData());
                        } else {
                            Toast.makeText(this, "SD card Not Mounted", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.i("check", "camera:" + e);
                    }
                }
                // Runs for both camera and gallery results and decodes from whatever URI the cell
                // holds now.
                startBitmapLoad(cell);
            }
        }
    }

    private void captureFromCamera(CollageCollMyView targetMyView) {
        if (editMode == EditMode.CHANGEIMAGE) {
            for (int i = 0; i < cellCount; i++) {
                CollageCollMyView curCell = this.cellViews.get(i);
                if (curCell != targetMyView && curCell.bitmap != null) {
                    curCell.drawOn(new Canvas(this.bitmaps.get(i)));
                    curCell.selected = false;
                }
            }
        }
        // Makes sure the folder for outputPath exists before the camera tries to write into it.
        ensureOutputDirectory();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = new File(this.outputPath);
            // FileProvider only resolves this authority when a provider is declared under
            // packageName + ".provider" with a path that covers outputPath.
            Uri fileUri = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", new File(file.getPath()));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(cameraIntent, targetMyView.index);
            // The flag is set only after the request starts. If getUriForFile or
            // startActivityForResult throws, no request is made and the flag keeps its old value.
            this.awaitingCameraResult = true;
            Log.d("check", "fileUri : " + fileUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the parent folder of outputPath with a single-level mkdir, and only when storage is
     * mounted.
     */
    private void ensureOutputDirectory() {
        String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Collage Creator New/";
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File folder = new File(directoryPath);
            if (!folder.exists()) {
                folder.mkdir();
            }
        }
    }

    /**
     * Each call starts its own task with its own progress dialog, so overlapping loads show
     * dialogs stacked on top of each other.
     */
    public synchronized void startBitmapLoad(CollageCollMyView cell) {
        new DecodeCellTask().execute(new CollageCollMyView[]{cell});
    }

    /**
     * Returns null for a null or recycled input, and returns the same object when there is no
     * rotation. Otherwise the source is recycled and a new rotated bitmap is returned, so callers
     * must use only the returned bitmap afterwards.
     */
    public Bitmap rotateBitmap(Bitmap src, Uri path) {
        if (src == null || src.isRecycled()) {
            return null;
        }
        Bitmap rotated = src;
        float degrees = getImageRotation(this, path);
        if (degrees == 0.0f) {
            return rotated;
        }
        Matrix matrix = new Matrix();
        matrix.preRotate(degrees);
        // With a 90-degree rotation, a 400 × 300 source becomes 300 × 400, because the matrix
        // swaps its width and height.
        rotated = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        if (src != null) {
            src.recycle();
            System.gc();
        }
        if (rotated.isRecycled()) {
            return null;
        }
        return rotated;
    }

    /**
     * For content URIs it reads the MediaStore orientation column from the first row. For file
     * URIs it maps the EXIF orientation tag. Other schemes, an empty cursor or an EXIF read error
     * all give 0.
     */
    public static float getImageRotation(Context context, Uri path) {
        Cursor cursor;
        if (path.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            cursor = context.getContentResolver().query(path, new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        } else if (path.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            try {
                return orientationToDegrees(new ExifInterface(path.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (IOException e) {
                Log.e("check", "Error checking exif", e);
            }
        }
        return 0.0f;
    }

    /**
     * Only the three pure rotation tags map to degrees; normal, flipped and transposed tags all
     * give 0.
     */
    private static float orientationToDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180.0f;
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90.0f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270.0f;
            default:
                return 0.0f;
        }
    }

    /**
     * Decodes in two passes: first only the bounds, to choose a sample size, then the pixels. The
     * stream is opened twice because the first pass consumes it. It returns null when the file is
     * missing or any other error occurs.
     */
    public final Bitmap decodeSampledBitmap(Uri path, int reqWidth, int reqHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;
            try (InputStream in = getContentResolver().openInputStream(path)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // The sample size is computed from the outWidth and outHeight that the bounds-only
            // pass filled in.
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            Bitmap bitmap;
            try (InputStream in = getContentResolver().openInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            // On XHIGH screens, a bitmap that was subsampled is rescaled to cover the requested
            // box while keeping its aspect ratio.
            if (densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                float cw = ((float) reqWidth) / ((float) reqHeight);
                float curWidth = bitmap.getWidth();
                float curHeight = bitmap.getHeight();
                float curCW = curWidth / curHeight;
                if (options.inSampleSize > 1) {
                    if (curCW == cw) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
                    } else if (curCW > cw) {
                        // For example, a request of 500 × 400 (ratio 1.25) with a 1000 × 500
                        // bitmap (ratio 2.0) gives a width of 2.0 × 400 = 800, so the result is
                        // 800 × 400.
                        float w = curCW * reqHeight;
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) w, reqHeight, false);
                    } else if (curCW < cw) {
                        // A bitmap narrower than the request keeps reqWidth, and its height grows
                        // to reqWidth divided by its ratio.
                        curHeight = reqWidth / curCW;
                        bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, (int) curHeight, false);
                    }
                }
            }
            return bitmap;
        } catch (FileNotFoundException e) {
            try {
                Toast.makeText(getApplicationContext(), "The file doesnot exist on phone. Please download it and then try", Toast.LENGTH_SHORT).show();
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Scales by the shorter side's ratio, rounded. For example, 4000 × 3000 against 1000 × 1000
     * gives round(3000/1000) = 3. For 2000 × 400 the result is round(0.4) = 0, which BitmapFactory
     * treats as 1.
     */
    public static final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }
        return inSampleSize;
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation first. Because the dialog is not cancelable, the user
        // must pick Yes or No.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage("All changes will be lost, do u want to continue ?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CollageCollEditCollageActivity.this.finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.create().show();
    }


    private void showImageSourceDialog(Context activity, final CollageCollMyView cell) {
        // Inflates the picker layout, which provides the camera, gallery and cancel image views
        // used below.
        ViewGroup parent = (ViewGroup) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.nine_third_activity_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Dialog_Translucent));
        builder.setView(parent);
        final AlertDialog dialog = builder.create();
        Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.appd_img_bg)).getBitmap();
        // Sets the dialog window to the pixel size of the appd_img_bg drawable, so the picker
        // matches its background art.
        dialog.getWindow().setLayout(bitmap.getWidth(), bitmap.getHeight());
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        // Made non-cancelable after show, so back presses and outside touches do not close it;
        // only the three buttons do.
        dialog.setCancelable(false);

        ImageView fromCamera = (ImageView) parent.findViewById(R.id.from_camera);

        ImageView fromGallery = (ImageView) parent.findViewById(R.id.from_gallary);
        ImageView cancelButton = (ImageView) parent.findViewById(R.id.cancel_purchase);
        fromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request starts before the dialog is dismissed, and the cell stays selected
                // until a result arrives.
                CollageCollEditCollageActivity.this.pickFromGallery(cell);
                dialog.dismiss();
            }
        });
        fromCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollageCollEditCollageActivity.this.captureFromCamera(cell);
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling clears the selection that the tap set, because no result will arrive
                // for this cell.
                dialog.dismiss();
                cell.selected = false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public MenuInflater getMenuInflater() {
        return super.getMenuInflater();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPrepareNavigateUpTaskStack(TaskStackBuilder builder) {
        super.onPrepareNavigateUpTaskStack(builder);
    }

    /**
     * Handles clicks from the custom action bar views. tweetter runs the same save and hand-off as
     * the save menu item, and any id without a case does nothing.
     */
    @Override
    public void onClick(View v) {
        AlertDialog.Builder dialog;
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                return;
            case R.id.cancel:
                dialog = new AlertDialog.Builder(this);
                dialog.setMessage("All changes will be lost, do u want to continue ?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                CollageCollEditCollageActivity.this.finish();
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
                dialog.create().show();
                return;
            case R.id.tweetter:
                // Same rule as the menu save: proceed if all cells are filled or a save has
                // already created bitmaps.
                if (allCellsFilled() || bitmaps != null) {
                    totalImages = cellViews.size();
                    progressDialog = ProgressDialog.show(this, "", "Creating Collage..", true, true);
                    try {
                        saveCollage();
                        for (int i = 0; i < bitmaps.size(); i++) {
                            bitmaps.get(i).recycle();
                        }
                    } catch (Exception e) {
                        Log.e("tag", e.getMessage());
                    }
                    Intent intent = new Intent(this, CollageCollApplyEffectActivity.class);
                    intent.putExtra("layout_id", this.layoutId);
                    intent.putExtra("total", this.totalImages);
                    intent.putExtra("cachePath", this.cachePath);
                    startActivity(intent);
                    finish();
                    return;
                }
                try {
                    Toast.makeText(this, "please select the images first", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception ignored) {
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Only CHANGEIMAGE is checked in this class.
     */
    enum EditMode {
        CHANGEIMAGE, DOODLE, CANCEL
    }

    /**
     * Raw AsyncTask: it expects CollageCollMyView arguments and returns a Bitmap. It shows its own
     * progress dialog and closes it when loading ends.
     */
    public class DecodeCellTask extends AsyncTask {
        CollageCollMyView cell = null;
        private ProgressDialog progressDialog;

        @Override
        protected Object doInBackground(Object[] params) {
            // The Object[] is cast to CollageCollMyView[], which works only because
            // startBitmapLoad passes an array of that type.
            return decodeCellBitmap((CollageCollMyView[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCellBitmapLoaded((Bitmap) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(CollageCollEditCollageActivity.this, "", "PLease Wait..");
        }

        /**
         * Processes only the first non-null cell and returns straight after it; any further
         * arguments are ignored.
         */
        protected Bitmap decodeCellBitmap(CollageCollMyView... params) {
            Bitmap bitmap = null;
            if (params.length == 0) {
                return null;
            }
            for (CollageCollMyView cellView : params) {
                if (cellView != null) {
                    this.cell = cellView;
                    // Off XHIGH, the target is a square of the rectangle's longer side; for
                    // example, a 300 × 200 cell asks for 300 × 300.
                    int size = (int) Math.max(cellView.cellInfo.rect.height(), cellView.cellInfo.rect.width());
                    if (CollageCollEditCollageActivity.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                        bitmap = CollageCollEditCollageActivity.this.decodeSampledBitmap(cellView.cellInfo.imageUri, (int) cellView.cellInfo.rect.width(), (int) cellView.cellInfo.rect.height());
                    } else {
                        bitmap = CollageCollEditCollageActivity.this.decodeSampledBitmap(cellView.cellInfo.imageUri, size, size);
                    }
                    if (bitmap != null) {
                        return CollageCollEditCollageActivity.this.rotateBitmap(bitmap, cellView.cellInfo.imageUri);
                    }
                    // When decoding fails, the cell is deselected and null is passed to
                    // onCellBitmapLoaded.
                    cellView.selected = false;
                    return bitmap;
                }
            }
            return bitmap;
        }

        protected void onCellBitmapLoaded(Bitmap result) {
            try {
                if (result != null) {
                    // The bitmap is applied on the UI thread, and only when decoding succeeded.
                    this.cell.bitmap = result;
                    this.cell.setImageBitmap();
                }
                finalize();
                Log.d("AsyncTask", "onPostExecute: finalized");
            } catch (Throwable th) {
                Log.e("AsyncTask", "onPostExecute: finalizing: error: " + th.toString());
            }
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // The image views and the frame rectangles are rebuilt even when the result was null,
            // so the frame always follows the current cells.
            CollageCollEditCollageActivity.this.createImageViews();
            CollageCollEditCollageActivity.this.frameView.setRect(CollageCollEditCollageActivity.this.cellViews);
            // Once every cell is filled, or a save has already happened, the hints are hidden and
            // the frame is redrawn.
            if (CollageCollEditCollageActivity.this.allCellsFilled() || CollageCollEditCollageActivity.this.bitmaps != null) {
                CollageCollEditCollageActivity.this.frameView.showHints = false;
                CollageCollEditCollageActivity.this.frameView.invalidate();
            }
        }
    }

    /**
     * Downloads a single image from the URL given at construction. The execute arguments are not
     * used.
     */
    class DownloadImageTask extends AsyncTask {
        ProgressDialog progressDialog;
        URL imageUrl;
        private CollageCollMyView cell;

        @Override
        protected Object doInBackground(Object[] params) {
            return decodeUrlBitmap((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onUrlBitmapLoaded((Bitmap) result);
        }

        DownloadImageTask(URL url, CollageCollMyView cellView) {
            this.imageUrl = url;
            this.cell = cellView;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = ProgressDialog.show(CollageCollEditCollageActivity.this, "", "Please Wait fb...");
        }

        protected Bitmap decodeUrlBitmap(Void... params) {
            Bitmap bitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                // A null URL or any network or decode failure is caught silently and gives a null
                // bitmap.
                try (InputStream in = this.imageUrl.openConnection().getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in, null, options);
                }
            } catch (Exception e) {
            }
            return bitmap;
        }

        protected void onUrlBitmapLoaded(Bitmap result) {
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            // On success it applies the bitmap and refreshes the layout in the same way
            // DecodeCellTask does.
            if (result != null) {
                try {
                    this.cell.bitmap = result;
                    this.cell.setImageBitmap();
                } catch (Throwable th) {
                    Log.e("AsyncTask", "onPostExecute: finalizing: error: " + th.toString());
                }
                CollageCollEditCollageActivity.this.createImageViews();
                CollageCollEditCollageActivity.this.frameView.setRect(CollageCollEditCollageActivity.this.cellViews);
                if (CollageCollEditCollageActivity.this.allCellsFilled() || CollageCollEditCollageActivity.this.bitmaps != null) {
                    CollageCollEditCollageActivity.this.frameView.showHints = false;
                    CollageCollEditCollageActivity.this.frameView.invalidate();
                    return;
                }
                return;
            }
            // A failed download only shows a message; the cell keeps its selection and its old
            // state.
            Toast.makeText(CollageCollEditCollageActivity.this, "This Album has no Photo", Toast.LENGTH_SHORT).show();
        }
    }
}
