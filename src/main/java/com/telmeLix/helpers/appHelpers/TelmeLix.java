/*
 * Holds process-wide editor state in static fields and names the integer codes for footer options,
 * tools and dialog types that Resources and Constants compare against. Screens read and write the
 * static fields directly. resetToDefaults returns the per-edit fields to their starting values,
 * while the aspect, stroke sizes and text colour carry over from one edit to the next. A single
 * instance, created lazily, carries the current collage number and references to the collage,
 * eraser and face screens.
 */
package com.telmeLix.helpers.appHelpers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telmeLix.ChoseCollageActivity;
import com.telmeLix.EraseBackgroundActivity;
import com.telmeLix.SelectFacesActivity;
import com.telmeLix.SwapFacesActivity;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewGalleryEraserActivity;
import com.telmeLix.helpers.Frame;

/**
 * Shared state of the app and the types of footer options and dialogs.
 */
public class TelmeLix {

    /* main footer types: EditorActivity treats -2..5 as main options */
    public static final int FORMAT = 1;
    /**
     * PHOTO through DRAW are the types of Constants' main footer icons.
     */
    public static final int PHOTO = 2;
    public static final int STICKERS = 3;
    public static final int TEXT = 4;
    public static final int DRAW = 5;

    /* tool options and dialog types (outside -2..5; -6 is DialogActivity's background type) */
    public static final int ASPECT = 6;
    /**
     * Each code differs from all others, because Resources.getSourcePhotos and isStroke pick their
     * branch by comparing the dialog type with these values.
     */
    public static final int BACKGROUND = 7;
    public static final int FRAME = 8;
    public static final int FRAME2 = 9;
    public static final int FILTER = 10;
    public static final int ADD = 11;
    public static final int EDIT = 12;
    public static final int FLIPX = 13;
    public static final int FLIPY = 14;
    public static final int DUPLICATE = 15;
    public static final int TRASH = 16;
    public static final int BRUSH = 17;
    public static final int DRAW_COLOR = 18;
    public static final int ERASE = 19;
    public static final int UNDO = 20;
    public static final int REDO = 21;
    public static final int CLEAR = 22;
    public static final int COLOR = 23;
    public static final int BLENDER_CHOSE = 24;
    public static final int MIRROR_CHOSE = 25;
    public static final int PIP_CHOSE = 26;
    /**
     * SPLASH_DRAW and SPLASH_ERASE, together with BRUSH and ERASE, are the stroke types that get
     * the STROKES items.
     */
    public static final int SPLASH_DRAW = 27;
    public static final int SPLASH_ERASE = 28;

    /* mode buttons of the main footer: their editors populate them (clickedOnSomethingElse) */
    public static final int PIP = 30;
    public static final int BLENDER = 31;
    public static final int MIRROR = 32;
    public static final int SPLASH = 33;

    /* EditorActivity.WHAT_IS_SELECTED values */
    public static final int BLENDER_SELECT_BLENDER = 41;
    public static final int BLENDER_SELECT_FIRST_IMAGE = 42;
    public static final int PIP_PIP = 43;
    public static final int PIP_BACKGROUND = 44;

    /* characteristic of the swapped-faces photo in the work area */
    public static final int FACE_SWAP_IMG = 50;

    public static final float DEFAULT_OUTLINE_WIDTH = 0f;
    public static int MAX_PHOTOS = 10;

    public static boolean LOADING_HIDE = false;
    /**
     * These back-navigation and camera flags are not touched by resetToDefaults.
     */
    public static boolean backFromMain, backFromEditor, backFromFinish, backFromSwapFaces;
    public static boolean isBackFromFaceSelect, isCameraOn, isStartedFromEditor;
    public static boolean isDialogUp, isDialogFrameUp, changeAspect, dontDrawText, WANT_TO_ADD_NEW_IMAGES;
    public static boolean IS_TEXTURE_SELECT, IS_COLLAGE_TEXTURE_SELECT, IS_IMG_FROM_SWAP;

    public static Bitmap finishBitmap;
    /**
     * Starts as an empty array instead of null, so it can be looped over before any photos are
     * chosen.
     */
    public static String[] allPaths = new String[0];
    public static String selectedPath;

    /**
     * Kept by resetToDefaults, so the last aspect carries into the next edit.
     */
    public static String CURRENT_ASPECT = "1:1";
    public static int CURRENT_BACKGROUND = Color.WHITE;
    public static int NUM_OF_SELECTED_IMAGES, NUM_OF_STICKERS, NUM_OF_TEXT, NUM_OF_FRAMES;

    public static String CURRENT_TEXT = "";
    /**
     * resetToDefaults copies DEFAULT_FONT here, so changing DEFAULT_FONT changes the font each new
     * edit starts with.
     */
    public static String CURRENT_FONT = "normal";
    public static String DEFAULT_FONT = "normal";
    public static int CURRENT_FONT_POSITION;
    /**
     * Not reset by resetToDefaults, unlike the outline colour and width.
     */
    public static int CURRENT_TEXT_COLOR = Color.WHITE;
    public static int CURRENT_OUTLINE_COLOR = Color.BLACK;
    public static int DEFAULT_OUTLINE_COLOR = Color.BLACK;
    public static float CURRENT_OUTLINE_WIDTH = DEFAULT_OUTLINE_WIDTH;
    public static int CURRENT_KEYBOARD_TOP, KEYBOARD_MAX;

    public static String CURRENT_STICKER;
    /**
     * Brush, eraser and background-eraser stroke sizes also survive resetToDefaults.
     */
    public static int CURRENT_BRUSH_STROKE = 10;
    public static int CURRENT_ERASE_STROKE = 10;
    public static int CURRENT_DRAW_COLOR = Color.BLACK;
    public static int SELECTED_DRAW_COLOR = Color.BLACK;
    public static int CURRENT_BGD_ERASE_STROKE = 30;
    public static int BGD_ERASER_OFFSET;

    /**
     * -1 is the value these frame fields start with and return to in resetToDefaults.
     */
    public static int CURRENT_FRAME_RESOURCE = -1;
    public static int SELECTED_FRAME_RESOURCE = -1;
    public static int CURRENT_FRAME2_RESOURCE = -1;
    public static int CURRENT_FRAME2_COLOR = -1;
    public static int CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
    public static Frame lastSelectedFrame;
    public static int CURRENT_COLLAGE_TEXTURE;

    /**
     * blender_mask_1 is the first name Resources.addNumbered builds for the blender dialog, and 1
     * is the first mirror and pip position.
     */
    public static String CURRENT_BLENDER = "blender_mask_1";
    public static String PREVIOUS_BLENDER = "blender_mask_1";
    public static int CURRENT_MIRROR = 1;
    public static int PREVIOUS_MIRROR = 1;
    public static int CURRENT_PIP = 1;

    private static TelmeLix instance;

    public int CURRENT_COLLAGE;
    public ChoseCollageActivity mChoseCollageActivity;
    public NewCollageGallery mNewCollageGallery;
    public BgdEraserGallery mBgdEraserGallery;
    public EraseBackgroundActivity mEraseBackgroundActivity;
    public NewGalleryEraserActivity mNewGalleryEraserActivity;
    public SelectFacesActivity mSelectFacesActivity;
    public SwapFacesActivity mSwapFacesActivity;

    /**
     * Created on the first call and kept for the life of the process, so its screen references
     * stay set until they are reassigned.
     */
    public static TelmeLix getInstance() {
        if (instance == null) {
            instance = new TelmeLix();
        }
        return instance;
    }

    /** restores the state of one edit (counts, text, frame, brush, mode choices) */
    public static void resetToDefaults() {
        NUM_OF_SELECTED_IMAGES = 0;
        NUM_OF_STICKERS = 0;
        NUM_OF_TEXT = 0;
        NUM_OF_FRAMES = 0;
        isDialogUp = false;
        isDialogFrameUp = false;
        changeAspect = false;
        dontDrawText = false;
        WANT_TO_ADD_NEW_IMAGES = false;
        IS_TEXTURE_SELECT = false;
        IS_COLLAGE_TEXTURE_SELECT = false;
        IS_IMG_FROM_SWAP = false;
        selectedPath = null;
        CURRENT_BACKGROUND = Color.WHITE;
        CURRENT_TEXT = "";
        CURRENT_FONT = DEFAULT_FONT;
        CURRENT_FONT_POSITION = 0;
        CURRENT_OUTLINE_COLOR = DEFAULT_OUTLINE_COLOR;
        CURRENT_OUTLINE_WIDTH = DEFAULT_OUTLINE_WIDTH;
        CURRENT_STICKER = null;
        CURRENT_DRAW_COLOR = Color.BLACK;
        SELECTED_DRAW_COLOR = Color.BLACK;
        BGD_ERASER_OFFSET = 0;
        CURRENT_FRAME_RESOURCE = -1;
        SELECTED_FRAME_RESOURCE = -1;
        CURRENT_FRAME2_RESOURCE = -1;
        CURRENT_FRAME2_COLOR = -1;
        CURRENT_FRAME2_TEXTURE_RESOURCE = -1;
        lastSelectedFrame = null;
        CURRENT_COLLAGE_TEXTURE = 0;
        CURRENT_BLENDER = PREVIOUS_BLENDER = "blender_mask_1";
        CURRENT_MIRROR = PREVIOUS_MIRROR = 1;
        CURRENT_PIP = 1;
        // Also resets WorkAreaView's static flags, so the next work area runs its first-canvas
        // setup and starts outside draw mode.
        WorkAreaView.firstCanvasInit = true;
        WorkAreaView.DRAW_MODE = false;
    }

    public void clearAllBitmaps() {
        // Only drops the static reference; the bitmap is not recycled here, so its memory is freed
        // once nothing else refers to it.
        finishBitmap = null;
    }
}
