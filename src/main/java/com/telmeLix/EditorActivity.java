/*
 * Runs the photo editor screen. It sizes a canvas container to the chosen aspect ratio, loads the
 * picked photos into the shared WorkAreaView, and builds two rows of footer buttons. The integer
 * tag on each button decides what a tap does in mainButtonClickListener. Text is typed into a
 * hidden EditText whose watcher re-renders the last text image, while a self-reposting runnable
 * blinks a cursor image and a layout listener tracks keyboard height to open and close the text
 * panels. Much state lives in static fields here and in TelmeLix, so initStaticValues resets it on
 * each start before the layout is inflated, and Finish renders the container to a bitmap for
 * FinishActivity, sometimes after an interstitial ad.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.telmeLix.adapters.FontAdapter;
import com.telmeLix.adapters.TextColorAdapter;
import com.telmeLix.customComponents.CategoryDialog;
import com.telmeLix.customComponents.CollageBackgroundDialog;
import com.telmeLix.customComponents.CustomBGImageDialog;
import com.telmeLix.customComponents.CustomDialog;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.gpuimage.GPUImageView;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.FontItem;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.GPUImageGLSurfaceView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.PreferencesManager;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.eraser.EraserController;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Constants;
import com.telmeLix.models.Font;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class EditorActivity extends Activity implements WorkAreaView.OnSelectInterface, GPUImageView.OnPictureSavedListener {
    // true until the first window focus initializes the work area
    static boolean firstIn;

    /**
     * Guards stopSelf so the work area and the held bitmaps are released at most once, even if
     * onStop runs again while finishing.
     */
    protected boolean memoryClean = false;
    /**
     * Static, so other classes reach the canvas as EditorActivity.workArea. It is assigned in
     * onCreate after setContentView and receives the photo, sticker, text, frame and cursor images
     * added by this screen.
     */
    public static WorkAreaView workArea = null;

    // les elements d'interfaces
    public static boolean isTextOptionsUp, permissionToCloseTextOptions;
    /**
     * Tag value of the active main-row tab. It is -1 after onCreate, meaning no tab, and every
     * change is reported through changeMainType.
     */
    public static int currentMainType;
    /**
     * Opacity values in 0..255, taken from opacitySeekBar, whose max is 255. Text and outline
     * opacity are tracked apart, and outlineSettings chooses which one the slider edits.
     */
    public static int CURRENT_OPACITY = 255, CURRENT_OUTLINE_OPACITY = 255;
    /**
     * outlineSettings routes the opacity slider and color grid to the outline. startFromEditText
     * makes the text watcher render with the existing text image's stored options.
     * isupdateTimerThreadRun is the switch the cursor runnable checks on each run.
     * cursorLookAtLastPlace puts the cursor over the last text image instead of the container
     * center. lastValueValid is passed to makeBitmapByText and becomes true after the first
     * render.
     */
    public static boolean outlineSettings = false, startFromEditText = false, isKeyboardVisible = false, isupdateTimerThreadRun, cursorLookAtLastPlace, lastValueValid;
    /**
     * Layout that holds centerContainer. Its LayoutParams are replaced when the text panel opens
     * and closes, so the canvas area makes room for the keyboard or the style panels.
     */
    public static RelativeLayout container;
    /**
     * Canvas view whose size setAspectRation derives from the aspect ratio. Its background is the
     * canvas background, and openFinish renders it into the finished image.
     */
    public static RelativeLayout centerContainer;
    /**
     * Aspect set only in color-splash mode: the single configured aspect, "1:1" when none is
     * configured, or the best match to the photo when several are.
     */
    public static String realAspectForColorSplash;

    /**
     * True while the tool row shows sticker options, false when it shows photo options.
     */
    public static boolean isSticker = false;
    /**
     * Last tool-row button tapped. The TRASH branch changes its icon, and dialog dismissal reads
     * its tag to decide what to restore.
     */
    public static ImageView currentImage;
    /**
     * Phase of the cursor blink: true means the next tick adds the cursor image, false means it
     * removes it.
     */
    boolean blink;
    /**
     * Reset to false at each start. While it is false, openFinish clears the container background
     * in background-eraser mode when eraser background choice 2 or 3 is active.
     */
    public boolean isBackgroundChanged;
    /**
     * Image layer behind the canvas. setBgImage shows it, and setTexture and setBGColor hide it so
     * their background is visible instead.
     */
    private ImageView bgImageI;
    public Bitmap backgroundImage;
    public boolean selectBackground = true;

    /**
     * Callback for one registered listener. changeMainType and notifyWhatIsSelectChange forward to
     * it, and do nothing while no listener is set.
     */
    public interface EditorChanges {
        public void onImageChange(Bitmap image);

        public void onCurrentMainTypeChange(int typeChangeTo);

        public void onWhatIsSelectedChanges(int whatIsSelected);
    }

    /*
        promenljive za animacionu traku edit texta
     */
    public Handler customHandler;
    /**
     * Cursor bitmap, scaled to 30x120 px in initView and tinted by changeCursorColor. The blink
     * runnable adds it to the work area as a TYPE_CURSOR image.
     */
    Bitmap cursor;
    /**
     * Last half-second tick handled by the blink runnable. The cursor toggles only when
     * uptimeMillis/500 differs from it, which limits changes to two per second.
     */
    int previousBlinkTick;
    public static int WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;

    /*
            interfejs listenera za promenu pool elementa
     */
    EditorChanges editorChanges;

    /*
        promenljive za dialog
     */
    CustomDialog dialog;

    /*
        promenljive za dialog za pozadinsku sliku
     */
    CustomBGImageDialog mCustomBGImageDialog;
    /**
     * Replaced by setScale with a tenth of the screen width minus 10 px; 100 holds only until
     * then.
     */
    public static int MARGIN = 100;

    /**
     * Shared by every yes/no dialog here. yesNoChooseMeaning tells its positive branch which
     * question was asked: 0 means leave the editor, 1 means clear the drawing.
     */
    DialogInterface.OnClickListener dialogClickListener;
    int yesNoChooseMeaning;

    /*
    promenljive za edit text
     */
    String currentText = "";
    /**
     * Receives the typing. Its text reaches the canvas through the watcher installed in initView,
     * which calls makeBitmapByText on every change.
     */
    public EditText hidenEdit;
    /**
     * Center of centerContainer, recomputed on each blink run and used when the cursor is not
     * placed over an existing text image.
     */
    float cursorX, cursorY;
    public Runnable updateTimerThread;
    /**
     * Created in onCreate only for a random share of sessions and stays null otherwise. In that
     * case the Finish button goes straight to openFinish.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Captures the canvas into TelmeLix.finishBitmap and starts FinishActivity. The capture is
     * copied and the temporary bitmap recycled, and any earlier finish bitmap is recycled first,
     * so only one copy stays alive. When loadBitmapFromView returns null because the container has
     * no size, the earlier finish bitmap is left as it was.
     */
    private void openFinish(){
        // uklanja se background od starih uzoraka eraser-a
        if (Constants.getInstance(getApplicationContext()).isBackgroundEraser() && !isBackgroundChanged
                && (EraserController.CURRENT_BGD_SELECTED == 2 || EraserController.CURRENT_BGD_SELECTED == 3)) {
            // Background resource 0 removes the container background, so it is not part of the
            // captured image in these eraser background modes.
            centerContainer.setBackgroundResource(0);
        }
        Bitmap bitmapForFinish = loadBitmapFromView(centerContainer);
        if (bitmapForFinish != null) {
            if (TelmeLix.finishBitmap != null) {
                TelmeLix.finishBitmap.recycle();
                TelmeLix.finishBitmap = null;
            }

            TelmeLix.finishBitmap = bitmapForFinish.copy(bitmapForFinish.getConfig(), true);
            bitmapForFinish.recycle();
        }

        Intent mIntent = new Intent(EditorActivity.this, FinishActivity.class);
        startActivity(mIntent);
        // FinishActivity receives this editor through a static setter, right after the launch
        // request.
        FinishActivity.setEditor(EditorActivity.this);
    }
    /*
        butoni (DONE i BACK) clickListener
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Back asks for confirmation with yesNoChooseMeaning set to 0. Finish shows the
        // interstitial when one has loaded, and otherwise opens the finish screen at once. With an
        // ad, the finish screen is opened later from the ad's onAdClosed callback set up in
        // onCreate.
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonBack) {
                yesNoChooseMeaning = 0;
                AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                builder.setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                        .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
            } else if (view.getId() == R.id.buttonFinish) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    // A full-screen black label announcing the ad break is laid over the content
                    // root for 1300 ms before the ad is shown, then removed.
                    final ViewGroup rootView = (ViewGroup)findViewById(android.R.id.content);

                    final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                    final TextView loadingT = new TextView(EditorActivity.this);
                    loadingT.setLayoutParams(params);
                    loadingT.setBackgroundColor(Color.BLACK);
                    loadingT.setTextColor(Color.WHITE);
                    loadingT.setText(getString(R.string.ad_break));
                    loadingT.setGravity(Gravity.CENTER);
                    loadingT.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                    rootView.addView(loadingT);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Showing the ad is skipped if the activity began finishing during the
                            // 1300 ms wait.
                            if (!isFinishing()) {
                                mInterstitialAd.show();
                                rootView.removeView(loadingT);
                            }
                        }
                    }, 1300);
                } else {
                    openFinish();
                }
            }
        }
    };

    /*
        prvo dobijanje fokusa: podesava radnu povrsinu i ucitava izabrane slike
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        // One-time setup on the first focus gain. setAspectRation reads container.getWidth and
        // getHeight, which stay zero until the first layout pass has run.
        if (firstIn) {
            adView = (RelativeLayout) findViewById(R.id.adView);
            addBanner();

            // A null or empty aspect falls back to 1:1, so the split below yields two numbers.
            if (TelmeLix.CURRENT_ASPECT == null) {
                TelmeLix.CURRENT_ASPECT = "1:1";
            }
            if (TelmeLix.CURRENT_ASPECT.length() == 0) {
                TelmeLix.CURRENT_ASPECT = "1:1";
            }
            setAspectRation(TelmeLix.CURRENT_ASPECT);
            setScale();
            // Paths come from the launching intent's "all_path" extra; null means no photos were
            // passed.
            allPath = getIntent().getStringArrayExtra("all_path");
            int whRatioWidth = 1;
            if (!TelmeLix.CURRENT_ASPECT.equals("")) {
                whRatioWidth = Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[0]);
            } else whRatioWidth = centerContainer.getLayoutParams().width;
            int whRatioHeight = 1;
            if (!TelmeLix.CURRENT_ASPECT.equals("")) {
                whRatioHeight = Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[1]);
            } else whRatioHeight = centerContainer.getLayoutParams().width;
            int brojSlika = 0;
            if (allPath == null) {
                brojSlika = 0;
            } else {
                brojSlika = allPath.length;
            }
            // Grid for the passed photos. For a 4:3 aspect and 7 paths, orderImages(7, 1.333)
            // gives {2, 4}.
            int[] raster = orderImages(brojSlika, (double) whRatioWidth / (double) whRatioHeight);
            // The sizes are read from LayoutParams, which setAspectRation has just written,
            // because getWidth and getHeight change only after the next layout pass.
            workArea.setCenterContainerHeight(centerContainer.getLayoutParams().height);
            workArea.setCenterContainerWidth(centerContainer.getLayoutParams().width);
            WorkAreaView.firstInit = true;
            workArea.setListener(this);
            ArrayList<String> paths = new ArrayList<String>();
            // With photos, the progress image spins while they load; without photos it is hidden.
            // firstInit ends up false whenever paths were passed.
            if (allPath != null) {
                progressBar.setVisibility(View.VISIBLE);
                startAnimationForProgress();
                Collections.addAll(paths, allPath);
            } else {
                progressBar.setVisibility(View.GONE);
            }
            if (allPath != null)
                WorkAreaView.firstInit = false;
            // Only free-edit mode loads the passed photos here. NUM_OF_SELECTED_IMAGES becomes the
            // path count, or 1 when no paths came.
            if (Constants.getInstance(getApplicationContext()).isFreeEdit()) {
                if (allPath != null) {
                    TelmeLix.NUM_OF_SELECTED_IMAGES = allPath.length;
                } else {
                    TelmeLix.NUM_OF_SELECTED_IMAGES = 1;
                }
                if (allPath != null)
                    workArea.init(paths, raster);
            }

            workArea.setEditorActivity(this);
            firstIn = false;

            centerContainer.requestLayout();
            firstInitWindow();
            // Outside color-splash and background-eraser modes, the container takes the background
            // color that initStaticValues reset.
            if (!Constants.getInstance(getApplicationContext()).isSplash() && !Constants.getInstance(getApplicationContext()).isBackgroundEraser()) {
                centerContainer.setBackgroundColor(TelmeLix.CURRENT_BACKGROUND);
            }
        }
    }

    /**
     * Empty here; it is called at the end of the first-focus setup, after the work area has its
     * sizes and listener.
     */
    public void firstInitWindow() {
    }

    /**
     * get number of picture and WxH of container
     *
     * @param brojSlika
     * @param whRatio
     * @return
     */
    public int[] orderImages(int brojSlika, double whRatio) {
        int[] bp = new int[2];
        if (whRatio == 1 && brojSlika == 2) {
            bp[0] = 2;
            bp[1] = 1;
        } else if (whRatio == 1 && brojSlika > 1) {
            // 1 is added when the square root has a fractional part: 4 images give 2, 5 images
            // give 3, 9 images give 3.
            bp[0] = bp[1] = (int) Math.sqrt(brojSlika) + ((Math.sqrt(brojSlika) - (int) Math.sqrt(brojSlika) == 0) ? 0 : 1);
        }
        // If we have one photo
        else if (brojSlika == 1) {
            bp[0] = 1;
            bp[1] = 1;
        } else {
            // The first entry divides by the second, guarded against 0, and both round half up by
            // adding 0.5 before truncation.
            bp[1] = (int) (brojSlika / (whRatio + 1) + 0.5);
            bp[0] = (int) ((float) brojSlika / ((bp[1] > 0) ? bp[1] : 1) + 0.5);
        }
        // When the product is still below the image count, tall containers with a ratio below 1
        // grow the first entry and all others grow the second.
        if (bp[0] * bp[1] < brojSlika) {
            if (whRatio < 1) bp[0]++;
            else bp[1]++;
        }
        return bp;
    }

    RelativeLayout rootLayout;
    public ImageView progressBar;
    public String[] allPath;
    /*
        promenljive za font ListView
     */
    ListView fontListView;
    static int previousSelectedFont = -1;
    int fontListColor;
    FontAdapter fontAdapter;
    /**
     * Layout passed to setContentView in onCreate. It has to contain every view id that initView
     * looks up.
     */
    public int displayLayout = R.layout.activity_editor;

    /*
            promenljive za odabuiranje colora
         */
    TextColorAdapter gridAdapter;
    RecyclerView gridTextColor;
    RelativeLayout textManipulateLayout;
    LinearLayout opacitySlider, outlineSlider, mainMenuLayout;
    RelativeLayout textLayout;
    RelativeLayout gridContainer;
    SeekBar opacitySeekBar, outlineSeekBar;
    /*
            kontrola navbar-a
         */
    public static int pomerajTastature;
    /**
     * Keyboard tracking in pixels. pomerajTastature is the navigation bar height and seeds both
     * heights in onCreate. The layout listener stores root view height minus rootLayout height in
     * trenutnaVisinaTastature, and the prior value in predhodnaVisinaTastature. toolMenuHeight is
     * sampled when text editing opens.
     */
    static int predhodnaVisinaTastature;
    static int toolMenuHeight;
    static int trenutnaVisinaTastature;

    /*
            main menu sa dole od layouta
     */
    ImageView mainOption0, mainOption1, mainOption2, mainOption3, mainOption4, mainOption5, mainOption6;
    ImageButton buttonBack, buttonFinish;
    LinearLayout toolMenuLayout;

    /**
     * Tool footer row, slots 1 to 6, refilled with different actions for each tab; the action is
     * read from each view's Integer tag.
     */
    public ImageView toolOption1, toolOption2, toolOption3, toolOption4, toolOption5, toolOption6;

    /**
     * Text panel buttons; textOption5 is bound to the textOption6 view id, which is also the id
     * the text option listener switches on.
     */
    ImageView textOption1, textOption2, textOption3, textOption4, textOption5;
    /*
            kategorije dijalog za stikere,pozadine
    */
    CategoryDialog categoryDialog;

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListener(EditorChanges listener) {
        editorChanges = listener;
    }

    /**
     * The listener is told before any caller acts on the new type, for example right after
     * onCreate with -1.
     */
    public void changeMainType(int type) {
        if (editorChanges != null) {
            editorChanges.onCurrentMainTypeChange(type);
        }
    }

    public void notifyWhatIsSelectChange(int whatIsSelected) {
        if (editorChanges != null) {
            editorChanges.onWhatIsSelectedChanges(whatIsSelected);
        }
    }

    /**
     * Tab that was active before the current click. When it equals the new tab, the click is a
     * repeat tap, which opens the add flow for photos, stickers and text.
     */
    int previousMainType;

    private RelativeLayout adView;

    /**
     * Fills the adView strip with a loading spinner and a banner that becomes visible only once
     * loaded. It returns early when the strip is missing or the banner id string is empty.
     * Constants.BANNER_SIZE caches the banner height across screens. When it is above 0, the strip
     * gets that height before loading and the reveal waits 20 ms. When it is 0, the height is
     * measured once after the first load and the reveal waits 2000 ms.
     */
    public void addBanner() {

        if (adView == null) {
            return;
        }

        if (getString(R.string.adMob_banner).length() <= 0) {
            return;
        }
        final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
        progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
        progressBar.setIndicator("BallPulseIndicator");
        adView.setBackgroundColor(Color.BLACK);

        if (Constants.BANNER_SIZE > 0) {
            ViewGroup.LayoutParams lp = adView.getLayoutParams();
            lp.height = Constants.BANNER_SIZE;
            adView.setLayoutParams(lp);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)ImageHelper.convertDpToPixel(30, EditorActivity.this), (int)ImageHelper.convertDpToPixel(30, EditorActivity.this));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.addView(progressBar, params);
        // 15 dp of padding above and below surrounds the 30 dp spinner centered in the strip.
        adView.setPadding(0, (int)  ImageHelper.convertDpToPixel(15, EditorActivity.this), 0, (int) ImageHelper.convertDpToPixel(15, EditorActivity.this));
        admobView = new AdView(EditorActivity.this);
        admobView.setVisibility(View.INVISIBLE);
        admobView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (adView == null || admobView == null) {
                    return;
                }

                // The listener removes itself on the first load, so later refreshes of the same
                // banner do not run this block again.
                admobView.setAdListener(null);

                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                // The strip switches from the fixed cached height to WRAP_CONTENT so it takes the
                // loaded banner's own height.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                adView.setLayoutParams(lp);

                if (Constants.BANNER_SIZE == 0) {
                    // A one-shot global layout listener stores the measured strip height into
                    // BANNER_SIZE after the switch to WRAP_CONTENT, and removes itself on its
                    // first call.
                    ViewTreeObserver vto = adView.getViewTreeObserver();

                    if (vto.isAlive()) {
                        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (adView != null) {
                                    adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    Constants.BANNER_SIZE = adView.getHeight();
                                }
                            }
                        });
                    }
                }

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed reveal is dropped if the activity is finishing; otherwise
                        // the banner turns visible and the spinner is removed.
                        if (isFinishing()) {
                            return;
                        }

                        if (admobView != null) {
                            if (adView != null) {
                                admobView.setVisibility(View.VISIBLE);
                                adView.removeView(progressBar);
                            }
                        }
                    }
                }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdClicked() {

            }
        });
        // SMART_BANNER lets the ads SDK pick the banner height for the screen width, which is why
        // the strip measures it after loading.
        admobView.setAdSize(AdSize.SMART_BANNER);
        admobView.setAdUnitId(getString(R.string.adMob_banner));
        admobView.loadAd(new AdRequest.Builder().build());
        adView.addView(admobView);
    }

    AdView admobView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial is prepared only for a random share of sessions. nextInt(100) yields
        // 0..99, so an adMob_finish_frequency of 30 loads it in about 30 of 100 starts. An empty
        // ad unit id turns it off.
        if (!getString(R.string.adMob_finish).isEmpty() && (new Random().nextInt(100)) < getResources().getInteger(R.integer.adMob_finish_frequency)) {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.adMob_finish));
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad continues to the finish screen; this is the only path to
                    // openFinish when an ad was shown.
                    openFinish();
                }
            });
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            initStaticValues();
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(displayLayout);
            darkSoftKey();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            darkSoftKey();
            // Both keyboard heights start at the navigation bar height, so the first layout pass
            // compares against that baseline rather than 0.
            pomerajTastature = getNavBarHeight(this);
            trenutnaVisinaTastature = predhodnaVisinaTastature = pomerajTastature;
            initView();
            initFooters();
            // -1 marks that no tab is selected yet; the listener hears it before any footer is
            // filled.
            currentMainType = -1;
            previousMainType = -1;
            changeMainType(currentMainType);

            // Photo apps pick the first tab with content through the fallback chain. Otherwise,
            // with four main options, format is tried first, and stickers are shown when format
            // has nothing to show.
            if (Constants.getInstance(getApplicationContext()).isPhoto()) {
                solveMissingStickersTextOrPhotos();
            } else if (Constants.getInstance(getApplicationContext()).mainCount == 4 && !populateFormat() && Constants.getInstance(getApplicationContext()).isStickers()) {
                populateStickerFooter();
            }

            TelmeLix.isStartedFromEditor = true;
            workArea = (WorkAreaView) findViewById(R.id.workArea);
            if (workArea != null) {
                // Transparent, so the background set on centerContainer shows through the canvas.
                workArea.setBackgroundColor(Color.TRANSPARENT);
            }
            setDialogClickListener();
        }
    }

    /*
            set tekstury u pozadinu
         */
    public void setTexture(int drawableId) {
        closeCategoryDialog();
        if (bgImageI != null) {
            bgImageI.setVisibility(View.GONE);
        }

        Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), drawableId);
        BitmapDrawable textureDrawable = new BitmapDrawable(getResources(), textureBitmap);
        textureDrawable.setTileModeX(Shader.TileMode.REPEAT);
        textureDrawable.setTileModeY(Shader.TileMode.REPEAT);
        centerContainer.setBackground(textureDrawable);
    }


    /*
        set color u pozadinu
     */
    public void setBGColor(int color) {
        if (bgImageI != null) {
            bgImageI.setVisibility(View.GONE);
        }

        closeCategoryDialog();
        centerContainer.setBackgroundColor(color);

    }

    /**
     * Shows the drawable in the layer behind the canvas and sets the container color to
     * transparent so that layer shows through. It closes both the category dialog and the
     * background-image dialog and clears isDialogUp.
     */
    public void setBgImage(int drawableId) {
        if (bgImageI != null) {
            bgImageI.setVisibility(View.VISIBLE);
            bgImageI.setImageResource(drawableId);
        }

        closeCategoryDialog();

        if (mCustomBGImageDialog != null) {
            if (mCustomBGImageDialog.isShowing()) {
                mCustomBGImageDialog.dismiss();
            }
        }

        TelmeLix.isDialogUp = false;
        centerContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    /*
        inicijalizuje globalne promenljive
     */
    public void initStaticValues() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            isBackgroundChanged = false;
            firstIn = true;
            startFromEditText = false;
            isKeyboardVisible = false;
            CURRENT_OPACITY = 255;
            CURRENT_OUTLINE_OPACITY = 255;
            lastValueValid = false;
            outlineSettings = false;
            isTextOptionsUp = false;
            permissionToCloseTextOptions = false;
            try {
                // Falls back to transparent if the default background color resource cannot be
                // read.
                TelmeLix.CURRENT_BACKGROUND = ContextCompat.getColor(EditorActivity.this,
                        R.color.defaultBackgroundColor);
            } catch (Exception ex) {
                TelmeLix.CURRENT_BACKGROUND = Color.TRANSPARENT;
            }
            TelmeLix.CURRENT_TEXT_COLOR = ContextCompat.getColor(EditorActivity.this,
                    R.color.defaultFontColor);
            TelmeLix.CURRENT_OUTLINE_COLOR = ContextCompat.getColor(EditorActivity.this,
                    R.color.defaultFontStrokeColor);
            TelmeLix.DEFAULT_OUTLINE_COLOR = ContextCompat.getColor(EditorActivity.this,
                    R.color.defaultFontStrokeColor);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Brush and eraser widths are a fiftieth of the screen width: 1080 px gives 21.
            TelmeLix.CURRENT_BRUSH_STROKE = (int) (displayMetrics.widthPixels / 50f);
            TelmeLix.CURRENT_ERASE_STROKE = (int) (displayMetrics.widthPixels / 50f);

            try {
                fontListColor = ContextCompat.getColor(EditorActivity.this,
                        R.color.fontSelectionSelectedBackgroundColor);

                // With exactly one photo outside mirror mode, the aspect is chosen from the
                // photo's own shape. Otherwise the saved choice is reused.
                if (TelmeLix.allPaths.length == 1 && !(Constants.getInstance(getApplicationContext()).isMirror())) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmapForSize = BitmapFactory.decodeFile(TelmeLix.allPaths[0], options);

                    // The photo is rotated by its EXIF orientation, so a portrait photo stored
                    // sideways yields its upright ratio. The bitmap is recycled as soon as the
                    // ratio is read, and a failed decode leaves the ratio at 1.
                    bitmapForSize = ExifUtil.rotateBitmap(getApplicationContext(), TelmeLix.allPaths[0], bitmapForSize);

                    double bitmapRatio = 1;

                    if (bitmapForSize != null) {
                        bitmapRatio = (double) bitmapForSize.getWidth() / (double) bitmapForSize.getHeight();
                    }

                    if (bitmapForSize != null) {
                        bitmapForSize.recycle();
                        bitmapForSize = null;
                    }

                    // color splash with at most one aspect picks the closest one from a fixed list
                    String bestAspect;
                    // In color splash, realAspectForColorSplash keeps the configured aspect while
                    // CURRENT_ASPECT follows the photo. With several configured aspects, the best
                    // match serves as both.
                    if (Constants.getInstance(getApplicationContext()).isSplash()) {
                        ArrayList<String> splashAspecti = new ArrayList<>();
                        if (Constants.getInstance(getApplicationContext()).getAspects().size() <= 1) {
                            if (Constants.getInstance(getApplicationContext()).getAspects().size() == 0) {
                                realAspectForColorSplash = "1:1";
                            } else {
                                realAspectForColorSplash = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                            }
                            splashAspecti.add("1:1");
                            splashAspecti.add("3:4");
                            splashAspecti.add("9:16");
                            splashAspecti.add("4:3");
                            splashAspecti.add("16:9");
                            bestAspect = getBestAspect(bitmapRatio, splashAspecti);
                        } else {
                            bestAspect = getBestAspect(bitmapRatio, Constants.getInstance(getApplicationContext()).getAspects());
                            realAspectForColorSplash = bestAspect;
                        }
                    } else {
                        bestAspect = getBestAspect(bitmapRatio, Constants.getInstance(getApplicationContext()).getAspects());
                    }

                    // An empty result comes from an empty aspect list. The first configured aspect
                    // is then tried, and 1:1 is used if that lookup throws.
                    if (bestAspect.equals("")) {
                        try {
                            bestAspect = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            bestAspect = "1:1";
                        }
                    }

                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", bestAspect);
                    TelmeLix.CURRENT_ASPECT = bestAspect;
                } else {
                    // Several photos, or mirror mode: reuse the stored aspect, or store the first
                    // configured one, falling back to 1:1 when the list is empty.
                    if (PreferencesManager.getInstance(getApplicationContext()).isContain("AspectKey"))
                        TelmeLix.CURRENT_ASPECT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("AspectKey", "");
                    else {
                        try {
                            PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", Constants.getInstance(getApplicationContext()).getAspects().get(0));
                            TelmeLix.CURRENT_ASPECT = Constants.getInstance(getApplicationContext()).getAspects().get(0);
                        } catch (Exception ex) {
                            PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", "1:1");
                            TelmeLix.CURRENT_ASPECT = "1:1";
                            ex.printStackTrace();
                        }
                    }
                }
                // The stored font preference wins. Otherwise the last font in the configured list
                // becomes both current and default and is stored. With no fonts and no preference,
                // CURRENT_FONT keeps its prior value.
                if (PreferencesManager.getInstance(getApplicationContext()).isContain("Fontkey")) {
                    TelmeLix.CURRENT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
                    TelmeLix.DEFAULT_FONT = PreferencesManager.getInstance(getApplicationContext()).getStringValue("Fontkey", "");
                }
                else if( Constants.getInstance(getApplicationContext()).getFonts().size() != 0) {
                    PreferencesManager.getInstance(getApplicationContext()).setStringValue("Fontkey",
                            Constants.getInstance(getApplicationContext()).getFonts().get(
                                    Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile());
                    TelmeLix.CURRENT_FONT = Constants.getInstance(getApplicationContext()).getFonts().get(
                        Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                    TelmeLix.DEFAULT_FONT = Constants.getInstance(getApplicationContext()).getFonts().get(
                            Constants.getInstance(getApplicationContext()).getFonts().size() - 1).getFile();
                }

            } catch (final Exception e) {
            }
        }

    }

    /**
     * Held only while the single photo's ratio is measured; stopSelf recycles it if it is still
     * set.
     */
    Bitmap bitmapForSize;

    /**
     * Returns the "w:h" entry whose ratio lies closest to bitmapRatio. For 1.5 against 1:1, 3:4,
     * 9:16, 4:3 and 16:9, the gaps are 0.5, 0.75, 0.94, 0.17 and 0.28, so 4:3 wins. Ties keep the
     * earlier entry because the comparison is strict. An empty list returns an empty string, which
     * the caller replaces.
     */
    public String getBestAspect(double bitmapRatio, ArrayList<String> aspecti) {
        double minimalnaGreska = 100;
        String bestAspect = "";
        double greska;
        for (int i = 0; i < aspecti.size(); i++) {
            greska = bitmapRatio - Double.parseDouble(aspecti.get(i).split(":")[0]) / Double.parseDouble(aspecti.get(i).split(":")[1]);
            if (Math.abs(greska) < minimalnaGreska) {
                bestAspect = aspecti.get(i);
                minimalnaGreska = Math.abs(greska);
            }
        }
        return bestAspect;
    }

    /*
          popunjava glavni meni prema podesavanjima aplikacije
     */
    public void initFooters() {
        int position;
        int weightSum;
        if (Constants.getInstance(getApplicationContext()).isPip()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("picture_in_picture", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.PIP);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            position = 1;
            weightSum = 1;
        } else if (Constants.getInstance(getApplicationContext()).isBlender()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("icon_blender", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.BLENDER);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            position = 1;
            weightSum = 1;
        } else if (Constants.getInstance(getApplicationContext()).isMirror()) {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("icon_mirror", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.MIRROR);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            position = 1;
            weightSum = 1;
        } else if (!Constants.getInstance(getApplicationContext()).isSplash()) {
            // No mode button: position starts at 0, so slot 0 is free for the next button that is
            // placed directly.
            position = 0;
            weightSum = 0;
        } else {
            getImageViewByNumber(0, true).setImageResource(getResources().getIdentifier("color_splash", "drawable", getPackageName()));
            getImageViewByNumber(0, true).setTag(TelmeLix.SPLASH);
            getImageViewByNumber(0, true).setVisibility(View.VISIBLE);
            position = 1;
            weightSum = 1;
        }
        // With several format options, free edit without four main options, or picture-in-picture,
        // puts them straight into the main row. Otherwise a single FORMAT button stands in for
        // them. The && binds before ||.
        if (Constants.formatResIDs.size() > 1) {
            if (Constants.getInstance(getApplicationContext()).mainCount != 4 && Constants.getInstance(getApplicationContext()).isFreeEdit()
                    || Constants.getInstance(getApplicationContext()).isPip()) {
                if (position == 0) {
                    position++;
                }
                try {
                    if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                        try {
                            // The aspect button's icon follows the current aspect: "3:4" looks up
                            // icon_aspect_3_4_small, then icon_aspect_3_4 when the small one is
                            // missing (id 0).
                            String[] aspectArray = TelmeLix.CURRENT_ASPECT.split(":");
                            int idToSelect = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1] + "_small",
                                    "drawable", getPackageName());
                            if (idToSelect == 0)
                                idToSelect = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1],
                                        "drawable", getPackageName());
                            weightSum++;
                            getImageViewByNumber(position, true).setTag(Constants.formatResIDs.get(position - 1).second);
                            getImageViewByNumber(position, true).setImageResource(idToSelect);
                            getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
                            position++;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1 && Constants.formatResIDs.size() > 0
                            && Constants.formatResIDs.get(position - 1).second == TelmeLix.ASPECT) {
                        position++;
                    }
                    // The remaining format options fill slots up to formatCount, reading
                    // formatResIDs at position - 1, so slot 2 shows entry 1.
                    for (; position <= Constants.getInstance(getApplicationContext()).formatCount; position++) {
                        weightSum++;
                        getImageViewByNumber(position, true).setImageResource(Constants.formatResIDs.get(position - 1).first);
                        getImageViewByNumber(position, true).setTag(Constants.formatResIDs.get(position - 1).second);
                        getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                weightSum++;
                getImageViewByNumber(position, true).setImageResource(getResources().getIdentifier("icon_format", "drawable", getPackageName()));
                getImageViewByNumber(position, true).setTag(TelmeLix.FORMAT);
                getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
                position++;
            }
        } else {
            // Same layout as the branch above for a single format option, with the aspect button
            // first when there is more than one aspect.
            if (position == 0) {
                position++;
            }
            if (Constants.getInstance(getApplicationContext()).getAspects().size() > 1) {
                try {
                    String[] aspectArray = TelmeLix.CURRENT_ASPECT.split(":");
                    int idToSelect = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1] + "_small",
                            "drawable", getPackageName());
                    if (idToSelect == 0)
                        idToSelect = getResources().getIdentifier("icon_aspect_" + aspectArray[0] + "_" + aspectArray[1],
                                "drawable", getPackageName());
                    weightSum++;
                    getImageViewByNumber(position, true).setTag(Constants.formatResIDs.get(position - 1).second);
                    getImageViewByNumber(position, true).setImageResource(idToSelect);
                    getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
                    position++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (Constants.getInstance(getApplicationContext()).getAspects().size() == 1 && Constants.formatResIDs.size() > 0
                    && Constants.formatResIDs.get(position - 1).second == TelmeLix.ASPECT) {
                position++;
            }
            for (; position <= Constants.getInstance(getApplicationContext()).formatCount; position++) {
                weightSum++;
                getImageViewByNumber(position, true).setImageResource(Constants.formatResIDs.get(position - 1).first);
                getImageViewByNumber(position, true).setTag(Constants.formatResIDs.get(position - 1).second);
                getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
            }
        }
        int mainOffset;
        // The photo button logic applies only when photos are on without a mode button. photoCount
        // 1 in single-photo mode places a filter button here, photoCount 0 hides the slot, and
        // larger counts show a photo button. In these three cases mainOffset becomes 1, so the
        // main options below start from the second entry of mainResIDs.
        if (Constants.getInstance(getApplicationContext()).isPhoto()
                && !Constants.getInstance(getApplicationContext()).isBlender()
                && !Constants.getInstance(getApplicationContext()).isPip()
                && !Constants.getInstance(getApplicationContext()).isMirror()
                && !Constants.getInstance(getApplicationContext()).isSplash()) {
            if (Constants.getInstance(getApplicationContext()).photoCount <= 1
                    && (Constants.getInstance(getApplicationContext()).photoCount != 1
                    || Constants.getInstance(getApplicationContext()).isSinglePhoto())) {
                if (Constants.getInstance(getApplicationContext()).photoCount == 1
                        && Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
                    weightSum++;
                    getImageViewByNumber(position, true).setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                    getImageViewByNumber(position, true).setTag(TelmeLix.FILTER);
                    getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
                    position++;
                    mainOffset = 1;
                } else if (Constants.getInstance(getApplicationContext()).photoCount != 0) {
                    mainOffset = 0;
                } else {
                    weightSum--;
                    getImageViewByNumber(position, true).setVisibility(View.GONE);
                    position++;
                    mainOffset = 1;
                }
            } else {
                weightSum++;
                getImageViewByNumber(position, true).setImageResource(getResources().getIdentifier("icon_photo", "drawable", getPackageName()));
                getImageViewByNumber(position, true).setTag(TelmeLix.PHOTO);
                getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
                position++;
                mainOffset = 1;
            }
        } else {
            mainOffset = 0;
        }
        // Photos together with a mode button also give mainOffset 1.
        if (Constants.getInstance(getApplicationContext()).isPhoto() && (Constants.getInstance(getApplicationContext()).isBlender()
                || Constants.getInstance(getApplicationContext()).isPip()
                || Constants.getInstance(getApplicationContext()).isMirror()
                || Constants.getInstance(getApplicationContext()).isSplash())) {
            mainOffset++;
        }
        getImageViewByNumber(position, true).setVisibility(View.VISIBLE);
        // Main options fill slots after position. For example, position 3 with mainCount 4 fills
        // slots 3 to 6 from mainResIDs entries mainOffset to mainOffset + 3, and weightSum counts
        // only the ones that succeed.
        for (int i = 0; i < Constants.getInstance(getApplicationContext()).mainCount; i++) {
            int index = i + position;
            try {
                getImageViewByNumber(index, true).setImageResource(Constants.mainResIDs.get(i + mainOffset).first);
                getImageViewByNumber(index, true).setTag(Constants.mainResIDs.get(i + mainOffset).second);
                getImageViewByNumber(index, true).setVisibility(View.VISIBLE);
                weightSum++;
            } catch (Exception e) {
                // options past the last available slot are skipped
            }
        }
        mainMenuLayout.setWeightSum(weightSum);
    }

    /*
          inicijalizuje svoe komponente UI-ja
     */

    boolean textNotAddedYet;

    /**
     * Binds views and installs the listeners: keyboard tracking on rootLayout, both button rows,
     * the text panel buttons, the blinking cursor runnable, the hidden field's watcher, the font
     * list, the color grid and both sliders. Drawables are looked up by name at runtime, and a
     * name that does not exist yields id 0.
     */
    public void initView() {
        bgImageI = (ImageView) findViewById(R.id.bgImageI);

        ((RelativeLayout) findViewById(R.id.rootLayout)).setBackgroundResource(getResources().getIdentifier("bg", "drawable", getPackageName()));
        findViewById(R.id.textLayout).setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOpacityView)).setImageResource(getResources().getIdentifier("icon_opacity", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setImageResource(getResources().getIdentifier("icon_outline", "drawable", getPackageName()));

        adView = (RelativeLayout) findViewById(R.id.adView);
        progressBar = (ImageView) findViewById(R.id.progressBar);

        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        // Runs on every layout pass. The keyboard height is the root view height minus rootLayout
        // height: a rise means the keyboard opened, and a drop means it closed. For example, root
        // 2200 and rootLayout 2074 give 126, just the navigation bar, and a 900 px keyboard makes
        // it 1026.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                predhodnaVisinaTastature = trenutnaVisinaTastature;
                // CURRENT_KEYBOARD_TOP is the container height minus the tool row height sampled
                // when text editing opened; closeKeyboard places the text panel there.
                TelmeLix.CURRENT_KEYBOARD_TOP = EditorActivity.container.getHeight() - toolMenuHeight;
                int screenHeight = rootLayout.getRootView().getHeight();

                trenutnaVisinaTastature = screenHeight - rootLayout.getHeight();
                // KEYBOARD_MAX keeps the tallest height seen. closeKeyboard later uses it to size
                // the style panel that takes the keyboard's place.
                if (trenutnaVisinaTastature >= TelmeLix.KEYBOARD_MAX) {
                    TelmeLix.KEYBOARD_MAX = trenutnaVisinaTastature;
                    refreshColorSplashIfExist(null);
                }
                // Keyboard dismissed: the text options close only if closing is permitted. Then
                // the last text is reselected, or another type takes over when no text is left.
                if (trenutnaVisinaTastature < predhodnaVisinaTastature) {
                    if (permissionToCloseTextOptions) {
                        if (isTextOptionsUp) {
                            closeEditText();
                            if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                            }
                        }
                    }
                } else if (trenutnaVisinaTastature > predhodnaVisinaTastature) {
                    isKeyboardVisible = true;
                    isTextOptionsUp = true;
                    permissionToCloseTextOptions = true;
                }
                // Back at the navigation bar baseline the keyboard is gone, so closing the text
                // options is permitted again.
                if (trenutnaVisinaTastature == pomerajTastature) {
                    permissionToCloseTextOptions = true;
                }
            }
        });
        mainMenuLayout = (LinearLayout) findViewById(R.id.mainManuLayout);
        toolMenuLayout = (LinearLayout) findViewById(R.id.toolMenuLayout);
        textManipulateLayout = (RelativeLayout) findViewById(R.id.textManipulateLayout);
        textLayout = (RelativeLayout) findViewById(R.id.textLayout);
        textLayout.setBackgroundResource(getResources().getIdentifier("text_editor_bg", "drawable", getPackageName()));
        container = (RelativeLayout) findViewById(R.id.Container);
        centerContainer = (RelativeLayout) findViewById(R.id.centerContainer);

        buttonBack = (ImageButton) findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(buttonClickListener);
        buttonFinish = (ImageButton) findViewById(R.id.buttonFinish);
        buttonFinish.setOnClickListener(buttonClickListener);

        opacitySlider = (LinearLayout) findViewById(R.id.opacitySlider);
        outlineSlider = (LinearLayout) findViewById(R.id.outlineSlider);

        mainOption0 = (ImageView) findViewById(R.id.mainOption0);

        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);
        // Main slots 0 to 6 and tool slots 1 to 6 share one click listener, which branches on the
        // tapped view's tag.
        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setOnClickListener(mainButtonClickListener);
        }
        toolOption1 = (ImageView) findViewById(R.id.toolOption1);
        toolOption2 = (ImageView) findViewById(R.id.toolOption2);
        toolOption3 = (ImageView) findViewById(R.id.toolOption3);
        toolOption4 = (ImageView) findViewById(R.id.toolOption4);
        toolOption5 = (ImageView) findViewById(R.id.toolOption5);
        toolOption6 = (ImageView) findViewById(R.id.toolOption6);
        for (int i = 1; i <= 6; i++) {
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }

        textOption1 = (ImageView) findViewById(R.id.textOption1);
        textOption1.setImageResource(getResources().getIdentifier("icon_edit", "drawable", getPackageName()));
        textOption2 = (ImageView) findViewById(R.id.textOption2);
        textOption2.setImageResource(getResources().getIdentifier("icon_font", "drawable", getPackageName()));
        textOption3 = (ImageView) findViewById(R.id.textOption3);
        textOption3.setImageResource(getResources().getIdentifier("icon_text_color", "drawable", getPackageName()));
        textOption4 = (ImageView) findViewById(R.id.textOption4);
        textOption4.setImageResource(getResources().getIdentifier("icon_text_outline", "drawable", getPackageName()));
        textOption5 = (ImageView) findViewById(R.id.textOption6);
        textOption5.setImageResource(getResources().getIdentifier("icon_drop_down", "drawable", getPackageName()));

        textOption1.setOnClickListener(textOptionClickListener);
        textOption2.setOnClickListener(textOptionClickListener);
        textOption3.setOnClickListener(textOptionClickListener);
        textOption4.setOnClickListener(textOptionClickListener);
        textOption5.setOnClickListener(textOptionClickListener);
        customHandler = new Handler();
        previousBlinkTick = 0;
        // The cursor begins in its visible phase, so the first tick shows it.
        blink = true;

        cursor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("cursor", "drawable", getPackageName()));
        // Scaled to 30x120 px before tinting; changeCursorColor keeps this size.
        if (cursor != null)
            cursor = Bitmap.createScaledBitmap(cursor, 30, 120, false);

        changeCursorColor(TelmeLix.CURRENT_TEXT_COLOR);
        // Blinks the cursor. It re-posts itself with no delay, and each time uptimeMillis/500
        // changes, once per half second, it alternately adds a cursor image to the work area and
        // removes it. The flag is checked at the start of each run, so clearing it ends the loop
        // at the next run, and removeCallbacks drops a pending run.
        updateTimerThread = new Runnable() {
            @Override
            public void run() {
                if (!isupdateTimerThreadRun) return;
                cursorX = centerContainer.getWidth() / 2;
                cursorY = centerContainer.getHeight() / 2;
                int blinkTick = (int) (SystemClock.uptimeMillis() / 500);
                if (previousBlinkTick != blinkTick) {
                    // Visible phase. With a text image present and text already added, the cursor
                    // sits over that text at twice its scale and at its angle. Otherwise it goes
                    // to the container center, unrotated, at scale 1.
                    if (blink) {
                        WorkAreaView.lookAtLastValues = true;
                        if (cursorLookAtLastPlace && !textNotAddedYet) {
                            WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                            if (im != null) {
                                WorkAreaView.lastX = im.getCenterX();
                                WorkAreaView.lastY = im.getCenterY();
                                WorkAreaView.lastScaleX = 2 * im.getScaleX();
                                WorkAreaView.lastScaleY = 2 * im.getScaleY();
                                WorkAreaView.lastAngle = im.getAngle();
                            }
                        } else {
                            WorkAreaView.lastX = cursorX;
                            WorkAreaView.lastY = cursorY;
                            WorkAreaView.lastScaleY = 1;
                            WorkAreaView.lastScaleX = 1;
                            WorkAreaView.lastAngle = 0;
                        }
                        workArea.addImage(cursor, WorkAreaView.TYPE_CURSOR, null);
                        workArea.invalidate();
                    } else {
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    blink = !blink;
                    previousBlinkTick = blinkTick;
                }
                // Zero delay keeps the loop running on every pass of the message queue; the
                // half-second tick check limits the visible changes.
                customHandler.postDelayed(this, 0);
                isupdateTimerThreadRun = true;
            }
        };
        hidenEdit = (EditText) findViewById(R.id.hidenEdit);
        hidenEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        /*
            funkcionalnost koju obavlja edit text. kontroliše da sve ide dobro.
         */
        hidenEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String val = hidenEdit.getText().toString();
                currentText = val;
                if (val.length() > 0) {
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    textNotAddedYet = false;
                } else {
                    if (!isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = true;
                        customHandler.post(updateTimerThread);
                    }

                }

                if (startFromEditText) {

                    WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                    if (im != null) {
                        TextOptions to = (TextOptions) im.characteristic;
                        WorkAreaView.isFirstText = false;
                        workArea.makeBitmapByText(val, to.textOpacity, to.textColor, to.font, to.outlineOpacity, to.outlineColor, to.outlineWidth, lastValueValid);
                        // From the second render on, makeBitmapByText receives true in this
                        // argument.
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                        if (val.equals("")) {
                            TelmeLix.CURRENT_TEXT = "Sample text";
                        }
                        fontAdapter.setTextForAdapter();
                    } else {
                        workArea.makeBitmapByText(val, CURRENT_OPACITY, TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT,
                                CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR, TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);
                        if (!val.equals("")) {

                            lastValueValid = true;
                            cursorLookAtLastPlace = true;
                        } else {
                            TelmeLix.CURRENT_TEXT = "Sample text";
                        }
                        fontAdapter.setTextForAdapter();
                        workArea.addImage(cursor, WorkAreaView.TYPE_CURSOR, null);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                } else {
                    workArea.makeBitmapByText(val, CURRENT_OPACITY, TelmeLix.CURRENT_TEXT_COLOR, TelmeLix.CURRENT_FONT,
                            CURRENT_OUTLINE_OPACITY, TelmeLix.CURRENT_OUTLINE_COLOR, TelmeLix.CURRENT_OUTLINE_WIDTH, lastValueValid);
                    if (!val.equals("")) {
                        lastValueValid = true;
                        cursorLookAtLastPlace = true;
                    } else {
                        TelmeLix.CURRENT_TEXT = "Sample text";

                    }
                    fontAdapter.setTextForAdapter();
                }
            }
        });


		/*
            Font ListView
		 */
        fontListView = (ListView) findViewById(R.id.fontListView);
        // Highlights the tapped row and resets the other visible rows. The font is applied to the
        // last text image once text has been added, and saved as the default font under "Fontkey".
        fontListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                v.setSelected(true);


                TextView fontItemTextView = (TextView) v.findViewById(R.id.fontTextView);
                v.setBackgroundColor(fontListColor);

                for (int i = 0, count = parent.getChildCount(); i < count; i++) {
                    if (i != pos) {
                        final View elemView = parent.getChildAt(i);
                        elemView.setBackgroundColor(Color.TRANSPARENT);
                        TextView tv = (TextView) elemView.findViewById(R.id.fontTextView);
                        tv.setTextColor(ContextCompat.getColor(EditorActivity.this, R.color.fontSelectionNotSelectedColor));
                    }
                }
                // CURRENT_FONT_POSITION records the tapped position; the font file name comes from
                // the row's text view tag.
                TelmeLix.CURRENT_FONT_POSITION = pos;
                String font = String.valueOf(fontItemTextView.getTag());

                WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                if (im != null && !textNotAddedYet) {
                    TextOptions to = (TextOptions) im.characteristic;
                    WorkAreaView.isFirstText = false;
                    workArea.makeBitmapByText(to.text, CURRENT_OPACITY, to.textColor, font, CURRENT_OUTLINE_OPACITY, to.outlineColor, to.outlineWidth, true);
                }

                TelmeLix.CURRENT_FONT = font;
                PreferencesManager.getInstance(EditorActivity.this.getApplicationContext()).setStringValue("Fontkey", font);
                fontAdapter.notifyDataSetChanged();
                fontAdapter.notifyDataSetInvalidated();
            }
        });
        try {
            int pos = 0;
            // One FontItem per configured font, in list order; an exception here is printed and
            // fontAdapter stays unset.
            FontItem[] fontItems = new FontItem[Constants.getInstance(getApplicationContext()).getFonts().size()];
            for (Font f : Constants.getInstance(getApplicationContext()).getFonts()) {
                fontItems[pos] = new FontItem(pos, "name", f.getFile(), EditorActivity.this.getApplicationContext());
                pos++;
            }
            fontAdapter = new FontAdapter(EditorActivity.this, R.layout.item_font, fontItems);
            ListView vv = new ListView(this);
            vv.setAdapter(fontAdapter);
            fontListView.setAdapter(fontAdapter);
        } catch (final Exception e) {
            e.printStackTrace();
        }


		/*
		 * gridView TextColor
		 */
        gridContainer = (RelativeLayout) findViewById(R.id.gridContainer);
        gridTextColor = (RecyclerView) findViewById(R.id.gridTextColor);
        // Color swatches in a six-column grid; taps are delivered to gridInterface.
        gridTextColor.setLayoutManager(new GridLayoutManager(getApplicationContext(), 6));
        // This Resources is the app's own helper class, not the android.content.res.Resources
        // imported above.
        com.telmeLix.helpers.appHelpers.Resources r = new com.telmeLix.helpers.appHelpers.Resources();
        gridAdapter = new TextColorAdapter(getApplicationContext(), r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true, -1), gridInterface);
        gridTextColor.setAdapter(gridAdapter);

        /*
		 * Opacity SeekBar
		 */
        opacitySeekBar = (SeekBar) findViewById(R.id.opacitySeekBar);
        // 0..255 matches the alpha range stored for text and outline opacity.
        opacitySeekBar.setMax(255);
        opacitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The same slider edits outline opacity while the outline panel is open, and text
                // opacity otherwise. The value is stored both globally and on the last text's
                // options before that text is re-rendered.
                if (outlineSettings) {
                    CURRENT_OUTLINE_OPACITY = progress;

                } else {
                    CURRENT_OPACITY = progress;
                }
                WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                if (im != null && !textNotAddedYet) {
                    TextOptions to = (TextOptions) im.characteristic;
                    String currentTxt = to.text;

                    if (outlineSettings) to.outlineOpacity = progress;
                    else to.textOpacity = progress;

                    WorkAreaView.isFirstText = false;
                    workArea.makeBitmapByText(currentTxt, CURRENT_OPACITY, to.textColor, to.font, to.outlineOpacity, to.outlineColor,
                            TelmeLix.CURRENT_OUTLINE_WIDTH, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        /*
		 * OutlineWidth SeekBar
		 */
        outlineSeekBar = (SeekBar) findViewById(R.id.outlineSeekBar);
        // Width is progress/50 in integer steps: 0..1000 maps to 0..20, and the start value 100
        // gives 2. The edit path goes back by setting progress to width * 50.
        outlineSeekBar.setMax(1000);
        outlineSeekBar.setProgress(100);
        outlineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TelmeLix.CURRENT_OUTLINE_WIDTH = (progress) / 50;
                WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
                if (im != null && !textNotAddedYet) {
                    TextOptions to = (TextOptions) im.characteristic;
                    String currentTxt = to.text;
                    WorkAreaView.isFirstText = false;
                    workArea.makeBitmapByText(currentTxt, CURRENT_OPACITY, to.textColor, to.font, CURRENT_OUTLINE_OPACITY, to.outlineColor,
                            TelmeLix.CURRENT_OUTLINE_WIDTH, true);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        ((ImageView) findViewById(R.id.iconOpacityView)).setBackgroundResource(getResources().getIdentifier("icon_opacity",
                "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.iconOutlineView)).setBackgroundResource(getResources().getIdentifier("icon_text_outline_size",
                "drawable", getPackageName()));
    }

    public void initMirrorComponents() {
    }

    int numOfChanges = 0;

    /*
        inicijalizuje slušaoca za gridview sa listom boja
    */
    TextColorAdapter.CustomDialogInterface gridInterface = new TextColorAdapter.CustomDialogInterface() {

        // Applies a tapped color to the last text image: to its outline while outlineSettings is
        // on, otherwise to its fill. The color also becomes the current one, and fill colors
        // retint the cursor. It returns false only when an exception is caught, and true
        // otherwise, including when no text image exists or no text has been added yet.
        @Override
        public boolean onTextColorClick(int selectedColor) {
            try {
                WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);

                if (im != null) {
                    if (textNotAddedYet) {
                        return true;
                    }
                    final TextOptions to = (TextOptions) im.characteristic;
                    final String currentTxt = to.text;
                    WorkAreaView.isFirstText = false;
                    if (outlineSettings) {
                        workArea.makeBitmapByText(currentTxt, CURRENT_OPACITY, to.textColor, to.font, CURRENT_OUTLINE_OPACITY,
                                selectedColor, to.outlineWidth, true);
                        TelmeLix.CURRENT_OUTLINE_COLOR = selectedColor;
                    } else {
                        workArea.makeBitmapByText(currentTxt, CURRENT_OPACITY, selectedColor, to.font, CURRENT_OUTLINE_OPACITY,
                                to.outlineColor, to.outlineWidth, true);
                        TelmeLix.CURRENT_TEXT_COLOR = selectedColor;
                        changeCursorColor(selectedColor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    };


    /**
     * Builds the shared yes/no listener. Only the positive button acts, and the negative button
     * just closes the dialog.
     */
    public void setDialogClickListener() {
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        switch (yesNoChooseMeaning) {
                            case 0: // leaving the editor, all changes are lost
                                // Defaults are reset and the gallery opened before the images are
                                // removed and the activity finished.
                                TelmeLix.isStartedFromEditor = false;
                                TelmeLix.resetToDefaults();
                                openActivityOnFinish();
                                workArea.removeAllImages();
                                onActivityFinish();
                                finish();
                                return;
                            case 1: // clearing the drawing
                                // Clearing wipes the drawing bitmap and both the path and undo
                                // stacks and greys out the undo, redo and trash icons. Then the
                                // brush or eraser highlight is restored to match the active tool.
                                workArea.mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                                workArea.paths.clear();
                                workArea.paints.clear();
                                workArea.undonePaints.clear();
                                workArea.undonePaths.clear();
                                toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                                toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                                workArea.setDraw();
                                workArea.invalidate();
                                if (workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                                    ImageView v = getImageViewByNumber(Constants.drawResIDs.size(), false);
                                    v.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                }
                                workArea.setDraw();
                                if (!workArea.eraser) {
                                    getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                    int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                                    getImageViewByNumber(1, false).setBackgroundResource(footerSelected);
                                } else {
                                    getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                    int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                                    getImageViewByNumber(3, false).setBackgroundResource(footerSelected);
                                }
                                return;
                            default:
                                break;
                        }
                        break;

                }
            }
        };
    }

    /**
     * Empty here; called when leaving the editor, after the images are removed and before finish.
     */
    public void onActivityFinish() {
    }

    /**
     * populates format page accordingly
     */
    public boolean populateFormat() {
        refreshAlloptions(TelmeLix.FORMAT);
        toolMenuLayout.setVisibility(View.VISIBLE);

        if (Constants.formatResIDs.size() > 1) {
            previousMainType = currentMainType;
            for (int i = 1; i <= Constants.getInstance(getApplicationContext()).formatCount; i++) {
                if (Constants.formatResIDs.get(i - 1).second == TelmeLix.ASPECT) {
                    String[] aspectArray = TelmeLix.CURRENT_ASPECT.split(":");
                    String aspectValue = aspectArray[0] + "_" + aspectArray[1];
                    int idToSelect = getResources().getIdentifier("icon_aspect_" + aspectValue + "_small",
                            "drawable", getPackageName());
                    if (idToSelect == 0)
                        idToSelect = getResources().getIdentifier("icon_aspect_" + aspectValue,
                                "drawable", getPackageName());
                    getImageViewByNumber(i, false).setImageResource(idToSelect);
                } else {
                    getImageViewByNumber(i, false).setImageResource(Constants.formatResIDs.get(i - 1).first);
                }
                getImageViewByNumber(i, false).setTag(Constants.formatResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setAlpha(1f);
            }

            return true;
        }
        return false;
    }

    /**
     * populates Photo page accordingly
     */
    public boolean populatePhotoFooter() {
        previousMainType = currentMainType;
        closeEditText();
        toolMenuLayout.setVisibility(View.VISIBLE);

        if (selectMainOptionByType(TelmeLix.PHOTO)) {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }
            currentMainType = TelmeLix.PHOTO;
            changeMainType(currentMainType);
            toolMenuLayout.setWeightSum(6);
            int photoCount = Constants.getInstance(getApplicationContext()).photoCount;
            if (TelmeLix.NUM_OF_SELECTED_IMAGES == 0 && Constants.photoResIDs.size() > 0 && Constants.photoResIDs.get(0).second != TelmeLix.ADD) {
                getImageViewByNumber(1, false).setImageResource(getResources().getIdentifier("icon_add",
                        "drawable", getPackageName()));
                getImageViewByNumber(1, false).setTag(TelmeLix.ADD);
                getImageViewByNumber(1, false).setVisibility(View.VISIBLE);

                int lastIndex = photoCount + 1;
                isSticker = false;
                for (int i = 2; i <= lastIndex && i <= 6; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 2).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 2).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
            } else {
                isSticker = false;
                for (int i = 1; i <= photoCount; i++) {
                    getImageViewByNumber(i, false).setImageResource(Constants.photoResIDs.get(i - 1).first);
                    getImageViewByNumber(i, false).setTag(Constants.photoResIDs.get(i - 1).second);
                    getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                }
                if (TelmeLix.NUM_OF_SELECTED_IMAGES <= 0) {
                    if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
                        ImageView v = getImageViewByTypeInTag(TelmeLix.TRASH, false);
                        v.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                    }
                }
            }
            return true;
        } else {
            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            toolMenuLayout.setVisibility(View.INVISIBLE);
            return false;
        }
    }

    /**
     * populates sticker page accordingly
     */
    public void populateStickerFooter() {
        previousMainType = currentMainType;
        closeEditText();
        clearSpecificLayout();
        toolMenuLayout.setVisibility(View.VISIBLE);
        if (selectMainOptionByType(TelmeLix.STICKERS)) {
            currentMainType = TelmeLix.STICKERS;
            changeMainType(currentMainType);
            refreshAlloptions(currentMainType);
            toolMenuLayout.setWeightSum(6);
            isSticker = true;
            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }
        } else {

            for (int i = 1; i <= 6; i++) {
                getImageViewByNumber(i, false).setVisibility(View.GONE);
            }

            toolMenuLayout.setVisibility(View.INVISIBLE);
            return;
        }
    }

    /**
     * populates draw page accordingly
     */
    public void populateDraw() {

        toolMenuLayout.setVisibility(View.VISIBLE);
        selectMainOptionByType(TelmeLix.DRAW);
        WorkAreaView.DRAW_MODE = true;
        workArea.setDraw();
        getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
        for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
            getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
            getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
            getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
        }
        if (((Integer) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()) == TelmeLix.CLEAR && workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
            getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled",
                    "drawable", getPackageName()));
        }
        if (workArea.paths.size() == 0) {
            toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
        } else {
            toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
        }
        if (workArea.undonePaths.size() == 0) {
            toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
        } else {
            toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
        }

		/*
		 * Renew picker
		 */
        Bitmap backBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        backBitmap.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);

        Bitmap mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
        Bitmap rez = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas tempCanvas = new Canvas(rez);
        Paint tempPaint = new Paint();
        tempPaint.setAntiAlias(true);
        tempPaint.setFilterBitmap(true);
        tempPaint.setDither(false);
        tempCanvas.drawBitmap(mask, new Matrix(), tempPaint);
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postScale(mask.getWidth() / (float) backBitmap.getWidth(), mask.getHeight() / (float) backBitmap.getHeight());
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        tempCanvas.drawBitmap(backBitmap, scaleMatrix, tempPaint);
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        Bitmap pickerColor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
        tempCanvas.drawBitmap(pickerColor, new Matrix(), tempPaint);
        getImageViewByNumber(2, false).setImageBitmap(rez.copy(rez.getConfig(), true));
        backBitmap.recycle();
        mask.recycle();
        rez.recycle();
        pickerColor.recycle();
		/*
		 * end renew picker
		 */
    }

    /**
     * populates text page accordingly
     */
    public void populateTextFooter() {
        previousMainType = currentMainType;
        toolMenuLayout.setVisibility(View.VISIBLE);
        clearSpecificLayout();
        if (selectMainOptionByType(TelmeLix.TEXT)) {
            currentMainType = TelmeLix.TEXT;
            changeMainType(currentMainType);
            refreshAlloptions(currentMainType);
            toolMenuLayout.setWeightSum(6);
            for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                getImageViewByNumber(i, false).setBackgroundColor(Color.TRANSPARENT);
            }


        }
    }


    /**
     * prepare all options for population
     *
     * @param type the type of the selected main option
     */
    public void refreshAlloptions(int type) {

        for (int i = 0; i <= 6; i++) {
            getImageViewByNumber(i, true).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(i, false).setVisibility(View.GONE);
            getImageViewByNumber(i, false).setAlpha(1f);
            if (getImageViewByNumber(i, true) != null && getImageViewByNumber(i, true).getTag() != null && type == (Integer) getImageViewByNumber(i, true).getTag()) {
                getImageViewByNumber(i, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
            }
            getImageViewByNumber(i, false).setOnClickListener(mainButtonClickListener);
        }
    }

    /**
     * get ImageView by index
     *
     * @param number
     * @return
     */

    public ImageView getImageViewByNumber(int number, boolean main) {
        switch (number) {
            case 1:
                if (main) return mainOption1;
                else return toolOption1;
            case 2:
                if (main) return mainOption2;
                else return toolOption2;
            case 3:
                if (main) return mainOption3;
                else return toolOption3;
            case 4:
                if (main) return mainOption4;
                else return toolOption4;
            case 5:
                if (main) return mainOption5;
                else return toolOption5;
            case 6:
                if (main) return mainOption6;
                else return toolOption6;

            case 0:
                if (main) return mainOption0;
                else return toolOption1;
            default:
                return null;
        }
    }


    /**
     * return first option which contain type of img as tag
     *
     * @param type
     * @return
     */

    public ImageView getImageViewByTypeInTag(int type, boolean main) {
        for (int i = 0; i <= 6; i++) {
            if (getImageViewByNumber(i, main).getTag() != null && ((Integer) getImageViewByNumber(i, main).getTag()) == type) {
                return getImageViewByNumber(i, main);
            }
        }
        return null;
    }


    /**
     * Empty here; populateStickerFooter and populateTextFooter call it before filling the tool
     * row.
     */
    public void clearSpecificLayout() {
    }

    /**
     * Returns false here, so checkWhatToSelect goes on to choose a footer itself.
     */
    public boolean checkIfSpecificTypeIsSelect() {
        return false;
    }

    /**
     * Compares view ids so that only the given text panel button gets the selected background.
     */
    public void selectOnlyOneTextOption(ImageView iv) {
        if (textOption1.getId() != iv.getId()) {
            textOption1.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption1.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption2.getId() != iv.getId()) {
            textOption2.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption2.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption3.getId() != iv.getId()) {
            textOption3.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption3.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption4.getId() != iv.getId()) {
            textOption4.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption4.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
        if (textOption5.getId() != iv.getId()) {
            textOption5.setBackgroundColor(Color.TRANSPARENT);
        } else {
            textOption5.setBackgroundResource(getResources().getIdentifier("text_btn_selected", "drawable", getPackageName()));
        }
    }

    /**
     * Highlights each main button whose tag equals type and clears the other tagged ones, leaving
     * untagged buttons untouched. It returns whether any button matched.
     */
    public boolean selectMainOptionByType(int type) {
        boolean selected = false;

        for (int j = 0; j <= 6; j++) {
            if (getImageViewByNumber(j, true).getTag() != null)
                if (type == ((Integer) getImageViewByNumber(j, true).getTag())) {
                    getImageViewByNumber(j, true).setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                    selected = true;
                } else {
                    getImageViewByNumber(j, true).setBackgroundResource(android.R.color.transparent);
                }
        }

        return selected;
    }

    /**
     * Empty here; called on each main-tab click after the rows are reset.
     */
    public void visibilityToGone() {
    }

    /*
        Klik na main button
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {

        // Tags from -2 to 5 take the tab path; any other tag is a tool action. A tab click resets
        // both rows, highlights itself and fills the tool row for that tab, and a repeat tap on
        // the same tab starts its add flow. clickedOnSomethingElse is told about every click, with
        // its tag.
        @Override
        public void onClick(View v) {
            previousMainType = currentMainType;
            final ImageView iv = (ImageView) findViewById(v.getId());
            final int value = Integer.parseInt(iv.getTag().toString());
            WorkAreaView.DRAW_MODE = false;
            getImageViewByNumber(1,false).setBackgroundColor(Color.TRANSPARENT);
            getImageViewByNumber(3,false).setBackgroundColor(Color.TRANSPARENT);
            if (value >= -2 && value <= 5) {
                refreshAlloptions(value);
                visibilityToGone();
                toolMenuLayout.setWeightSum(6);
                iv.setBackgroundResource(getResources().getIdentifier("footer_btn_selected", "drawable", getPackageName()));
                currentMainType = value;
                changeMainType(currentMainType);
                if (value == TelmeLix.FORMAT) {
                    populateFormat();
                } else if (value == TelmeLix.PHOTO) {

                    // A repeat tap on the photo tab opens the gallery to add a photo, unless
                    // single-photo mode or the photo limit prevents it.
                    if (previousMainType == currentMainType && !Constants.getInstance(getApplication()).isSinglePhoto() &&
                            TelmeLix.NUM_OF_SELECTED_IMAGES < TelmeLix.MAX_PHOTOS) {
                        openActivityToAddNewImage();
                    }
                    populatePhotoFooter();
                    workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                } else if (value == TelmeLix.STICKERS) {

                    toolMenuLayout.setVisibility(View.VISIBLE);
                    isSticker = true;
                    for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    // The sticker picker opens on a visit with no stickers yet, or on a repeat
                    // tap, while below the limit. At the limit a toast is shown instead.
                    if ((TelmeLix.NUM_OF_STICKERS == 0 || previousMainType == currentMainType)
                            && TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS) {
                        createCategoryDialog(false, TelmeLix.STICKERS);
                    } else if (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS) {
                        Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                    }
                    workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                } else if (value == TelmeLix.TEXT) {

                    for (int i = 1; i <= Constants.stickersResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.stickersResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.stickersResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    // The text editor opens on a visit with no text yet, or on a repeat tap, while
                    // fewer than MAX_PHOTOS texts exist.
                    if ((TelmeLix.NUM_OF_TEXT == 0 || previousMainType == currentMainType) && TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
                        openKeyboardAndAllTextOptions();
                    }

                    workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                } else if (value == TelmeLix.DRAW) {
                    toolMenuLayout.setVisibility(View.VISIBLE);
                    WorkAreaView.DRAW_MODE = true;
                    workArea.setDraw();

                    getImageViewByNumber(1, false).setBackgroundResource(getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()));
                    for (int i = 1; i <= Constants.drawResIDs.size(); i++) {
                        getImageViewByNumber(i, false).setImageResource(Constants.drawResIDs.get(i - 1).first);
                        getImageViewByNumber(i, false).setTag(Constants.drawResIDs.get(i - 1).second);
                        getImageViewByNumber(i, false).setVisibility(View.VISIBLE);
                    }

                    if (((Integer) getImageViewByNumber(Constants.drawResIDs.size(), false).getTag()) == TelmeLix.CLEAR && workArea.undonePaths.size() == 0 && workArea.paths.size() == 0) {
                        getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                    }
                    if (workArea.paths.size() == 0) {
                        toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button_disabled", "drawable", getPackageName()));
                    } else {
                        toolOption4.setImageResource(getResources().getIdentifier("icon_undo_button", "drawable", getPackageName()));
                    }
                    if (workArea.undonePaths.size() == 0) {
                        toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button_disabled", "drawable", getPackageName()));
                    } else {
                        toolOption5.setImageResource(getResources().getIdentifier("icon_redo_button", "drawable", getPackageName()));
                    }
					/*
					 * Renew picker
					 */
                    Bitmap backBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
                    backBitmap.eraseColor(TelmeLix.CURRENT_DRAW_COLOR);

                    Bitmap mask = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color_mask", "drawable", getPackageName()));
                    Bitmap rez = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
                    Canvas tempCanvas = new Canvas(rez);
                    Paint tempPaint = new Paint();
                    tempPaint.setAntiAlias(true);
                    tempPaint.setFilterBitmap(true);
                    tempPaint.setDither(false);
                    tempCanvas.drawBitmap(mask, new Matrix(), tempPaint);
                    Matrix scaleMatrix = new Matrix();
                    scaleMatrix.postScale(mask.getWidth() / (float) backBitmap.getWidth(), mask.getHeight() / (float) backBitmap.getHeight());
                    tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    tempCanvas.drawBitmap(backBitmap, scaleMatrix, tempPaint);
                    tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
                    Bitmap pickerColor = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("icon_pick_color", "drawable", getPackageName()));
                    tempCanvas.drawBitmap(pickerColor, new Matrix(), tempPaint);
                    getImageViewByNumber(2, false).setImageBitmap(rez.copy(rez.getConfig(), true));
                    backBitmap.recycle();
                    mask.recycle();
                    rez.recycle();
                    pickerColor.recycle();
                }
            } else {
                // Tool action: the tapped button becomes currentImage, so later handlers and
                // dialog dismissal can restyle it.
                currentImage = (ImageView) findViewById(v.getId());
                int tag = Integer.parseInt(currentImage.getTag().toString());

                // FRAME goes to the category dialog, and ASPECT, BACKGROUND and STICKERS go to
                // openDialog, which itself sends BACKGROUND on to the category dialog.
                if (tag == TelmeLix.ASPECT || tag == TelmeLix.BACKGROUND || tag == TelmeLix.FRAME
                        || tag == TelmeLix.STICKERS) {
                    if (tag != TelmeLix.FRAME) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else {
                        createCategoryDialog(false, TelmeLix.FRAME);
                    }
                } else if (tag == TelmeLix.FILTER) {
                    // Filter: blender and picture-in-picture open the dialog directly. Otherwise a
                    // photo must be selected, and when nothing is selected the last photo is
                    // selected first. A face-swap photo marked FACE_SWAP_IMG sets IS_IMG_FROM_SWAP
                    // before the dialog opens.
                    if (Constants.getInstance(getApplicationContext()).isBlender()) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else if (Constants.getInstance(getApplicationContext()).isPip()) {
                        openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                    } else if (workArea.isImageSelected()) {
                        if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
                            if (Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                                if (workArea.getSelectedImage().characteristic instanceof Integer &&
                                        ((int) workArea.getSelectedImage().characteristic == TelmeLix.FACE_SWAP_IMG)) {
                                    TelmeLix.IS_IMG_FROM_SWAP = true;
                                }
                            }
                            openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                        }
                    } else {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                        if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
                            if (Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                                if (((int) workArea.getSelectedImage().characteristic == TelmeLix.FACE_SWAP_IMG)) {
                                    TelmeLix.IS_IMG_FROM_SWAP = true;
                                }
                            }
                            openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                        }
                    }
                } else if (tag == TelmeLix.DUPLICATE) {
                    if (workArea.isImageSelected()) {
                        // Each duplicate is placed 20*scale px right and down from the last
                        // position, wrapping at the work area edge. With scale 3, lastX 1000 and
                        // width 1068, it lands at 1060, and the next one at 52.
                        WorkAreaView.lookAtLastValues = true;
                        WorkAreaView.lastX = (WorkAreaView.lastX + 20 * scale) % workArea.getWidth();
                        WorkAreaView.lastY = (WorkAreaView.lastY + 20 * scale) % workArea.getHeight();

                        final WorkAreaView.Img im = workArea.getSelectedImage();
                        if (im.bitmap == null) return;
                        // The duplicate is refused at the text limit; other types are not checked
                        // here.
                        if (im.resourceType == WorkAreaView.TYPE_TEXT && TelmeLix.NUM_OF_TEXT == TelmeLix.MAX_PHOTOS) {
                            Toast.makeText(getApplicationContext(), getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Bitmap, native bitmap, flips, filter position and path are copied onto
                        // the new last image. The text counter rises only when addImage reports
                        // success.
                        Bitmap bitmapCopy = im.bitmap.copy(im.bitmap.getConfig(), true);
                        String path = im.path;
                        boolean result = workArea.addImage(bitmapCopy.copy(bitmapCopy.getConfig(), true), im.resourceType, im.characteristic);

                        if (im.nativeBitmap != null) {
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = im.nativeBitmap.copy(im.nativeBitmap.getConfig(), true);
                        } else {
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = im.bitmap.copy(im.bitmap.getConfig(), true);
                        }
                        workArea.getImage(workArea.getNumOfImages() - 1).flipX = im.flipX;
                        workArea.getImage(workArea.getNumOfImages() - 1).flipY = im.flipY;
                        workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = im.filterPosition;
                        workArea.selectLastImageByType(im.resourceType);
                        workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                        if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
                            ImageView trashView = getImageViewByTypeInTag(TelmeLix.TRASH, false);
                            trashView.setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
                        }
                        if (getImageViewByTypeInTag(TelmeLix.FILTER, false) != null) {
                            ImageView filterView = getImageViewByTypeInTag(TelmeLix.FILTER, false);
                            filterView.setImageResource(getResources().getIdentifier("icon_filter", "drawable", getPackageName()));
                        }
                        if (workArea.getImage(workArea.getNumOfImages() - 1).resourceType == WorkAreaView.TYPE_TEXT && result) {
                            TelmeLix.NUM_OF_TEXT++;
                        }
                        if (bitmapCopy != null) bitmapCopy.recycle();
                    }
                } else if (tag == TelmeLix.TRASH) {
                    // Deletes the selected image, branching on the type of
                    // workArea.getLastImage(). At least one photo is kept: with one left, a toast
                    // is shown once, and toastPhoto re-arms after a successful delete. Deleting
                    // down to one photo, or removing the last sticker or text, greys out trash
                    // (and filter for photos). For stickers and text, checkWhatToSelect then moves
                    // to another type.
                    if (workArea.getLastImage() != null) {
                        int resourceType = workArea.getLastImage().resourceType;
                        if (resourceType == WorkAreaView.TYPE_PHOTO) {
                            TelmeLix.NUM_OF_SELECTED_IMAGES = workArea.countImagesByType(WorkAreaView.TYPE_PHOTO);
                            if (TelmeLix.NUM_OF_SELECTED_IMAGES <= 1) {
                                if (toastPhoto) {
                                    toastPhoto = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.delete_last_photo), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            } else if (TelmeLix.NUM_OF_SELECTED_IMAGES == 2) {
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                if (getImageViewByTypeInTag(TelmeLix.FILTER, false) != null) {
                                    ImageView filterView = getImageViewByTypeInTag(TelmeLix.FILTER, false);
                                    filterView.setImageResource(getResources().getIdentifier("icon_filter_disabled", "drawable", getPackageName()));
                                }
                            }
                            toastPhoto = true;
                            workArea.removeSelected();
                            workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                        } else if (resourceType == WorkAreaView.TYPE_STICKER) {
                            if (TelmeLix.NUM_OF_STICKERS == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_sticker), Toast.LENGTH_SHORT).show();
                            } else if (TelmeLix.NUM_OF_STICKERS == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                checkWhatToSelect(WorkAreaView.TYPE_STICKER);
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);

                            }
                        } else if (resourceType == WorkAreaView.TYPE_TEXT) {
                            if (TelmeLix.NUM_OF_TEXT == 0) {
                                Toast.makeText(getApplicationContext(), getString(R.string.delete_text), Toast.LENGTH_SHORT).show();
                            } else if (TelmeLix.NUM_OF_TEXT == 1) {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                                currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                            } else {
                                workArea.removeSelected();
                                workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                            }
                        }
                    } else {
                        currentImage.setImageResource(getResources().getIdentifier("icon_trash_disabled", "drawable", getPackageName()));
                        checkWhatToSelect(WorkAreaView.TYPE_TEXT);

                    }
                } else if (tag == TelmeLix.ADD && currentMainType == TelmeLix.PHOTO) {
                    if (TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS) {
                        Toast.makeText(getApplicationContext(), getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    openActivityToAddNewImage();
                } else if (tag == TelmeLix.ADD && currentMainType == TelmeLix.STICKERS) {
                    if (TelmeLix.NUM_OF_STICKERS < TelmeLix.MAX_PHOTOS) {
                        createCategoryDialog(false, TelmeLix.STICKERS);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                    }
                } else if (tag == TelmeLix.EDIT && currentMainType == TelmeLix.STICKERS) {
                    if (workArea.isImageSelected() && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_STICKER) {
                        createCategoryDialog(true, TelmeLix.STICKERS);
                    }
                } else if (tag == TelmeLix.ADD && currentMainType == TelmeLix.TEXT) {
                    if (TelmeLix.NUM_OF_TEXT < TelmeLix.MAX_PHOTOS) {
                        openKeyboardAndAllTextOptions();
                    }
                } else if (tag == TelmeLix.EDIT && currentMainType == TelmeLix.TEXT) {
                    // Loads the last text's stored options into the globals and sliders, using
                    // width*50 for the outline slider. Its text goes into hidenEdit with the caret
                    // at the end, and the keyboard opens in resize mode so the canvas shrinks
                    // above it. startFromEditText makes the watcher render with this text's own
                    // options.
                    workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                    if (workArea.getSelectedImage() != null && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_TEXT) {
                        if (workArea.getSelectedImage().characteristic == null) {
                            return;
                        }
                        changeVisibilityToUpperButtons(false);
                        selectOnlyOneTextOption(textOption1);
                        TextOptions to = (TextOptions) workArea.getSelectedImage().characteristic;
                        onTextSelected();

                        TelmeLix.CURRENT_TEXT = to.text;
                        TelmeLix.CURRENT_FONT = to.font;
                        TelmeLix.CURRENT_TEXT_COLOR = to.textColor;
                        TelmeLix.CURRENT_OUTLINE_COLOR = to.outlineColor;
                        TelmeLix.CURRENT_OUTLINE_WIDTH = to.outlineWidth;
                        if (outlineSettings) opacitySeekBar.setProgress(to.outlineOpacity);
                        else
                            opacitySeekBar.setProgress(to.textOpacity);
                        outlineSeekBar.setProgress((int) (to.outlineWidth * 50));
                        final String val = to.text;
                        WorkAreaView.isFirstText = false;
                        hidenEdit.setText(val);
                        hidenEdit.setSelection(val.length());
                        WorkAreaView.lookAtLastValues = true;
                        startFromEditText = true;
                        cursorLookAtLastPlace = true;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        textManipulateLayout.setVisibility(View.VISIBLE);
                        mainMenuLayout.setVisibility(View.GONE);
                        toolMenuLayout.setVisibility(View.GONE);
                        hidenEdit.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else if (tag == TelmeLix.FLIPX || tag == TelmeLix.FLIPY) {
                    try {
                        if (workArea.isImageSelected()) {
                            WorkAreaView.Img im = workArea.getSelectedImage();
                            String path = im.path;
                            Matrix matrix = new Matrix();
                            if (tag == TelmeLix.FLIPX) {
                                matrix.preScale(-1.0f, 1.0f);
                                if (im.flipX) im.flipX = false;
                                else im.flipX = true;
                            } else {
                                matrix.preScale(1.0f, -1.0f);
                                if (im.flipY) im.flipY = false;
                                else im.flipY = true;
                            }
                            int type = im.resourceType;
                            // lastAngle receives the negated angle, and lookAtLastValues is set,
                            // before the replacement is added.
                            WorkAreaView.lastAngle = -im.angle;
                            WorkAreaView.lookAtLastValues = true;
                            if (im.nativeBitmap == null) {
                                im.nativeBitmap = im.bitmap.copy(im.bitmap.getConfig(), true);
                            }
                            im.bitmap = Bitmap.createBitmap(im.bitmap.copy(im.bitmap.getConfig(), true), 0, 0, im.bitmap.getWidth(), im.bitmap.getHeight(), matrix, true);
                            if (im.resourceType == WorkAreaView.TYPE_PHOTO) {
                                TelmeLix.NUM_OF_SELECTED_IMAGES--;
                            } else if (im.resourceType == WorkAreaView.TYPE_STICKER) {
                                TelmeLix.NUM_OF_STICKERS--;
                            } else if (im.resourceType == WorkAreaView.TYPE_TEXT) {
                                TelmeLix.NUM_OF_TEXT--;
                            }
                            workArea.addImage(im.bitmap.copy(im.bitmap.getConfig(), true), im.resourceType, im.characteristic);
                            workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = im.nativeBitmap.copy(im.nativeBitmap.getConfig(), true);
                            workArea.getImage(workArea.getNumOfImages() - 1).flipX = im.flipX;
                            workArea.getImage(workArea.getNumOfImages() - 1).flipY = im.flipY;
                            workArea.getImage(workArea.getNumOfImages() - 1).path = path;
                            workArea.removeImage(im);
                            workArea.invalidate();
                            workArea.selectLastImageByType(type);
                            if (im.resourceType == WorkAreaView.TYPE_TEXT) {
                                TelmeLix.NUM_OF_TEXT++;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (tag == TelmeLix.BRUSH) {
                    WorkAreaView.DRAW_MODE = true;

                    getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                    int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                    currentImage.setBackgroundResource(footerSelected);

                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);

                } else if (tag == TelmeLix.DRAW_COLOR) {
                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (tag == TelmeLix.ERASE) {
                    getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                    int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                    currentImage.setBackgroundResource(footerSelected);
                    openDialog(Integer.parseInt(currentImage.getTag().toString()), false);
                } else if (tag == TelmeLix.CLEAR) {
                    WorkAreaView.DRAW_MODE = true;
                    if (!(workArea.paths.size() == 0 && workArea.undonePaths.size() == 0)) {
                        yesNoChooseMeaning = 1;
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
                        builder.setMessage(getString(R.string.EraseDrawingMessage))
                                .setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                                .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
                    } else if (!workArea.eraser) {
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                        getImageViewByNumber(1, false).setBackgroundResource(footerSelected);
                    } else {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                        getImageViewByNumber(3, false).setBackgroundResource(footerSelected);
                    }
                } else if (tag == TelmeLix.UNDO) {

                    // After undo or redo, whichever of brush (slot 1) or eraser (slot 3) matches
                    // workArea.eraser is highlighted again.
                    workArea.onClickUndo();
                    if (!workArea.eraser) {
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                        getImageViewByNumber(1, false).setBackgroundResource(footerSelected);
                    } else {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                        getImageViewByNumber(3, false).setBackgroundResource(footerSelected);
                    }
                } else if (tag == TelmeLix.REDO) {

                    workArea.onClickRedo();
                    if (!workArea.eraser) {
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                        getImageViewByNumber(1, false).setBackgroundResource(footerSelected);
                    } else {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                        getImageViewByNumber(3, false).setBackgroundResource(footerSelected);
                    }
                }
            }

            clickedOnSomethingElse(v, value);
        }
    };

    /*
        Klik na opcije teksta
     */
    View.OnClickListener textOptionClickListener = new View.OnClickListener() {

        // Switches the text panel between typing, fonts, fill color and outline. The three style
        // choices close the keyboard and stop the cursor. refreshColorSplashIfExist runs after
        // every tap.
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.textOption1: {
                    if (!isTextOptionsUp) {
                        permissionToCloseTextOptions = true;
                    }
                    // With nothing typed, the blinking cursor restarts.
                    if (currentText.equals("")) {
                        isupdateTimerThreadRun = true;
                        customHandler.postDelayed(updateTimerThread, 0);
                    }
                    selectOnlyOneTextOption(textOption1);
                    // Typing restyles the existing text only once some text has been added.
                    startFromEditText = !textNotAddedYet;
                    cursorLookAtLastPlace = true;
                    // If the keyboard is down, the panels hide and the container fills the screen
                    // before the keyboard is requested.
                    if (!isKeyboardVisible) {
                        textManipulateLayout.setVisibility(View.VISIBLE);
                        textLayout.setVisibility(View.GONE);
                        mainMenuLayout.setVisibility(View.GONE);
                        toolMenuLayout.setVisibility(View.GONE);
                        hidenEdit.requestFocus();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        container.setLayoutParams(params);
                        container.requestLayout();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);
                        isKeyboardVisible = true;
                        TelmeLix.dontDrawText = false;
                    }
                    break;
                }
                case R.id.textOption2: {
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    fontListView.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.GONE);
                    outlineSlider.setVisibility(View.GONE);
                    opacitySlider.setVisibility(View.GONE);
                    selectOnlyOneTextOption(textOption2);
                    textLayout.requestLayout();
                    break;
                }
                case R.id.textOption3: {
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    outlineSettings = false;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    gridContainer.setVisibility(View.VISIBLE);
                    fontListView.setVisibility(View.GONE);
                    outlineSlider.setVisibility(View.GONE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    opacitySlider.setVisibility(View.VISIBLE);
                    opacitySlider.requestLayout();
                    selectOnlyOneTextOption(textOption3);
                    textLayout.requestLayout();
                    com.telmeLix.helpers.appHelpers.Resources r = new com.telmeLix.helpers.appHelpers.Resources();
                    gridAdapter = new TextColorAdapter(EditorActivity.this, r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true, -1), gridInterface);
                    gridTextColor.setAdapter(gridAdapter);
                    // Bottom padding equals one main-row height here; the outline view uses two
                    // because it shows an extra slider.
                    gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight());
                    try {
                        // The slider shows the last text's fill opacity. With no text image the
                        // lookup throws, and the slider keeps its value.
                        TextOptions to = (TextOptions) workArea.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
                        opacitySeekBar.setProgress(to.textOpacity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case R.id.textOption4: {
                    permissionToCloseTextOptions = false;
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                    }
                    workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    outlineSettings = true;
                    startFromEditText = true;
                    cursorLookAtLastPlace = true;
                    closeKeyboard();
                    outlineSlider.setVisibility(View.VISIBLE);
                    gridContainer.setVisibility(View.VISIBLE);
                    opacitySlider.setVisibility(View.VISIBLE);
                    fontListView.setVisibility(View.GONE);
                    outlineSeekBar.setVisibility(View.VISIBLE);
                    opacitySeekBar.setVisibility(View.VISIBLE);
                    selectOnlyOneTextOption(textOption4);
                    textLayout.requestLayout();
                    com.telmeLix.helpers.appHelpers.Resources r = new com.telmeLix.helpers.appHelpers.Resources();
                    gridAdapter = new TextColorAdapter(EditorActivity.this, r.getSourcePhotos(TelmeLix.COLOR, getApplicationContext(), true, -1), gridInterface);
                    gridTextColor.setAdapter(gridAdapter);
                    gridTextColor.setPadding(0, 0, 0, mainMenuLayout.getHeight() * 2);
                    try {
                        TextOptions to = (TextOptions) workArea.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
                        opacitySeekBar.setProgress(to.outlineOpacity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // Closing stops the cursor, restores the top buttons and returns to the canvas,
                // reselecting the last text or moving to another type.
                case R.id.textOption6:
                    if (isupdateTimerThreadRun) {
                        isupdateTimerThreadRun = false;
                        customHandler.removeCallbacks(updateTimerThread);
                        workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
                    }
                    changeVisibilityToUpperButtons(true);
                    permissionToCloseTextOptions = true;
                    closeEditText();
                    if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                        checkWhatToSelect(WorkAreaView.TYPE_TEXT);
                    }
                    break;
                default:
                    break;
            }
            refreshColorSplashIfExist(v);
        }
    };

    /**
     * Empty here; it receives every main or tool click after handling, with the button's tag.
     */
    public void clickedOnSomethingElse(View view, int tag) {
    }

    /**
     * Empty here; called on custom dialog dismissal with the last tool button's tag.
     */
    protected void refreshPipIfExist(int tag) {

    }

    /**
     * Resizes centerContainer to the "w:h" ratio inside container and moves existing content to
     * match. Wide ratios take the full width, so 1080 wide at 16:9 gives 1080x607; square uses the
     * width for both sides. Tall ratios start at full height and shrink in 0.05 steps until the
     * width fits: a 1080x1500 container at 3:4 needs 1125, so zoom drops to about 0.95, giving
     * 1068x1425. Null and empty ratios are ignored.
     */
    public void setAspectRation(String ratio) {
        if (ratio == null)
            return;

        if (ratio.equals(""))
            return;
        String[] aspectRatio = ratio.split(":");
        int CONTAINER_WIDTH = container.getWidth();
        int CONTAINER_HEIGTH = container.getHeight();
        int w = Integer.parseInt(aspectRatio[0]);
        int h = Integer.parseInt(aspectRatio[1]);


        int ctwidth = centerContainer.getWidth();
        float ctwidthFloat = (float) ctwidth;
        int ctheight = centerContainer.getHeight();
        float ctheightFloat = (float) ctheight;
        if (w > h) {
            centerContainer.getLayoutParams().width = CONTAINER_WIDTH;
            centerContainer.getLayoutParams().height = CONTAINER_WIDTH * h / w;
        } else if (w < h) {
            float zoom = 1;
            // shrink until the width fits into the container
            while (w * CONTAINER_HEIGTH / h * zoom > CONTAINER_WIDTH) {
                zoom -= 0.05;
            }

            centerContainer.getLayoutParams().height = (int) (h * CONTAINER_HEIGTH / h * zoom);
            centerContainer.getLayoutParams().width = (int) (w * CONTAINER_HEIGTH / h * zoom);

        } else {
            centerContainer.getLayoutParams().width = CONTAINER_WIDTH;

            centerContainer.getLayoutParams().height = CONTAINER_WIDTH;
        }
        changesInAspectRatio();
        centerContainer.requestLayout();
        // When content exists and the ratio changes, frames are rebuilt from drawables named
        // prefix + "3_4_" + number (for 3:4) and sized to the new container. Every other image
        // keeps its offset from the container center.
        if (workArea.getNumOfImages() > 0)
            if (!ratio.equals(TelmeLix.CURRENT_ASPECT)) {
                TelmeLix.changeAspect = true;
                for (int i = 0; i < workArea.getNumOfImages(); i++) {
                    WorkAreaView.Img img = workArea.getImage(i);
                    if (img.resourceType == WorkAreaView.TYPE_FRAME) {
                        Frame fr = ((Frame) img.characteristic);
                        String newDrawableName = fr.getPrefix() + ratio.split(":")[0] + "_" + ratio.split(":")[1] + "_" + fr.getRedniBroj();
                        int id = getResources().getIdentifier(newDrawableName, "drawable", getPackageName());
                        Frame newFrame = new Frame(id, newDrawableName, fr.getPrefix(), ratio, fr.getRedniBroj(), fr.isPatern(), fr.getColor(), fr.getTextureResource());
                        newFrame.setFrameWidth(centerContainer.getLayoutParams().width);
                        newFrame.setFrameHeight(centerContainer.getLayoutParams().height);
                        workArea.addFrame(newFrame);
                        String CURRENT_FRAME_DRAWABLE_NAME = fr.getPrefix() + fr.getRedniBroj();
                        TelmeLix.CURRENT_FRAME_RESOURCE = getResources().getIdentifier("icon_" + CURRENT_FRAME_DRAWABLE_NAME, "drawable", getPackageName());
                    } else {

                        // An image 100 px right of the old center stays 100 px right of the new
                        // one.
                        float newX = centerContainer.getLayoutParams().width / 2 - (ctwidthFloat / 2 - img.getCenterX());
                        float newY = centerContainer.getLayoutParams().height / 2 - (ctheightFloat / 2 - img.getCenterY());
                        img.setPos(newX, newY, img.getScaleX(), img.getScaleY(), img.getAngle());
                        workArea.changeImageAt(i, img);
                    }
                }
                TelmeLix.changeAspect = false;
            }
        workArea.invalidate();
        TelmeLix.CURRENT_ASPECT = ratio;
        // During the first-focus pass the caller requests layout itself afterwards.
        if (!firstIn)
            centerContainer.requestLayout();
        // The chosen ratio is saved under "AspectKey", which initStaticValues reads on the next
        // start with several photos.
        PreferencesManager.getInstance(getApplicationContext()).setStringValue("AspectKey", ratio);
    }

    /**
     * Empty here; runs after the new size is written and before layout is requested.
     */
    public void changesInAspectRatio() {
    }

    /**
     * The rotate_picture animation, repeated 200 times, spins the progress image while photos
     * load.
     */
    public void startAnimationForProgress() {
        Animation rotateAnimation = AnimationUtils.loadAnimation(EditorActivity.this, R.anim.rotate_picture);
        rotateAnimation.setRepeatCount(200);
        progressBar.startAnimation(rotateAnimation);
    }

    /**
     * Pauses the banner and stops the cursor loop without clearing its flag, so onResume can
     * restart it after 500 ms. An open custom dialog is dismissed with its dismiss listener
     * removed first, so darkSoftKey is not called from it during pause.
     */
    @Override
    public void onPause() {
        if (admobView != null) {
            admobView.pause();
        }

        if (isupdateTimerThreadRun) {
            customHandler.removeCallbacks(updateTimerThread);
        }
        TelmeLix.backFromEditor = true;
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.setOnDismissListener(null);
                dialog.dismiss();
            }
        }
        super.onPause();
    }

    /**
     * Fallback used by checkWhatToSelect when it cannot decide which type to show.
     */
    public void selectSpecificType() {
        solveMissingStickersTextOrPhotos();
    }

    @Override
    public void onResume() {
        if (admobView != null) {
            admobView.resume();
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            // The cursor loop resumes only if it was running when paused.
            if (isupdateTimerThreadRun) customHandler.postDelayed(updateTimerThread, 500);
            if (TelmeLix.backFromFinish) {
                TelmeLix.backFromFinish = false;
            }

            if (centerContainer != null) {
                centerContainer.requestLayout();
            }

            super.onResume();
        }
    }

    /**
     * Picks the first tab with something to show: photo, then, with four main options, format, and
     * then stickers, text or draw as configured.
     */
    public void solveMissingStickersTextOrPhotos() {
        if (!populatePhotoFooter()) {

            if (Constants.getInstance(getApplicationContext()).mainCount == 4) {
                if (!populateFormat()) {
                    if (Constants.getInstance(getApplicationContext()).isStickers()) {
                        populateStickerFooter();
                    } else if (Constants.getInstance(getApplicationContext()).isText()) {
                        populateTextFooter();
                    } else if (Constants.getInstance(getApplicationContext()).isDraw()) {
                        populateDraw();
                    }
                }
            }
        }
    }

    /**
     * applies the filter to the selected photo and replaces it with the filtered copy
     */
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        if (workArea.isImageSelected() && workArea.getSelectedImage() != null
                && workArea.getSelectedImage().resourceType == WorkAreaView.TYPE_PHOTO) {
            WorkAreaView.Img im = workArea.getSelectedImage();
            Bitmap source;
            if (im.nativeBitmap == null) {
                source = im.bitmap.copy(im.bitmap.getConfig(), true);
                im.nativeBitmap = im.bitmap.copy(im.bitmap.getConfig(), true);
            } else {
                source = im.nativeBitmap.copy(im.nativeBitmap.getConfig(), true);
            }
            Matrix matrix = new Matrix();
            boolean flipX = false;
            boolean flipY = false;
            if (im.isFlipX()) {
                matrix.preScale(-1.0f, 1.0f);
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                flipX = true;
            }
            if (im.isFlipY()) {
                Matrix matrixY = new Matrix();
                matrixY.preScale(1.0f, -1.0f);
                source = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrixY, true);
                flipY = true;
            }
            String path = im.path;
            Object characteristic = im.characteristic;
            WorkAreaView.lookAtLastValues = true;
            GPUImage gpuImage = new GPUImage(context);
            gpuImage.setGLSurfaceView(new GPUImageGLSurfaceView(context));
            gpuImage.setImage(source);
            gpuImage.setFilter(filter);
            gpuImage.getBitmapWithFilterApplied();
            TelmeLix.NUM_OF_SELECTED_IMAGES--;
            workArea.addImage(gpuImage.getBitmapWithFilterApplied(), WorkAreaView.TYPE_PHOTO, path);
            if (im.nativeBitmap != null) {
                workArea.getImage(workArea.getNumOfImages() - 1).nativeBitmap = im.nativeBitmap.copy(im.nativeBitmap.getConfig(), true);
            }
            workArea.getImage(workArea.getNumOfImages() - 1).path = path;
            workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
            workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;
            workArea.getImage(workArea.getNumOfImages() - 1).filterPosition = filterPosition;
            if (Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                workArea.getImage(workArea.getNumOfImages() - 1).characteristic = characteristic;
            }
            workArea.removeSelected();
            TelmeLix.NUM_OF_SELECTED_IMAGES++;
            workArea.invalidate();
            source.recycle();
        }
    }

    @Override
    public void onBackPressed() {
        if (isTextOptionsUp) {
            permissionToCloseTextOptions = true;
            closeEditText();
            if (workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT) == null) {
                checkWhatToSelect(WorkAreaView.TYPE_TEXT);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, 0);
            toolMenuLayout.setVisibility(View.VISIBLE);
            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
            container.requestLayout();

        } else if (!TelmeLix.isDialogUp) {
            yesNoChooseMeaning = 0;
            AlertDialog.Builder builder = new AlertDialog.Builder(EditorActivity.this);
            builder.setMessage(getString(R.string.GoBackFromEditorMessage)).setPositiveButton(getString(R.string.GoBackFromEditorYes), dialogClickListener)
                    .setNegativeButton(getString(R.string.GoBackFromEditorNo), dialogClickListener).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Moves the footer to the type of the top image after a type ran out. A frame on top is
     * skipped in favour of the image beneath it. If there is none, or anything throws,
     * selectSpecificType takes over. In the draw tab, the draw footer is refreshed instead, and
     * nothing changes when the top type equals type.
     */
    public void checkWhatToSelect(int type) {
        try {
            if (workArea.images.size() > 0) {
                if (workArea.getNumOfImages() > 0) {
                    int whatToSelect = workArea.images.get(workArea.getNumOfImages() - 1).resourceType;

                    if (whatToSelect == WorkAreaView.TYPE_FRAME) {
                        try {
                            whatToSelect = workArea.images.get(workArea.getNumOfImages() - 2).resourceType;
                        } catch (Exception e) {
                            e.printStackTrace();
                            selectSpecificType();
                            return;
                        }
                    }
                    if (checkIfSpecificTypeIsSelect()) return;
                    if (currentMainType == TelmeLix.DRAW) {
                        populateDraw();
                    } else if (whatToSelect == WorkAreaView.TYPE_TEXT && type != WorkAreaView.TYPE_TEXT) {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_TEXT);
                        populateTextFooter();
                    } else if (whatToSelect == WorkAreaView.TYPE_PHOTO && type != WorkAreaView.TYPE_PHOTO) {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
                        solveMissingStickersTextOrPhotos();
                    } else if (whatToSelect == WorkAreaView.TYPE_STICKER && type != WorkAreaView.TYPE_STICKER) {
                        workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
                        populateStickerFooter();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            selectSpecificType();
        }
    }

    /**
     * Starts a new text. Style is reset through onNewText, the top buttons and both rows are
     * hidden, and the window leaves full screen in resize mode so the keyboard pushes the canvas
     * up. Then the hidden field is focused and the cursor starts blinking.
     */
    public void openKeyboardAndAllTextOptions() {

        changeVisibilityToUpperButtons(false);
        isKeyboardVisible = true;
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        lastValueValid = false;
        onNewText();
        selectOnlyOneTextOption(textOption1);
        // The tool row height is taken before the row is hidden; the layout listener subtracts it
        // for CURRENT_KEYBOARD_TOP.
        toolMenuHeight = toolMenuLayout.getHeight();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        textManipulateLayout.setVisibility(View.VISIBLE);
        mainMenuLayout.setVisibility(View.GONE);
        toolMenuLayout.setVisibility(View.GONE);
        hidenEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hidenEdit, InputMethodManager.SHOW_IMPLICIT);


        // setText calls the watcher synchronously, so dontDrawText is raised only around this
        // clearing call.
        TelmeLix.dontDrawText = true;
        hidenEdit.setText("");
        TelmeLix.dontDrawText = false;
        WorkAreaView.isFirstText = true;

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        container.setLayoutParams(params);
        container.requestLayout();
        isupdateTimerThreadRun = true;
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Swaps the keyboard for the style panels in the same space. textManipulateLayout sits at
     * CURRENT_KEYBOARD_TOP, textLayout below it with KEYBOARD_MAX height, and container gets a
     * KEYBOARD_MAX bottom margin so the canvas keeps the area above. Does nothing while the
     * keyboard is marked hidden.
     */
    public void closeKeyboard() {
        if (isKeyboardVisible) {
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }
            int margin = TelmeLix.CURRENT_KEYBOARD_TOP;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), TelmeLix.KEYBOARD_MAX);
            params.setMargins(0, margin + textManipulateLayout.getHeight(), 0, 0);

            textLayout.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(textManipulateLayout.getWidth(), textManipulateLayout.getHeight());
            params.setMargins(0, margin, 0, 0);
            textManipulateLayout.setLayoutParams(params);
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, TelmeLix.KEYBOARD_MAX);
            container.setLayoutParams(params);
            container.requestLayout();
            textManipulateLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.VISIBLE);
            mainMenuLayout.setVisibility(View.INVISIBLE);
            toolMenuLayout.setVisibility(View.INVISIBLE);

            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            isKeyboardVisible = false;
        }
    }

    /**
     * Leaves text editing, acting only while isTextOptionsUp. It returns to full screen, hides the
     * keyboard and panels, places the container above the tool row and shows both rows. A last
     * text image left empty is removed, and the text count is lowered.
     */
    public void closeEditText() {

        if (isTextOptionsUp) {
            changeVisibilityToUpperButtons(true);
            isTextOptionsUp = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View view = getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            isKeyboardVisible = false;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ABOVE, R.id.toolMenuLayout);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.setLayoutParams(params);
            container.requestLayout();
            textManipulateLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            mainMenuLayout.setVisibility(View.VISIBLE);
            toolMenuLayout.setVisibility(View.VISIBLE);
            TelmeLix.dontDrawText = true;
            // Clearing the field calls the watcher, so dontDrawText stays raised until the cursor
            // is stopped below.
            hidenEdit.setText("");
            WorkAreaView.Img im = workArea.getLastImageByType(WorkAreaView.TYPE_TEXT);
            if (im != null) {
                TextOptions to = (TextOptions) im.characteristic;
                if (to.text.equals("")) {
                    workArea.removeLastImageByType(WorkAreaView.TYPE_TEXT);
                    TelmeLix.NUM_OF_TEXT--;
                }
            }
            if (isupdateTimerThreadRun) {
                isupdateTimerThreadRun = false;
                customHandler.removeCallbacks(updateTimerThread);
                workArea.removeLastImageByType(WorkAreaView.TYPE_CURSOR);
            }

            TelmeLix.dontDrawText = false;

            WorkAreaView.isFirstText = true;
        }
    }

    /**
     * Resets the style for a new text: default outline color and width, full opacity, and sliders
     * at 255 and 100, which is width 2.
     */
    public void onNewText() {
        textNotAddedYet = true;
        changeVisibilityToUpperButtons(false);
        TelmeLix.CURRENT_OUTLINE_COLOR = TelmeLix.DEFAULT_OUTLINE_COLOR;
        TelmeLix.CURRENT_OUTLINE_WIDTH = TelmeLix.DEFAULT_OUTLINE_WIDTH;
        CURRENT_OPACITY = 255;
        CURRENT_OUTLINE_OPACITY = 255;
        opacitySeekBar.setProgress(255);
        outlineSeekBar.setProgress(100);
        startFromEditText = false;
        cursorLookAtLastPlace = false;
        WorkAreaView.isFirstText = true;
    }

    /**
     * While the panel is open, copies the last text's options into the current style and sliders,
     * so further edits continue from it. It also clears textNotAddedYet.
     */
    public void onTextSelected() {
        if (isTextOptionsUp) {
            TextOptions to = (TextOptions) workArea.getLastImageByType(WorkAreaView.TYPE_TEXT).characteristic;
            TelmeLix.CURRENT_TEXT = to.text;
            TelmeLix.CURRENT_FONT = to.font;
            TelmeLix.CURRENT_TEXT_COLOR = to.textColor;
            TelmeLix.CURRENT_OUTLINE_COLOR = to.outlineColor;
            TelmeLix.CURRENT_OUTLINE_WIDTH = to.outlineWidth;
            if (outlineSettings) opacitySeekBar.setProgress(to.outlineOpacity);
            else opacitySeekBar.setProgress(to.textOpacity);
            outlineSeekBar.setProgress((int) (to.outlineWidth * 50));
            gridTextColor.setAdapter(gridAdapter);
            fontAdapter.notifyDataSetInvalidated();
            fontAdapter.notifyDataSetChanged();
            startFromEditText = true;
            cursorLookAtLastPlace = true;
            textNotAddedYet = false;
        }
    }

    /**
     * Opens without a preselected item (-1).
     */
    public void openDialog(int typeOfSubDialog, boolean useTransparentColor) {
        openDialog(typeOfSubDialog, useTransparentColor, -1);

    }

    /**
     * Opens one dialog at a time, guarded by TelmeLix.isDialogUp, which is set here;
     * closeCategoryDialog and setBgImage clear it. BACKGROUND goes to the category dialog. The
     * custom dialog's dismiss callback refreshes the color splash and picture-in-picture hooks.
     * After a draw-color pick in the listed modes, it returns to draw mode with brush or eraser
     * highlighted.
     */
    public void openDialog(int typeOfSubDialog, boolean useTransparentColor, int selectedItemIndex) {
        if (!TelmeLix.isDialogUp) {
            TelmeLix.isDialogUp = true;
            if (typeOfSubDialog == TelmeLix.BACKGROUND) {
                createCategoryDialog(false, TelmeLix.BACKGROUND);
            } else {
                dialog = new CustomDialog(this, EditorActivity.this, typeOfSubDialog, useTransparentColor, new CustomDialog.DialogInterface() {

                    @Override
                    public boolean onDismiss() {
                        refreshColorSplashIfExist(null);
                        if (currentImage != null && currentImage.getTag() != null)
                            refreshPipIfExist((Integer) currentImage.getTag());

                        if ((Constants.getInstance(getApplicationContext()).isFreeEdit() || Constants.getInstance(getApplicationContext()).isSplash() || Constants.getInstance(getApplicationContext()).isBlender() || Constants.getInstance(getApplicationContext()).isMirror() || Constants.getInstance(getApplicationContext()).isBackgroundEraser() || Constants.getInstance(getApplicationContext()).isCollage()) && currentImage != null && currentImage.getTag() != null && (int) currentImage.getTag() == TelmeLix.DRAW_COLOR) {
                            WorkAreaView.DRAW_MODE = true;
                            if (!workArea.eraser) {

                                getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                                int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                                getImageViewByNumber(1, false).setBackgroundResource(footerSelected);
                            } else {

                                getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                                int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName());
                                getImageViewByNumber(3, false).setBackgroundResource(footerSelected);
                            }
                        }
                        return false;
                    }
                }, selectedItemIndex);

                dialog.show();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        darkSoftKey();
                    }
                });
                // Size and full-screen flags are set on the window after show.
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                darkSoftKey();
            }
        }
    }

    /**
     * Opens the background-image picker full screen and reapplies the low-profile system bars.
     */
    public void openCustomBGImageDialog() {
        mCustomBGImageDialog = new CustomBGImageDialog(this);
        mCustomBGImageDialog.show();


        mCustomBGImageDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCustomBGImageDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        darkSoftKey();
    }

    /**
     * open color chooser dialog in the context of background
     */
    public void openCollageBgdDialog(final boolean palleteSelected) {
        CollageBackgroundDialog colorChooserDialog = new CollageBackgroundDialog(EditorActivity.this, EditorActivity.this, -6, new CollageBackgroundDialog.DialogInterface() {
            @Override
            public boolean onDismiss() {
                refreshColorSplashIfExist(null);
                if (Constants.getInstance(getApplicationContext()).isCollage() && currentImage != null && currentImage.getTag() != null && (int) currentImage.getTag() == TelmeLix.DRAW_COLOR) {
                    WorkAreaView.DRAW_MODE = true;
                    if (!workArea.eraser) {
                        getImageViewByNumber(3, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable",
                                getPackageName());
                        getImageViewByNumber(1, false).setBackgroundResource(footerSelected);
                    } else {
                        getImageViewByNumber(1, false).setBackgroundColor(Color.TRANSPARENT);
                        int footerSelected = getResources().getIdentifier("sub_footer_btn_selected", "drawable",
                                getPackageName());
                        getImageViewByNumber(3, false).setBackgroundResource(footerSelected);
                    }
                }
                return false;
            }
        });
        colorChooserDialog.setPalleteSelected(palleteSelected);
        colorChooserDialog.show();
        colorChooserDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                darkSoftKey();
            }
        });
        colorChooserDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        colorChooserDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        darkSoftKey();
    }

    /**
     * Empty here; called after text option taps, dialog dismissals, and when a taller keyboard is
     * measured.
     */
    public void refreshColorSplashIfExist(View view) {
    }

    /**
     * GONE rather than INVISIBLE, so the hidden Back and Finish buttons take no space.
     */
    public void changeVisibilityToUpperButtons(boolean visible) {
        int type = View.VISIBLE;
        if (!visible) type = View.GONE;
        buttonBack.setVisibility(type);
        buttonFinish.setVisibility(type);
    }

    /**
     * Handles request 1 from openActivityToAddNewImage. On success, single-photo mode without face
     * swap first removes the last image, so the new photo replaces it; otherwise the photo count
     * rises by one. The images go to init without a grid, are loaded, and the photo tab is rebuilt
     * with the new photo selected.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1) {
            TelmeLix.WANT_TO_ADD_NEW_IMAGES = false;
            if (resultCode == RESULT_OK) {
                final String[] paths = data.getStringArrayExtra("all_path");
                final ArrayList<String> images = new ArrayList<String>();

                if (Constants.getInstance(getApplicationContext()).isSinglePhoto()) {
                    if (!Constants.getInstance(getApplicationContext()).isFaceSwap()) {
                        workArea.removeLastImage();
                    } else {
                        TelmeLix.NUM_OF_SELECTED_IMAGES++;
                    }
                } else {
                    TelmeLix.NUM_OF_SELECTED_IMAGES++;
                }
                startAnimationForProgress();
                Collections.addAll(images, paths);
                WorkAreaView.firstInit = false;
                if (WorkAreaView.firstInit) {
                    int whRatioWidth = 1;
                    if (!TelmeLix.CURRENT_ASPECT.equals("")) {
                        whRatioWidth = Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[0]);
                    } else whRatioWidth = centerContainer.getLayoutParams().width;
                    int whRatioHeight = 1;
                    if (!TelmeLix.CURRENT_ASPECT.equals("")) {
                        whRatioHeight = Integer.parseInt(TelmeLix.CURRENT_ASPECT.split(":")[1]);
                    } else whRatioHeight = centerContainer.getLayoutParams().width;
                    int brojSlika = 0;
                    if (paths == null) {
                        brojSlika = 0;
                    } else {
                        brojSlika = paths.length;
                    }
                    int[] raster = orderImages(brojSlika, (double) whRatioWidth / (double) whRatioHeight);
                    workArea.init(images, raster);
                    WorkAreaView.firstInit = false;
                } else {
                    workArea.init(images, null);
                }
                workArea.loadImages(null);
                workArea.invalidate();

                for (int i = 1; i <= 6; i++) {
                    getImageViewByNumber(i, false).setVisibility(View.GONE);
                }
                solveMissingStickersTextOrPhotos();
                workArea.selectLastImageByType(WorkAreaView.TYPE_PHOTO);
            }
        }
    }

    /**
     * When the app is set to choose photos on start, reopens the gallery for a fresh selection of
     * up to 10 photos.
     */
    public void openActivityOnFinish() {
        if (getResources().getBoolean(R.bool.choose_photo_on_start)) {
            Intent intentToStartActivityOnFinish = new Intent(EditorActivity.this, FreeHandGallery.class);
            intentToStartActivityOnFinish.putExtra("startNewActivity", true);
            NewMainActivity.CURRENT_MAX_SELECT = 10;
            startActivity(intentToStartActivityOnFinish);
        }
    }

    /**
     * Opens the gallery for one more photo; the result returns to onActivityResult with request
     * code 1.
     */
    public void openActivityToAddNewImage() {

        TelmeLix.WANT_TO_ADD_NEW_IMAGES = true;
        Intent intentToStartActivity = new Intent(EditorActivity.this, FreeHandGallery.class);
        intentToStartActivity.putExtra("startNewActivity", false);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        startActivityForResult(intentToStartActivity, 1);
    }

    /**
     * Draws the view's background, or white when it has none, then the view itself, into a new
     * bitmap of its current size.
     */
    public Bitmap getBitmapFromView(View view) {

        // Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        // Get the view's background
        Drawable bgDrawable = view.getBackground();
        if (bgDrawable != null)
            // has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        else
            // does not have background drawable, then draw white background on
            // the canvas
            canvas.drawColor(Color.WHITE);
        // draw the view on the canvas
        view.draw(canvas);
        // return the bitmap
        return returnedBitmap;
    }


    /**
     * Returns null while the view has no size. Otherwise it lays the view out at the origin with
     * its current size and draws it; view.draw paints its own background, so a transparent
     * background stays transparent.
     */
    public Bitmap loadBitmapFromView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        Bitmap bmp = null;
        if (w > 0 && h > 0) {
            bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            v.layout(0, 0, v.getWidth(), v.getHeight());
            v.draw(c);
        }

        return bmp;
    }

    /**
     * Boolean resources decide whether stickers and frames use the category dialog. Without it,
     * openDialog opens at item 0 directly, as EDIT when replacing a sticker and ADD for a new one.
     */
    private void createCategoryDialog(boolean isSubCategoryDialog, int type) {
        // If user don't want for show dialog categories
        if (type == TelmeLix.STICKERS && !getResources().getBoolean(R.bool.dialog_stickers_category)) {
            openDialog(isSubCategoryDialog ? TelmeLix.EDIT : TelmeLix.ADD, false, 0);
        } else if (type == TelmeLix.FRAME && !getResources().getBoolean(R.bool.dialog_frames_category)) {
            openDialog(TelmeLix.FRAME, false, 0);
        } else {
            categoryDialog = new CategoryDialog(EditorActivity.this, isSubCategoryDialog, type);
            categoryDialog.show();
            categoryDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            categoryDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Clears isDialogUp even when no category dialog was showing.
     */
    public void closeCategoryDialog() {
        if (categoryDialog != null) {
            if (categoryDialog.isShowing()) {
                categoryDialog.dismiss();
            }
        }
        TelmeLix.isDialogUp = false;
    }

    /**
     * Lets the "cannot delete the last photo" toast show once per refusal streak; a successful
     * photo delete re-arms it.
     */
    boolean toastPhoto = true;

    /**
     * Adds and selects the new sticker after closing the picker, and switches the trash icon to
     * its enabled look.
     */
    public void addSticker(Bitmap b, String path) {
        closeCategoryDialog();
        WorkAreaView.lookAtLastValues = false;
        workArea.addImage(b, WorkAreaView.TYPE_STICKER, path);
        workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);
        if (getImageViewByTypeInTag(TelmeLix.TRASH, false) != null) {
            ImageView v = getImageViewByTypeInTag(TelmeLix.TRASH, false);
            v.setImageResource(getResources().getIdentifier("icon_trash",
                    "drawable", getPackageName()));
        }
    }

    /**
     * Replaces the selected sticker with a new bitmap. The bitmap is mirrored first so it keeps
     * the old sticker's flips, and the flip flags are copied onto the new image. Only a selected
     * sticker changes, and exceptions, such as having no selection, are printed.
     */
    public void changeLastSticker(Bitmap b, String path) {
        try {
            closeCategoryDialog();
            WorkAreaView.Img currentWorkImage = workArea.getSelectedImage();
            Matrix matrix = new Matrix();
            Bitmap image = b;
            if (currentWorkImage.flipX) {
                matrix.preScale(-1.0f, 1.0f);
                image = Bitmap.createBitmap(image.copy(image.getConfig(), true), 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            }
            if (currentWorkImage.flipY) {
                matrix = new Matrix();
                matrix.preScale(1.0f, -1.0f);
                image = Bitmap.createBitmap(image.copy(image.getConfig(), true), 0, 0, image.getWidth(), image.getHeight(), matrix, true);
            }
            if (currentWorkImage.resourceType == WorkAreaView.TYPE_STICKER) {
                boolean flipX = currentWorkImage.flipX;
                boolean flipY = currentWorkImage.flipY;
                WorkAreaView.lookAtLastValues = true;
                workArea.removeSelected();
                workArea.addImage(image, WorkAreaView.TYPE_STICKER, path);
                workArea.getImage(workArea.getNumOfImages() - 1).flipX = flipX;
                workArea.getImage(workArea.getNumOfImages() - 1).flipY = flipY;

                workArea.selectLastImageByType(WorkAreaView.TYPE_STICKER);

            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Copies the view's drawing cache and then restores its caching flag and cache background
     * color. It returns null when no cache could be built. A non-zero cache color first discards
     * the old cache before the cache is rebuilt with color 0.
     */
    private Bitmap getViewBitmap(View view) {
        view.clearFocus();
        view.setPressed(false);
        boolean willNotCache = view.willNotCacheDrawing();
        view.setWillNotCacheDrawing(false);
        int color = view.getDrawingCacheBackgroundColor();
        view.setDrawingCacheBackgroundColor(0);
        if (color != 0) {
            view.destroyDrawingCache();
        }
        view.buildDrawingCache();
        Bitmap cacheBitmap = view.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        view.destroyDrawingCache();
        view.setWillNotCacheDrawing(willNotCache);
        view.setDrawingCacheBackgroundColor(color);
        return bitmap;
    }

    /**
     * tints the cursor bitmap with the given color
     */
    public void changeCursorColor(int color) {
        if (cursor != null) {
            Bitmap colorBitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
            colorBitmap.eraseColor(color);
            Bitmap rez = Bitmap.createBitmap(cursor.getWidth(), cursor.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas tempCanvas = new Canvas(rez);
            Paint tempPaint = new Paint();
            tempPaint.setAntiAlias(true);
            tempPaint.setFilterBitmap(true);
            tempPaint.setDither(false);
            Matrix matrix = new Matrix();
            tempCanvas.drawBitmap(cursor, matrix, tempPaint);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(cursor.getWidth() / (float) colorBitmap.getWidth(), cursor.getHeight() / (float) colorBitmap.getHeight());
            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            tempCanvas.drawBitmap(colorBitmap, scaleMatrix, tempPaint);
            cursor = rez.copy(rez.getConfig(), true);
            colorBitmap.recycle();
            rez.recycle();
        }
    }

    @Override
    public void onSelectImage(int id) {
    }

    @Override
    protected void onDestroy() {
        // Releases the banner, marks the editor closed, clears the work area, resets TelmeLix
        // defaults and recycles the cursor.
        if (admobView != null) {
            admobView.destroy();
        }

        TelmeLix.isStartedFromEditor = false;
        if (workArea != null) workArea.clearWorkArea();
        TelmeLix.resetToDefaults();
        if (cursor != null) {
            cursor.recycle();
            cursor = null;
        }
        super.onDestroy();
    }


    /**
     * Returns the system navigation bar size in pixels, or 0 when the device has a menu or back
     * key or the dimension is not found. Landscape uses navigation_bar_height_landscape on tablets
     * and navigation_bar_width on phones.
     */
    public int getNavBarHeight(Context c) {
        int result = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

            if (!hasMenuKey && !hasBackKey) {
                //The device has a navigation bar
                Resources resources = getResources();

                int orientation = getResources().getConfiguration().orientation;
                int resourceId;
                if (isTablet(c)) {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
                } else {
                    resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
                }

                if (resourceId > 0) {
                    return getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        return result;
    }

    /**
     * Large and extra-large screen size classes count as tablets.
     */
    private boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Low-profile mode dims the system bars; it is reapplied after each dialog shows or is
     * dismissed.
     */
    public void darkSoftKey() {
        //to darken the navigation bar
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * calculate scale for elements
     */
    public float scale = 0f;

    /**
     * scale is the display density, doubled above a 9 inch diagonal and multiplied by 1.5 above 6
     * inches. A 1080x1920 screen at 420 dpi is 2203 px / 420, about 5.2 in, so scale stays at
     * density. 1600x2560 at 320 dpi is about 9.4 in, doubling density 2 to 4. MARGIN becomes
     * width/10 - 10, which is 98 at 1080 px.
     */
    public void setScale() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double diagonalPixels = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels);
        double screenInches = (diagonalPixels / dm.densityDpi);
        scale = dm.density;
        if (screenInches > 9.0) {
            scale *= 2;
        } else if (screenInches > 6.0) {
            scale *= 1.5;
        }
        MARGIN = dm.widthPixels/10  -10;
    }

    @Override
    public void onPictureSaved(Uri uri) {
    }

    @Override
    protected void onStop() {
        // Memory is freed only when the activity is finishing, not when it is merely hidden.
        if (isFinishing()) {
            stopSelf();
        }

        super.onStop();
    }

    /**
     * Recycles the work area contents, cursor and held bitmaps once; memoryClean makes later calls
     * do nothing.
     */
    protected void stopSelf() {
        if (!memoryClean) {
            if (workArea != null) {
                workArea.clearWorkArea();
            }

            if (cursor != null) {
                cursor.recycle();
                cursor = null;
            }

            if (image != null) {
                image.recycle();
                image = null;
            }

            if (bitmapForSize != null) {
                bitmapForSize.recycle();
                bitmapForSize = null;
            }

            memoryClean = true;
        }
    }

    /**
     * Recycled by stopSelf if set.
     */
    public Bitmap image;
    public Bitmap image2;
}
