/*
 * Shows the faces held in the shared FaceSwap singleton laid over its background image, and lets
 * the user shuffle which face sits in which slot, mirror the selected face, and then capture the
 * composed area and open the editor. onCreate wires the buttons and starts a banner load, but
 * sizing and face placement wait for the first window-focus event, when swapFaceArea has a
 * measured width and height. Faces, their properties, the background and the captured result all
 * live in FaceSwap, and some flags are static on TelmeLix and WorkAreaView. Image memory is freed
 * at most once, when the activity is finishing, through onStop and stopSelf.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.SwapFaceArea;
import com.telmeLix.customComponents.WorkAreaView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;

public class SwapFacesActivity extends Activity
{
    RelativeLayout rootSwapFaces;
    DoubleTapRelativeLayout container;
    SwapFaceArea swapFaceArea;
    LinearLayout footer;
    ImageView back, shuffle, flipX, flipY, next;
    /**
     * Makes the sizing and face placement in onWindowFocusChanged run only on the first focus
     * change, not each time the window regains focus.
     */
    boolean firstIn = true;
    RelativeLayout adView;
    AdView admobView;
    /**
     * Stops a second tap on next from capturing and starting the editor twice; onResume clears it
     * so next works again after returning here.
     */
    boolean alreadyClicked = false;
    View.OnClickListener onClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.back:
                    // Back sets the same static flag as onBackPressed, so both ways of leaving
                    // this screen look the same.
                    TelmeLix.backFromSwapFaces = true;
                    finish();
                    break;
                case R.id.shuffle:
                    // Rebuilds every face from scratch: the images are cleared, the property list
                    // is permuted, and faces are re-added in allFaces order, so face i now gets
                    // whichever property landed at index i.
                    swapFaceArea.removeAllImages();
                    shuffleElements();
                    swapFaceArea.setEditorActivity(SwapFacesActivity.this);
                    shuffleFaces = true;
                    for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++)
                        swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
                    shuffleFaces = false;
                    break;
                case R.id.flipX:
                    flip(TelmeLix.FLIPX);
                    break;
                case R.id.flipY:
                    flip(TelmeLix.FLIPY);
                    break;
                case R.id.next:
                    // While zoomed, a tap on next is passed to doubleTapped instead of capturing.
                    if (swapFaceArea.isZoomed)
                        swapFaceArea.doubleTapped();
                    else if (!alreadyClicked)
                    {
                        alreadyClicked = true;
                        Constants.getInstance(getApplicationContext()).setFreeEdit(true);
                        // The capture is handed to the editor through the FaceSwap singleton, not
                        // through the intent.
                        FaceSwap.getInstance().finalImage = getViewBitmap(swapFaceArea);
                        Intent intent = new Intent(SwapFacesActivity.this, FaceSwapEditorActivity.class);
                        startActivity(intent);
                        TelmeLix.getInstance().mSwapFacesActivity = SwapFacesActivity.this;
                    }
                    break;
            }
        }
    };
    /**
     * True only while the shuffle branch is re-adding faces.
     */
    public boolean shuffleFaces = false;
    /**
     * Makes stopSelf run its cleanup at most once.
     */
    protected boolean memoryClean = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap_faces);
        rootSwapFaces = findViewById(R.id.rootSwapFaces);
        container = findViewById(R.id.container);
        swapFaceArea = findViewById(R.id.swapFaceArea);
        swapFaceArea.setListener(container);
        init();
        adView = findViewById(R.id.adView);
        addBanner();
    }

    /**
     * Adds a banner only when the ad unit string is non-empty: a spinner is centred in the adView
     * holder while the AdView loads invisibly, and once an ad loads, the spinner is removed and
     * the ad shown after a delay.
     */
    public void addBanner()
    {
        if (adView != null)
        {
            if (getString(R.string.adMob_banner).length() > 0)
            {
                final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
                progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
                progressBar.setIndicator("BallPulseIndicator");
                adView.setBackgroundColor(Color.BLACK);

                // A banner height measured by an earlier load is applied at once, so the holder
                // already has its final height before an ad arrives.
                if (Constants.BANNER_SIZE > 0)
                {
                    ViewGroup.LayoutParams lp = adView.getLayoutParams();
                    lp.height = Constants.BANNER_SIZE;
                    adView.setLayoutParams(lp);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, SwapFacesActivity.this), (int) ImageHelper.convertDpToPixel(30, SwapFacesActivity.this));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                adView.addView(progressBar, params);
                adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, SwapFacesActivity.this), 0, (int) ImageHelper.convertDpToPixel(15, SwapFacesActivity.this));

                admobView = new AdView(this);
                admobView.setVisibility(View.INVISIBLE);
                admobView.setAdListener(new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        if (adView != null && admobView != null)
                        {
                            // The listener is detached so this setup runs for the first loaded ad
                            // only.
                            admobView.setAdListener(null);
                            ViewGroup.LayoutParams lp = adView.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            adView.setLayoutParams(lp);
                            // When no height is known yet, it is measured after the next layout
                            // pass and kept in Constants.BANNER_SIZE, which the size check above
                            // reads on later banner loads.
                            if (Constants.BANNER_SIZE == 0)
                            {
                                ViewTreeObserver vto = adView.getViewTreeObserver();
                                if (vto.isAlive())
                                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                                    {
                                        @Override
                                        public void onGlobalLayout()
                                        {
                                            if (adView != null)
                                            {
                                                adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                Constants.BANNER_SIZE = adView.getHeight();
                                            }
                                        }
                                    });
                            }
                            // The wait is 2000 ms when the height had to be measured and 20 ms
                            // when it was already known; the isFinishing check skips touching
                            // views of an activity that is closing.
                            new Handler().postDelayed(new Runnable()
                                                                 {
                                                                     @Override
                                                                     public void run()
                                                                     {
                                                                         if (!isFinishing() && admobView != null && adView != null)
                                                                         {
                                                                             admobView.setVisibility(View.VISIBLE);
                                                                             adView.removeView(progressBar);
                                                                         }
                                                                     }
                                                                 },
                                    Constants.BANNER_SIZE == 0 ? 2000 : 20);

                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {

                    }

                    @Override
                    public void onAdOpened()
                    {

                    }

                    @Override
                    public void onAdLeftApplication()
                    {

                    }

                    @Override
                    public void onAdClosed()
                    {

                    }

                    @Override
                    public void onAdClicked()
                    {

                    }
                });
                admobView.setAdSize(AdSize.SMART_BANNER);
                admobView.setAdUnitId(getString(R.string.adMob_banner));
                AdRequest adRequest = new AdRequest.Builder().build();
                admobView.loadAd(adRequest);
                adView.addView(admobView);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (firstIn)
        {
            if (FaceSwap.getInstance().backgroundImage != null)
            {
                // Fits the background inside swapFaceArea while keeping its aspect ratio, e.g. an
                // area of 1080x1500 and an image of 2000x1000 give scale min(0.54, 1.5) = 0.54, so
                // the container becomes 1080x540, centred.
                float scale = Math.min((float) swapFaceArea.getWidth() / FaceSwap.getInstance().backgroundImage.getWidth(), (float) swapFaceArea.getHeight() / FaceSwap.getInstance().backgroundImage.getHeight());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (FaceSwap.getInstance().backgroundImage.getWidth() * scale), (int) (FaceSwap.getInstance().backgroundImage.getHeight() * scale));
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.setLayoutParams(params);

                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), FaceSwap.getInstance().backgroundImage);
                swapFaceArea.setBackgroundDrawable(bitmapDrawable);
                // Face i is placed with property i, the same pairing the shuffle branch uses.
                for (int i = 0; i < FaceSwap.getInstance().allFaces.size(); i++)
                    swapFaceArea.addImage(FaceSwap.getInstance().allFaces.get(i), FaceSwap.getInstance().faceProperties.get(i));
            }
            container.invalidate();
            swapFaceArea.invalidate();
        }
        // Cleared even when there is no background image, so placement is never retried on a later
        // focus change.
        firstIn = false;
    }

    /*
        initialize all views
     */
    public void init()
    {
        back = findViewById(R.id.back);
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);

        shuffle = findViewById(R.id.shuffle);
        // getIdentifier returns 0 for a missing resource, so face_swap is used when there is no
        // face_shuffle drawable.
        int id = getResources().getIdentifier("face_shuffle", "drawable", getPackageName());
        if (id == 0)
            id = getResources().getIdentifier("face_swap", "drawable", getPackageName());
        shuffle.setImageResource(id);
        shuffle.setOnClickListener(onClick);
        if (FaceSwap.getInstance().allFaces.size() <= 2)
            shuffle.setVisibility(View.GONE);

        flipX = findViewById(R.id.flipX);
        flipX.setImageResource(getResources().getIdentifier("icon_flip_y", "drawable", getPackageName()));
        flipX.setOnClickListener(onClick);
        flipY = findViewById(R.id.flipY);
        flipY.setImageResource(getResources().getIdentifier("icon_flip_x", "drawable", getPackageName()));
        flipY.setOnClickListener(onClick);

        next = findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable", getPackageName()));
        next.setOnClickListener(onClick);

        footer = findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable", getPackageName()));

        // Tapping the tutorial image hides it, and showing it also turns on showZoomTutorial in
        // FaceSwap.
        if (FaceSwap.getInstance().showTutorial)
        {
            ((ImageView) findViewById(R.id.tutorial)).setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName()));
            findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    v.setVisibility(View.GONE);
                }
            });
            FaceSwap.getInstance().showZoomTutorial = true;
        }
    }

    /**
     * Reshuffles until no property keeps a realPosition equal to its index, so every face moves.
     * Each retry is a recursive call that shuffles the whole list again, and the break stops the
     * outer loop from checking further once the inner call has returned. For three faces, 2 of the
     * 6 orders have no fixed point, so about three shuffles are needed on average.
     */
    private void shuffleElements()
    {
        Collections.shuffle(FaceSwap.getInstance().faceProperties);
        for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++)
            if (FaceSwap.getInstance().faceProperties.get(i).realPosition == i)
            {
                //try to shuffle one more time
                shuffleElements();
                break;
            }
    }

    /**
     * Mirrors the selected face: preScale(-1, 1) mirrors it left to right and (1, -1) top to
     * bottom, and the matching flipX or flipY flag is toggled, so two flips restore the original
     * state.
     */
    private void flip(int type)
    {
        try
        {
            if (swapFaceArea.isImageSelected())
            {
                SwapFaceArea.Img selected = swapFaceArea.getSelectedImage();
                Matrix matrix = new Matrix();
                if (type == TelmeLix.FLIPX)
                {
                    matrix.preScale(-1, 1);
                    if (selected.flipX)
                        selected.flipX = false;
                    else
                        selected.flipX = true;
                }
                else
                {
                    matrix.preScale(1, -1);
                    if (selected.flipY)
                        selected.flipY = false;
                    else
                        selected.flipY = true;
                }
                WorkAreaView.lookAtLastValues = true;

                // Only the first flip stores a copy in nativeBitmap; later flips leave that copy
                // as it is.
                if (selected.nativeBitmap == null)
                    selected.nativeBitmap = selected.bitmap.copy(selected.bitmap.getConfig(), true);
                // The flipped image is built from a mutable copy of the current bitmap using the
                // matrix, with filtering on.
                Bitmap source = selected.bitmap.copy(selected.bitmap.getConfig(), true);
                selected.bitmap = Bitmap.createBitmap(source, 0, 0, selected.bitmap.getWidth(), selected.bitmap.getHeight(), matrix, true);

                // The face is replaced rather than changed in place: a new image based on selected
                // is added, the old one is removed, and selectLastImage is then called.
                swapFaceArea.addImage(selected.bitmap.copy(selected.bitmap.getConfig(), true), selected, selected.characteristic);
                swapFaceArea.removeImage(selected);
                swapFaceArea.invalidate();
                swapFaceArea.selectLastImage();
            }
        }
        catch (Exception e)
        {
            // Any failure is only logged, and the face stays as it was before the call threw.
            e.printStackTrace();
        }
    }

    /**
     * Captures the view through its drawing cache. Caching is forced on and the cache background
     * set to 0 for the capture, and an existing cache is destroyed first when a background colour
     * was set, so it is rebuilt. The earlier settings are restored after a successful capture.
     * Returns null when no cache bitmap could be built.
     */
    private Bitmap getViewBitmap(View v)
    {
        v.clearFocus();
        v.setPressed(false);

        boolean willNotCache = v.willNotCacheDrawing();
        v.setWillNotCacheDrawing(false);

        int color = v.getDrawingCacheBackgroundColor();
        v.setDrawingCacheBackgroundColor(0);

        if (color != 0)
            v.destroyDrawingCache();

        v.buildDrawingCache();
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null)
            return null;

        // A separate bitmap is made before the drawing cache is destroyed below.
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

        // Restore v settings
        v.destroyDrawingCache();
        v.setWillNotCacheDrawing(willNotCache);
        v.setDrawingCacheBackgroundColor(color);

        return bitmap;
    }

    @Override
    public void onBackPressed()
    {
        TelmeLix.backFromSwapFaces = true;
        super.onBackPressed();
    }

    @Override
    public void onResume()
    {
        // Re-enables next after returning from the editor.
        alreadyClicked = false;
        super.onResume();
        if (admobView != null)
            admobView.resume();
    }

    @Override
    protected void onDestroy()
    {
        if (admobView != null)
            admobView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
        // Cleanup runs only when the activity is really finishing, not when it is merely covered,
        // e.g. by the editor it started.
        if (isFinishing())
            stopSelf();
        super.onStop();
    }

    public void stopSelf()
    {
        if (!memoryClean)
        {
            if (swapFaceArea != null)
                swapFaceArea.unloadImages();
            // This empties the shared face data this screen draws from, so it must only run on the
            // way out.
            FaceSwap.getInstance().clearAllFaces();
            memoryClean = true;
        }
    }

    @Override
    protected void onPause()
    {
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }
}
