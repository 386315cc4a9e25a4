/*
 * Lets the user mark faces on one photo, the first path in the "all_path" extra, and then cuts
 * each marked face out for the swap screen. onCreate decodes a small copy of the photo. The first
 * window-focus callback rotates it by its EXIF data, sizes the container to fit it and hands it to
 * the FaceArea view. When at least two faces are marked, "next" composites each face mask with the
 * photo and stores the crops and their geometry in the FaceSwap singleton, reordered so faces
 * trade places, then starts SwapFacesActivity. Bitmaps are released once, in stopSelf, when the
 * activity finishes.
 */
package com.telmeLix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.customComponents.DoubleTapRelativeLayout;
import com.telmeLix.customComponents.FaceArea;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ExifUtil;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.faceSwap.FaceProperties;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.Collections;

public class SelectFacesActivity extends Activity {
    /**
     * Paths from the launching intent; only index 0 is read, so the extra must hold at least one
     * entry.
     */
    public String[] allPath;
    Bitmap bitmap;
    public ImageView back, next, addFace, deleteFace;
    /**
     * Density multiplier from setScale, raised on large screens; it sizes the decoded photo.
     */
    float scale;
    DoubleTapRelativeLayout container;
    AdView admobView;
    RelativeLayout adView;
    FaceArea faceArea;
    LinearLayout footer;
    FaceArea.Img image;
    /**
     * Makes onWindowFocusChanged do its setup only on the first focus change, when the container
     * has a measured size.
     */
    boolean firstIn = true;
    /**
     * SRC_ATOP keeps the photo only where the mask is opaque (face cut-out); DST_ATOP keeps the
     * mask over the photo for the background variant.
     */
    Xfermode srcAtop = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP), dstAtop = new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP);
    Canvas c;
    Paint paint;
    Matrix matrix;
    /**
     * Blocks a second launch of SwapFacesActivity from repeated taps on "next"; onResume clears
     * it.
     */
    boolean alreadyClicked = false;
    /**
     * Lets the "at least two faces" toast appear only once per activity instance.
     */
    boolean showToast = true;
    View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    TelmeLix.isStartedFromEditor = false;
                    TelmeLix.resetToDefaults();
                    Intent intent = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
                    intent.putExtra("startNewActivity", true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    TelmeLix.isBackFromFaceSelect = true;
                    startActivity(intent);
                    finish();
                    break;
                case R.id.deleteFace:
                    faceArea.removeSelected();
                    faceArea.invalidate();
                    // The next button shows full opacity (255) only when two or more faces exist,
                    // and half (127) otherwise, matching the rule checked on "next".
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
                case R.id.addFace:
                    faceArea.addImage(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("face_select", "drawable", getPackageName())), null);
                    if (faceArea.getNumOfImages() >= 2) {
                        next.setAlpha(255);
                    } else {
                        next.setAlpha(127);
                    }
                    break;
                case R.id.next:
                    // While zoomed, "next" calls doubleTapped instead of moving on.
                    if (faceArea.isZoomed) {
                        faceArea.doubleTapped();
                    } else {
                        if (faceArea.getNumOfImages() >= 2) {
                            if (!alreadyClicked) {
                                alreadyClicked = true;
                                getAllCroppedFaces();
                                Intent intent2 = new Intent(SelectFacesActivity.this, SwapFacesActivity.class);
                                startActivity(intent2);
                                // Keeps a reference to this activity in the TelmeLix instance,
                                // since this activity is not finished when the swap screen opens.
                                TelmeLix.getInstance().mSelectFacesActivity = SelectFacesActivity.this;
                            }
                        } else {
                            if (showToast) {
                                Toast.makeText(SelectFacesActivity.this, getString(R.string.min2FacesMessage), Toast.LENGTH_SHORT).show();
                            }
                            // Cleared after the first refusal, so later taps with fewer than two
                            // faces stay silent.
                            showToast = false;
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Bitmaps built in getAllCroppedFaces and setBackgroundBitmapFornextScreen; they are fields so
     * stopSelf can recycle whatever is left.
     */
    Bitmap mask = null, pomBM = null, maskForBackgroundOfNextScreen = null;
    /**
     * Set by stopSelf so its recycling runs only once.
     */
    protected boolean memoryClean = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_select_faces);

        adView = (RelativeLayout) findViewById(R.id.adView);
        addBanner();

        // setScale must run before requiredSize is computed from scale.
        setScale();


        init();


        allPath = getIntent().getStringArrayExtra("all_path");
        String photoPath = allPath[0];
        // Rounded target size in pixels, e.g. scale 3.0 gives 125*3.0+0.5 = 375.5, truncated to
        // 375.
        int requiredSize = (int) ((125f * scale) + 0.5f);
        // Only decoding happens here; rotation and fitting wait for onWindowFocusChanged, when the
        // container's size is known.
        bitmap = ImageHelper.decodeSampledBitmapFromResource(photoPath, requiredSize, requiredSize);
    }

    public void addBanner() {

        // The banner is built only if the container exists and an ad unit id is configured
        // (non-empty string).
        if ((adView != null) && getString(R.string.adMob_banner).length() > 0) {
            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");
            adView.setBackgroundColor(Color.BLACK);

            // A banner height remembered from an earlier load is reserved up front so the layout
            // doesn't jump when the ad arrives.
            if (Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams params = adView.getLayoutParams();
                params.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(params);
            }

            // A 30dp loading spinner sits centred in the banner area until the ad is shown.
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, params2);

            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));

            admobView = new AdView(this);
            admobView.setVisibility(View.INVISIBLE);
            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView == null || admobView == null) {
                        return;
                    }
                    // The listener is detached so this setup runs only for the first loaded ad.
                    admobView.setAdListener(null);
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    adView.setLayoutParams(params);
                    // On the first successful load in the process no height is known, so it is
                    // measured after the next layout and stored in Constants.BANNER_SIZE for later
                    // screens.
                    if (Constants.BANNER_SIZE == 0) {
                        ViewTreeObserver vto = adView.getViewTreeObserver();
                        if (vto.isAlive()) {
                            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                public void onGlobalLayout() {
                                    // called after layout, so the banner height can be remembered
                                    if (adView != null) {
                                        adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        Constants.BANNER_SIZE = adView.getHeight();
                                    }
                                }
                            });
                        }
                    }

                    Handler handler = new Handler();
                    // The ad is revealed and the spinner removed after 2000 ms on the first load,
                    // or 20 ms once the height is known, unless the activity is finishing by then.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!SelectFacesActivity.this.isFinishing() && admobView != null && adView != null) {
                                admobView.setVisibility(View.VISIBLE);
                                adView.removeView(progressBar);
                            }
                        }
                    }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdFailedToLoad(int error) {
                }

                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdClicked() {
                }
            });
            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.adMob_banner));

            AdRequest adRequest = new AdRequest.Builder().build();
            admobView.loadAd(adRequest);

            adView.addView(admobView);

        }
    }

    public void setScale() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Diagonal size in inches: pixel diagonal divided by dots per inch, e.g. 1080x1920 at 480
        // dpi gives about 2203/480 = 4.6, so scale stays at density.
        double x = dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels;
        x = Math.sqrt(x);
        x = x / dm.densityDpi;
        scale = dm.density;
        // Above 9 inches scale doubles the density, above 6 it is 1.5 times it, e.g. 1600x2560 at
        // 320 dpi gives about 9.4 inches, so with density 2.0 scale becomes 4.0.
        if (x > 9) {
            scale = 2f * dm.density;
        } else if (x > 6) {
            scale = (float) (1.5 * dm.density);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (firstIn) {
            // If rotation yields null the photo is unusable, so the activity shows an error and
            // closes; firstIn stays true in that case because of the early return.
            bitmap = ExifUtil.rotateBitmap(getApplicationContext(), allPath[0], bitmap);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.error_photos), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            int cw = container.getWidth(), ch = container.getHeight();
            int bw = bitmap.getWidth(), bh = bitmap.getHeight();

            // Fit ratio that keeps the aspect, e.g. container 1080x1500 and bitmap 375x500 give
            // min(2.88, 3.0) = 2.88, so the container becomes 1080x1440, centred.
            float ratio = Math.min((float) cw / bw, (float) ch / bh);
            bw *= ratio;
            bh *= ratio;

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(bw, bh);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            container.setLayoutParams(lp);
            faceArea.invalidate();
            container.invalidate();
            faceArea.setBitmap(bitmap);
            BitmapDrawable bdw = new BitmapDrawable(getResources(), bitmap);
            faceArea.setBackgroundDrawable(bdw);

            super.onWindowFocusChanged(hasFocus);
        }
        // Cleared after the first call, so later focus changes, such as returning from another
        // screen, skip both the setup and the super call.
        firstIn = false;
    }

    public void init() {
        container = (DoubleTapRelativeLayout) findViewById(R.id.container);
        faceArea = (FaceArea) findViewById(R.id.faceArea);
        // Registers the container as the FaceArea's listener.
        faceArea.setListener(container);
        back = (ImageView) findViewById(R.id.back);
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        back.setOnClickListener(onClick);
        next = (ImageView) findViewById(R.id.next);
        next.setImageResource(getResources().getIdentifier("save_and_continue", "drawable", getPackageName()));
        next.setOnClickListener(onClick);
        addFace = (ImageView) findViewById(R.id.addFace);
        addFace.setImageResource(getResources().getIdentifier("icon_add", "drawable", getPackageName()));
        addFace.setOnClickListener(onClick);
        deleteFace = (ImageView) findViewById(R.id.deleteFace);
        deleteFace.setImageResource(getResources().getIdentifier("icon_trash", "drawable", getPackageName()));
        deleteFace.setOnClickListener(onClick);

        footer = (LinearLayout) findViewById(R.id.footer);
        footer.setBackgroundResource(getResources().getIdentifier("main_footer", "drawable", getPackageName()));

        // The tutorial overlay is shown only when FaceSwap asks for it; a tap hides it, and the
        // zoom tutorial is flagged for later.
        if (FaceSwap.getInstance().showTutorial) {
            ImageView tutorial = (ImageView) findViewById(R.id.tutorial);
            tutorial.setImageResource(getResources().getIdentifier("tutorial_faces1", "drawable", getPackageName()));
            findViewById(R.id.tutorial).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                }
            });
            FaceSwap.getInstance().showZoomTutorial = true;
        }
    }

    /**
     * Draws the photo at the canvas's top-left, scaled by the same fit-to-size ratio as in
     * onWindowFocusChanged, and returns that ratio; dimensions are truncated to whole pixels.
     */
    public double drawBitmap(Canvas canvas, Paint paint) {
        int cw = canvas.getWidth(), ch = canvas.getHeight();
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        double ratio = Math.min((double) cw / bw, (double) ch / bh);
        bw *= ratio;
        bh *= ratio;
        Rect r = new Rect(0, 0, bw, bh);
        canvas.drawBitmap(bitmap, null, r, paint);
        return ratio;
    }

    public void getAllCroppedFaces() {
        // Results from a previous run are discarded first, so allFaces and faceProperties hold
        // only this selection.
        FaceSwap.getInstance().allFaces.clear();
        FaceSwap.getInstance().faceProperties.clear();

        int i = 0;
        int numOfFaces = faceArea.getNumOfImages();
        Log.i("TAG", "Broj lica je " + numOfFaces);
        Bitmap bitmapImage;
        for (i = 0; i < numOfFaces; i++) {
            mask = faceArea.getBitmapMaskForImg(i);
            // Each face gets a scratch bitmap the size of its mask, filled by drawing the mask and
            // then the photo.
            pomBM = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
            c = new Canvas(pomBM);
            paint = new Paint();
            matrix = new Matrix();
            paint.setFilterBitmap(true);
            paint.setDither(false);

            c.drawBitmap(mask, matrix, paint);
            // With SRC_ATOP the photo lands only on pixels the mask already made opaque, so pomBM
            // holds just the face region of the photo.
            paint.setXfermode(srcAtop);
            drawBitmap(c, paint);

            bitmapImage = faceArea.cropOnlyFace(pomBM.copy(pomBM.getConfig(), true), i);
            // A face whose crop returns null is skipped in both lists, so allFaces and
            // faceProperties stay index-aligned, and realPosition keeps the face's index in the
            // FaceArea.
            if (bitmapImage != null) {
                FaceSwap.getInstance().allFaces.add(bitmapImage);

                image = faceArea.getImage(i);
                FaceSwap.getInstance().faceProperties.add(new FaceProperties(image.getWidth(), image.getHeight(), image.getCenterX(), image.getCenterY(), image.getScaleX(), image.getScaleY(), image.getAngle(), image.getMinX(), image.getMaxX(), image.getMinY(), image.getMaxY(), i));
            }
        }
        // Two faces are simply swapped; three or more are shuffled until no entry sits at its
        // realPosition.
        if (FaceSwap.getInstance().faceProperties.size() == 2) {
            FaceProperties firstProperties = FaceSwap.getInstance().faceProperties.get(0);
            FaceSwap.getInstance().faceProperties.set(0, FaceSwap.getInstance().faceProperties.get(1));
            FaceSwap.getInstance().faceProperties.set(1, firstProperties);
        } else if (FaceSwap.getInstance().faceProperties.size() > 2) {
            shuffleElements();
        }

        // The swap screen gets the same bitmap object as its background, not a copy.
        FaceSwap.getInstance().backgroundImage = bitmap;

        // After the loop mask and pomBM refer to the last face's bitmaps; they are recycled and
        // nulled so stopSelf does not touch them again.
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        if (pomBM != null) {
            pomBM.recycle();
            pomBM = null;
        }
    }

    /**
     * Shuffles again, recursively, while any entry's realPosition equals its index; e.g. with
     * positions 0,1,2 only the orders 1,2,0 and 2,0,1 end it.
     */
    private void shuffleElements() {
        Collections.shuffle(FaceSwap.getInstance().faceProperties);
        for (int i = 0; i < FaceSwap.getInstance().faceProperties.size(); i++) {
            if (FaceSwap.getInstance().faceProperties.get(i).realPosition == i) {
                shuffleElements();
                break;
            }
        }
    }

    public void setBackgroundBitmapFornextScreen() {
        // Requires mask to be non-null; the output buffer is created once, sized from the first
        // mask, and reused on later calls.
        if (maskForBackgroundOfNextScreen == null) {
            maskForBackgroundOfNextScreen = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_4444);
        }
        Canvas c = new Canvas(maskForBackgroundOfNextScreen);
        Paint paint = new Paint();
        Matrix matrix = new Matrix();
        paint.setFilterBitmap(true);
        paint.setDither(false);
        c.drawBitmap(mask, matrix, paint);
        // DST_ATOP draws the photo but keeps the mask's pixels where it is opaque, limited to the
        // photo's area, the reverse of the face cut-out.
        paint.setXfermode(dstAtop);
        drawBitmap(c, paint);
    }

    @Override
    public void onBackPressed() {
        TelmeLix.isStartedFromEditor = false;
        TelmeLix.resetToDefaults();
        Intent intent = new Intent(SelectFacesActivity.this, FaceSwapGallery.class);
        intent.putExtra("startNewActivity", true);
        NewMainActivity.CURRENT_MAX_SELECT = 1;
        TelmeLix.isBackFromFaceSelect = true;
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // Coming back from SwapFacesActivity makes "next" usable again.
        alreadyClicked = false;
        if (TelmeLix.backFromSwapFaces) {
            TelmeLix.backFromSwapFaces = false;
        }
        super.onResume();
        if (admobView != null) {
            admobView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (admobView != null) {
            admobView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // Memory is released only when the activity is really closing, not on every stop, such as
        // while SwapFacesActivity is on top.
        if (isFinishing()) {
            stopSelf();
        }
        super.onStop();
    }

    public void stopSelf() {
        if (!memoryClean) {

            if (faceArea != null) {
                faceArea.unloadImages();
            }

            // Clearing the shared FaceSwap faces here means the crops live only as long as this
            // activity.
            FaceSwap.getInstance().clearAllFaces();

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            if (mask != null) {
                mask.recycle();
                mask = null;
            }
            if (pomBM != null) {
                pomBM.recycle();
                pomBM = null;
            }
            if (maskForBackgroundOfNextScreen != null) {
                maskForBackgroundOfNextScreen.recycle();
                maskForBackgroundOfNextScreen = null;
            }
            memoryClean = true;
        }

    }

    @Override
    protected void onPause() {
        if (admobView != null) {
            admobView.pause();
        }
        super.onPause();
    }

}
