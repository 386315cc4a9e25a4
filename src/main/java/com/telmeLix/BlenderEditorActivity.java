/*
 * Shows the first photo full size in an ImageView and draws the second photo over it in a
 * BlenderView, through an alpha mask made from a grey drawable, so white parts of the mask show
 * the second photo. firstInitWindow loads both photos, stacks the two layers and a plain touch
 * View, and creates the BlenderController before showPhotos runs, because showPhotos calls
 * changeBlenderMask. That controller keeps the mask's centre and scale, and its BlenderMasks turns
 * the drawable into the scaled alpha bitmap. Dragging on the top View moves the centre, and every
 * change rebuilds a full-size mask and composes it onto a fresh copy of the second photo. A chosen
 * filter is stored for the first or second photo according to WHAT_IS_SELECTED, and showPhotos
 * redraws both from the unfiltered originals.
 */
package com.telmeLix;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.helpers.appHelpers.TelmeLix;

/*
    prva slika, preko nje druga slika kroz masku TelmeLix.CURRENT_BLENDER (bela = druga slika)
 */
public class BlenderEditorActivity extends EditorActivity {
    /**
     * Static, so they outlive an activity instance; firstInitWindow resets both to 38 at every
     * start.
     */
    public static int filterPositionFirst = 38, filterPositionSecond = 38;

    /**
     * The bottom layer, showing the first photo stretched to the container.
     */
    public ImageView blender1;
    /**
     * The middle layer, showing the second photo through the mask.
     */
    public BlenderView blender2;
    /**
     * An empty top View that only receives the drag touches for the mask.
     */
    public View mask;
    public BlenderController blenderController;
    /**
     * Null means no filter, and showPhotos then shows the unfiltered bitmap.
     */
    GPUImageFilter filterFirst, filterSecond;

    @Override
    public void firstInitWindow() {
        // The statics and the filters would otherwise carry over from an earlier session.
        filterPositionFirst = filterPositionSecond = 38;
        filterFirst = filterSecond = null;
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        // Both photos are loaded at the container size from the first two paths.
        image = MirrorEditorActivity.loadPhoto(this, allPath[0], width, height);
        image2 = MirrorEditorActivity.loadPhoto(this, allPath[1], width, height);
        blender1 = new ImageView(this);
        blender1.setScaleType(ImageView.ScaleType.FIT_XY);
        blender2 = new BlenderView(this);
        mask = new View(this);
        // Added in this order: first photo, blended second photo, then the touch View.
        MirrorEditorActivity.addBelowWorkArea(blender1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MirrorEditorActivity.addBelowWorkArea(blender2, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        MirrorEditorActivity.addBelowWorkArea(mask, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        blenderController = new BlenderController();
        // The starting mask comes from the name in TelmeLix.CURRENT_BLENDER; the later
        // changeBlenderMask(-1) keeps it and only rescales it.
        blenderController.blenderMasks.mask = blenderController.blenderMasks.loadMask(TelmeLix.CURRENT_BLENDER);
        mask.setOnTouchListener(blenderController.onTouchListener);
        // The mask starts centred, for example (540, 540) in a 1080 x 1080 container.
        blenderController.centerX = width / 2f;
        blenderController.centerY = height / 2f;
        // showPhotos sets blender2.image before it composes the mask, because setFinalMask copies
        // that image.
        showPhotos();
        // The second photo starts as the selection, so a filter chosen first goes to it.
        WHAT_IS_SELECTED = TelmeLix.BLENDER_SELECT_BLENDER;
        TelmeLix.selectedPath = allPath[1];
        progressBar.setVisibility(View.GONE);
        progressBar.clearAnimation();
        populateBlender();
    }

    /*
        iscrtava obe slike (sa filterima) u velicini centerContainer-a i ponovo pravi masku
     */
    void showPhotos() {
        // Both bitmaps are rebuilt from the unfiltered image and image2 on each call, so filters
        // never stack.
        int width = centerContainer.getLayoutParams().width;
        int height = centerContainer.getLayoutParams().height;
        Bitmap first = MirrorEditorActivity.fillBitmap(image, width, height);
        Bitmap second = MirrorEditorActivity.fillBitmap(image2, width, height);
        blender1.setImageBitmap(filterFirst == null ? first : MirrorEditorActivity.applyFilter(this, first, filterFirst));
        blender2.image = filterSecond == null ? second : MirrorEditorActivity.applyFilter(this, second, filterSecond);
        // -1 keeps the current mask and rescales it to the container's current size, so an aspect
        // change also resizes the mask.
        blenderController.changeBlenderMask(-1);
    }

    @Override
    public void changesInAspectRatio() {
        // The controller is null until firstInitWindow creates it, and showPhotos needs it.
        if (blenderController != null) {
            showPhotos();
        }
    }

    /**
     * Rebuilds the footer: option 1 opens the mask choice, options 2 and 3 show the two photos,
     * and option 4 opens filters. It runs again after every pick, so the highlight follows
     * WHAT_IS_SELECTED.
     */
    public void populateBlender() {
        previousMainType = currentMainType;
        closeEditText();
        refreshAlloptions(TelmeLix.BLENDER);
        selectMainOptionByType(TelmeLix.BLENDER);
        currentMainType = TelmeLix.BLENDER;
        changeMainType(currentMainType);
        WorkAreaView.DRAW_MODE = false;
        toolMenuLayout.setVisibility(View.VISIBLE);
        MirrorEditorActivity.setToolOption(this, 1, "icon_blender", TelmeLix.BLENDER_CHOSE);
        setSelectOption(2, image, TelmeLix.BLENDER_SELECT_FIRST_IMAGE, allPath[0]);
        setSelectOption(3, image2, TelmeLix.BLENDER_SELECT_BLENDER, allPath[1]);
        MirrorEditorActivity.setToolOption(this, 4, "icon_filter", TelmeLix.FILTER);
    }

    /*
        dugme sa slicicom slike; klik bira sliku na koju se primenjuje filter
     */
    void setSelectOption(int number, Bitmap photo, final int whatIsSelected, final String path) {
        ImageView option = getImageViewByNumber(number, false);
        option.setImageResource(0); // no word left from the option this button showed before
        // A 96 x 96 thumbnail of the photo.
        option.setImageBitmap(MirrorEditorActivity.fillBitmap(photo, 96, 96));
        option.setTag(whatIsSelected);
        option.setVisibility(View.VISIBLE);
        // Only the option whose value matches WHAT_IS_SELECTED gets the selected background; 0
        // removes it from the others.
        option.setBackgroundResource(WHAT_IS_SELECTED == whatIsSelected ? getResources().getIdentifier("sub_footer_btn_selected", "drawable", getPackageName()) : 0);
        option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WHAT_IS_SELECTED = whatIsSelected;
                TelmeLix.selectedPath = path;
                // Rebuilds the footer so the highlight moves to the option just tapped.
                populateBlender();
            }
        });
    }

    @Override
    public boolean populatePhotoFooter() {
        if (blenderController != null) {
            populateBlender();
        }
        // Returns true whether or not the controller exists yet.
        return true;
    }

    @Override
    public void clickedOnSomethingElse(View view, int tag) {
        // Any other tag is ignored here.
        if (tag == TelmeLix.BLENDER) {
            populateBlender();
        } else if (tag == TelmeLix.BLENDER_CHOSE) {
            openDialog(tag, false);
        }
    }

    @Override
    public void setImageWithFilter(Context context, GPUImageFilter filter, int filterPosition) {
        // Every selection other than the first image, including BLENDER_SELECT_BLENDER, sends the
        // filter to the second photo.
        if (WHAT_IS_SELECTED == TelmeLix.BLENDER_SELECT_FIRST_IMAGE) {
            filterFirst = filter;
            filterPositionFirst = filterPosition;
        } else {
            filterSecond = filter;
            filterPositionSecond = filterPosition;
        }
        showPhotos();
    }

    /**
     * Keeps the mask's position (centerX, centerY, in container pixels) and its scale; a scale of
     * 1 sizes the mask to the whole container.
     */
    public class BlenderController {
        public BlenderMasks blenderMasks = new BlenderMasks();
        public float currentScaleBlender = 1;
        float centerX, centerY, lastX, lastY;

        /*
            pomera masku na (x, y) (-1, -1 ostavlja poziciju) i vraca masku velicine centerContainer-a
         */
        public Bitmap changeBlender(float x, float y) {
            // Only the pair (-1, -1) keeps the stored centre.
            if (x != -1 || y != -1) {
                centerX = x;
                centerY = y;
            }
            Bitmap finalMask = Bitmap.createBitmap(centerContainer.getLayoutParams().width, centerContainer.getLayoutParams().height, Bitmap.Config.ARGB_8888);
            // CLAMP repeats the mask's edge pixels beyond its bounds, so a mask moved off-centre
            // still covers the whole container.
            BitmapShader shader = new BitmapShader(blenderMasks.scaledMask, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            // Puts the mask's middle at the centre. For example, a 1080 x 1080 mask centred at
            // (640, 540) is shifted by (100, 0), and columns 0 to 99 repeat the mask's left edge.
            matrix.setTranslate(centerX - blenderMasks.scaledMask.getWidth() / 2f, centerY - blenderMasks.scaledMask.getHeight() / 2f);
            shader.setLocalMatrix(matrix);
            Paint paint = new Paint();
            paint.setShader(shader);
            new Canvas(finalMask).drawPaint(paint);
            return finalMask;
        }

        /**
         * -1 keeps the loaded mask; 0 and above load another one. In both cases the mask is
         * rescaled and then composed at the kept centre.
         */
        public void changeBlenderMask(int i) {
            blenderMasks.changeMask(i, currentScaleBlender);
            blender2.setFinalMask(changeBlender(-1, -1));
            blender2.invalidate();
        }

        /**
         * Each MOVE shifts the centre by the change since the previous event. For example, centre
         * (540, 540), down at (100, 100), move to (130, 90) gives a centre of (570, 530).
         */
        public View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    blender2.setFinalMask(changeBlender(centerX + event.getX() - lastX, centerY + event.getY() - lastY));
                    blender2.invalidate();
                }
                // Updated on every action, DOWN included, so the first move measures from the
                // touch-down point.
                lastX = event.getX();
                lastY = event.getY();
                // Consuming the DOWN event is what makes the View receive the following MOVE
                // events.
                return true;
            }
        };
    }

    public class BlenderMasks {
        /**
         * mask is the full alpha mask from the drawable; scaledMask is its copy at the container
         * size times the scale, and the shader reads it.
         */
        Bitmap mask, scaledMask;

        /*
            i-ta maska ("blender_mask_" + (i + 1)), -1 zadrzava trenutnu; scale 1 = preko cele slike
         */
        public void changeMask(int i, float scale) {
            if (i >= 0) {
                // Names count from 1: i = 0 loads "blender_mask_1".
                mask = loadMask("blender_mask_" + (i + 1));
            }
            // The casts truncate: a scale of 0.5 in a 1080 x 1920 container gives 540 x 960.
            scaledMask = Bitmap.createScaledBitmap(mask, (int) (centerContainer.getLayoutParams().width * scale),
                    (int) (centerContainer.getLayoutParams().height * scale), true);
        }

        /*
            siva maska -> alfa maska (alfa = nivo sive)
         */
        Bitmap loadMask(String name) {
            Bitmap grey = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(name, "drawable", getPackageName()));
            int[] pixels = new int[grey.getWidth() * grey.getHeight()];
            grey.getPixels(pixels, 0, grey.getWidth(), 0, 0, grey.getWidth(), grey.getHeight());
            for (int p = 0; p < pixels.length; p++) {
                // The red channel becomes the alpha and the colour becomes black; on a grey image
                // red equals the other channels.
                pixels[p] = Color.argb(Color.red(pixels[p]), 0, 0, 0);
            }
            return Bitmap.createBitmap(pixels, grey.getWidth(), grey.getHeight(), Bitmap.Config.ARGB_8888);
        }
    }

    /*
        druga slika propustena kroz alfa masku
     */
    public static class BlenderView extends View {
        /**
         * image is the second photo, filtered or not; blended is that photo after the mask is
         * applied.
         */
        Bitmap image, blended;

        public BlenderView(Context context) {
            super(context);
        }

        public void setFinalMask(Bitmap finalMask) {
            // A new copy every time, so the mask is applied to the untouched photo and not on top
            // of the previous result.
            blended = image.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint();
            // DST_IN keeps the photo's pixels, multiplied by the mask's alpha: mask alpha 128
            // leaves the second photo half transparent over the first.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            new Canvas(blended).drawBitmap(finalMask, 0, 0, paint);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // blended comes from setFinalMask, which firstInitWindow reaches through showPhotos.
            canvas.drawBitmap(blended, 0, 0, null);
        }
    }
}
