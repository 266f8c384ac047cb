/*
 * Runs the collage editing screen. It reads the image count, layout index and cache path from the
 * launching intent and decodes each cached JPEG into the bitmaps list. LayoutBuilder turns the
 * layout into a frame template, and one ImageCell per template cell is placed inside a square
 * canvas as wide as the screen. Bottom-bar taps go through onClick, which switches between the
 * effect gallery, the style bar (frames, stickers, text) and doodle painting, mostly by toggling
 * visibility and hover icons. Effects re-decode one cell's cached file, run it through
 * EffectProcessor and write the result back to both the list and the cell, so cell index and
 * bitmap index must match. Saving captures the canvas as a bitmap, writes it as a numbered PNG on
 * a background task and opens the share screen; the cache is deleted in onDestroy.
 */
package valentine.photo.mixer.collage;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import valentine.photo.mixer.collage.adapter.FontAdapter;
import valentine.photo.mixer.collage.adapter.GalleryAdapter;
import valentine.photo.mixer.collage.gestures.StickerView;
import valentine.photo.mixer.collage.utils.ScreenUtil;
import valentine.photo.mixer.collage.utils.ViewCapture;
import valentine.photo.mixer.collage.views.CellInfo;
import valentine.photo.mixer.collage.views.CollageCollMyView;
import valentine.photo.mixer.collage.views.CollageCollPaintingView;
import valentine.photo.mixer.collage.views.CollageCollSelectionView;
import valentine.photo.mixer.collage.views.CollageColleMySeekBar;
import valentine.photo.mixer.collage.views.ImageCell;

public class CollageCollApplyEffectActivity extends Activity implements View.OnClickListener {

    /**
     * Public and static, so it can be reached without an activity reference; onClick sets it to
     * DOODLE when the paint tool opens.
     */
    public static EditMode editMode;
    /**
     * Last colour taken from colorPickerView by updateSelectedColor; static, so it keeps its value
     * across activity instances in the same process.
     */
    public static int selectedColor;
    public static int pendingColor;
    /**
     * Screen density in dots per inch, read once in onCreate.
     */
    public static int screenDensity;
    /**
     * Window width in pixels from the display metrics; LayoutBuilder and the frame view are built
     * with it, so it must be set before setFrame runs.
     */
    static int screenWidth;
    static int frameIndex;
    /**
     * Side of the square canvas in pixels. setupCanvas first sets it from ScreenUtil, then
     * onCreate overwrites it with the display width before the padding, cells and paint tools use
     * it.
     */
    public static int canvasSize;
    public static int screenHeight;
    static int cellCount;
    /**
     * Gap in pixels between the canvas edge and the image and paint containers, derived in
     * onCreate from canvasSize; for a 1080 px canvas it is (1080 + 260) * 1.2 / 180 = 8.93,
     * truncated to 8.
     */
    public static int padding;
    /**
     * Zoom factor kept between 0.3 and 1 by adjustParameter; onCreate and setFrame reset it to 1
     * because a static value would otherwise carry over from the last template or session.
     */
    static float zoomScale = 1f;
    /**
     * Rotation in degrees, set by adjustParameter to 1.3 times the slider value and reset to 0 by
     * onCreate and setFrame.
     */
    static int rotationAngle = 0;
    static int defaultColor = Color.RED;
    /**
     * Doodle stroke width; adjustParameter sets it to 0.2 times the slider value, so a value of
     * 100 gives this default of 20.
     */
    public static float strokeWidth = 20;
    /**
     * Both come from the launching intent in onCreate: imageCount from "total" (default 1) sets
     * how many cached JPEGs are decoded, and layoutId from "layout_id" (default 0) selects the
     * template.
     */
    int imageCount, // Number of images to composite
            layoutId; // Index of selected layout template from the array
    /**
     * Set to true by the Yes button of the delete-sticker dialog, together with removedStickerId.
     */
    boolean stickerDeleted = false;
    /**
     * Root of everything that is saved: onOptionsItemSelected and onClick capture this layout into
     * the bitmap written to disk.
     */
    RelativeLayout canvasLayout = null; // Canvas for final picture
    /**
     * Current frame overlay; selectFrame removes it from paintContainer before creating a new one,
     * so at most one frame is shown at a time.
     */
    ImageView frameImageView;
    /**
     * Frame view built by setFrame; syncColorPicker reads its pickerX and pickerY, so it must
     * exist before the paint tool is opened.
     */
    CollageCollFrameView frameView;
    /**
     * One cell per template cell, in template order; entry i always shows bitmaps.get(i).
     */
    ArrayList<ImageCell> imageViews;
    /**
     * Outline of the cell that effects target; created in setupPaintTools but only attached to the
     * canvas on the first applyEffect call.
     */
    CollageCollSelectionView selectionView;
    FrameTemplate frameTemplate;
    private LinearLayout bottomBackLayout;
    private Toolbar toolbar;
    private StickerView stickerView;
    private CollageCollColorPickerView colorPickerView;
    private CollageCollColorChooserView colorChooserView;
    private View selectedStickerView;
    ProgressDialog progressDialog;
    private TextView textView;

    private AdView adView;
    Context context;
    final String collageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Collage Creator New/";
    String outputPath = null;
    boolean isSaving = false;
    ImageView[] slotViews = new ImageView[5];
    boolean isPainting = false;
    boolean isTextEditing = false;

    public RelativeLayout paintContainer;

    final int requestPick = 102;

    final int requestCapture = 103;

    /**
     * Checked when deleteTimer finishes: true shows the delete confirmation, false just cancels
     * the timer.
     */
    private boolean confirmDelete = true;
    /**
     * Sticker drawables indexed directly by the sticker gallery's click position, so the gallery
     * must not offer more than these 25 positions.
     */
    public int[] stickerResIds = new int[]{
            R.drawable.appd_sticker1, R.drawable.appd_sticker2,
            R.drawable.appd_sticker3, R.drawable.appd_sticker4,
            R.drawable.appd_sticker5, R.drawable.appd_sticker6,
            R.drawable.appd_sticker7, R.drawable.appd_sticker8,
            R.drawable.appd_sticker9, R.drawable.appd_sticker10,
            R.drawable.appd_sticker11, R.drawable.appd_sticker12,
            R.drawable.appd_sticker13, R.drawable.appd_sticker14,
            R.drawable.appd_sticker15, R.drawable.appd_sticker16,
            R.drawable.appd_sticker17, R.drawable.appd_sticker18,
            R.drawable.appd_sticker19, R.drawable.appd_sticker20,
            R.drawable.appd_sticker21, R.drawable.appd_sticker22,
            R.drawable.appd_sticker23, R.drawable.appd_sticker24,
            R.drawable.appd_sticker25
    };

    /**
     * Frame overlays indexed by the frame gallery position; selectFrame treats position 0 as "no
     * frame" and never reads entry 0.
     */
    public int[] frameResIds = new int[]{
            R.drawable.appd_no_frame, R.drawable.appd_frame1,
            R.drawable.appd_frame2, R.drawable.appd_frame3, R.drawable.appd_frame4,
            R.drawable.appd_frame5, R.drawable.appd_frame6, R.drawable.appd_frame7,
            R.drawable.appd_frame8, R.drawable.appd_frame9, R.drawable.appd_frame10,
            R.drawable.appd_frame11, R.drawable.appd_frame12, R.drawable.appd_frame13,
            R.drawable.appd_frame14, R.drawable.appd_frame15
    };

    Vector<Integer> colorHistory = new Vector<Integer>();

    Vector<Integer> sizeHistory = new Vector<Integer>();
    Vector<Integer> indexHistory = new Vector<Integer>();
    /**
     * Asset file names passed to Typeface.createFromAsset with the font list's click position;
     * fontNames holds the label for the same index, so both arrays (35 entries each) must stay in
     * the same order.
     */
    String fontFiles[] = {
            "ARLRDBD.ttf",
            "Always In My Heart.ttf",
            "JOURNAL.ttf",
            "Anjelika Rose Hollow.ttf",
            "James_Fajardo.ttf",
            "Anjelika Rose Thin.ttf",
            "Joshe.ttf",
            "Anjelika Rose.ttf",
            "KGWaystoSayGoodbye.ttf",
            "Artbrush.ttf",
            "LearningCurve.ttf",
            "BRLNSB.ttf",
            "LearningCurveDashed.ttf",
            "BRLNSDB.ttf",
            "MyLuckyPenny.ttf",
            "BRLNSR.ttf",
            "Nighty Nights.ttf",
            "BurstMyBubble.ttf",
            "Quite Chocolatey.ttf",
            "CalendaryHands.ttf",
            "Sketch Nice.ttf",
            "Stephens Heavy Writing.ttf",
            "TalkingToTheMoon.ttf",
            "ThrowMyHandsUpintheAir.ttf",
            "Cheese Cake.ttf",
            "ThrowMyHandsUpintheAirBold.ttf",
            "Cursive standard Bold.ttf",
            "always forever.ttf",
            "Cursive standard.ttf",
            "girlnextdoor.ttf",
            "handsean.ttf",
            "GaelleingFont.ttf",
            "seriously.ttf",
            "Georgia Belle Hollow.ttf",
            "sixteen.ttf"
    };
    String[] fontSizes = {
            "20", "22", "24", "24", "26", "28", "30", "32", "34", "36", "38", "40"
    };
    /**
     * Labels shown by FontAdapter next to fontFiles; entry i describes fontFiles[i].
     */
    String fontNames[] = new String[]{
            "ARLRDBD",
            "Always In My Heart",
            "JOURNAL",
            "Anjelika Rose Hollow",
            "James_Fajardo",
            "Anjelika Rose Thin",
            "Joshe",
            "Anjelika Rose",
            "KGWaystoSayGoodbye",
            "Artbrush",
            "LearningCurve",
            "BRLNSB",
            "LearningCurveDashed",
            "BRLNSDB",
            "MyLuckyPenny",
            "BRLNSR",
            "Nighty Nights",
            "BurstMyBubble",
            "Quite Chocolatey",
            "CalendaryHands",
            "Sketch Nice",
            "Stephens Heavy Writing",
            "TalkingToTheMoon",
            "ThrowMyHandsUpintheAir",
            "CheeseCake",
            "ThrowMyHandsUpintheAirBold",
            "Cursive standard Bold",
            "always forever",
            "Cursive standard",
            "girlnextdoor",
            "handsean",
            "GaelleingFont",
            "seriously",
            "Georgia Belle Hollow",
            "sixteen"
    };
    /**
     * Highlighted effect icons; index i matches effectResIds[i] and the effect index passed to
     * EffectProcessor, with index 0 the unprocessed image. Both arrays have 13 entries.
     */
    int effectHoverResIds[] = new int[]{
            R.drawable.ba_effect_original_hover,
            R.drawable.ba_effect_galaxy_hover,
            R.drawable.ba_effect_horizon_hover,
            R.drawable.ba_effect_starry_hover,
            R.drawable.ba_effect_universe_hover,
            R.drawable.ba_effect_sunset_hover,
            R.drawable.ba_effect_momentous_hover,
            R.drawable.ba_effect_oldphoto_hover,
            R.drawable.ba_effect_dusk_hover,
            R.drawable.ba_effect_dazzling_hover,
            R.drawable.ba_effect_attractive_hover,
            R.drawable.ba_effect_antique_hover,
            R.drawable.ba_effect_adorable_hover
    };

    /**
     * Normal effect icons; applyEffect uses them to put the previously highlighted icon back.
     */
    public int effectResIds[] = new int[]{
            R.drawable.ba_effect_original,
            R.drawable.ba_effect_galaxy,
            R.drawable.ba_effect_horizon,
            R.drawable.ba_effect_starry,
            R.drawable.ba_effect_universe,
            R.drawable.ba_effect_sunset,
            R.drawable.ba_effect_momentous,
            R.drawable.ba_effect_oldphoto,
            R.drawable.ba_effect_dusk,
            R.drawable.ba_effect_dazzling,
            R.drawable.ba_effect_attractive,
            R.drawable.ba_effect_antique,
            R.drawable.ba_effect_adorable
    };

    /**
     * One-second countdown whose tick interval equals its length, so onTick does nothing useful
     * and all the work happens in onFinish.
     */
    final CountDownTimer deleteTimer = new CountDownTimer(1000,
            1000) {

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Only asks for confirmation while confirmDelete is true; otherwise the timer is
            // simply cancelled.
            if (confirmDelete) {
                // start dialog box
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CollageCollApplyEffectActivity.this);
                builder.setMessage("Delete this sticker?")
                        .setCancelable(false)
                        .setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        // if user clicks yes then
                                        // clear the sticker image
                                        ImageView img = (ImageView) selectedStickerView;
                                        // selectedStickerView must be an ImageView, or the cast
                                        // above throws; clearing its bitmap empties the sticker
                                        // while the view itself stays in the layout.
                                        img.setImageBitmap(null);

                                        stickerDeleted = true;
                                        // The view id of the emptied sticker is remembered so it
                                        // can be identified after the dialog closes.
                                        removedStickerId = selectedStickerView.getId();

                                    }
                                })
                        .setNegativeButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialog, int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing
                                        dialog.cancel();
                                    }
                                });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                cancel();
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the save menu; the home and save items are handled in onOptionsItemSelected.
        MenuInflater inflater = new MenuInflater(getApplication());
        inflater.inflate(R.menu.activity_fourth_collage_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;

            // Save from the action bar. The dialog is shown first, then prepareForSave hides
            // galleries and the selection outline, then the canvas is captured and written.
            case R.id.action_save:
                progressDialog = ProgressDialog.show(CollageCollApplyEffectActivity.this, "", "Saving Collage..", true, true);
                progressDialog.show();
                prepareForSave();
                // This handler already runs on the UI thread, so runOnUiThread executes the
                // capture immediately instead of posting it; the captured bitmap is then written
                // by SaveCollageTask in the background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SaveCollageTask(ViewCapture.capture(canvasLayout)).execute();
                    }
                });

                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Puts the screen into a neutral state before capture: it resets the effect and style icons,
     * hides the text bar and the three galleries, hides the selection outline and clears both
     * selection flags. When bitmaps is null it only shows a toast.
     */
    private void prepareForSave() {
        if (bitmaps != null) {

            // Reset effects icon
            ((ImageView) findViewById(R.id.effects)).setImageResource(R.drawable.appd_effects);
            ((ImageView) findViewById(R.id.style)).setImageResource(R.drawable.appd_styles);

            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);

            findViewById(R.id.gallery).setVisibility(Gallery.GONE);

            selectionView.setVisibility(View.GONE);
            // Both the view's own flag and the shared static flag on CollageCollMyView are
            // cleared, so neither keeps treating a cell as selected.
            selectionView.active = false;
            CollageCollMyView.selectionActive = false;
            // Fetched again so the capture uses the current myview layout.
            canvasLayout = (RelativeLayout) findViewById(R.id.myview);
        } else {
            Toast.makeText(this, "please select the images first", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used only on API 13 and below. It inflates a custom action bar whose OK and image buttons
     * both go to onClick, where action_ok starts the same save flow as the menu item.
     */
    private void setupCustomActionBar() {
        LayoutInflater inflater = (LayoutInflater) getActionBar()
                .getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater
                .inflate(R.layout.nine_my_actionbar_editi,
                        null);
        customView.findViewById(R.id.title);

        customView.findViewById(R.id.action_ok).setOnClickListener(this);
        customView.findViewById(R.id.image).setOnClickListener(this);

        final ActionBar actionBar = getActionBar();
        // With SHOW_CUSTOM as the value and SHOW_CUSTOM, SHOW_HOME and SHOW_TITLE as the mask, the
        // custom view is turned on and the home icon and title are turned off.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(
                customView,
                new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));

    }

    /**
     * Installs the layout's toolbar as the action bar and enables the up arrow; its item id
     * android.R.id.home finishes the activity in onOptionsItemSelected.
     */
    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setActionBar(this.toolbar);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The order of steps matters: the canvas is sized first, padding and the template are computed
     * before the cells, context is set before the paint tools, and the bitmaps are decoded before
     * setupImageViews reads them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nine_activity_fourth);

        setupToolbar();

        // The custom action bar is only set up on API 13 or lower.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            setupCustomActionBar();
        }

        // Sizes the myview canvas to a square of the screen width before anything is placed inside
        // it.
        setupCanvas();

        // The ad view is later paused, resumed and destroyed alongside the activity lifecycle.
        this.adView = (AdView) findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());

        // Initialize effect processor
        effectProcessor = new EffectProcessor(this);
        // Detect current screen metrics for displaying
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenDensity = getResources().getDisplayMetrics().densityDpi;

        // selectFrame and setupPaintTools create views with this context, so it must be assigned
        // before setupPaintTools runs.
        context = this;
        // These statics outlive the activity instance, so they are reset here; without this a
        // second editing session would start with the previous rotation, frame and zoom.
        rotationAngle = 0;
        frameIndex = 0;
        zoomScale = 1.0f;

        // Wires the bottom-bar buttons to onClick and also sets paintContainer, which selectFrame
        // needs.
        setupClickListeners();


        textView = (TextView) findViewById(R.id.text_view);

        // constant text size
        textView.setTextSize(defaultTextSize);
        // constant text color black
        textView.setTextColor(Color.BLACK);

        // canvasSize is taken again from the display width, replacing the value set in
        // setupCanvas, and screenHeight is recorded.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        canvasSize = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;

        // Padding scales with the canvas: a 720 px canvas gives (720 + 260) * 1.2 / 180 = 6.53,
        // truncated to 6 px.
        padding = (int) ((canvasSize + 260) * 1.2f / 180.0f);

        ImageView headerView = (ImageView) findViewById(R.id.header_view);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        // The image view is made a canvasSize-by-canvasSize square in its relative layout.
        imageView
                .setLayoutParams(new RelativeLayout.LayoutParams(canvasSize,
                        canvasSize));

        TextSizeAnimator textSizeAnimator = new TextSizeAnimator(textView, 50,
                imageView);
        textSizeAnimator.start();

        // /////
        // Retrieve selected layout and number of pictures from intent
        // /////
        Intent intent = getIntent();

        // The defaults are layout 0 and one image; cachePath stays null if the extra is missing,
        // and deleteCacheFolder later requires it to be set.
        layoutId = intent.getIntExtra("layout_id", 0);
        imageCount = intent.getIntExtra("total", 1);
        cachePath = intent.getStringExtra("cachePath");

        // load selected image bitmaps
        bitmaps = new ArrayList<>();
        // File i is named by plain concatenation, cachePath + i + ".jpg", so with a cachePath
        // ending in "img" the first file is "img0.jpg". BitmapFactory.decodeFile returns null for
        // a missing or undecodable file, so the list can hold nulls.
        for (int i = 0; i < imageCount; i++) {
            Log.i("check", "cachepath" + cachePath);
            bitmaps.add(BitmapFactory.decodeFile(cachePath + i + ".jpg"));
        }

        // Initializing layout builder with addition of padding
        // between images and between image and canvas's border
        layoutBuilder = new LayoutBuilder(screenWidth, layoutId, CollageCollApplyEffectActivity.padding);

        // setup frame view
        this.setFrame(layoutBuilder.build());

        // The LayoutBuilder above gets screenWidth, the layout index and the padding, so padding
        // must be computed first. build is called twice, so the template kept here (used for the
        // cells and the selection view) is a separate object from the one given to the frame view
        // in setFrame.
        this.frameTemplate = layoutBuilder.build();

        this.setupEmptyHook();

        // setup left scroll menu
        CollageCollMyGallery effectGallery = (CollageCollMyGallery) findViewById(R.id.gallery);

        // The second GalleryAdapter argument picks the content: 2 is used for effects here, 0 for
        // frames and 1 for stickers below.
        GalleryAdapter effectAdapter = new GalleryAdapter(this, 2);
        effectGallery.setAdapter(effectAdapter);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) effectGallery
                .getLayoutParams();
        // Pulls the gallery left by half the screen plus a sixth of the canvas; with both at 1080
        // px the left margin becomes -(540 + 180) = -720 px, and the other margins are kept.
        mlp.setMargins(-(width / 2 + canvasSize / 6), mlp.topMargin,
                mlp.rightMargin, mlp.bottomMargin);

        // The click position doubles as the effect index, so it must match the order of the effect
        // icon arrays and of EffectProcessor.
        effectGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                applyEffect(position, view);
            }
        });

        // setup paint (Doodle) tools
        setupPaintTools();

        // Needs frameTemplate and the decoded bitmaps, so it comes after both; it also calls
        // setBitmap on every cell.
        setupImageViews(); // initialize image views

        // Puts the painting view inside the padded paintview container; the paint button later
        // brings that container to the front.
        setupPaintingView(); // initialize the painting view

        // bitmaps was just assigned a list, so in onCreate this branch always runs and the effect
        // gallery starts visible with its icon highlighted.
        if (bitmaps != null) {
            findViewById(R.id.gallery).setVisibility(
                    Gallery.VISIBLE);

            // set it as an active btn
            ((ImageView) findViewById(R.id.effects))
                    .setImageResource(R.drawable.appd_effects_hover);

            // setup frame galery
            Gallery frameGallery = (Gallery) findViewById(R.id.frame_gallery);
            // The frame gallery uses adapter mode 0, and its margins reuse the effect gallery's
            // top, right and bottom values.
            GalleryAdapter frameAdapter = new GalleryAdapter(this, 0);
            frameGallery.setAdapter(frameAdapter);
            // set frame margin
            ((ViewGroup.MarginLayoutParams) frameGallery.getLayoutParams()).setMargins(-(width / 2 + screenWidth / 6), mlp.topMargin,
                    mlp.rightMargin, mlp.bottomMargin);

            // The frame position goes straight to selectFrame, where 0 removes any overlay.
            frameGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    selectFrame(position);
                }
            });

            // setup sticker gallery
            Gallery stickerGallery = (Gallery) findViewById(R.id.sticker_gallery);
            // The sticker gallery uses adapter mode 1.
            GalleryAdapter stickerAdapter = new GalleryAdapter(this, 1);
            stickerGallery.setAdapter(stickerAdapter);
            ((ViewGroup.MarginLayoutParams) stickerGallery.getLayoutParams()).setMargins(-(width / 2 + screenWidth / 6), mlp.topMargin,
                    mlp.rightMargin, mlp.bottomMargin);

            stickerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // The position is mapped through stickerResIds to the drawable that is shown.
                    applySticker(stickerResIds[position]);
                }
            });
        }
    }

    private void setupEmptyHook() {
    }

    /**
     * Routes nine bottom-bar buttons to onClick, which tells them apart by view id.
     */
    private void setupClickListeners() {
        findViewById(R.id.effects).setOnClickListener(this);
        findViewById(R.id.style).setOnClickListener(this);
        findViewById(R.id.newpic).setOnClickListener(this);
        findViewById(R.id.paint).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.text).setOnClickListener(this);
        findViewById(R.id.frame).setOnClickListener(this);
        findViewById(R.id.sticker).setOnClickListener(this);
        findViewById(R.id.close_btn).setOnClickListener(this);
        // paintContainer is the same myview layout as canvasLayout, so frame overlays added to it
        // become part of the saved capture.
        paintContainer = (RelativeLayout) findViewById(R.id.myview);
    }

    /**
     * Looks up the canvas and sticker view and makes the myview layout a square of the screen
     * width.
     */
    private void setupCanvas() {
        canvasLayout = (RelativeLayout) findViewById(R.id.myview);
        stickerView = (StickerView) findViewById(R.id.sticker_view);

        // Setup size of layout in UI
        RelativeLayout myview = (RelativeLayout) findViewById(R.id.myview);

        ViewGroup.LayoutParams lp = myview.getLayoutParams();
        // This value is replaced later in onCreate by the display metrics width.
        canvasSize = ScreenUtil
                .getScreenWidth(this);
        lp.width = canvasSize;
        lp.height = canvasSize;
        myview.setLayoutParams(lp);
    }

    /**
     * Decodes the sticker drawable at full resolution and hands it to the sticker view, with null
     * as the second argument.
     */
    private void applySticker(int resId) {
        Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), resId);
        // The sticker view only receives stickers this way; the sticker button brings it to the
        // front so new stickers draw over the collage.
        stickerView.setWaterMark(stickerBitmap, null);
    }

    /**
     * Remember which effect icon is highlighted, so the next tap can restore its normal image.
     */
    int lastEffectIndex = 0;
    View lastEffectView = null;

    /**
     * Runs on the UI thread when an effect icon is tapped. It attaches the selection outline on
     * first use, moves the icon highlight and starts a progress dialog on its own thread for any
     * effect other than 0. It then reprocesses the selected cell from its cached JPEG and
     * dismisses the dialog once it has been shown.
     */
    void applyEffect(final int effectId, final View effectView) {
        // The selection view is added to myview only once; later calls find it already attached
        // and skip this block.
        if (this.selectionNotAdded) {
            this.selectionView.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout) findViewById(R.id.myview)).addView(this.selectionView);
            this.selectionView.setVisibility(View.VISIBLE);
            this.selectionView.active = true;
            this.selectionNotAdded = false;
        }

        // Remove effect from previous selected image (if exist)
        Log.d("check", "selceted image : " + selectionView.selectedIndex);
        // Restores the previous effect's normal icon before the new one is highlighted.
        if (lastEffectView != null) {
            ((ImageView) lastEffectView).setImageResource(effectResIds[lastEffectIndex]);
            lastEffectView.invalidate();
        }

        // Set hover effect
        ((ImageView) effectView).setImageResource(effectHoverResIds[effectId]);
        // The tapped icon becomes the new highlighted one, and its index is recorded for the next
        // restore.
        effectView.invalidate();
        lastEffectView = effectView;
        lastEffectIndex = effectId;

        // The latch count is 1 only when a dialog thread is started. For effect 0 the count is 0,
        // so await returns at once and nothing waits for a dialog that never appears.
        final CountDownLatch dialogShown = new CountDownLatch(effectId != 0 ? 1 : 0);
        // If it's not the original image (without any effect)
        // need to show the progress dialog
        if (effectId != 0) {
            // Index 0 is the original image and gets no dialog. The effect work below runs on the
            // calling UI thread, so the dialog is created on its own looper thread where it can
            // still be drawn. Looper.loop serves the dialog until it is dismissed, and then the
            // thread ends.
            new Thread() {
                public void run() {
                    Looper.prepare();
                    // progressDialog is a shared field, assigned here on the dialog thread and
                    // read by the UI thread after the latch.
                    progressDialog = ProgressDialog.show(CollageCollApplyEffectActivity.this, "", "applying effect..", true, true);
                    progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            Looper.myLooper().quit();
                        }
                    });
                    // Counting down only after the dialog exists and progressDialog is assigned
                    // keeps the UI thread from checking progressDialog too early and missing the
                    // dismiss.
                    dialogShown.countDown();
                    Looper.loop();
                }
            }.start();
        }

        // The current bitmap is recycled and the cell's original is decoded again, so effects
        // never stack: choosing galaxy and then horizon gives horizon applied to the untouched
        // photo.
        bitmaps.get(selectionView.selectedIndex).recycle();
        // The cache file index equals the cell index, so the file for cell 2 is cachePath +
        // "2.jpg".
        bitmaps.set(selectionView.selectedIndex, BitmapFactory.decodeFile(cachePath + selectionView.selectedIndex + ".jpg"));
        // Apply selected effect to active image and invalidate UI
        // copyBitmapThroughFile recycles the freshly decoded bitmap, so the list slot is
        // overwritten before anything can read it. The cell then gets the processed result.
        bitmaps.set(selectionView.selectedIndex,
                effectProcessor.process(
                        effectId, copyBitmapThroughFile(bitmaps.get(selectionView.selectedIndex))));
        // The processed bitmap is pushed to the matching ImageCell so the on-screen cell shows the
        // new result.
        imageViews.get(selectionView.selectedIndex).setBitmap(bitmaps.get(selectionView.selectedIndex));
        try {
            // Waits until this effect's dialog is shown, then dismisses it; the dismiss runs on the
            // dialog's own thread. Failures are ignored so that an effect already applied is not
            // lost.
            dialogShown.await();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            // ignored
        }
        // Redraws the container that holds all the cell image views.
        findViewById(R.id.curImageViews).invalidate();
        Log.i("check", "aagya");
    }

    /**
     * Replaces the frame overlay: any old overlay is removed, a new ImageView is created, and for
     * positions other than 0 it is added as a canvas-sized square on top of paintContainer's
     * existing children. For position 0 the new view is never attached, so no frame is shown.
     */
    void selectFrame(int which) {
        if (frameImageView != null) {
            paintContainer.removeView(frameImageView);
            paintContainer.invalidate();
        }
        // A new view is created on every call, including position 0, so frameImageView is never
        // null after the first selection.
        frameImageView = new ImageView(context);
        if (which != 0) {
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(canvasSize, canvasSize);
            frameImageView.setImageResource(frameResIds[which]);
            rp.addRule(RelativeLayout.ALIGN_LEFT);
            paintContainer.addView(frameImageView, rp);
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
    }

    @Override
    public Intent getParentActivityIntent() {
        return super.getParentActivityIntent();
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public void onCreateNavigateUpTaskStack(TaskStackBuilder taskStackBuilder) {
        super.onCreateNavigateUpTaskStack(taskStackBuilder);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The ad view is resumed and paused together with the activity.
        adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        adView.pause();
    }

    /**
     * The switch handles the home and OK ids; every other id falls through to the if-chain below.
     * Each tab branch switches its own icon to the hover image and resets the others.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case android.R.id.home:
                finish();
                break;

            // Same save sequence as the save menu item: progress dialog, prepareForSave, immediate
            // capture on the UI thread, then the background write.
            case R.id.action_ok:
                progressDialog = ProgressDialog.show(CollageCollApplyEffectActivity.this, "", "Saving Collage..", true, true);
                progressDialog.show();
                prepareForSave();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new SaveCollageTask(ViewCapture.capture(canvasLayout)).execute();
                    }
                });
                break;
        }
        // Only the sticker branch reads these preferences.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // New picture: hides the open tools and asks for confirmation; Yes finishes the activity
        // and No keeps the current state.
        if (view.getId() == R.id.newpic) {
            ((ImageView) findViewById(R.id.newpic)).setImageResource(R.drawable.appd_new_pic_hover);
            ((ImageView) findViewById(R.id.effects)).setImageResource(R.drawable.appd_effects);
            ((ImageView) findViewById(R.id.style)).setImageResource(R.drawable.appd_styles);
            ((ImageView) findViewById(R.id.paint)).setImageResource(R.drawable.appd_paint);
            findViewById(R.id.gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
            findViewById(R.id.colorpicker).setVisibility(View.GONE);
            findViewById(R.id.doodleItems).setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(CollageCollApplyEffectActivity.this);
            builder.setMessage("All changes will be lost, do u want to continue ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else if (view.getId() == R.id.effects) {
            ((ImageView) findViewById(R.id.newpic)).setImageResource(R.drawable.appd_new_pic);
            ((ImageView) findViewById(R.id.effects)).setImageResource(R.drawable.appd_effects_hover);
            ((ImageView) findViewById(R.id.style)).setImageResource(R.drawable.appd_styles);
            ((ImageView) findViewById(R.id.paint)).setImageResource(R.drawable.appd_paint);
            // Only the initial value enables effects: the style and paint branches set
            // effectsEnabled to false, and nothing in this class sets it back to true.
            if (this.effectsEnabled) {

                if (bitmaps != null) {
                    findViewById(R.id.gallery).setVisibility(
                            Gallery.VISIBLE);
                } else {
                    Toast.makeText(this, "please select the images first", Toast.LENGTH_SHORT).show();
                }

                findViewById(R.id.colorpicker).setVisibility(View.GONE);
                findViewById(R.id.doodleItems).setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "You can't apply Effect now", Toast.LENGTH_SHORT).show();
            }
        } else if (view.getId() == R.id.style) {
            ((ImageView) findViewById(R.id.newpic)).setImageResource(R.drawable.appd_new_pic);
            ((ImageView) findViewById(R.id.effects))
                    .setImageResource(R.drawable.appd_effects);
            ((ImageView) findViewById(R.id.style))
                    .setImageResource(R.drawable.appd_styles_hover);
            ((ImageView) findViewById(R.id.paint)).setImageResource(R.drawable.appd_paint);
            // Style swaps the main bottom bar for the secondary bar holding frame, sticker, text
            // and back, and turns off the selection outline and effects.
            if (bitmaps != null) {
                selectionView.setVisibility(View.GONE);
                selectionView.active = false;
                CollageCollMyView.selectionActive = false;
                this.effectsEnabled = false;
                findViewById(R.id.bottom_linear)
                        .setVisibility(LinearLayout.GONE);
                findViewById(R.id.bottom_linear_back).setVisibility(LinearLayout.VISIBLE);
                findViewById(R.id.gallery).setVisibility(
                        Gallery.GONE);
            } else {

                ((ImageView) findViewById(R.id.style))
                        .setImageResource(R.drawable.appd_styles);

                Toast.makeText(this, "please select the images first", Toast.LENGTH_SHORT).show();
            }

            // Whichever way the check above went, the frame, sticker and effect galleries and both
            // paint panels end up hidden.
            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.gallery).setVisibility(
                    Gallery.GONE);
            findViewById(R.id.colorpicker).setVisibility(View.GONE);
            findViewById(R.id.doodleItems).setVisibility(View.GONE);
        } else if (view.getId() == R.id.paint) {
            ((ImageView) findViewById(R.id.newpic)).setImageResource(R.drawable.appd_new_pic);
            ((ImageView) findViewById(R.id.effects)).setImageResource(R.drawable.appd_effects);
            ((ImageView) findViewById(R.id.style)).setImageResource(R.drawable.appd_styles);
            ((ImageView) findViewById(R.id.paint)).setImageResource(R.drawable.appd_paint_hover);
            ((RelativeLayout) findViewById(R.id.paintview)).bringToFront();

            // Painting turns off effects and the selection outline, and brings the paintview
            // container to the front so strokes draw above the cells.
            if (bitmaps != null) {
                this.effectsEnabled = false;
                selectionView.setVisibility(View.GONE);
                selectionView.active = false;
                // firstPaint is true until the first paint tap, so startPainting runs only
                // once. Later taps just show the doodle controls again.
                if (this.firstPaint) {
                    this.startPainting();
                    this.firstPaint = false;
                }
                // The colour picker and doodle controls are shown again on every paint tap, not
                // only the first.
                findViewById(R.id.colorpicker).setVisibility(View.VISIBLE);
                findViewById(R.id.doodleItems).setVisibility(View.VISIBLE);
                editMode = EditMode.DOODLE;
                // The picker coordinates come from frameView, so this needs setFrame to have run.
                this.syncColorPicker();
            } else {
                ((ImageView) findViewById(R.id.paint)).setImageResource(R.drawable.appd_paint);
                Toast.makeText(this, "please select the images first", Toast.LENGTH_SHORT).show();
            }

            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.gallery).setVisibility(Gallery.GONE);
        } else if (view.getId() == R.id.undo) {
            // Undo is handled by the painting view.
            paintingView.undo();
        } else if (view.getId() == R.id.back) {
            ((ImageView) findViewById(R.id.style))
                    .setImageResource(R.drawable.appd_styles);
            // Back closes the secondary style bar, restores the main bar and hides every gallery
            // and the text bar.
            findViewById(R.id.bottom_linear).setVisibility(LinearLayout.VISIBLE);
            findViewById(R.id.bottom_linear_back).setVisibility(LinearLayout.GONE);
            findViewById(R.id.gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
        } else if (view.getId() == R.id.text) {
            ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.appd_text_button_hover);
            ((ImageView) findViewById(R.id.frame)).setImageResource(R.drawable.appd_frames_button);
            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);
            ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.appd_stickers_button);
            // The text view is raised so typed text draws above the cells.
            textView.bringToFront();

            // The first text tap opens the edit box (black, size 32); later taps show the text
            // toolbar with its edit, colour, font and size buttons.
            if (this.firstTextEdit) {
                findViewById(R.id.done_btn).setBackgroundResource(R.drawable.appd_ok_button);
                ((RelativeLayout) findViewById(R.id.text_smily_inner_layout)).setVisibility(View.VISIBLE);
                EditText editText = (EditText) findViewById(R.id.edit_text);
                editText.setVisibility(View.VISIBLE);
                editText.invalidate();
                editText.setTextColor(Color.BLACK);
                editText.setTextSize(32);
                firstTextEdit = false;
            } else {
                findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.VISIBLE);
            }

        } else if (view.getId() == R.id.frame) {
            ((ImageView) findViewById(R.id.frame)).setImageResource(R.drawable.appd_frames_button_hover);
            ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.appd_text_button);
            ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.appd_stickers_button);
            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
            // Frame shows only the frame gallery; a gallery tap calls selectFrame.
            findViewById(R.id.frame_gallery).setVisibility(Gallery.VISIBLE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);
        } else if (view.getId() == R.id.sticker) {

            // The "first_time" flag is false until the sticker button has been used once; that
            // first tap is stored immediately and shows the tutorial instead of the gallery.
            if (!preferences.getBoolean("first_time", false)) {
                // mark first time has ran.
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putBoolean("first_time", true);
                }
                editor.commit();

                findViewById(R.id.sticker_tutorial).setVisibility(View.VISIBLE);
                // The ad is hidden while the sticker tutorial is open.
                adView.setVisibility(View.GONE);
            } else {
                ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.appd_stickers_button_hover);
                ((ImageView) findViewById(R.id.frame)).setImageResource(R.drawable.appd_frames_button);
                ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.appd_text_button);
                findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
                findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
                findViewById(R.id.sticker_gallery).setVisibility(Gallery.VISIBLE);
                // The sticker view is raised so new stickers draw above the cells and the frame.
                stickerView.bringToFront();
            }
        } else if (view.getId() == R.id.close_btn) {
            // Closing the tutorial goes straight into sticker mode with the sticker gallery open.
            findViewById(R.id.sticker_tutorial).setVisibility(View.GONE);
            ((ImageView) findViewById(R.id.sticker)).setImageResource(R.drawable.appd_stickers_button_hover);
            ((ImageView) findViewById(R.id.frame)).setImageResource(R.drawable.appd_frames_button);
            ((ImageView) findViewById(R.id.text)).setImageResource(R.drawable.appd_text_button);
            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.VISIBLE);
        }
    }

    /**
     * Save the given bitmap to file
     *
     * @param bm the bitmap to save as PNG
     * @return true if the file was written
     */
    private boolean saveBitmapToFile(Bitmap bm) {
        // Runs on SaveCollageTask's background thread. It returns false when storage is not
        // mounted or any step throws.
        boolean isSaved = false;
        try {
            Boolean isSDPresent = Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED);
            // Without mounted external storage nothing is written and false is returned.
            if (isSDPresent) {
                // Folder is PhotoCollage at the root of external storage; mkdir creates only this
                // one level.
                String photoFolderPath = Environment
                        .getExternalStorageDirectory() + File.separator
                        + "PhotoCollage";
                File photofolder = new File(photoFolderPath);

                if (!photofolder.exists())
                    photofolder.mkdir();

                // The whole PNG is encoded into memory first and written in one call below.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 100 has no effect.
                bm.compress(Bitmap.CompressFormat.PNG, 100, bytes);

                // Get Preferences
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(CollageCollApplyEffectActivity.this);

                // Get Number from preferences
                int fno = preferences.getInt("fno", 0);

                // Files are numbered by the "fno" preference: with fno = 4 this writes
                // PhotoCollage4.png and stores 5.
                String fileName = "PhotoCollage" + fno + ".png";

                SharedPreferences.Editor editor = preferences.edit();
                // The counter is advanced and committed before the write, so a failed write still
                // uses up its number.
                editor.putInt("fno", ++fno);
                editor.commit();

                File file = new File(photofolder.toString(), fileName);

                // onPostExecute passes this path to the share screen; it is set before the write,
                // so it holds the intended path even when the write fails.
                savedFilePath = file.getAbsolutePath();

                // try-with-resources closes the stream even if write or flush throws; the
                // exception then reaches the outer catch and false is returned.
                try (FileOutputStream fo = new FileOutputStream(file)) {
                    fo.write(bytes.toByteArray());
                    fo.flush();
                }
                if (file.exists())
                    isSaved = true;
                else
                    isSaved = false;

                // Broadcasting the scan lets media apps find the new PNG.
                scanMediaFile(savedFilePath);
            } else {
                // This runs on the save task's background thread, so the toast is shown on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CollageCollApplyEffectActivity.this, "You Dont have SD card!!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // True only when the file exists after writing.
        return isSaved;
    }

    /**
     * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI for the given path so the media store
     * indexes it.
     */
    private void scanMediaFile(String path) {
        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    public ActionBar getActionBar() {
        return super.getActionBar();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        super.onActionModeFinished(mode);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        super.onActionModeStarted(mode);
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        return super.navigateUpTo(upIntent);
    }

    @Override
    public boolean shouldUpRecreateTask(Intent upIntent) {
        return super.shouldUpRecreateTask(upIntent);
    }

    /**
     * One decoded bitmap per selected image; index i matches cache file i and cell i, and entries
     * can be null if a decode failed.
     */
    private ArrayList<Bitmap> bitmaps;
    int selectedFrameId = 0;
    /**
     * Builds the frame template from screen width, layout index and padding.
     */
    private LayoutBuilder layoutBuilder;
    /**
     * Prefix for the cached JPEGs, and the file or folder removed by deleteCacheFolder.
     */
    private String cachePath;
    /**
     * Written on the background thread in saveBitmapToFile and read in onPostExecute; AsyncTask
     * runs these in that order.
     */
    private String savedFilePath;
    private EffectProcessor effectProcessor;

    /**
     * View id of the sticker last emptied by the delete dialog.
     */
    private int removedStickerId;

    CollageCollPaintingView paintingView;
    private ProgressDialog saveProgressDialog;
    /**
     * Text size in sp applied to the text view in onCreate; the size dialog's slider starts at
     * defaultTextSize - 20.
     */
    private int defaultTextSize = 30;
    private int sampleSize = 1;
    /**
     * True until the first paint tap, which calls startPainting.
     */
    private boolean firstPaint = true;

    /**
     * True until applyEffect attaches the selection view to the canvas.
     */
    private boolean selectionNotAdded = true;

    /**
     * True until the first text tap, which opens the edit box instead of the text toolbar.
     */
    private boolean firstTextEdit = true;
    /**
     * Checked by the effects button; the style and paint branches clear it.
     */
    private boolean effectsEnabled = true;

    /**
     * Builds the doodle controls and hides them until the paint tool opens. It also creates the
     * selection view from the current frameTemplate, so it must run after that template is set.
     */
    public void setupPaintTools() {
        colorPickerView = new CollageCollColorPickerView(context, this);
        // Created here with the current template but added to the canvas only on the first
        // applyEffect call.
        this.selectionView = new CollageCollSelectionView(context, canvasSize, canvasSize, this.frameTemplate);
        ((LinearLayout) findViewById(R.id.colorpicker)).addView(colorPickerView);
        ((LinearLayout) findViewById(R.id.colorpicker)).setVisibility(View.GONE);

        // Control heights and widths come from a fifth of the canvas: 1080 / 5 = 216 gives a 216 x
        // 108 colour chooser, a 648 x 108 seek bar and a 216 x 108 undo button.
        int diameter = canvasSize / 5;
        LinearLayout parent = (LinearLayout) findViewById(R.id.doodleItems);
        colorChooserView = new CollageCollColorChooserView(context, this, diameter, diameter / 2);
        // Index 0 and 1 put the chooser and seek bar before the undo button that is already in the
        // layout.
        parent.addView(colorChooserView, 0);
        parent.addView(new CollageColleMySeekBar(context, this, diameter * 3, diameter / 2, 2), 1);

        ImageView undoButton = (ImageView) findViewById(R.id.undo);

        undoButton.setLayoutParams(new LinearLayout.LayoutParams(diameter, diameter / 2));
        // Undo taps go to onClick, which hands them to paintingView.
        undoButton.setOnClickListener(this);

        parent.setVisibility(View.GONE);
    }

    /**
     * Turns drawing on and initialises the painting view; onClick calls this only on the first
     * paint tap.
     */
    void startPainting() {
        paintingView.drawingEnabled = true;
        paintingView.initDrawing();
    }

    /**
     * Copies the frame view's picker coordinates into the colour picker and marks them as set.
     */
    void syncColorPicker() {
        colorPickerView.setCoordinates(frameView.pickerX, frameView.pickerY);
        Log.i("dev color", "x" + frameView.pickerX + frameView.pickerY);
        colorPickerView.coordinatesSet = true;
    }

    /**
     * Installs a template and replaces whatever frame view was shown. Zoom and rotation are reset
     * because they belong to the previous template.
     */
    public void setFrame(FrameTemplate frame) {
        frameTemplate = frame;
        CollageCollApplyEffectActivity.rotationAngle = 0;
        CollageCollApplyEffectActivity.zoomScale = 1.0f;
        frameView = new CollageCollFrameView(screenWidth, this, this.frameTemplate);
        RelativeLayout parentView = (RelativeLayout) findViewById(R.id.frameView);
        // Clearing the container first keeps only one frame view in it.
        parentView.removeAllViews();
        frameView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        parentView.addView(frameView);
    }

    /**
     * Builds one ImageCell per template cell, lays them out and then fills them. bitmaps must hold
     * at least as many entries as the template has cells: a four-cell template with total = 3
     * fails when i reaches 3.
     */
    public void setupImageViews() {
        // The frame view is told to show the frame without hints and redraws.
        frameView.frameVisible = true;
        frameView.showHints = false;
        frameView.invalidate();

        this.imageViews = new ArrayList<ImageCell>();

        // cellCount is static and holds the cell count of the current template. Cells are created
        // in template order, so cell i shows bitmaps.get(i).
        cellCount = this.frameTemplate.cells.size();
        for (int i = 0; i < cellCount; i++) {
            CellInfo cell = this.frameTemplate.cells.get(i);
            ImageView imgView = new ImageView(this);
            this.imageViews.add(new ImageCell(imgView, cell, i));
        }
        layoutImageViews(this.imageViews, this.frameTemplate);
        // Bitmaps are assigned only after layoutImageViews, so each image view already has its
        // final size.
        for (int i = 0; i < cellCount; i++) {
            this.imageViews.get(i).setBitmap(bitmaps.get(i));
        }
    }

    /**
     * Creates the single painting view and places it through layoutPaintView.
     */
    public void setupPaintingView() {
        paintingView = new CollageCollPaintingView(this, null, 0);
        this.layoutPaintView(null);
    }

    /**
     * The argument is not read; the method always places the one paintingView field. The container
     * is inset by padding on every side, so on a 1080 px canvas with padding 8 it is a 1064 px
     * square.
     */
    public void layoutPaintView(ArrayList<CollageCollPaintingView> paintingViews) {
        RelativeLayout paintView = (RelativeLayout) findViewById(R.id.paintview);
        paintView.removeAllViews();
        int w = canvasSize - padding * 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
        lp.setMargins(padding, padding, padding, padding);
        paintView.setLayoutParams(lp);
        // The painting view itself stays canvasSize square inside the smaller container.
        paintingView.setLayoutParams(new RelativeLayout.LayoutParams(canvasSize, canvasSize));
        paintView.addView(paintingView);
    }

    /**
     * Clears the cell container, insets it by padding like the paint container, and places each
     * cell at its template bounds. Those bounds are measured from the container's inner corner,
     * not the canvas edge.
     */
    void layoutImageViews(ArrayList<ImageCell> imageViews, FrameTemplate frameTemplate) {
        RelativeLayout imageContainer = (RelativeLayout) findViewById(R.id.curImageViews);
        imageContainer.removeAllViews();
        // Same inset as the paint container, so strokes and cells share the same coordinate
        // origin.
        int w = canvasSize - padding * 2;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
        lp.setMargins(padding, padding, padding, padding);
        imageContainer.setLayoutParams(lp);
        for (ImageCell cell : imageViews) {
            CellInfo cellInfo = cell.cellInfo;

            RelativeLayout.LayoutParams params
                    = new RelativeLayout.LayoutParams(cellInfo.getWidth(), cellInfo.getHeight());
            // Float bounds are truncated to whole pixels: a left edge of 270.7 becomes a margin of
            // 270.
            params.setMargins((int) cellInfo.bounds.left, (int) cellInfo.bounds.top, 0, 0);
            cell.imageView.setLayoutParams(params);
            imageContainer.addView(cell.imageView);
        }
    }

    /**
     * Text toolbar actions: edit reopens the edit box, and colour, font and size each open their
     * dialog. Errors from the colour dialog are logged, not rethrown.
     */
    public void textClick(View v) {
        if (v.getId() == R.id.edit_btn) {
            findViewById(R.id.done_btn).setBackgroundResource(R.drawable.appd_ok_button);
            ((RelativeLayout) findViewById(R.id.text_smily_inner_layout)).setVisibility(View.VISIBLE);
            EditText editText = (EditText) findViewById(R.id.edit_text);
            editText.setVisibility(View.VISIBLE);
            editText.setTextColor(Color.BLACK);
            editText.setTextSize(32);
            // The text view stays visible while editing so the old text remains in view.
            this.textView.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.color_btn) {
            try {
                this.showColorDialog();
            } catch (Exception ex) {
                Log.i("check", "textClick " + ex);
            }
        } else if (v.getId() == R.id.font_btn) {
            this.showFontDialog();
        } else if (v.getId() == R.id.size_btn) {
            this.showTextSizeDialog();
        }
    }

    /**
     * Colour dialog using the picker with saturation/value and opacity bars. Only OK changes the
     * text colour; Cancel leaves it as it was.
     */
    private void showColorDialog() {

        final Dialog dialog = new Dialog(this, R.style.AppCompatAlertDialogStyle);
        dialog.setContentView(R.layout.choose_color_dialog);
        dialog.setTitle("Choose Color");

        final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.picker);
        SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
        OpacityBar opacityBar = (OpacityBar) dialog.findViewById(R.id.opacitybar);
        Button cancelButton = (Button) dialog.findViewById(R.id.cancel_dialog_button);
        Button okButton = (Button) dialog.findViewById(R.id.ok_dialog_button);
        // The bars must be attached to the picker before it is shown, or moving them would not
        // change the picker's colour.
        picker.addSVBar(svBar);
        picker.addOpacityBar(opacityBar);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                textView.setTextColor(picker.getColor());
                // The chosen colour also becomes the picker's old-colour centre for this dialog
                // instance.
                picker.setOldCenterColor(picker.getColor());
                dialog.dismiss();

            }
        });

        dialog.show();
    }

    /**
     * Shows all fonts in a fullscreen translucent dialog pinned to the top-left. A tap loads the
     * asset at the same index, applies it to the text view, makes the view visible and closes the
     * dialog.
     */
    void showFontDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View dialogView = inflater.inflate(R.layout.nine_fourth_font_list, null, false);
        ListView fontList = (ListView) dialogView.findViewById(R.id.id_list_view);

        // The adapter gets file names and labels together, so list position i means fontFiles[i].
        fontList.setAdapter(new FontAdapter(this, fontFiles, fontNames));

        fontList.setTextFilterEnabled(true);
        fontList.setCacheColorHint(Color.TRANSPARENT);
        fontList.requestFocus(0);
        final Dialog fontDialog = new Dialog(CollageCollApplyEffectActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        fontDialog.setTitle("Select Font");
        fontDialog.setContentView(dialogView);
        fontDialog.setCancelable(true);
        fontDialog.getWindow().getAttributes().gravity = Gravity.TOP | Gravity.LEFT;
        fontDialog.show();

        fontList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A typeface is created from the asset on every tap; a name missing from assets
                // makes createFromAsset throw.
                Typeface tf = Typeface.createFromAsset(getAssets(), fontFiles[position]);
                textView.invalidate();
                // Both branches apply the typeface; the second also makes hidden text visible.
                if (textView.isShown()) {
                    textView.setTypeface(tf);
                } else {
                    textView.setTypeface(tf);
                    textView.setVisibility(View.VISIBLE);
                }
                fontDialog.dismiss();
            }
        });
    }

    /**
     * Done copies the edit box text into the text view, hides the keyboard and closes the edit
     * panel in favour of the text toolbar.
     */
    public void smilyBarClick(View v) {
        if (v.getId() == R.id.done_btn) {
            findViewById(R.id.done_btn).setBackgroundResource(R.drawable.appd_ok_button);
            ((RelativeLayout) findViewById(R.id.text_smily_inner_layout)).setVisibility(View.GONE);
            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.VISIBLE);
            // The keyboard is closed through the done button's window token.
            hideKeyboard(v);
            textView.setText(((EditText) findViewById(R.id.edit_text)).getText());
            textView.invalidate();
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slider dialog for text size. Progress maps to progress + 20 sp, so the range 0 to 35 covers
     * 20 to 55 sp and each change is applied immediately.
     */
    private void showTextSizeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CollageCollApplyEffectActivity.this);
        builder.setTitle("Adjust Text Size");

        final SeekBar seekBar = new SeekBar(CollageCollApplyEffectActivity.this);
        seekBar.setMax(35);

        // Starts at 30 - 20 = 10, that is 30 sp; defaultTextSize is not updated by the slider, so
        // each new dialog opens at that position.
        seekBar.setProgress(defaultTextSize - 20);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            private int textSize;

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView textView = (TextView) findViewById(R.id.text_view);
                // Example: progress 16 gives 36 sp.
                textSize = progress + 20;
                textView.setTextSize(textSize);
                textView.invalidate();
            }
        });
        builder.setView(seekBar);

        // The button only dismisses the dialog; the size has already been applied while dragging.
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        builder.show();
    }

    private void hideKeyboard(View v) {
        if (v == null || this == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // HIDE_NOT_ALWAYS hides the keyboard unless the user forced it open.
        inputManager.hideSoftInputFromWindow((null == v ? null
                : v.getApplicationWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return super.getMenuInflater();
    }

    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();
    }

    // 0 = zoom, 1 = angle, 2 = stroke size
    public void adjustParameter(int selectedParameter, float parameterValue) {
        // Any other index leaves all three values unchanged.
        switch (selectedParameter) {
            case 0:
                // The value is a percentage clamped to 0.3..1: 50 gives 0.5, 20 becomes 0.3 and
                // 150 becomes 1.
                zoomScale = parameterValue / 100;
                if (zoomScale > 1)
                    zoomScale = 1;
                else if (zoomScale < 0.3)
                    zoomScale = 0.3f;
                break;
            case 1:
                // Truncated to whole degrees: 45 * 1.3 = 58.5 becomes 58.
                rotationAngle = (int) (parameterValue * 1.3f);
                break;
            case 2:
                // Example: 50 gives a stroke width of 10.
                strokeWidth = 0.2f * parameterValue;
                break;
        }
    }

    /**
     * Copies the picker's colour into the static selectedColor and the chooser swatch so both show
     * the same colour.
     */
    public void updateSelectedColor() {
        selectedColor = colorPickerView.getColor();
        colorChooserView.setColor(selectedColor);
    }

    @Override
    public void onBackPressed() {
        // An open sticker tutorial is hidden first; the code below then still runs.
        if (findViewById(R.id.sticker_tutorial).getVisibility() == View.VISIBLE) {
            findViewById(R.id.sticker_tutorial).setVisibility(View.INVISIBLE);
        }
        bottomBackLayout = (LinearLayout) findViewById(R.id.bottom_linear_back);
        // With the secondary style bar open, back returns to the main bar and closes every gallery
        // and text panel instead of leaving the screen.
        if (bottomBackLayout.getVisibility() == LinearLayout.VISIBLE) {
            findViewById(R.id.bottom_linear)
                    .setVisibility(LinearLayout.VISIBLE);
            findViewById(R.id.bottom_linear_back).setVisibility(LinearLayout.GONE);
            findViewById(R.id.bottom_linear_back).setVisibility(LinearLayout.GONE);
            findViewById(R.id.gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.frame_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.sticker_gallery).setVisibility(Gallery.GONE);
            findViewById(R.id.textItem_linarView).setVisibility(LinearLayout.GONE);
            findViewById(R.id.text_smily_inner_layout).setVisibility(LinearLayout.GONE);
        } else {
            // Otherwise leaving needs confirmation, because the unsaved collage is lost.
            AlertDialog.Builder builder = new AlertDialog.Builder(CollageCollApplyEffectActivity.this);
            builder.setMessage("All changes will be lost, do u want to continue ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    @Override
    protected void onDestroy() {
        // The cached JPEGs are removed before the ad view and the activity are torn down; this
        // also happens after a successful save, because onPostExecute finishes the activity.
        deleteCacheFolder();
        adView.destroy();
        super.onDestroy();
        System.gc();
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {

        super.onStop();
    }

    /**
     * Deletes the file or folder at cachePath. cachePath must be non-null, because new File(null)
     * throws NullPointerException.
     */
    public void deleteCacheFolder() {
        deleteRecursively(new File(cachePath));
    }

    /**
     * Depth-first delete: children go before their directory because File.delete fails on a
     * non-empty directory. Failures are ignored.
     */
    static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (File child : file.listFiles())
                deleteRecursively(child);
        }
        file.delete();
    }

    /**
     * onClick assigns DOODLE when the paint tool opens.
     */
    public enum EditMode {
        CHANGEIMAGE, DOODLE, CANCEL
    }

    /**
     * Saves the collage bitmap in the background and opens the share screen on success.
     */
    private class SaveCollageTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Captured on the UI thread before the task starts; the background thread only encodes and
         * writes it.
         */
        private Bitmap bitmap;

        public SaveCollageTask(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean isSavedSuccessfully = false;
            try {
                // Exceptions are caught here too, so the task always returns a result and
                // onPostExecute always runs.
                isSavedSuccessfully = saveBitmapToFile(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return isSavedSuccessfully;
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            try {
                // The saving dialog is closed whether or not the write worked. On failure the
                // editor stays open with its current state.
                if (CollageCollApplyEffectActivity.this.progressDialog != null && CollageCollApplyEffectActivity.this.progressDialog.isShowing()) {
                    CollageCollApplyEffectActivity.this.progressDialog.dismiss();
                }
                if (saved) {
                    // On success the share screen gets the written path and this activity
                    // finishes, which runs onDestroy and deletes the cache.
                    Intent intent = new Intent(CollageCollApplyEffectActivity.this, CollageCollageShareActivity.class);
                    intent.putExtra("imagePath",savedFilePath);
                    startActivity(intent);
                    finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Copies the pixels through a memory-mapped temp file so the source can be recycled first;
    // returns the source bitmap unchanged if the temp file cannot be set up
    public static Bitmap copyBitmapThroughFile(Bitmap  bmSrc){
        // Starts as the source, so this is what is returned when the temp file cannot be opened. A
        // null source throws NullPointerException out of the method, because only file errors are
        // caught.
        Bitmap bmDest=bmSrc;

        File f = null;
        RandomAccessFile rAf= null;
        FileChannel ch = null;
        MappedByteBuffer mb=null;

        try {
            // Uses one fixed temp file at the root of external storage, deleted again after the
            // copy.
            f = new File(Environment.getExternalStorageDirectory()
                    + File.separator+"temp.tmp");
            rAf = new RandomAccessFile(f, "rw");

            int width = bmSrc.getWidth();
            int height = bmSrc.getHeight();
            Bitmap.Config cfg = bmSrc.getConfig();

            ch = rAf.getChannel();
            // Mapping in READ_WRITE mode grows the file to the pixel size: a 1000 x 800 ARGB_8888
            // bitmap has 4000 row bytes, so 3,200,000 bytes.
            mb = ch.map(FileChannel.MapMode.READ_WRITE, 0,bmSrc.getRowBytes()*height);

            // After the pixels are in the file-backed buffer, the source's memory can be released
            // before the copy is allocated.
            bmSrc.copyPixelsToBuffer(mb);
            bmSrc.recycle();
            System.gc();
            bmDest = Bitmap.createBitmap(width, height, cfg);

            // copyPixelsToBuffer leaves the position at the end of the data, so it must be reset
            // to 0 or copyPixelsFromBuffer would find too few bytes left and throw.
            mb.position(0);
            bmDest.copyPixelsFromBuffer(mb);

            // closing the channel
            ch.close();
            rAf.close();

            // The temp file is removed only on success; on an error it stays on disk.
            f.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the file also closes its channel, on the error path too.
            try {
                // On the error path this is the only close, so the file handle is released even
                // when mapping or copying fails.
                if (rAf != null)
                    rAf.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // On success this is a new bitmap with the same size, config and pixels, and the source
        // has been recycled.
        return bmDest;
    }
}
