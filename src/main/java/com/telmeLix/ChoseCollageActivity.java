/*
 * Shows a four-column grid of collage layouts taken from drawables whose names start with
 * "collages_", under a banner ad and a privacy-policy link. Tapping a layout stores its position
 * in the TelmeLix instance, sets NewMainActivity's selection cap to 4 and opens NewCollageGallery
 * once storage write permission is granted, passing on any "path_share" extra. The permission flow
 * runs across checkPermissionAndRun, onRequestPermissionsResult and onActivityResult, which all
 * read the shared activityToStart field, so that field must be set before the flow begins. The
 * static flag TelmeLix.LOADING_HIDE decides whether the loading screen is shown, and the AdView
 * follows this activity's pause, resume and destroy callbacks.
 */
package com.telmeLix;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.telmeLix.adapters.ChoseCollageAdapter;
import com.telmeLix.galleries.NewCollageGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.helpers.ImageHelper;
import com.telmeLix.helpers.LoadingScreen;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;
import com.wang.avi.AVLoadingIndicatorView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Implements the adapter's listener so that taps on grid cells arrive in onClick(int).
 */
public class ChoseCollageActivity extends Activity implements ChoseCollageAdapter.ChooseCollageAdapterListener {

    /**
     * Container that first holds a pulsing progress indicator and then the AdView; it is null when
     * the layout has no R.id.adView, which addBanner checks for.
     */
    private RelativeLayout adView;
    private ImageView back;
    private RecyclerView collageGridView;
    ChoseCollageAdapter mCollageAdapter;
    /**
     * Parallel lists filled by listRaw: index i of names and index i of resources describe the
     * same drawable, and the adapter is given the resources list.
     */
    public ArrayList<String> names;
    public ArrayList<Integer> resources;

    private AdView admobView;
    View loadingScreenView;
    LoadingScreen mLoadingScreen;
    /**
     * Makes stopSelf clear the lists only once, even if it is called again.
     */
    protected boolean memoryClean = false;
    String action;

    /**
     * Does nothing on click, so the OK button of the settings dialog only closes it.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Must run after setContentView; any id missing from the layout leaves its field null.
     */
    private void findViews() {
        adView = (RelativeLayout) findViewById(R.id.adView);
        back = (ImageView) findViewById(R.id.back);
        collageGridView = (RecyclerView) findViewById(R.id.collageGridView);
    }

    TextView privacyPolicyTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chose_collage);
        findViews();
        // Runs after findViews because addBanner needs adView to be set.
        addBanner();

        privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
        // OR-ing in the underline flag keeps the paint flags already set on the view.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));

        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyPolicyURL = getString(R.string.privacyPolicyURL);

                // An empty URL string turns the link off, and any exception from starting the
                // browser intent, such as no app handling the URL, is ignored.
                if (privacyPolicyURL.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyURL));

                        startActivity(browserIntent);
                    } catch (Exception e) {
                    }
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back.setImageResource(getResources().getIdentifier("back_btn", "drawable", getPackageName()));
        // With a single derivative there is nothing to go back to, so the back button is hidden.
        if (!Resources.isMultiDerivats) {
            back.setVisibility(View.GONE);
        }

        // Must fill resources before the adapter is built, because the adapter is given this list.
        listRaw("collages_");

        mCollageAdapter = new ChoseCollageAdapter(getApplicationContext(), resources);
        mCollageAdapter.setMyListener(this);
        collageGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));

        collageGridView.setAdapter(mCollageAdapter);
        // A non-empty message from checkSettingsConfiguration is shown in a dialog with a single
        // OK button.
        String message = new Resources().checkSettingsConfiguration(getApplicationContext());
        if (!message.equals("")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(message).setNeutralButton("OK", dialogClickListener).show();
        }
        if (Resources.isMultiDerivats) {
            action = getString(R.string.cms_back);
        } else {

            action = getString(R.string.cms_app_exit);
        }
        loadingScreenView = findViewById(R.id.loadingScreen);
        // The loading screen is shown only while LOADING_HIDE is false, and setting it to true
        // stops later instances from showing it; onBackPressed sets it back to false when
        // isMultiDerivats is false, so the next launch shows it again.
        if (!TelmeLix.LOADING_HIDE) {
            if (loadingScreenView != null) {
                loadingScreenView.setVisibility(View.VISIBLE);
                mLoadingScreen = new LoadingScreen(this, loadingScreenView);
            }
            TelmeLix.LOADING_HIDE = true;
        } else {
            if (loadingScreenView != null) {
                loadingScreenView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the container exists and the banner unit id string is non-empty. It
     * shows a spinner, loads a smart banner that stays invisible, and reveals the banner and
     * removes the spinner only after the first successful load.
     */
    private void addBanner() {
        if (adView != null && getString(R.string.adMob_banner).length() > 0) {
            final AVLoadingIndicatorView progressBar = new AVLoadingIndicatorView(this);
            progressBar.setIndicatorColor(Color.parseColor("#119BFA"));
            progressBar.setIndicator("BallPulseIndicator");
            adView.setBackgroundColor(Color.BLACK);
            // A positive BANNER_SIZE is a height measured by an earlier load, so the container
            // starts at that height instead of waiting for the ad.
            if (Constants.BANNER_SIZE > 0) {
                ViewGroup.LayoutParams lp = adView.getLayoutParams();
                lp.height = Constants.BANNER_SIZE;
                adView.setLayoutParams(lp);
            }
            // The spinner is a 30dp square centred in the container.
            RelativeLayout.LayoutParams pb = new RelativeLayout.LayoutParams((int) ImageHelper.convertDpToPixel(30, this), (int) ImageHelper.convertDpToPixel(30, this));
            pb.addRule(RelativeLayout.CENTER_IN_PARENT);
            adView.addView(progressBar, pb);

            adView.setPadding(0, (int) ImageHelper.convertDpToPixel(15, this), 0, (int) ImageHelper.convertDpToPixel(15, this));
            admobView = new AdView(this);
            admobView.setVisibility(View.INVISIBLE);

            admobView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (adView != null && admobView != null) {
                        // Clearing the listener means later ad refreshes do not run this reveal
                        // code again.
                        admobView.setAdListener(null);

                        ViewGroup.LayoutParams lp = adView.getLayoutParams();
                        // Sets the height back to wrap_content so the loaded ad decides the
                        // container's height.
                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        adView.setLayoutParams(lp);

                        // Only the first load in the process measures the container, caching its
                        // height in the static BANNER_SIZE for later instances.
                        if (Constants.BANNER_SIZE == 0) {
                            ViewTreeObserver vto = adView.getViewTreeObserver();
                            if (vto.isAlive()) {
                                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        if (adView != null) {
                                            // Removed at once so the height is read from the first
                                            // layout pass only.
                                            adView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                            Constants.BANNER_SIZE = adView.getHeight();
                                        }
                                    }
                                });
                            }
                        }

                        // The delay is chosen when postDelayed is called, before the layout
                        // listener can set BANNER_SIZE, so on the first load it is always 2000 ms
                        // and on later loads 20 ms.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The activity may have started finishing during the delay, so the
                                // views are touched only if it has not.
                                if (!isFinishing() && admobView != null && adView != null) {
                                    admobView.setVisibility(View.VISIBLE);
                                    adView.removeView(progressBar);

                                }
                            }
                        }, Constants.BANNER_SIZE == 0 ? 2000 : 20);
                    }
                }

                // On failure nothing changes: the spinner stays and the AdView remains invisible.
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                }
            });
            // Sizes the banner to the screen width.
            admobView.setAdSize(AdSize.SMART_BANNER);
            admobView.setAdUnitId(getString(R.string.adMob_banner));

            AdRequest mAdRequest = new AdRequest.Builder().build();
            admobView.loadAd(mAdRequest);
            adView.addView(admobView);
        }
    }

    /**
     * Reads the public fields of R.drawable by reflection and keeps every name starting with
     * filter; an empty filter keeps every drawable. Class.getFields returns fields in no set
     * order, so grid positions follow whatever order it gives. The old lists are cleared before
     * being replaced, so any holder of the previous list sees it emptied.
     */
    public void listRaw(String filter) {
        Field[] fields = R.drawable.class.getFields();
        if (resources != null) {
            resources.clear();
        }
        resources = new ArrayList<Integer>();
        if (names != null) {
            names.clear();
        }
        names = new ArrayList<String>();

        for (Field f : fields) {
            if (f.getName().startsWith(filter)) {
                // Looks up the id by name at run time rather than reading the field's value.
                int id = getResources().getIdentifier(f.getName(), "drawable", getPackageName());

                names.add(f.getName());
                resources.add(id);
            }
        }
    }

    Class<?> activityToStart;

    @Override
    public void onClick(int position) {
        // The position is an index into resources, and so into the grid order set by listRaw.
        TelmeLix.getInstance().CURRENT_COLLAGE = position;
        NewMainActivity.CURRENT_MAX_SELECT = 4;

        // Stored in a field because the permission callbacks run later and need to know which
        // screen to open.
        activityToStart = NewCollageGallery.class;
        checkPermissionAndRun();
    }

    /*
     * check if is true permission -- external storage and if yes start activity.
     * */
    public void checkPermissionAndRun() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Storage permission has not been granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
        } else {
            //if we have permission start activity
            startActivity2(activityToStart);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, such as from a cancelled request, does nothing; only the first
        // result is read because one permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE: {
                        //when give us permission
                        startActivity2(activityToStart);
                        break;
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {
                    case REQUEST_EXTERNAL_STORAGE_CODE: {
                        //when denied permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // A rationale is offered after an ordinary denial, and choosing yes
                            // requests again, which comes back into this method.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(ChoseCollageActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.show();
                        } else {
                            // When no rationale is offered after a denial, the user is sent to the
                            // app's settings page instead, and the answer comes back through
                            // onActivityResult.
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                            builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);

                                    // Uses the same request code, so onActivityResult can
                                    // recognise the return from the settings page.
                                    startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            });
                            builder.show();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Shared by the permission request and the settings screen result; each one arrives in its own
     * callback.
     */
    static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored and the permission is checked again instead, so returning from
        // settings opens the target screen only if access was actually granted.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE) {
            //when user go to permission settings for ask again for write external storage
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startActivity2(activityToStart);
            }
        }
    }

    /**
     * Launches cls with "startNewActivity" set to true and passes on the "path_share" extra only
     * when the launching intent carried one.
     */
    private void startActivity2(Class<?> cls) {
        Intent intent = new Intent(this, cls);
        intent.putExtra("startNewActivity", true);

        String sharedPhotoPath = getIntent().getStringExtra("path_share");
        if (sharedPhotoPath != null) {
            intent.putExtra("path_share", sharedPhotoPath);
        }

        // Stores a reference to this activity in the TelmeLix instance before the new screen
        // starts.
        TelmeLix.getInstance().mChoseCollageActivity = this;
        startActivity(intent);

    }

    @Override
    public void onBackPressed() {
        // Sets the shared backFromMain flag before closing.
        TelmeLix.backFromMain = true;

        if (!Resources.isMultiDerivats) {
            TelmeLix.LOADING_HIDE = false;
        }
        if (mLoadingScreen != null) {
            mLoadingScreen.stopAndHideLoading();
        }
        finish();
    }

    @Override
    protected void onStop() {
        if (mLoadingScreen != null) {
            mLoadingScreen.stopAndHideLoading();
        }
        // The lists are released only when the activity is really finishing, not when it is just
        // hidden behind another screen.
        if (isFinishing()) {
            stopSelf();
        }

        super.onStop();
    }

    public void stopSelf() {
        if (!memoryClean) {
            if (resources != null) {
                resources.clear();
            }
            if (names != null) {
                names.clear();
            }
            memoryClean = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Destroy an AdView before activity stopped.
        if (admobView != null) {
            // Destroys the AdView before the activity itself is torn down by super.onDestroy.
            admobView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (admobView != null) {
            // Pause an AdView before activity stopped.
            admobView.pause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (admobView != null) {
            // Resume an AdView after activity is restarted.
            admobView.resume();
        }
    }
}
