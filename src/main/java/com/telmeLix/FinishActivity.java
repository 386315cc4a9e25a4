/*
 * Shows the finished image on the last screen of the editing flow and lets the user share it, save
 * it to storage, go back, or start over. The image is the static TelmeLix.finishBitmap, which
 * earlier screens fill in. onCreate first loads a banner ad into the adView container, then wires
 * up the views. The banner stays hidden behind a loading indicator until it has loaded. Saving
 * runs checkPermissionAndRun, then saveAs, then InitTask on a pool thread, then saveImage; the
 * taskExecute flag blocks share taps while that task runs. Starting over finishes the editor and
 * the other activities held by TelmeLix, resets the shared state, and may launch NewStartActivity.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.helpers.AndroidFileIO;
import com.telmeLix.helpers.FileIO;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.SingleMediaScanner;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.faceSwap.FaceSwap;
import com.telmeLix.helpers.share.ShareManager;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FinishActivity extends Activity implements ShareManager.IShareTaskStatus {
    /**
     * One request code serves both the runtime permission request and the return from the app
     * settings screen, so onRequestPermissionsResult and onActivityResult both test for it.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    /**
     * Static, set through setEditor, so the "new image" dialog can finish the editor. It keeps its
     * value from one instance of this activity to the next.
     */
    static EditorActivity editorActivity;
    Button buttonBack, buttonNew;
    RelativeLayout adView, Container;
    AdView admobView;
    ImageView finishImageView;
    ImageView mainOption1, mainOption2, mainOption3, mainOption4, mainOption5, mainOption6;
    /**
     * Last file written by InitTask; it is null when nothing has been saved or the save failed.
     */
    File imageForShare;
    /**
     * Copy of the saved bitmap, made before the working copy is recycled; onStop releases it when
     * the activity is finishing.
     */
    Bitmap bitmapForShare;
    boolean nativeShowed = false;
    public ImageView progressBar;
    private RelativeLayout nativeAdContainer;
    /**
     * Name of the last file saveImage wrote: ".share.jpg" for shares, otherwise a timestamped
     * .png.
     */
    String savedFileName;

    /**
     * The banner is set up before initView because addBanner needs only the adView container and
     * none of the other views.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finish);


        adView = (RelativeLayout) findViewById(R.id.adView);
        addBanner();
        initView();

    }

    /**
     * Does nothing unless the container exists and the ad unit string is non-empty. A pulse
     * indicator stays centered until the ad is revealed.
     */
    public void addBanner() {
        if (adView != null) {
            if (getString(R.string.adMob_banner).length() > 0) {
                final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
                progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
                progressBar.setIndicator("BallPulseIndicator");
                adView.setBackgroundColor(Color.BLACK);
                // Constants.BANNER_SIZE is a static cache of the measured banner height, where 0
                // means not measured yet. A cached value sizes the container before any ad
                // arrives.
                if (Constants.BANNER_SIZE > 0) {
                    ViewGroup.LayoutParams params = adView.getLayoutParams();
                    params.height = Constants.BANNER_SIZE;
                    adView.setLayoutParams(params);
                }
                RelativeLayout.LayoutParams pbLayoutParams = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
                pbLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                adView.addView(progressBar, pbLayoutParams);

                // 15dp of padding above and below, converted to pixels for this device's density.
                adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));
                admobView = new AdView(this);
                // Kept invisible so that only the indicator shows until the delayed reveal in
                // onAdLoaded runs.
                admobView.setVisibility(View.INVISIBLE);
                admobView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        if (adView != null) {
                            if (admobView != null) {
                                // The listener is removed so that a later onAdLoaded on this same
                                // view does not repeat the resize and reveal.
                                admobView.setAdListener(null);
                                ViewGroup.LayoutParams params = adView.getLayoutParams();
                                // The container drops any fixed or cached height and wraps the
                                // loaded ad.
                                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                adView.setLayoutParams(params);

                                // On the first load only, the container's height is read after the
                                // next layout pass and cached for later screens. The listener
                                // removes itself so it runs only once.
                                if (Constants.BANNER_SIZE == 0) {
                                    ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
                                    if (viewTreeObserver.isAlive()) {
                                        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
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

                                // The reveal waits 2000 ms when the height is still being measured
                                // and 20 ms when it is cached. The isFinishing check keeps it from
                                // touching views of an activity that is closing.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing()) {
                                            if (admobView != null) {
                                                if (adView != null) {
                                                    admobView.setVisibility(View.VISIBLE);
                                                    adView.removeView(progressBar);
                                                }
                                            }
                                        }
                                    }
                                }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
                            }
                        }
                    }

                    @Override
                    public void onAdClosed() {
                    }

                    // A failed load leaves the indicator showing and the ad invisible.
                    @Override
                    public void onAdFailedToLoad(int i) {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdClicked() {
                    }
                });
                // SMART_BANNER fits the ad's width to the screen.
                admobView.setAdSize(AdSize.SMART_BANNER);
                admobView.setAdUnitId(getString(R.string.adMob_banner));
                AdRequest adRequest = new AdRequest.Builder().build();
                admobView.loadAd(adRequest);
                adView.addView(admobView);

            }
        }
    }


    /**
     * Must be called before the "new image" dialog can close the editor; otherwise editorActivity
     * stays null and that step is skipped.
     */
    public static void setEditor(EditorActivity editor) {
        editorActivity = editor;
    }

    /**
     * Finds the views, shows the finished bitmap and attaches the click listeners.
     */
    public void initView() {
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rootLayout);
        // The background is looked up by name at runtime. If no drawable is called "bg",
        // getIdentifier returns 0 and setBackgroundResource(0) clears the background.
        int resID = getResources().getIdentifier("bg", "drawable", getPackageName());
        rel.setBackgroundResource(resID);
        // This "progress bar" is an ImageView that InitTask spins with an animation; it starts
        // hidden.
        progressBar = (ImageView) findViewById(R.id.progressBar);
        Container = (RelativeLayout) findViewById(R.id.Container);

        progressBar.setVisibility(View.GONE);
        finishImageView = (ImageView) findViewById(R.id.finishImageView);
        // Shows the shared finishBitmap, which may be null if no earlier screen set it.
        finishImageView.setImageBitmap(TelmeLix.finishBitmap);

        buttonNew = (Button) findViewById(R.id.buttonNew);
        buttonBack = (Button) findViewById(R.id.buttonBack);
        buttonNew.setOnClickListener(buttonClickListener);
        buttonBack.setOnClickListener(buttonClickListener);

        mainOption1 = (ImageView) findViewById(R.id.mainOption1);
        mainOption2 = (ImageView) findViewById(R.id.mainOption2);
        mainOption3 = (ImageView) findViewById(R.id.mainOption3);
        mainOption4 = (ImageView) findViewById(R.id.mainOption4);
        mainOption5 = (ImageView) findViewById(R.id.mainOption5);
        mainOption6 = (ImageView) findViewById(R.id.mainOption6);

        // The bounds 1..6 must match getImageViewByNumber, which returns null for any other
        // number.
        for (int i = 1; i <= 6; i++) {
            ImageView iv = getImageViewByNumber(i);
            iv.setOnClickListener(mainButtonClickListener);
        }

        this.nativeAdContainer = (RelativeLayout) findViewById(R.id.nativeAd);
    }

    /**
     * Taps are ignored while taskExecute is true. On each tap, ShareManager is set up again with
     * the current finishBitmap and the link, message and title strings before the tap is
     * dispatched.
     */
    View.OnClickListener mainButtonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!taskExecute) {

                ShareManager.getInstance().initShareManager(FinishActivity.this, TelmeLix.finishBitmap,
                        getString(R.string.link), getString(R.string.message), getString(R.string.title));

                switch (v.getId()) {

                    // Options 1 to 4 share straight to the app whose package-name field
                    // ShareManager holds for that option.
                    case R.id.mainOption1: {
                        ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().gPlusPackName);
                    }
                    break;

                    case R.id.mainOption2: {
                        ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().facebookPackName);
                    }
                    break;

                    case R.id.mainOption3: {
                        ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().twitterPackName);
                    }
                    break;

                    case R.id.mainOption4: {
                        ShareManager.getInstance().shareViaSocialNetworks(ShareManager.getInstance().instagramPackName);
                    }
                    break;

                    // Option 5 saves instead of sharing and must pass the storage permission check
                    // first.
                    case R.id.mainOption5: {
                        checkPermissionAndRun();
                    }
                    break;

                    // Option 6 calls the share method with no package name.
                    case R.id.mainOption6: {
                        ShareManager.getInstance().shareViaSocialNetworks();
                    }
                    break;
                }

            }
        }
    };

    /**
     * Back closes only this screen and leaves the earlier activities as they are. "New" asks for
     * confirmation first.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.buttonBack) {
                finish();
            } else if (v.getId() == R.id.buttonNew) {
                (new AlertDialog.Builder(FinishActivity.this))
                        .setMessage(getString(R.string.CreateNewImageMessage))
                        .setPositiveButton(getString(R.string.CreateNewImageYes), dialogClickListener)
                        .setNegativeButton(getString(R.string.CreateNewImageNo), dialogClickListener)
                        .show();
            }
        }
    };


    /**
     * Only the positive button does anything. It finishes the editor, then each activity that
     * TelmeLix keeps a reference to, and then exits.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                if (editorActivity != null) {
                    editorActivity.stopSelf();
                    editorActivity.finish();
                }

                // If one stopSelf or finish throws, the activities after it in this block are
                // skipped, but exit() still runs because the catch lets control fall through.
                try {
                    if (TelmeLix.getInstance().mSwapFacesActivity != null) {
                        TelmeLix.getInstance().mSwapFacesActivity.stopSelf();
                        TelmeLix.getInstance().mSwapFacesActivity.finish();
                    }
                    if (TelmeLix.getInstance().mSelectFacesActivity != null) {
                        TelmeLix.getInstance().mSelectFacesActivity.stopSelf();
                        TelmeLix.getInstance().mSelectFacesActivity.finish();
                    }

                    if (TelmeLix.getInstance().mChoseCollageActivity != null) {
                        TelmeLix.getInstance().mChoseCollageActivity.stopSelf();
                        TelmeLix.getInstance().mChoseCollageActivity.finish();
                    }

                    if (TelmeLix.getInstance().mNewCollageGallery != null) {
                        TelmeLix.getInstance().mNewCollageGallery.stopSelf();
                        TelmeLix.getInstance().mNewCollageGallery.finish();
                    }

                    if (TelmeLix.getInstance().mBgdEraserGallery != null) {
                        TelmeLix.getInstance().mBgdEraserGallery.stopSelf();
                        TelmeLix.getInstance().mBgdEraserGallery.finish();
                    }

                    if (TelmeLix.getInstance().mNewGalleryEraserActivity != null) {
                        TelmeLix.getInstance().mNewGalleryEraserActivity.stopSelf();
                        TelmeLix.getInstance().mNewGalleryEraserActivity.finish();
                    }

                    if (TelmeLix.getInstance().mEraseBackgroundActivity != null) {
                        TelmeLix.getInstance().mEraseBackgroundActivity.stopSelf();
                        TelmeLix.getInstance().mEraseBackgroundActivity.finish();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                exit();
            }
        }
    };

    /**
     * Set in onPreExecute and cleared in onPostExecute, onCancelled and onResume. onResume clears
     * it even if an InitTask is still running.
     */
    boolean taskExecute = false;

    /**
     * THREAD_POOL_EXECUTOR runs the save at once instead of queuing it behind other AsyncTasks on
     * the default serial executor. The null params are never read.
     */
    private void saveAs() {
        new InitTask(R.id.mainOption5).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Boolean[]) null);
    }

    /**
     * Saves right away if storage write permission is held. Otherwise it asks, and the result
     * arrives in onRequestPermissionsResult.
     */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            saveAs();
        }
    }

    /**
     * Only the first result is examined, because each request here asks for a single permission.
     * An empty array, which happens when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    saveAs();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
                    // Rationale true means the user denied without blocking further prompts, so
                    // the dialog's yes button simply asks again.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle(getString(R.string.permission_denied));

                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        ActivityCompat.requestPermissions(FinishActivity.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                REQUEST_EXTERNAL_STORAGE_CODE);
                                    }
                                });
                        builder.setNegativeButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Opens this app's details page in Settings. The return
                                        // comes back to onActivityResult with
                                        // REQUEST_EXTERNAL_STORAGE_CODE, where the permission is
                                        // checked again.
                                        Intent i = new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.setData(Uri.fromParts(
                                                "package",
                                                getPackageName(),
                                                null));
                                        startActivityForResult(
                                                i,
                                                REQUEST_EXTERNAL_STORAGE_CODE);

                                    }
                                });
                        builder.setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                });
                        builder.show();
                    }
                }
            }
        }
    }



    /**
     * Resets TelmeLix's shared state and launches the start screen only when
     * Resources.isMultiDerivats is false. It then clears the shared bitmaps and closes this
     * screen.
     */
    private void exit() {
        TelmeLix.resetToDefaults();
        if (!Resources.isMultiDerivats)
            startActivity(new Intent(this, NewStartActivity.class));

        TelmeLix.getInstance().clearAllBitmaps();
        finish();
    }

    /**
     * Maps 1 to 6 onto the six option views and returns null for any other number.
     */
    public ImageView getImageViewByNumber(int number) {
        switch (number) {
            case 1:
                return mainOption1;
            case 2:
                return mainOption2;
            case 3:
                return mainOption3;
            case 4:
                return mainOption4;
            case 5:
                return mainOption5;
            case 6:
                return mainOption6;
        }
        return null;
    }

    /**
     * Writes the finished image and returns the file, or null if there is no bitmap or writing
     * fails. When finishBitmap is set, a mutable copy is written so that the recycle below does
     * not free the shared bitmap. Otherwise the bitmap behind the view's drawable is used.
     */
    public File saveImage(boolean forShare) {
        Bitmap bitmap;
        if (TelmeLix.finishBitmap != null) {
            bitmap = TelmeLix.finishBitmap.copy(
                    TelmeLix.finishBitmap.getConfig(), true);
        } else {
            try {
                // The cast throws if the drawable is not a BitmapDrawable, or is null; the catch
                // turns that into a null return.
                bitmap = ((BitmapDrawable) (finishImageView.getDrawable())).getBitmap();
                if (null == bitmap) return null;
            } catch (Exception ex) {
                return null;
            }
        }
        FileIO fileIO = new AndroidFileIO(this);

        String fileName = "";
        try {
            // A share always overwrites the same fixed name. A save gets a unique name from the
            // clock, for example 123456789 becomes "123456789.png".
            if (forShare)
                fileName = ".share.jpg";
            else {
                fileName = System.currentTimeMillis() + ".png";
            }

            savedFileName = fileName;
            {
                OutputStream out = fileIO.writeFile(fileName);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                } finally {
                    // The finally closes the stream even when compress or flush throws. The
                    // IOException then reaches the outer catch.
                    out.close();
                }
                // The written file is handed to SingleMediaScanner.
                new SingleMediaScanner(this, fileIO.returnFile(fileName));
                // A copy is kept in bitmapForShare before the working bitmap is recycled, because
                // the working bitmap cannot be used after recycle.
                bitmapForShare = bitmap.copy(bitmap.getConfig(), true);
                bitmap.recycle();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return fileIO.returnFile(fileName);
    }

    /**
     * Runs the action for the option id it was built with; only mainOption5, which saves, is
     * handled. doInBackground always returns true, so success is signalled only by textForToast
     * being non-empty.
     */
    public class InitTask extends AsyncTask<Boolean, Void, Boolean> {
        String textForToast = "";
        int id;

        public InitTask(int id) {
            this.id = id;
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            switch (id) {
                case R.id.mainOption5:
                    // Runs on a pool thread, so only saveImage's file and bitmap work happens
                    // here; the UI changes are left to onPreExecute and onPostExecute.
                    imageForShare = saveImage(false);
                    if (imageForShare != null)
                        textForToast = getString(R.string.ImageSavedToGalleryMessage);
                    break;
            }
            return true;
        }

        @Override
        protected void onPreExecute() {
            // On the UI thread before the save starts: it blocks further taps and shows the
            // spinning image.
            taskExecute = true;
            progressBar.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(FinishActivity.this, R.anim.rotate_picture);
            // The rotate animation repeats 20 times; onPostExecute clears it earlier if the save
            // ends first.
            animation.setRepeatCount(20);
            progressBar.startAnimation(animation);
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            // The flags are reset here too, so taps are unblocked even if the task is cancelled.
            taskExecute = false;
            backFromShare = true;
        }

        /**
         * Hides the spinner and shows the saved-to-gallery toast only when a file was written; a
         * failed save ends silently.
         */
        protected void onPostExecute(Boolean result) {
            progressBar.setVisibility(View.GONE);
            progressBar.clearAnimation();
            if (!textForToast.equals(""))
                Toast.makeText(getApplicationContext(), textForToast, Toast.LENGTH_SHORT).show();
            taskExecute = false;
        }
    }

    /**
     * Destroys the ad view so it releases its resources along with the activity.
     */
    @Override
    protected void onDestroy() {
        if (imageForShare != null) imageForShare = null;
        if (admobView != null) admobView.destroy();

        super.onDestroy();
    }

    @Override
    public void onShareTaskFinished(boolean result, String applicationName) {
    }

    /**
     * Sets the static TelmeLix.backFromFinish flag and pauses the banner while the screen is not
     * in front.
     */
    @Override
    public void onPause() {
        TelmeLix.backFromFinish = true;
        if (admobView != null)
            admobView.pause();
        super.onPause();
    }

    public boolean backFromShare = true;

    /**
     * Returning from a share turns off the FaceSwap tutorial. Returning from the settings page
     * saves only if the permission is now granted, so cancelling there does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ShareManager.REQUEST_SHARE_APP || requestCode == ShareManager.REQUEST_SHARE_CHOOSER) {
            backFromShare = true;
            FaceSwap.getInstance().showTutorial = false;
        }
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(FinishActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                saveAs();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clears taskExecute unconditionally and tells ShareManager the screen is back in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (admobView != null)
            admobView.resume();

        backFromShare = true;
        taskExecute = false;
        ShareManager.getInstance().onResume();
    }

    /**
     * bitmapForShare is recycled only when the activity is finishing. A stop caused by leaving for
     * a share app keeps the bitmap for when the user comes back.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (isFinishing()) {
            if (bitmapForShare != null) {
                bitmapForShare.recycle();
                bitmapForShare = null;
            }
        }
    }
}
