/*
 * A custom Android view that holds a stack of layered items (photos, stickers, text bitmaps, one
 * frame and a cursor) plus a freehand drawing layer, and lets the user move, scale and rotate the
 * items through MultiTouchController callbacks. Items are Img instances in the images list; list
 * order is stacking order within each type, and selecting an item moves it to the end. onDraw
 * paints photos, then the frame, stickers, text and the topmost cursor, then the offscreen drawing
 * bitmap and the stroke in progress. In draw mode, touches go to touch_start, touch_move and
 * touch_up, which commit each stroke to that bitmap and keep parallel path and paint lists for
 * undo and redo. Static fields such as lastX, lastY, lastScaleX, lastScaleY, lastAngle,
 * lookAtLastValues and firstInit are shared between the view and Img.load and Img.setPos, to place
 * new items and to roll back rejected moves.
 */
package com.telmeLix.customComponents;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.telmeLix.BlenderEditorActivity;
import com.telmeLix.CollageEditorActivity;
import com.telmeLix.ColorSplashActivity;
import com.telmeLix.EditorActivity;
import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.R;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.Frame;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.MultiTouchController;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.textHelpers.TextOptions;
import com.telmeLix.models.Constants;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as the object canvas for MultiTouchController: the controller asks
 * getDraggableObjectAtPoint which Img is under the finger, reads its transform with
 * getPositionAndScale, writes new values through setPositionAndScale and reports choices through
 * selectObject.
 */
public class WorkAreaView extends View implements MultiTouchController.MultiTouchObjectCanvas<WorkAreaView.Img> {

    /**
     * Values stored in Img.resourceType. onDraw has a loop for sticker, photo, text and cursor and
     * draws the frame through the frame field, so an Img with any other type value, such as the 5
     * that InitTask gives blender inputs, is drawn by none of them.
     */
    public final static int TYPE_STICKER = 0;
    public final static int TYPE_PHOTO = 1;
    public final static int TYPE_TEXT = 2;
    public final static int TYPE_FRAME = 3;
    public final static int TYPE_CURSOR = 4;
    /**
     * When true, touches draw or erase strokes instead of moving items; setDraw and setErase turn
     * it on. It is static, so every instance of the view shares the mode.
     */
    public static boolean DRAW_MODE = false;
    /**
     * makeBitmapByText adds a new text Img while this is true and re-renders the last text Img in
     * place once it is false; it turns false after the first text is made.
     */
    public static boolean isFirstText = true;
    /**
     * One-shot flag read by the Img.load methods: when set, the next loaded item is placed at
     * lastX and lastY (with the last scale and angle outside the first grid layout) and the flag
     * is cleared.
     */
    public static boolean lookAtLastValues;
    /**
     * Static, so only the first onSizeChanged of any instance allocates the drawing bitmap; later
     * size changes keep the existing one.
     */
    public static boolean firstCanvasInit = true;
    /**
     * True while InitTask lays the first photos out on a grid; during it, Img.load(Resources)
     * computes a fill-the-cell scale, setPos skips its scale limits and addImage(String) does not
     * count photos.
     */
    public static boolean firstInit = false;

    public boolean isImageSelected = false;
    /**
     * Transform of the last accepted placement. setPos writes these on success and copies them
     * back into an item whose move it rejects; selection methods load them from the selected item
     * so a rejected move snaps back to where it was.
     */
    public static float lastScaleX = 1, lastScaleY = 1, lastX, lastY, lastAngle;
    OnSelectInterface listener;
    public ArrayList<Img> images = new ArrayList<>();
    public Img frame;
    /**
     * Id of the selected Img, -1 before any selection; getSelectedImage and removeSelected match
     * on it.
     */
    int currentImageId = -1;
    /**
     * Incremented before each new Img is built, so ids made by addImage and addFrame start at 1
     * and grow by one per item.
     */
    int nextImageID = 0;
    public static int penultimateImagePosition = -1;

    /**
     * The controller is handed this view and calls back into the MultiTouchObjectCanvas methods
     * below.
     */
    private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
    private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();

    /**
     * Recomputed by setScale as a tenth of the screen width minus 10 pixels (1080 px gives 98).
     * setPos rejects a move that would leave an item beyond this margin from the container's
     * edges.
     */
    private static float SCREEN_MARGIN = 100;

    /**
     * Bit flags tested against UIMode: bit 1 allows rotation, bit 2 switches from uniform to
     * separate X and Y scaling.
     */
    private final static int UI_MODE_ROTATE = 1, UI_MODE_ANISOTROPIC_SCALE = 2;

    private int UIMode = UI_MODE_ROTATE;

    private Paint linePaintTouchPointCircle = new Paint();

    /**
     * Offscreen layer, the size of the view, that holds every committed stroke; mCanvas draws into
     * it.
     */
    private Bitmap bitmap;
    public Canvas mCanvas;
    public Paint paint;
    public Paint bitmapPaint;
    /**
     * paths and paints are parallel lists: paints.get(i) is the paint that path i was drawn with.
     * The undone lists act as a stack for redo, with the most recent undo at the end.
     */
    public ArrayList<Path> paths;
    public ArrayList<Path> undonePaths;
    public ArrayList<Paint> paints;
    public ArrayList<Paint> undonePaints;

    public float centerContainerHeight;
    public float centerContainerWidth;
    /**
     * Size of one grid cell for the first layout, set by InitTask.doInBackground and used by
     * Img.load(Resources) to fit photos into their cells.
     */
    static float imageWidth, imageHeight;

    /**
     * Screen density multiplied by a factor for large screens, set by setScale; Img.load uses it
     * to choose the decode size of bitmaps.
     */
    float scale = 0;
    /**
     * Frame size in pixels set by addFrame; while realWidth is 0, a frame's setPos covers the
     * center container instead.
     */
    public int realWidth = 0;
    public int realHeight = 0;
    Bitmap bmpForText;
    Context context;
    public float mX, mY;
    /**
     * Minimum movement, in pixels on either axis, before a pen stroke adds another curve segment.
     */
    static private final float TOUCH_TOLERANCE = 8f;
    public Path path;
    public boolean eraser, touchUp;
    EditorActivity editorActivity;
    /**
     * One-shot request for onDraw to replay every committed path onto a fresh bitmap; set by undo
     * and redo.
     */
    boolean drawAll = false;
    /**
     * Lets addImage(Bitmap) show its limit toast only once until an add succeeds again.
     */
    boolean toast = true;

    /**
     * Constructor that the other two chain to. context is stored before setScale runs, because
     * setScale reads the display metrics through it.
     */
    public WorkAreaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        setScale();

        frame = null;
        path = new Path();
        paint = new Paint();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
    }

    public void setEditorActivity(EditorActivity editorActivity) {
        this.editorActivity = editorActivity;
    }

    /**
     * Chains through the two-argument constructor to the three-argument one; the lists are then
     * replaced by fresh empty ones, so a new view always starts with no strokes or undo history.
     */
    public WorkAreaView(Context context) {
        this(context, null);
        this.context = context;

        frame = null;
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
    }

    public void setListener(OnSelectInterface listener) {
        this.listener = listener;
    }

    /**
     * Derives scale from the density and the physical diagonal. Example: 1080 x 1920 pixels at 480
     * dpi gives a diagonal of about 2203 pixels, 4.59 inches, so no multiplier and scale stays at
     * the density of 3.0; above 6 inches the density is multiplied by 1.5 and above 9 inches by 2.
     */
    public void setScale() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        double dpi = metrics.densityDpi;
        double diagonalPixels = Math.sqrt(metrics.widthPixels * metrics.widthPixels + metrics.heightPixels * metrics.heightPixels);
        double diagonalInches = diagonalPixels / dpi;

        scale = metrics.density;
        if (diagonalInches > 9.0d) {
            scale *= 2;
        } else if (diagonalInches > 6.0d) {
            scale *= 1.5;
        }

        // Integer division runs first: 1080 / 10 = 108, minus 10 gives 98.
        SCREEN_MARGIN = metrics.widthPixels / 10 - 10;
    }

    /**
     * Chains to the three-argument constructor and then resets the drawing state again, so the
     * view starts with an empty path, a new paint and empty stroke and undo lists.
     */
    public WorkAreaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;

        setScale();

        frame = null;
        path = new Path();
        paint = new Paint();
        paths = new ArrayList<>();
        undonePaths = new ArrayList<>();
        paints = new ArrayList<>();
        undonePaints = new ArrayList<>();
    }

    /**
     * Unloads every Img first, so each item's bitmaps are recycled before the list is cleared,
     * then recycles the drawing bitmap and empties the stroke and undo lists. images is left null
     * afterwards, so only the methods that check images for null treat the work area as empty.
     */
    public void clearWorkArea() {
        unloadImages();
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (path != null) {
            paths.clear();
        }
        if (paints != null) {
            paints.clear();
        }
        if (undonePaths != null) {
            undonePaths.clear();
        }
        if (undonePaints != null) {
            undonePaints.clear();
        }
        if (images != null) {
            images.clear();
        }

        images = null;
    }
    public void setCenterContainerWidth(float centerContainerWidth) {
        this.centerContainerWidth = centerContainerWidth;
    }

    public void setCenterContainerHeight(float centerContainerHeight) {
        this.centerContainerHeight = centerContainerHeight;
    }

    /**
     * Runs InitTask on the shared thread pool. Its onPreExecute creates the Img entries on the UI
     * thread, doInBackground decodes them, and rez, when given, holds the number of grid columns
     * and rows.
     */
    public void init(ArrayList<String> imagesPath, int[] rez) {
        new InitTask(imagesPath, rez).
                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    public int getNumOfImages() {
        return images.size();
    }

    public boolean noImages() {
        return images.size() == 0 ? true : false;
    }

    public Img getImage(int i) {
        return images.get(i);
    }

    /**
     * Swaps in newImg at the same stacking position and returns the replaced Img still loaded, so
     * its bitmaps stay with the caller.
     */
    public Img changeImageAt(int position, Img newImg) {
        Img oldImg = images.get(position);
        images.set(position, newImg);

        return oldImg;
    }

    /**
     * Recycles every item's bitmaps but keeps the entries in the list.
     */
    public void unloadImages() {
        if (images != null) {
            int n = images.size();
            for (int i = 0; i < n; i++) {
                images.get(i).unload();
            }
        }
    }

    /**
     * Drawing order fixes the layering: photos, then the frame, then stickers, then text, then one
     * cursor, and finally the stroke layer on top of everything.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (images != null) {
            int n = images.size();

            for (int i = 0; i < n; i++) {
                // Only photos are drawn in this pass; frames are drawn once through the frame
                // field, not from the list.
                if (images.get(i).resourceType == TYPE_PHOTO) {
                    images.get(i).draw(canvas);
                }
            }

            /**
             * Draw the frame above the photos
             * */
            if (frame != null) {
                frame.draw(canvas);
            }

            // Stickers and text are drawn after the frame, so they always sit above it whatever
            // their list positions.
            for (int i = 0; i < n; i++) {
                if (images.get(i).resourceType == TYPE_STICKER) {
                    images.get(i).draw(canvas);
                }
            }

            for (int i = 0; i < n; i++) {
                if (images.get(i).resourceType == TYPE_TEXT) {
                    images.get(i).draw(canvas);
                }
            }

            // Walks from the end and stops at the first match, so when several cursors are in the
            // list only the topmost one is drawn.
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType == TYPE_CURSOR) {
                    images.get(i).draw(canvas);
                    break;
                }
            }
        }

        // Undo and redo have just replaced bitmap with a blank one, so every committed path is
        // replayed onto it with its own saved paint before the layer is shown.
        if (drawAll) {
            for (int i = 0; i < paths.size(); i++) {
                mCanvas.drawPath(paths.get(i), paints.get(i));
            }
            canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            drawAll = false;
        } else {
            // touchUp stays true until the next touch_start, so each redraw in between paints the
            // last committed path onto mCanvas again.
            if (touchUp) {
                if (paths.size() > 0) {
                    mCanvas.drawPath(paths.get(paths.size() - 1), paints.get(paints.size() - 1));
                }
            }
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
            }
            // The pen stroke in progress is previewed straight on the view canvas; the eraser's
            // work is already applied to mCanvas by touch_start and touch_move, so nothing extra
            // is drawn for it.
            if (!eraser) {
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Cycles UIMode 1, 2, 0, 1: mode 1 rotates with uniform scale, mode 2 scales X and Y
     * separately without rotation, mode 0 scales uniformly without rotation.
     */
    public void trackballClicked() {
        UIMode = (UIMode + 1) % 3;
        invalidate();
    }


    /**
     * Routes each touch either to the stroke drawing methods, to the multi-touch controller, or
     * declines it when the current editor mode handles input elsewhere.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        float x = event.getX();
        float y = event.getY();

        if (DRAW_MODE) {
            // Draw mode follows only the first pointer. The event is still passed to the
            // controller, but getDraggableObjectAtPoint returns null in draw mode, so no item
            // moves while drawing.
            x = event.getX(0);
            y = event.getY(0);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touch_start(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touch_move(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    touch_up();
                    invalidate();
                    break;
            }
            return multiTouchController.onTouchEvent(event);
        }

        // A press on any non-frame item goes straight to the controller, ahead of the mode checks
        // below, so items stay draggable even in modes that otherwise refuse touches.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (images != null) {
                for (int i = images.size() - 1; i >= 0; i--) {
                    Img img = images.get(i);
                    if (img.resourceType != TYPE_FRAME) {
                        if (img.containsPoint(x, y)) {
                            return multiTouchController.onTouchEvent(event);
                        }
                    }
                }
            }
        }

        // In these modes the view returns false and the controller never sees the event; for the
        // PIP case this applies only to the view held in EditorActivity.workArea while its PIP or
        // background option is chosen.
        if ((Constants.getInstance(context).isBlender() && EditorActivity.currentMainType == TelmeLix.BLENDER)
                || (Constants.getInstance(context).isMirror() && EditorActivity.currentMainType == TelmeLix.MIRROR)
                || (Constants.getInstance(context).isPip() && EditorActivity.currentMainType == TelmeLix.PIP && (EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_PIP || EditorActivity.WHAT_IS_SELECTED == TelmeLix.PIP_BACKGROUND) && this == EditorActivity.workArea)
                || (Constants.getInstance(context).isSplash() && EditorActivity.currentMainType == TelmeLix.SPLASH)

                ) {
            return false;
        } else if (Constants.getInstance(context).isCollage() && EditorActivity.currentMainType == TelmeLix.PHOTO) {
            return false;
        } else if (Constants.getInstance(context).isBackgroundEraser() && EditorActivity.currentMainType == TelmeLix.PHOTO && this == EditorActivity.workArea) {
            return false;
        } else if (EditorActivity.currentMainType == TelmeLix.FORMAT) {
            if (Constants.getInstance(context).isSplash() && editorActivity instanceof ColorSplashActivity) {
                ((ColorSplashActivity) editorActivity).populateSplash();
                ((ColorSplashActivity) editorActivity).selectMainOptionByType(TelmeLix.SPLASH);
                return false;
            } else if (Constants.getInstance(context).isMirror() && editorActivity instanceof MirrorEditorActivity) {
                ((MirrorEditorActivity) editorActivity).populateMirror();
                ((MirrorEditorActivity) editorActivity).selectMainOptionByType(TelmeLix.MIRROR);
                return false;
            } else if (Constants.getInstance(context).isBlender() && editorActivity instanceof BlenderEditorActivity) {
                ((BlenderEditorActivity) editorActivity).populateBlender();
                ((BlenderEditorActivity) editorActivity).selectMainOptionByType(TelmeLix.BLENDER);
                return false;
            } else if (Constants.getInstance(context).isCollage() && editorActivity instanceof CollageEditorActivity) {
                ((CollageEditorActivity) editorActivity).populatePhotoFooter();
                ((CollageEditorActivity) editorActivity).selectMainOptionByType(TelmeLix.PHOTO);
                return false;
            }
        }

        // Any remaining touch drives item selection and transformation through the controller.
        return multiTouchController.onTouchEvent(event);
    }

    /**
     * These are the methods to implement to draw your picture using ACTION_UP, DOWN and MOVE
     **/
    private void touch_start(float x, float y) {

        /** change button icon for deleting image to trash icon*/
        editorActivity.getImageViewByNumber(Constants.drawResIDs.size(), false).setImageResource(getResources().getIdentifier("icon_trash", "drawable", editorActivity.getPackageName()));

        // Starting a new stroke empties the redo stacks, so redo is disabled and undo enabled in
        // the toolbar icons.
        touchUp = false;
        undonePaths.clear();
        undonePaints.clear();
        editorActivity.toolOption4.setImageResource(context.getResources().getIdentifier("icon_undo_button", "drawable", context.getPackageName()));
        editorActivity.toolOption5.setImageResource(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()));
        // The tiny quad from (x, y) to (x + 1, y + 1) gives the path some length, so a tap without
        // movement still paints a dot when touch_up commits it.
        path.reset();
        path.moveTo(x, y);
        path.quadTo(x, y, x + 1, y + 1);

        // The eraser clears a filled circle of half the erase width right away, then goes back to
        // STROKE because the same paint draws the rest of the stroke.
        if (eraser) {
            paint.setStyle(Paint.Style.FILL);
            mCanvas.drawCircle(x, y, TelmeLix.CURRENT_ERASE_STROKE / 2.0f, paint);
            paint.setStyle(Paint.Style.STROKE);
        }
        /** beginning coordinates*/
        mX = x;
        mY = y;
    }

    /**
     * Builds the stroke from quadratic curves that end at the midpoint between the last accepted
     * point and the new one, which smooths the line. Example: last point (100, 100), new point
     * (120, 110): dx is 20, so a curve with control (100, 100) ending at (110, 105) is added and
     * (120, 110) becomes the last point.
     */
    private void touch_move(float x, float y) {
        float dx = Math.abs(x - mX);
        float dy = Math.abs(y - mY);
        if (eraser) {
            // The eraser takes moves of 2 pixels or more and also draws each segment straight onto
            // mCanvas, so erasing shows while the finger moves; the pen waits for TOUCH_TOLERANCE.
            if (dx >= 2 || dy >= 2) {
                mCanvas.drawLine(mX, mY, x, y, paint);
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
            }
        } else {
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                /** next segment starts here*/
                mX = x;
                mY = y;
            }
        }

    }

    /**
     * Commits the stroke: finishes the path at the last point, draws it onto mCanvas and stores it
     * with a snapshot of the current paint, so undo and redo can replay it with the same colour,
     * width, alpha and transfer mode.
     */
    private void touch_up() {
        touchUp = true;

        path.lineTo(mX, mY);
        /** commit the path to our offscreen*/
        mCanvas.drawPath(path, paint);
        paths.add(path);

        // A separate Paint is needed because setErase changes the current paint in place; storing
        // paint itself would let later tool changes alter how this stroke replays.
        Paint newPaint = new Paint();

        newPaint.setStyle(paint.getStyle());
        newPaint.setAntiAlias(true);
        newPaint.setDither(true);
        newPaint.setStrokeJoin(Paint.Join.ROUND);
        newPaint.setStrokeCap(Paint.Cap.ROUND);
        newPaint.setXfermode(paint.getXfermode());
        newPaint.setAlpha(paint.getAlpha());
        newPaint.setColor(paint.getColor());
        newPaint.setStrokeWidth(paint.getStrokeWidth());
        paints.add(newPaint);

        // A fresh Path, because the stored one must survive the path.reset() in the next
        // touch_start.
        path = new Path();

        // Rebuilds the tool paint for the next stroke, so it carries the current colour, brush
        // width or erase width.
        if (eraser) {
            setErase();
        } else {
            setDraw();
        }
    }

    /**
     * Moves the most recently undone stroke back into the committed lists, swaps in a blank bitmap
     * of the same size and sets drawAll so onDraw redraws all committed strokes. The redo icon is
     * disabled once its stack is empty. Nothing changes when there is nothing to redo.
     */
    public void onClickRedo() {

        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }

        if (undonePaths.size() > 0) {
            bitmap = bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));

            if (undonePaths.size() == 0) {
                editorActivity.toolOption5.setImageResource(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()));
            }
            editorActivity.toolOption4.setImageResource(context.getResources().getIdentifier("icon_undo_button", "drawable", context.getPackageName()));

            drawAll = true;
            invalidate();
        }
    }

    /**
     * Moves the last committed stroke and its paint onto the redo stacks and rebuilds the layer
     * the same way as redo; the undo icon is disabled once no stroke remains. The tool paint is
     * reset whether or not anything was undone.
     */
    public void onClickUndo() {
        if (paths.size() > 0) {
            bitmap = bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            if (paths.size() == 0) {
                editorActivity.toolOption4.setImageResource(context.getResources().getIdentifier("icon_undo_button_disabled", "drawable", context.getPackageName()));
            }
            editorActivity.toolOption5.setImageResource(context.getResources().getIdentifier("icon_redo_button", "drawable", context.getPackageName()));

            drawAll = true;
            invalidate();
        }

        if (!eraser) {
            setDraw();
        } else {
            setErase();
        }

    }

    /**
     * The stroke layer is sized to the view the first time any instance gets a size; after that
     * firstCanvasInit is false and later size changes keep the existing bitmap.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (firstCanvasInit) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(bitmap);
            firstCanvasInit = false;
        }

    }

    /** Draw pencil*/
    public void setDraw() {
        DRAW_MODE = true;
        eraser = false;
        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(TelmeLix.CURRENT_DRAW_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(TelmeLix.CURRENT_BRUSH_STROKE);
        paint.setXfermode(null);
    }

    /** Draw eraser*/
    public void setErase() {

        DRAW_MODE = true;
        eraser = true;
        paint.setXfermode(null);
        paint.setAlpha(0x00);
        paint.setColor(Color.TRANSPARENT);

        paint.setStrokeWidth(TelmeLix.CURRENT_ERASE_STROKE);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Picks the item under the touch with a fixed priority: text first, then stickers, then any
     * remaining type except frames; within each type the search runs from the end of the list, so
     * the topmost item wins. Returns null in draw mode or when nothing is hit.
     */
    @Override
    public Img getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
        int n = images.size();
        float x, y;
        if (!DRAW_MODE) {
            x = touchPoint.getX();
            y = touchPoint.getY();
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType == TYPE_TEXT) {
                    Img im = images.get(i);
                    if (im.containsPoint(x, y)) {

                        // A hit text item is moved to the end of the list so it is stacked above
                        // the others, and the hidden edit field is filled with its text with the
                        // cursor placed after the last character.
                        images.remove(im);
                        images.add(im);

                        EditorActivity.startFromEditText = true;

                        /*
                        * update hidden edit text
                        * */
                        editorActivity.hidenEdit.setText(((TextOptions) im.characteristic).text);
                        editorActivity.hidenEdit.setSelection(editorActivity.hidenEdit.getText().toString().length());

                        return im;
                    }
                }
            }
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType == TYPE_STICKER) {
                    Img im = images.get(i);
                    if (im.containsPoint(x, y)) {
                        return im;
                    }
                }
            }
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType != TYPE_STICKER && images.get(i).resourceType != TYPE_FRAME) {
                    Img im = images.get(i);
                    if (im.containsPoint(x, y)) {
                        return im;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Counts the items whose resourceType equals type; frames and cursors are counted like any
     * other type.
     */
    public int countImagesByType(int type) {
        int n = images.size();
        int k = 0;
        for (int i = n - 1; i >= 0; i--) {
            k += images.get(i).resourceType == type ? 1 : 0;
        }
        return k;
    }

    public boolean isImageSelected() {
        return isImageSelected;
    }

    /**
     * Linear search by id; returns null when no item carries currentImageId, for example after
     * removeSelected has taken it out.
     */
    public Img getSelectedImage() {
        for (Img img : images) {
            if (img.id == currentImageId) {
                return img;
            }
        }
        return null;
    }

    /**
     * Selects the topmost non-frame item: it becomes current, the listener is told, it is moved to
     * the end of the list and its transform is copied into the last values so a rejected move
     * snaps back to it. Returns null when there is no such item.
     */
    public Img selectLastImage() {
        if (images != null) {
            int n = images.size();
            for (int i = n - 1; i >= 0; i--) {

                Img im = images.get(i);
                if (im.resourceType != TYPE_FRAME) {

                    currentImageId = im.id;

                    /** Let footer know which image is selected*/
                    if (listener != null) {
                        listener.onSelectImage(currentImageId);
                    }

                    images.remove(im);
                    images.add(im);


                    if (im.path != null) {
                        TelmeLix.selectedPath = im.path;
                    }
                    lastX = im.getCenterX();
                    lastY = im.getCenterY();
                    lastScaleX = im.getScaleX();
                    lastScaleY = im.getScaleY();
                    lastAngle = im.getAngle();
                    isImageSelected = true;

                    return im;
                }
            }
        }
        return null;
    }

    /**
     * Same as selectLastImage, but only items of the given type are eligible, and frames are
     * eligible if type asks for them.
     */
    public Img selectLastImageByType(int type) {
        if (images != null) {
            int n = images.size();
            for (int i = n - 1; i >= 0; i--) {

                Img im = images.get(i);
                if (im.resourceType == type) {

                    currentImageId = im.id;

                    /** Let footer know which image is selected*/
                    if (listener != null) {
                        listener.onSelectImage(currentImageId);
                    }

                    images.remove(im);
                    images.add(im);


                    if (im.path != null) {
                        TelmeLix.selectedPath = im.path;
                    }
                    lastX = im.getCenterX();
                    lastY = im.getCenterY();
                    lastScaleX = im.getScaleX();
                    lastScaleY = im.getScaleY();
                    lastAngle = im.getAngle();
                    isImageSelected = true;

                    return im;
                }
            }
        }
        return null;
    }

    /**
     * Controller callback. With an item, that item becomes current, moves to the top of the list,
     * loads its transform into the last values and opens the footer for its type; with null only
     * the touch point is stored and the view redrawn. Ignored in draw mode.
     */
    @Override
    public void selectObject(Img img, MultiTouchController.PointInfo touchPoint) {

        if (!DRAW_MODE) {
            currTouchPoint.set(touchPoint);
            if (img != null) {
                currentImageId = img.id;

                /** Let footer know which image is selected*/
                if (listener != null) {
                    listener.onSelectImage(currentImageId);
                }

                images.remove(img);
                images.add(img);

                if (img.path != null) {
                    TelmeLix.selectedPath = img.path;
                }
                lastX = img.getCenterX();
                lastY = img.getCenterY();
                lastScaleX = img.getScaleX();
                lastScaleY = img.getScaleY();
                lastAngle = img.getAngle();
                isImageSelected = true;

                if (img.resourceType == TYPE_PHOTO) {
                    TelmeLix.selectedPath = img.path;
                    EditorActivity.permissionToCloseTextOptions = true;
                    editorActivity.populatePhotoFooter();
                } else if (img.resourceType == TYPE_STICKER) {
                    EditorActivity.permissionToCloseTextOptions = true;
                    editorActivity.populateStickerFooter();
                    if (img.characteristic != null) {
                        TelmeLix.CURRENT_STICKER = (String) img.characteristic;
                    }
                } else if (img.resourceType == TYPE_TEXT) {
                    // While the keyboard is hidden, the text footer is opened with this item's
                    // text and the cursor is told to return to its last place; onTextSelected runs
                    // in both cases.
                    if (!EditorActivity.isKeyboardVisible) {
                        EditorActivity.cursorLookAtLastPlace = true;
                        TelmeLix.CURRENT_TEXT = ((TextOptions) img.characteristic).text;
                        editorActivity.populateTextFooter();
                    }
                    editorActivity.onTextSelected();
                }
            }
            invalidate();
        }
    }

    public Img getLastImage() {
        if (images != null && images.size() > 0) {
            return images.get(images.size() - 1);
        }
        return null;
    }

    public Img getLastImageByType(int type) {
        if (images != null) {
            int n = images.size();
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType == type) {
                    return images.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Removes the topmost item. Counters are left unchanged, and a cursor entry is removed without
     * being unloaded.
     */
    public void removeLastImage() {
        if (images != null && images.size() > 0) {

            if (images.get(images.size() - 1).resourceType != TYPE_CURSOR) {
                images.get(images.size() - 1).unload();
            }
            images.remove(images.size() - 1);
            invalidate();
        }
    }

    /**
     * Matches by identity from the end, unloads and removes the first match only; the type
     * counters are not changed.
     */
    public void removeImage(Img im) {
        int n = images.size();
        for (int i = n - 1; i >= 0; i--) {
            if (images.get(i) == im) {
                images.get(i).unload();
                images.remove(i);
                return;
            }
        }
    }

    /**
     * Each call unloads and removes only the last item; with an empty list the clear call has no
     * effect.
     */
    public void removeAllImages() {
        if (images != null) {
            int lastImagePosition = images.size() - 1;
            if (lastImagePosition >= 0) {
                images.get(lastImagePosition).unload();
                images.remove(lastImagePosition);
            } else {
                images.clear();
            }
        }
    }

    /**
     * Removes the topmost item of the given type; cursor entries are removed without being
     * unloaded, and counters are not changed.
     */
    public void removeLastImageByType(int resourceType) {
        if (images != null) {
            int n = images.size();
            for (int i = n - 1; i >= 0; i--) {
                if (images.get(i).resourceType == resourceType) {
                    if (resourceType != TYPE_CURSOR) {
                        images.get(i).unload();
                    }
                    images.remove(i);
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * Reports the item's transform with flags chosen from UIMode. Example with mode 1: uniform
     * scale is on with the average of the two scales (0.8 and 1.2 give 1.0), separate scaling is
     * off and rotation is on. Mode 2 turns on separate X and Y scales and turns off uniform scale
     * and rotation.
     */
    @Override
    public void getPositionAndScale(Img img, MultiTouchController.PositionAndScale objPosAndScaleOut) {
        objPosAndScaleOut.set(img.getCenterX(), img.getCenterY(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (img.getScaleX() + img.getScaleY()) / 2, (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, img.getScaleX(), img.getScaleY(), (UIMode & UI_MODE_ROTATE) != 0, img.getAngle());
    }

    /**
     * Returns setPos's result, so a move that setPos rejects is reported to the controller as
     * refused and no redraw is requested.
     */
    @Override
    public boolean setPositionAndScale(Img img, MultiTouchController.PositionAndScale newImgPosAndScale, MultiTouchController.PointInfo touchPoint) {
        currTouchPoint.set(touchPoint);
        boolean ok = img.setPos(newImgPosAndScale);
        if (ok) {
            invalidate();
        }
        return ok;
    }

    public void loadImages(int[] res) {

    }

    /**
     * Adds an item decoded from a resource id. One shared MAX_PHOTOS limit is checked separately
     * against the photo, sticker and text counters; only stickers and photos are counted here,
     * because makeBitmapByText counts text itself.
     */
    public void addImage(int resource, int resourceType, Object characteristic) {
        if (
                (TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_PHOTO) ||
                        (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_STICKER) ||
                        (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_TEXT)
                ) {
            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
        } else {
            nextImageID++;
            images.add(new Img(nextImageID, "", resource, context.getResources(), resourceType, characteristic));
            images.get(images.size() - 1).load(context.getResources());

            /*
            * increment number of stickers or photos if needed
            * */
            if (resourceType == TYPE_STICKER) {
                TelmeLix.NUM_OF_STICKERS++;
            } else if (resourceType == TYPE_PHOTO) {
                TelmeLix.NUM_OF_SELECTED_IMAGES++;
            }
            invalidate();
        }
    }

    /**
     * Adds an item from a ready bitmap. The limit check only runs for a non-null bitmap, and for
     * text only while isFirstText is true. Returns false only when a limit blocks the add; when
     * images is null nothing is added and true is returned.
     */
    public boolean addImage(Bitmap b, int resourceType, Object characteristic) {

        if (images != null) {
            if (
                    b != null &&
                            (
                                    (TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_PHOTO) ||
                                            (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_STICKER) ||
                                            (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_TEXT && isFirstText)
                            )

                    ) {
                /** this prevents from showing toast more times*/
                if (toast) {
                    // After the first refused add, later refusals stay silent until a successful
                    // add sets toast back to true.
                    toast = false;
                    try {
                        if (resourceType == TYPE_PHOTO) {
                            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
                        } else if (resourceType == TYPE_STICKER) {
                            Toast.makeText(context, context.getString(R.string.TooManyStickersMessage), Toast.LENGTH_SHORT).show();
                        } else if (resourceType == TYPE_TEXT) {
                            Toast.makeText(context, context.getString(R.string.TooManyTextMessage), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Fallback message shown when building the localized toast throws.
                        Toast.makeText(context, "You have too many photos on your work area", Toast.LENGTH_SHORT).show();
                    }
                }

                return false;
            }
            toast = true;

            nextImageID++;

            /*
            * text images get their own copy of the text options
            * */
            if (resourceType == TYPE_TEXT && characteristic != null) {
                // Text items get their own copy of the options, so later edits to the caller's
                // object do not change this item.
                TextOptions tmp = ((TextOptions) characteristic).copy();
                images.add(new Img(nextImageID, b, 0, context.getResources(), resourceType, tmp));
            } else {
                images.add(new Img(nextImageID, b, 0, context.getResources(), resourceType, characteristic));
            }

            images.get(images.size() - 1).load(b);

            /*
            * increment number of stickers or photos if needed
            * */
            if (resourceType == TYPE_STICKER) {
                TelmeLix.NUM_OF_STICKERS++;
            } else if (resourceType == TYPE_PHOTO) {
                TelmeLix.NUM_OF_SELECTED_IMAGES++;
            }
            invalidate();
        }

        return true;
    }

    /**
     * Adds an item decoded from a file path. Photos added while firstInit is true are not counted.
     */
    public void addImage(String imagePath, int resourceType, Object characteristic) {

        if ((TelmeLix.NUM_OF_SELECTED_IMAGES >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_PHOTO) ||
                (TelmeLix.NUM_OF_STICKERS >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_STICKER) ||
                (TelmeLix.NUM_OF_TEXT >= TelmeLix.MAX_PHOTOS && resourceType == TYPE_TEXT)
                ) {
            Toast.makeText(context, context.getString(R.string.too_many_photos), Toast.LENGTH_SHORT).show();
        } else {
            nextImageID++;
            images.add(new Img(nextImageID, imagePath, -1, context.getResources(), resourceType, characteristic));

            images.get(images.size() - 1).load(imagePath);

            /*
            * increment number of stickers or photos if needed
            * */
            if (resourceType == TYPE_STICKER) {
                TelmeLix.NUM_OF_STICKERS++;
            } else if (resourceType == TYPE_PHOTO && !firstInit) {
                TelmeLix.NUM_OF_SELECTED_IMAGES++;
            }
            invalidate();
        }
    }

    /**
     * Closes the category dialog, then unloads and removes the current frame and decrements the
     * frame counter; nothing else happens when there is no frame.
     */
    public void removeFrame() {


        if (editorActivity != null) {
            editorActivity.closeCategoryDialog();
        }

        if (frame != null) {
            removeImage(frame);
            TelmeLix.NUM_OF_FRAMES--;
            frame = null;
            invalidate();
        }
    }

    /**
     * Replaces any current frame with a new one, so at most one frame is in the list. Pattern
     * frames are built by filling the frame's mask with a tiled texture or a plain colour; other
     * frames are decoded from their resource. Afterwards selectLastImage picks the topmost
     * non-frame item, so the frame is never the one left selected.
     */
    public void addFrame(Frame frame) {

        if (editorActivity != null) {
            editorActivity.closeCategoryDialog();
        }

        /** only one frame*/
        if (TelmeLix.NUM_OF_FRAMES > 0) {
            // The old frame is removed from the list without being unloaded.
            if (images != null) {
                images.remove(this.frame);
            }
            TelmeLix.NUM_OF_FRAMES--;
        }


        // The pattern resource acts as a mask: it is drawn first, then the texture is drawn with
        // SRC_IN, which keeps texture pixels only where the mask is opaque and keeps the mask's
        // alpha.
        if (frame.isPatern()) {

            Bitmap frameBMP = BitmapFactory.decodeResource(context.getResources(), frame.getResource());
            if (frameBMP == null) return;
            Bitmap resultBMP = Bitmap.createBitmap(frameBMP.getWidth(), frameBMP.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(resultBMP);
            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(false);
            Matrix myMatrix = new Matrix();

            canvas.drawBitmap(frameBMP, myMatrix, paint);

            Matrix textureMatrix = new Matrix();
            Bitmap textureBMP;

            if (frame.getTextureResource() != 0) {
                textureBMP = BitmapFactory.decodeResource(context.getResources(), frame.getTextureResource());
                textureBMP = makeBitmapFromTexture(textureBMP, frameBMP.getWidth(), frameBMP.getHeight());
            } else {
                textureBMP = Bitmap.createBitmap(frameBMP.getWidth(), frameBMP.getHeight(), Bitmap.Config.ARGB_8888);
                try {
                    textureBMP.eraseColor(frame.getColor());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both texture sources here are already built at the mask's size, so sx and sy come
            // out as 1; for a 1000 x 800 mask and a 1000 x 800 texture, 1000 / 1000 = 1.
            float sx = ((float) (frameBMP.getWidth())) / ((float) (textureBMP.getWidth()));
            float sy = ((float) (frameBMP.getHeight())) / ((float) (textureBMP.getHeight()));

            /** modify material to always fill whole frame*/
            textureMatrix.postScale(sx, sy);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(textureBMP, textureMatrix, paint);

            realWidth = frame.getFrameWidth();
            realHeight = frame.getFrameHeight();

            nextImageID++;
            // The Img receives a mutable copy of the result, so the mask, the texture and the
            // result itself can all be recycled right after.
            if (resultBMP != null && resultBMP.getConfig() != null && context != null && images != null) {
                images.add(new Img(nextImageID, resultBMP.copy(resultBMP.getConfig(), true), 0, context.getResources(), TYPE_FRAME, frame));
                images.get(images.size() - 1).load(images.get(images.size() - 1).bitmap);

                this.frame = images.get(images.size() - 1);

                TelmeLix.NUM_OF_FRAMES++;
                invalidate();
                textureBMP.recycle();
                frameBMP.recycle();


                if (resultBMP != null) {
                    resultBMP.recycle();
                }
            }

        } else {
            // Non-pattern frames are decoded from their resource id; setPos then stretches any
            // frame over the whole work area.
            realWidth = frame.getFrameWidth();
            realHeight = frame.getFrameHeight();
            nextImageID++;
            images.add(new Img(nextImageID, "", frame.getResource(), context.getResources(), TYPE_FRAME, frame));
            images.get(images.size() - 1).load(context.getResources());

            this.frame = images.get(images.size() - 1);
            TelmeLix.NUM_OF_FRAMES++;
            invalidate();
        }

        selectLastImage();

    }

    /**
     * Tiles source over a new bitmap of the requested size, shrinking each tile so a whole number
     * of tiles fits. Example: 1000 x 800 with a 300 x 300 source gives 1000 / 300 + 1 = 4 columns
     * and 800 / 300 + 1 = 3 rows of 250 x 266 tiles, covering 1000 x 798 and leaving the last 2
     * rows of pixels transparent.
     */
    public Bitmap makeBitmapFromTexture(Bitmap source, float newWidth, float newHeight) {
        int width = (int) (newWidth);
        int repeatWidth = (width / source.getWidth()) + 1;
        int height = (int) (newHeight);
        int repeatHeight = (height / source.getHeight()) + 1;

        Bitmap scaled = Bitmap.createScaledBitmap(source, width / repeatWidth, height / repeatHeight, false);

        Bitmap destination = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(destination);

        for (int i = 0; i < repeatWidth; ++i) {
            for (int j = 0; j < repeatHeight; ++j) {
                canvas.drawBitmap(scaled, i * scaled.getWidth(), j * scaled.getHeight(), null);
            }
        }

        return destination;
    }

    /**
     * Removes the current item: decrements its type's counter, resets CURRENT_TEXT for text items,
     * unloads and removes it, then tells the listener. Only the first match is removed, and
     * nothing happens when the id matches no item.
     */
    public void removeSelected() {
        for (int i = 0; i < images.size(); i++) {
            if (currentImageId == images.get(i).id) {
                if (images.get(i).resourceType == TYPE_STICKER) {
                    TelmeLix.NUM_OF_STICKERS--;
                } else if (images.get(i).resourceType == TYPE_PHOTO) {
                    TelmeLix.NUM_OF_SELECTED_IMAGES--;
                } else if (images.get(i).resourceType == TYPE_TEXT) {
                    TelmeLix.NUM_OF_TEXT--;
                }
                if (images.get(i).resourceType == TYPE_TEXT) {
                    TelmeLix.CURRENT_TEXT = "Sample text";
                }
                images.get(i).unload();
                images.remove(i);

                nothingSelected();
                break;
            }
        }
    }

    /**
     * Renders text into a bitmap with a stroke pass and then a fill pass, then either adds it as a
     * new text item or replaces the bitmap of the last text item. Text longer than 30 characters,
     * or any call while dontDrawText is set, changes nothing.
     */
    public void makeBitmapByText(String text, int fillTransparency, int fillColor, String fontName, int strokeTransparency, int strokeColor, float width, boolean lastValueValid) {

        if (TelmeLix.dontDrawText) {
            return;
        }
        if (text != null && text.length() > 30) {
            return;
        }

        // Diagonal in whole inches, truncated: 1080 x 1920 at 480 dpi gives sqrt(2.25² + 4²) ≈
        // 4.59, so 4, and the font is not enlarged.
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        // Fixed screen width
        int widthPixels = metrics.widthPixels;

        // Fixed screen height
        int heightPixels = metrics.heightPixels;

        // Get the screen's density in dpi
        int logicalDensity = metrics.densityDpi;

        // Calculate the actual diagonal screen size in inches
        int screenInches = (int) Math.sqrt(Math.pow(widthPixels / (double) logicalDensity, 2) + Math.pow(heightPixels / (double) logicalDensity, 2));

        // Base size is the DefaultFontSize resource doubled, and doubled again on screens of 9
        // inches or more.
        int fontSize = Integer.parseInt(context.getString(R.string.DefaultFontSize)) * 2;

        if (screenInches >= 9) {
            fontSize *= 2;
        }
        Paint paint = new Paint();

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // A stroke colour of 0 means black. The alpha is set after the colour because setColor
        // also replaces the alpha.
        if (strokeColor == 0) {
            paint.setColor(Color.BLACK);
        } else {
            paint.setColor(strokeColor);
            paint.setAlpha(strokeTransparency);
        }

        Typeface font = null;
        // "normal", "bold" and "italic" use the default typeface in that style; any other name is
        // loaded from the assets fonts folder and falls back to normal if that fails; a null name
        // leaves the paint's default typeface.
        if (fontName != null) {
            if (fontName.equals("normal")) {
                font = Typeface.create((Typeface) null, Typeface.NORMAL);
            } else if (fontName.equals("bold")) {
                font = Typeface.create((Typeface) null, Typeface.BOLD);
            } else if (fontName.equals("italic")) {
                font = Typeface.create((Typeface) null, Typeface.ITALIC);
            } else {
                try {
                    font = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                } catch (Exception e) {
                    font = Typeface.create((Typeface) null, Typeface.NORMAL);
                }
            }
        }
        paint.setTypeface(font);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);

        // On API levels 19 and 20 (above JELLY_BEAN_MR2 and below LOLLIPOP) the text size is
        // capped at 256.
        if (fontSize > 256 && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            fontSize = 256;
        }

        paint.setTextSize(fontSize);
        Rect strokeBounds = new Rect();
        // Bounds of the whole text give the line height used to size and place the lines.
        paint.getTextBounds(text, 0, text.length(), strokeBounds);

        int maxStrLength = 0;
        String longestLine = "";

        // The longest line is chosen by character count, not by measured width, and its bounds set
        // the bitmap width.
        String[] array = text.split("\n");
        for (String str : array) {
            if (maxStrLength < str.length()) {
                maxStrLength = str.length();
                longestLine = str;
            }
        }

        Rect bounds = new Rect();
        paint.getTextBounds(longestLine, 0, maxStrLength, bounds);

        // An empty measured width, or a failure to allocate, yields a 1 x 1 placeholder bitmap.
        if (bounds.width() == 0) {
            bmpForText = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_4444);
        } else {
            try {
                // Width is the longest line plus half the font size; height is the line height
                // times the number of lines plus half the font size. Example: font size 60, line
                // width 400, height 50 and 2 lines give 430 x 130.
                bmpForText = Bitmap.createBitmap(bounds.width() + fontSize / 2, strokeBounds.height() * (text
                        .split("\n").length) + fontSize / 2, Bitmap.Config.ARGB_4444);
            } catch (Exception e) {
                bmpForText = Bitmap.createBitmap(1, 1,
                        Bitmap.Config.ARGB_4444);
            }

        }

        Canvas tempCanvas = new Canvas(bmpForText);

        // x simplifies to -bounds.left, so the ink starts at the left edge; y is the line height
        // minus the bounds' bottom, which puts the first baseline so the text sits inside the
        // bitmap. Each line is shifted by a quarter of the font size of padding and by one font
        // size per line.
        double x = (bounds.width() / 2.0f) - bounds.width() / 2.0f - bounds.left;
        double y = (strokeBounds.height() / 2.0f) + strokeBounds.height() / 2.0f - strokeBounds.bottom;
        int j = 0;
        for (String line : text.split("\n")) {
            tempCanvas.drawText(line, (int) x + fontSize / 4, (int) y + fontSize / 4 + fontSize * j, paint);
            j++;
        }

        /**
         * Add fill text
         */

        paint.setStrokeWidth(0);
        // The fill pass draws over the stroke pass with the same positions, so the outline shows
        // around the filled glyphs.
        paint.setStyle(Paint.Style.FILL);

        // A fill colour of 0 means cyan; otherwise the fill colour and then its alpha are applied.
        if (fillColor == 0) {
            paint.setColor(Color.CYAN);
        } else {
            paint.setColor(fillColor);
            paint.setAlpha(fillTransparency);
        }
        paint.setTextSize(fontSize);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        int i = 0;
        for (String str : text.split("\n")) {
            tempCanvas.drawText(str, (int) x + fontSize / 4, (int) y + fontSize / 4 + fontSize * i, paint);

            i++;
        }

        /**
         * set text
         */
        if (!isFirstText) {
            lookAtLastValues = true;
            if (!lastValueValid && EditorActivity.centerContainer != null) {
                lastY = (EditorActivity.centerContainer.getHeight() / 2);
                lastX = (EditorActivity.centerContainer.getWidth() / 2);
                lastScaleX = 0.5f;
                lastScaleY = 0.5f;
            }
            Img img = getLastImageByType(TYPE_TEXT);

            Matrix matrix = new Matrix();
            Bitmap resultBitmap = bmpForText.copy(bmpForText.getConfig(), true);

            if (img != null) {
                // The matrix keeps each preScale, so with both flips set the second createBitmap
                // applies a (-1, -1) scale to a fresh copy and the result is flipped on both axes.
                if (img.flipX) {
                    matrix.preScale(-1, 1);
                    resultBitmap = bmpForText.copy(bmpForText.getConfig(), true);
                    resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, bmpForText.getWidth(), bmpForText.getHeight(), matrix, true);
                }
                if (img.flipY) {
                    matrix.preScale(1, -1);
                    resultBitmap = bmpForText.copy(bmpForText.getConfig(), true);
                    resultBitmap = Bitmap.createBitmap(resultBitmap, 0, 0, bmpForText.getWidth(), bmpForText.getHeight(), matrix, true);
                }
                img.bitmap = resultBitmap;

                img.drawable = new BitmapDrawable(getResources(), img.bitmap);

                // The new bitmap can have a different size, so width and height are read again
                // before the bounds are recomputed.
                img.width = img.drawable.getIntrinsicWidth();
                img.height = img.drawable.getIntrinsicHeight();

                img.characteristic = new TextOptions(
                        text,
                        fontName,
                        fillColor,
                        fillTransparency,
                        strokeColor,
                        strokeTransparency,
                        width
                );


                // Calling setPos with the item's own transform recomputes its bounds from the new
                // width and height.
                img.setPos(img.centerX, img.centerY, img.scaleX, img.scaleY, img.angle);
                invalidate();
            }
        } else {
            // First text: it is placed at the last values, or at the container's center at half
            // scale when they are not valid, through the lookAtLastValues path in
            // Img.load(Bitmap).
            lookAtLastValues = true;
            if (!lastValueValid) {

                lastY = (EditorActivity.centerContainer.getHeight() / 2);
                lastX = (EditorActivity.centerContainer.getWidth() / 2);
                lastScaleX = 0.5f;
                lastScaleY = 0.5f;
            }


            TextOptions textOptions = new TextOptions(
                    text,
                    fontName,
                    fillColor,
                    fillTransparency,
                    strokeColor,
                    strokeTransparency,
                    width
            );
            boolean ok = addImage(bmpForText.copy(bmpForText.getConfig(), true), TYPE_TEXT, textOptions);

            // The text counter grows only when the add succeeded, but isFirstText turns false in
            // either case.
            if (isFirstText && ok) {
                TelmeLix.NUM_OF_TEXT++;
            }
            isFirstText = false;
        }

        // The work bitmap can be recycled because both paths gave the item a copy of it.
        bmpForText.recycle();
        bmpForText = null;

        TelmeLix.CURRENT_TEXT = text;
    }

    /**
     * Reports currentImageId, which still holds the last selected id, and clears the selection
     * flag.
     */
    @Override
    public void nothingSelected() {
        /** Let footer know nothing is selected*/
        if (listener != null) {
            listener.onSelectImage(currentImageId);
        }
        isImageSelected = false;
        invalidate();
    }

    /**
     * Loads the initial photos in three steps: onPreExecute creates the Img entries on the UI
     * thread without bitmaps, doInBackground decodes and places them, and onPostExecute selects
     * the top photo and hides the progress bar.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {

        ArrayList<String> imagesPath;
        int[] rez;

        public InitTask(ArrayList<String> imagesPath, int[] rez) {
            this.imagesPath = imagesPath;
            this.rez = rez;
        }

        @Override
        protected Boolean doInBackground(Boolean... booleans) {
            Resources r = context.getResources();

            int n = images.size();
            ArrayList<Pair<Integer, Integer>> coordinates = new ArrayList<>();
            // With a grid given on first init, cell centers are computed column by column.
            // Example: a 900 x 600 container with rez {3, 2} gives 300 x 300 cells and centers
            // (150, 150), (150, 450), (450, 150), (450, 450), (750, 150), (750, 450).
            if (firstInit && rez != null) {

                /*
                * define final image size
                * */

                imageWidth = rez[0] > 0 ? centerContainerWidth / rez[0] : centerContainerWidth;
                imageHeight = rez[1] > 0 ? centerContainerHeight / rez[1] : centerContainerHeight;

                for (int i = 0; i < (rez[0] > 0 ? rez[0] : 1); i++) {
                    for (int j = 0; j < (rez[1] > 0 ? rez[1] : 1); j++) {
                        coordinates.add(new Pair<Integer, Integer>((int) (imageWidth / 2 + i * imageWidth), (int) (imageHeight / 2 + j * imageHeight)));
                    }
                }

                lookAtLastValues = true;

                // Only in free edit mode is each item placed at its cell center through lastX,
                // lastY and lookAtLastValues, with the fill-the-cell scale worked out in load;
                // items beyond the number of cells are not loaded here.
                if (Constants.getInstance(context).isFreeEdit()) {
                    for (int i = 0; i < n; i++) {
                        if (coordinates.size() > i) {
                            lookAtLastValues = true;
                            lastX = (coordinates.get(i).first);
                            lastY = (coordinates.get(i).second);
                            images.get(i).load(r);
                        }
                    }
                }


            } else {
                // Without a grid, every item is loaded; items loaded before are skipped inside
                // load by their firstLoad flag.
                for (int i = 0; i < n; i++) {
                    images.get(i).load(r);
                }
            }

            // Cleared after the first layout, so later loads and moves use the normal scale
            // limits.
            firstInit = false;

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Resources r = context.getResources();

            // Creates one Img per path. nextImageID is advanced once before the loop and after
            // each entry. With blender the last path gets no entry and the others get type 5, and
            // the path string is stored as the characteristic.
            if (imagesPath != null) {

                nextImageID++;
                if (rez != null) {
                    firstInit = true;
                }
                for (int i = 0; i < imagesPath.size(); i++) {

                    if (Constants.getInstance(context).isBlender()) {
                        if (i < imagesPath.size() - 1) {
                            images.add(new Img(nextImageID, imagesPath.get(i), -1, r, 5, imagesPath.get(i)));
                        }
                    } else {
                        images.add(new Img(nextImageID, imagesPath.get(i), -1, r, TYPE_PHOTO, imagesPath.get(i)));
                    }

                    nextImageID++;
                }

                // The drawing paints and path are reset here; bitmapPaint is created only at this
                // point, and onDraw passes it when drawing the stroke layer.
                paint = new Paint();
                path = new Path();
                bitmapPaint = new Paint(Paint.DITHER_FLAG);
            }
        }


        @Override
        protected void onPostExecute(Boolean res) {

            // Selecting the top photo also copies its transform into the last values.
            if (images != null && images.size() > 0) {
                selectLastImageByType(TYPE_PHOTO);
            }

            invalidate();

            editorActivity.progressBar.setVisibility(GONE);
            editorActivity.progressBar.clearAnimation();
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Receives the id of the current image on selection, and the last selected id again when
     * nothing is selected.
     */
    public interface OnSelectInterface {
        void onSelectImage(int id);
    }

    /**
     * One layer item. centerX, centerY, scaleX, scaleY and angle (in radians) describe its
     * transform; minX to maxY are its unrotated bounds in view pixels. resourceId is above 0 for a
     * resource, 0 for a given bitmap and -1 for a file path. firstLoad makes each item decode and
     * place itself only once.
     */
    public class Img {

        public float centerX, centerY;
        public float scaleX, scaleY;
        public float angle;
        public float minX;
        public float maxX;
        public float minY;
        public float maxY;
        private int resourceId;
        private Drawable drawable;
        public int width;
        public int height;
        public int resourceType;
        public Object characteristic;
        public Bitmap bitmap;
        public String path;
        private boolean firstLoad = true;
        private int id;
        public boolean flipX, flipY;

        public Bitmap nativeBitmap;
        public int filterPosition = 38;
        public int displayWidth;
        public int displayHeight;


        /**
         * Constructor for an item whose bitmap is supplied; load(Bitmap) must still run before the
         * item has a drawable.
         */
        public Img(int id, Bitmap bitmap, int resId, Resources r, int resourceType, Object characteristic) {
            this.id = id;
            this.bitmap = bitmap;
            this.resourceId = resId;
            this.resourceType = resourceType;
            firstLoad = true;
            this.characteristic = characteristic;
            flipX = flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(r);
        }

        /**
         * Constructor for an item read from a path or a resource id; nothing is decoded until a
         * load method runs.
         */
        public Img(int id, String path, int resId, Resources r, int resourceType, Object characteristic) {
            this.id = id;
            this.path = path;
            this.resourceId = resId;
            this.resourceType = resourceType;
            this.characteristic = characteristic;
            this.flipX = flipY = false;
            nativeBitmap = null;
            filterPosition = 38;
            getMetrics(r);
        }

        public boolean isFlipY() {
            return flipY;
        }

        public boolean isFlipX() {
            return flipX;
        }

        /**
         * Sets displayWidth to the shorter side in portrait and the longer side in landscape.
         * Example: 1080 x 1920 in portrait gives 1080 x 1920; in landscape it gives 1920 x 1080.
         */
        private void getMetrics(Resources res) {
            Configuration config = res.getConfiguration();
            DisplayMetrics metrics = res.getDisplayMetrics();
            displayWidth = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math.min(metrics.widthPixels, metrics.heightPixels);
            displayHeight = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        /**
         * Decodes from the resource when resourceId is above 0, otherwise from path. Resources
         * target 250 times scale and paths half that: with scale 3 the targets are 750 and 375
         * pixels. Either result is passed through ExifUtil.rotateBitmap when a path is set.
         */
        public void load(Resources r) {
            if (firstLoad) {

                getMetrics(r);
                int requiredWidth = 250;
                int requiredHeight = 250;
                if (resourceId > 0) {
                    bitmap = ImageHelper.decodeSampledBitmapFromResource(r, resourceId, (int) (scale * requiredWidth + 0.5f), (int) (scale * requiredHeight + 0.5f));

                    /** if the path isn't null image is from User image file*/
                    if (path != null) {
                        bitmap = ExifUtil.rotateBitmap(context, path, bitmap);
                    }
                } else {
                    bitmap = ImageHelper.decodeSampledBitmapFromResource(path, (int) (scale * requiredWidth / 2 + 0.5f), (int) (scale * requiredHeight / 2 + 0.5f));

                    /** if the path isn't null image is from User image file*/
                    if (path != null) {
                        bitmap = ExifUtil.rotateBitmap(context, path, bitmap);
                    }
                }
                drawable = new BitmapDrawable(getResources(), bitmap);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                int frameWidth = EditorActivity.centerContainer.getLayoutParams().width / 2;
                int frameHeight = EditorActivity.centerContainer.getLayoutParams().height / 2;

                float imageScale = 1;

                // During the first grid layout, the scale grows by 10% until the item covers the
                // cell on both axes, then shrinks in 0.5% steps while both sides still exceed it.
                // Example: 300 x 200 in a 300 x 300 cell grows to about 1.61, then shrinks to
                // about 1.5, giving roughly 449 x 299.
                if (imageWidth != 0 && imageHeight != 0 && firstInit && width > 0 && height > 0) {

                    while (width * imageScale < imageWidth || height * imageScale < imageHeight) {
                        imageScale *= 1.1;
                    }

                    while (width * imageScale > imageWidth && height * imageScale > imageHeight) {
                        imageScale -= imageScale * 0.005;
                    }
                }

                firstLoad = false;

                // Placement rule: grid layout uses the last center with the fill scale and no
                // rotation; otherwise the last values are reused when requested; otherwise the
                // item is centered in the container.
                if (firstInit && lookAtLastValues) {
                    setPos(lastX, lastY, imageScale, imageScale, 0);
                    lookAtLastValues = false;
                } else if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(frameWidth, frameHeight, imageScale, imageScale, 0);
                }
            }
        }

        /**
         * Takes a ready bitmap, used for text, frames and bitmap adds. Text is placed near the
         * display center with a random horizontal offset of up to 10 pixels, so repeated adds do
         * not land on exactly the same point; other types use the container center. Scale is 1
         * unless the last values are requested.
         */
        public void load(Bitmap bitmap) {
            if (firstLoad) {

                this.bitmap = bitmap;
                drawable = new BitmapDrawable(getResources(), bitmap);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                float frameWidth;
                int frameHeight;
                if (resourceType == TYPE_TEXT) {
                    frameWidth = displayWidth / 2 + (float) Math.random() * 10;
                    frameHeight = displayHeight / 2;
                } else {
                    frameWidth = EditorActivity.centerContainer.getLayoutParams().width / 2;
                    frameHeight = EditorActivity.centerContainer.getLayoutParams().height / 2;
                }

                firstLoad = false;

                /*
                * move text near last cursor position
                * */
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(frameWidth, frameHeight, 1, 1, 0);
                }
            }
        }

        /**
         * Decodes at 180 times scale and limits the start width to a third of the container: a 900
         * pixel container and a 600 pixel image give 300 / 600 = 0.5.
         */
        public void load(String imagePath) {
            if (firstLoad) {
                int requiredWidth = 180;
                int requiredHeight = 180;

                bitmap = ImageHelper.decodeSampledBitmapFromResource(imagePath, (int) (scale * requiredWidth + 0.5f), (int) (scale * requiredHeight + 0.5f));
                if (imagePath != null) {
                    bitmap = ExifUtil.rotateBitmap(context, imagePath, bitmap);
                }
                drawable = new BitmapDrawable(getResources(), bitmap);
                width = drawable.getIntrinsicWidth();
                height = drawable.getIntrinsicHeight();

                int frameWidth = EditorActivity.centerContainer.getLayoutParams().width / 2;
                int frameHeight = EditorActivity.centerContainer.getLayoutParams().height / 2;

                float imageScale = 1;

                if (width > EditorActivity.centerContainer.getLayoutParams().width / 3) {
                    imageScale = EditorActivity.centerContainer.getLayoutParams().width / 3 / (float) width;
                }

                firstLoad = false;

                /*
                * move image to the last position if requested
                * */
                if (lookAtLastValues) {
                    setPos(lastX, lastY, lastScaleX, lastScaleY, lastAngle);
                    lookAtLastValues = false;
                } else {
                    setPos(frameWidth, frameHeight, imageScale, imageScale, 0);
                }
            }
        }

        /**
         * Recycles both bitmaps and drops the characteristic; draw then only logs until a new
         * drawable is set.
         */
        public void unload() {
            drawable = null;
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            if (nativeBitmap != null) {
                nativeBitmap.recycle();
                nativeBitmap = null;
            }
            characteristic = null;
        }

        /**
         * Uses the separate X and Y scales in anisotropic mode and the single uniform scale
         * otherwise.
         */
        public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
            return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleX() : newImgPosAndScale.getScale(), (UIMode & UI_MODE_ANISOTROPIC_SCALE) != 0 ? newImgPosAndScale.getScaleY() : newImgPosAndScale.getScale(), newImgPosAndScale.getAngle());
        }


        /**
         * Validates and applies a transform. Bounds come from half the integer width and height
         * times the scale, so width 301 at scale 2 gives 150 * 2 = 300 on each side of the center.
         * Frames ignore the input and cover the whole area; other items are rejected when pushed
         * past the margin or beyond the scale limits, in which case they get the last values back
         * and false is returned.
         */
        public boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {

            float newMinX = centerX - width / 2 * scaleX;
            float newMaxX = centerX + width / 2 * scaleX;
            float newMinY = centerY - height / 2 * scaleY;
            float newMaxY = centerY + height / 2 * scaleY;

            if (resourceType == TYPE_FRAME) {
                // frames always cover the whole work area and are never rotated
                angle = 0;
                // With no frame size recorded, the frame covers the center container as it is laid
                // out; otherwise it covers 0 to realWidth by 0 to realHeight.
                if (realWidth == 0) {
                    centerX = (EditorActivity.centerContainer.getWidth() / 2);
                    centerY = (EditorActivity.centerContainer.getHeight() / 2);
                    newMinX = 0;
                    newMaxX = EditorActivity.centerContainer.getWidth();
                    newMinY = 0;
                    newMaxY = EditorActivity.centerContainer.getHeight();
                } else {
                    centerX = (realWidth / 2);
                    centerY = (realHeight / 2);
                    newMinX = 0;
                    newMaxX = realWidth;
                    newMinY = 0;
                    newMaxY = realHeight;
                }
            } else if (((newMinX > EditorActivity.centerContainer.getLayoutParams().width - SCREEN_MARGIN
                    || newMaxX < SCREEN_MARGIN
                    || newMinY > EditorActivity.centerContainer.getLayoutParams().height - SCREEN_MARGIN
                    || newMaxY < SCREEN_MARGIN) && !TelmeLix.changeAspect)) {
                this.centerX = lastX;
                this.centerY = lastY;
                this.scaleX = lastScaleX;
                this.scaleY = lastScaleY;
                this.angle = lastAngle;
                return false;
            } else {

                // The upper scale limit is 3, or 1.5 for text, and the lower limit is 0.1. None of
                // these apply during the first grid layout.
                float scaleLimit = 3;

                if (resourceType == TYPE_TEXT) {
                    scaleLimit = 1.5f;
                }

                if ((scaleX > scaleLimit && !firstInit) || (scaleY > scaleLimit && !firstInit)
                        || (scaleX < 0.1 && !firstInit) || (scaleY < 0.1 && !firstInit)) {
                    this.centerX = lastX;
                    this.centerY = lastY;
                    this.scaleX = lastScaleX;
                    this.scaleY = lastScaleY;
                    this.angle = lastAngle;
                    return false;
                }
            }

            // An accepted transform becomes the new last values, which later rejections restore.
            lastX = centerX;
            lastY = centerY;
            lastScaleX = scaleX;
            lastScaleY = scaleY;
            lastAngle = angle;

            this.centerX = centerX;
            this.centerY = centerY;
            // Scale is capped at 3 even when the limits were skipped during the first layout.
            this.scaleX = scaleX > 3 ? 3 : scaleX;
            this.scaleY = scaleY > 3 ? 3 : scaleY;
            this.angle = angle;

            this.minX = newMinX;
            this.minY = newMinY;
            this.maxX = newMaxX;
            this.maxY = newMaxY;

            return true;
        }

        /**
         * Rotates the touch point back by the item's angle around the bounds center with the
         * inverted matrix, then tests it against the unrotated bounds. The point is copied so the
         * caller's array stays unchanged, and a matrix that cannot be inverted counts as a miss.
         */
        public boolean pointInRotatedRect(float[] touchPoint, RectF r, float angle) {
            Matrix matrix = new Matrix();
            float[] point = Arrays.copyOf(touchPoint, 2);

            matrix.setRotate(angle, r.centerX(), r.centerY());

            Matrix reverseMatrix = new Matrix();
            if (!matrix.invert(reverseMatrix)) {
                return false;
            }

            reverseMatrix.mapPoints(point);
            return inclusiveContains(r, point[0], point[1]);
        }

        /**
         * Points on the right and bottom edges also count, unlike RectF.contains, which leaves
         * those edges out.
         */
        public boolean inclusiveContains(RectF rect, float x, float y) {
            return !(x > rect.right || x < rect.left || y > rect.bottom || y < rect.top);
        }

        /**
         * angle is stored in radians and converted to degrees for the matrix: π / 2 becomes 90.
         */
        public boolean containsPoint(float x, float y) {

            float[] point = {x, y};
            RectF r = new RectF(minX, minY, maxX, maxY);
            return pointInRotatedRect(point, r, (float) (180f * angle / Math.PI));
        }

        /**
         * Rotates the canvas around the center of the bounds, draws the drawable in its unrotated
         * bounds cut to whole pixels, and restores the canvas so the rotation does not carry over
         * to the next item.
         */
        public void draw(Canvas canvas) {
            if (drawable != null) {
                canvas.save();
                float cx = (maxX + minX) / 2;
                float cy = (maxY + minY) / 2;
                drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
                canvas.translate(cx, cy);
                canvas.rotate(angle * 180f / (float) Math.PI);
                canvas.translate(-cx, -cy);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                Log.v("testLog", "drawable null");
            }
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public float getCenterX() {
            return centerX;
        }

        public float getCenterY() {
            return centerY;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }

        public float getMinX() {
            return minX;
        }

        public float getMaxX() {
            return maxX;
        }

        public float getMinY() {
            return minY;
        }

        public float getMaxY() {
            return maxY;
        }
    }
}
