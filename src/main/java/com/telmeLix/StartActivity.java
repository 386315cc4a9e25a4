/*
 * A base start-screen activity that opens a chosen activity only once storage write permission is
 * held, and can fill a banner container with an AdMob ad. startNewActivity stores the target class
 * and the finish flag in fields, then checkPermissionAndRun either launches at once or asks for
 * permission. The answer arrives in onRequestPermissionsResult or, after a trip to the app
 * settings screen, in onActivityResult, and both lead to startActivity2 using those stored fields.
 * Banner height is kept in Constants.BANNER_SIZE so later loads can reserve space before the ad
 * arrives.
 */
package com.telmeLix;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

/**
 * It sets no content view in onCreate, so a subclass supplies the layout and must assign adView
 * before calling addBanner.
 */
public class StartActivity extends FragmentActivity {

    final int FREE_EDIT = 0;
    final int BLENDER = 1;
    final int MIRROR = 2;
    final int PIP = 3;
    final int FACE_SWAP = 4;
    final int SPLASH = 5;
    final int COLLAGE = 6;
    final int BACKGROUND_ERASER = 7;

    /**
     * One code serves both the permission request and the settings-screen round trip, so both
     * callbacks recognise the same flow by it.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    boolean isFreeEdit;
    boolean isBlender;
    boolean isCollage;
    boolean isSplash;
    boolean isMirror;
    boolean isPip;
    boolean isFaceSwap;
    boolean isBackgroundEraser;
    /**
     * Public and static, so other classes can read it; onCreate sets it to true, and so does
     * onResume when returning from another flow.
     */
    public static boolean STILL_ALIVE = true;
    boolean clicked = false;
    int numberOfEnabled;

    LinearLayout optionHolder;

    ImageView backgroundEraser;
    ImageView freeEdit;
    ImageView blender;
    ImageView collage;
    ImageView splash;
    ImageView mirror;
    ImageView pip;
    ImageView faceSwap;

    AdView admobView;

    /**
     * Passed once to the next activity as "path_share" and then cleared, so a later launch does
     * not resend the same shared path.
     */
    String pathFromShare;

    TextView privacyPolicyTextView;
    /**
     * Set on each launch and read later in startActivity2, which may run only after the permission
     * dialog or settings screen returns.
     */
    boolean finishAfter = false;

    boolean initDone = false;

    public android.content.DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            //do nothing
        }
    };
    /**
     * The container the banner is placed in; addBanner does nothing while this is null.
     */
    RelativeLayout adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings are reset first, then Constants is set up with the application context rather
        // than this activity.
        Constants.resetSettings();

        Constants.getInstance(getApplicationContext());

        STILL_ALIVE = true;

    }

    /**
     * Shows a pulsing spinner in the container, starts an ad request, and reveals the ad only
     * after it loads. It is skipped when there is no container or the ad unit string resource is
     * empty.
     */
    public void addBanner() {

        if (adView != null && getString(R.string.adMob_banner).length() > 0) {

            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");

            adView.setBackgroundColor(Color.BLACK);

            // A value of 0 means no banner has been measured yet. Otherwise the container is fixed
            // at the stored pixel height, so the layout does not jump when the ad appears.
            if (Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                layoutParams.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(layoutParams);
            }

            // The spinner is 30dp square and centred. The 15dp top and bottom padding keeps it
            // clear of the container edges.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30.0F, this), (int) ImageHelper.convertDpToPixel(30.0F, this));
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, lp);
            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15.0f, this), 0, (int) ImageHelper.convertDpToPixel(15.0f, this));

            admobView = new AdView(this);
            // The ad stays invisible while loading, so only the spinner shows until the delayed
            // reveal below.
            admobView.setVisibility(View.INVISIBLE);
            admobView.setAdListener(new AdListener() {

                public void onAdClosed() {

                }

                public void onAdFailedToLoad(int errorCode) {

                }

                public void onAdLeftApplication() {

                }

                public void onAdOpened() {

                }

                @Override
                public void onAdLoaded() {

                    // The load can finish after the fields are cleared, so both are checked before
                    // they are used.
                    if (adView != null && admobView != null) {

                        // Removing the listener makes this handler run once, even if the ad view
                        // loads again.
                        admobView.setAdListener(null);

                        ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                        // Switching to wrap-content lets the container take the ad's real height
                        // instead of the reserved one.
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adView.setLayoutParams(layoutParams);

                        // remember the measured banner height for later screens
                        if (Constants.BANNER_SIZE == 0) {
                            ViewTreeObserver viewTreeObserver = adView.getViewTreeObserver();
                            if (viewTreeObserver.isAlive()) {
                                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {

                                        if (adView != null) {
                                            // The listener is removed on the first layout pass, so
                                            // the height is captured once. Later addBanner calls
                                            // then use it as the reserved size.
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

                                // The reveal waits 2000 ms on the first measurement, giving layout
                                // time to record the height, but only 20 ms once a height is
                                // known. It is skipped if the activity is already finishing.
                                if (!isFinishing()) {

                                    if (admobView != null && adView != null) {
                                        admobView.setVisibility(View.VISIBLE);
                                        adView.removeView(progressBar);
                                    }
                                }

                            }
                        }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
                    }
                }


                public void onAdClicked() {

                }


            });
            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.adMob_banner));
            admobView.loadAd(new AdRequest.Builder().build());

            // The ad view is added after the spinner, so it sits above it in the container; the
            // spinner is removed when the ad is shown.
            adView.addView(admobView);
        }

    }

    public void init() {
        initDone = true;
    }

    @Override
    protected void onDestroy() {
        // The ad view is destroyed before the superclass teardown, while the activity is still
        // valid.
        if (admobView != null) admobView.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // State is reset only when one of the return flags is set. clicked goes back to false so
        // the screen accepts a new choice.
        if (TelmeLix.backFromMain || TelmeLix.backFromEditor || TelmeLix.backFromFinish) {
            STILL_ALIVE = true;
            Constants.resetSettings();
            TelmeLix.backFromMain = false;
            clicked = false;

        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {

        // Back closes this screen and also sets TelmeLix.LOADING_HIDE to false.
        finish();
        TelmeLix.LOADING_HIDE = false;
    }

    /**
     * The arguments are saved in fields because the permission check may finish later, in a
     * separate callback.
     */
    protected void startNewActivity(final Class<?> activityToStart, boolean finishAfter) {
        this.finishAfter = finishAfter;
        this.activityToStart = activityToStart;
        checkPermissionAndRun();
    }

    /**
     * Holds the target of the pending launch until permission is granted. A new startNewActivity
     * call replaces it.
     */
    Class<?> activityToStart;

    public void checkPermissionAndRun() {
        // If permission is already granted, the activity opens at once with no dialog.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE_CODE);

        } else {
            startActivity2(activityToStart);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // An empty result array, as when the request is interrupted, does nothing. Only the first
        // entry is read, because one permission is requested.
        if (grantResults.length > 0) {

            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE: {

                        startActivity2(activityToStart);

                        break;
                    }
                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE: {

                        // When a rationale should be shown, the user may be asked again.
                        // Otherwise, as after "don't ask again", only the settings screen can
                        // grant it.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.permission_denied));
                            alertDialog.setMessage(getString(R.string.permission_storage_gallery));
                            alertDialog.setPositiveButton(getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(StartActivity.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    REQUEST_EXTERNAL_STORAGE_CODE);
                                        }
                                    });
                            alertDialog.setNegativeButton(getString(R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                            // Declining closes this screen unless
                                            // Resources.isMultiDerivats is set, in which case the
                                            // screen stays open.
                                            if (!Resources.isMultiDerivats) {
                                                finish();
                                            }

                                        }
                                    });

                            // The cancel listener is attached only on API 17 and above. On older
                            // devices, dismissing the dialog leaves the screen open.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (!Resources.isMultiDerivats) {
                                            finish();
                                        }
                                    }
                                });
                            }
                            alertDialog.show();
                        } else {

                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                            alertDialog.setTitle(getString(R.string.permission_denied));
                            alertDialog.setMessage(getString(R.string.permission_storage_gallery_settings));
                            alertDialog.setPositiveButton(getString(R.string.goToSettings),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // A "package" URI for this app opens its own details
                                            // page. It is started for a result with the same
                                            // request code, so onActivityResult can recheck
                                            // permission.
                                            i.setData(Uri.fromParts("package", StartActivity.this.getPackageName(), null));
                                            startActivityForResult(i, REQUEST_EXTERNAL_STORAGE_CODE);
                                        }
                                    });
                            alertDialog.setNegativeButton(getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {


                                            if (!Resources.isMultiDerivats) {
                                                finish();
                                            }

                                        }
                                    });

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        // Cancelling is treated like pressing cancel: the screen
                                        // closes unless Resources.isMultiDerivats is set.
                                        if (!Resources.isMultiDerivats) {
                                            finish();
                                        }
                                    }
                                });
                            }
                            alertDialog.show();
                        }


                        break;
                    }

                }

            }
        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // On return from settings the permission is checked again. If it is still denied nothing
        // happens, and the user must choose again.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                startActivity2(activityToStart);

            }
        }

    }

    /**
     * Builds the intent for the stored target and marks it with the "startNewActivity" extra. It
     * adds the shared path if there is one and opens the activity.
     */
    private void startActivity2(Class<?> activity) {

        Intent myIntent = new Intent(this, activity);

        myIntent.putExtra("startNewActivity", true);


        if (pathFromShare != null) {
            myIntent.putExtra("path_share", pathFromShare);
        }

        pathFromShare = null;


        startActivity(myIntent);


        // This screen closes only after the new activity has been started, and only when the
        // caller asked for it.
        if (finishAfter) {
            finish();
        }
    }

}
