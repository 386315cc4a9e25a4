/*
 * Runs the home screen, which either jumps straight into the only enabled editing mode or shows a
 * grid of mode buttons. onCreate works out the path of any image shared from another app. It then
 * either shows a loading screen whose hide callback runs init, or calls init at once. The static
 * TelmeLix.LOADING_HIDE flag makes the first path happen only once per process. init reads the
 * enabled modes from the Constants singleton and builds a list of (drawable name, mode) pairs.
 * With one mode it adjusts Constants and launches that mode. With several it fills a four-column
 * grid whose taps come back through onNewStartAdapterClick. Each mode case there clears the other
 * modes' flags, trims the shared format and aspect lists and sets
 * NewMainActivity.CURRENT_MAX_SELECT before starting the next screen. The clicked flag, reset in
 * onResume, stops a second launch.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.adapters.NewStartAdapter;
import com.telmeLix.galleries.BgdEraserGallery;
import com.telmeLix.galleries.BlenderGallery;
import com.telmeLix.galleries.ColorSplashGallery;
import com.telmeLix.galleries.FaceSwapGallery;
import com.telmeLix.galleries.FreeHandGallery;
import com.telmeLix.galleries.MirrorGallery;
import com.telmeLix.galleries.NewMainActivity;
import com.telmeLix.galleries.PipGallery;
import com.telmeLix.helpers.LoadingScreen;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Extends StartActivity, which supplies the fields used here without being declared (adView,
 * pathFromShare, numberOfEnabled, clicked, STILL_ALIVE, the mode flags and mode constants,
 * dialogClickListener) and the init and startNewActivity methods this class builds on.
 */
public class NewStartActivity extends StartActivity implements NewStartAdapter.NewStartAdapterListener {
    private ImageView logoPreview;
    private RelativeLayout root, nativeAdContainer;
    private RecyclerView optionsGridView;
    NewStartAdapter mNewStartAdapter;
    /**
     * One entry per enabled mode, in the fixed order mirror, collage, pip, blender, free edit,
     * background eraser, splash, face swap; the String is a drawable name and the Integer the mode
     * constant later passed back to onNewStartAdapterClick.
     */
    ArrayList<Pair<String, Integer>> elementsInfo;
    View loadingScreenView;
    /**
     * Stays null when the loading screen is skipped or its view is missing, which is why onStop
     * and onBackPressed check it before use.
     */
    LoadingScreen mLoadingScreen;
    boolean nativeShowed = false;

    private void findViews() {
        root = findViewById(R.id.root);
        adView = findViewById(R.id.adView);
        optionsGridView = findViewById(R.id.optionsGridView);
        nativeAdContainer = findViewById(R.id.nativeAd);
        logoPreview = findViewById(R.id.logoPreview);
        // The logo is looked up by name at runtime rather than through R.drawable; getIdentifier
        // returns 0 when no drawable of that name exists.
        logoPreview.setImageResource(getResources().getIdentifier("logo", "drawable", getPackageName()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_start);
        findViews();
        addBanner();
        // An explicit "path_share" extra wins; the stream of an ACTION_SEND intent is only read
        // when that extra is absent.
        pathFromShare = getIntent().getStringExtra("path_share");
        if (pathFromShare == null && Intent.ACTION_SEND.equals(getIntent().getAction())) {
            pathFromShare = sharedImagePath((Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
        }
        root.setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));
        loadingScreenView = findViewById(R.id.loadingScreen);
        // LOADING_HIDE is static, so the loading screen shows only for the first start in the
        // process and later recreations take the else branch; in this branch init runs from the
        // onHide callback, not directly.
        if (TelmeLix.LOADING_HIDE == false) {
            if (loadingScreenView != null) {
                loadingScreenView.setVisibility(View.VISIBLE);
                mLoadingScreen = new LoadingScreen(NewStartActivity.this, loadingScreenView);
                mLoadingScreen.setLoadingScreenInterface(new LoadingScreen.LoadingScreenInterface() {
                    @Override
                    public void onHide() {
                        // init is deferred until the loading screen hides, so the mode buttons or
                        // the single-mode launch come after it.
                        init();
                    }
                });
            }
            // Set even when the loading view is absent, so the first-start branch is never taken
            // again in this process.
            TelmeLix.LOADING_HIDE = true;
        } else {
            if (loadingScreenView != null) {
                loadingScreenView.setVisibility(View.GONE);
            }
            init();
        }
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // ORs in the underline flag so the existing paint flags are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getString(R.string.privacyPolicyURL);
                // An empty privacyPolicyURL string turns the link into a no-op; the catch swallows
                // failures such as no app being able to open the URL.
                if (url.length() > 0) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception ignored) {
                    }
                }
            }
        });
    }

    // an image shared from another app: its file, or a copy of a content:// image in the app's own files
    private String sharedImagePath(Uri uri) {
        // A share intent without EXTRA_STREAM yields null, leaving pathFromShare unset.
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The copy always has the same name in the app's files directory, so each new share
        // overwrites the previous one.
        File copy = new File(getFilesDir(), "shared_image");
        // try-with-resources closes both streams even when the copy fails partway.
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream; with an 8192-byte buffer it never returns 0, so
            // the loop ends only at the end of data.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // Any read or write failure, including the content provider being unable to open the
            // URI, yields null as if nothing was shared.
            return null;
        }
        return copy.getPath();
    }

    @Override
    protected void onStop() {
        // Stops the loading screen when the activity leaves the foreground.
        if (mLoadingScreen != null) {
            mLoadingScreen.stopAndHideLoading();
        }
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        if (mLoadingScreen != null) {
            mLoadingScreen.stopAndHideLoading();
        }
        super.onBackPressed();
    }

    @Override
    public void init() {
        super.init();
        elementsInfo = new ArrayList<>();
        numberOfEnabled = 0;
        // Each isX() value is read from the Constants singleton, copied into the inherited field
        // and, when true, counted and added to elementsInfo.
        isMirror = Constants.getInstance(getApplicationContext()).isMirror();
        if (isMirror) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("mirrors_btn", MIRROR));
        }
        isCollage = Constants.getInstance(getApplicationContext()).isCollage();
        if (isCollage) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("collage_btn", COLLAGE));
        }
        isPip = Constants.getInstance(getApplicationContext()).isPip();
        if (isPip) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("picture_in_picture_btn", PIP));
        }
        isBlender = Constants.getInstance(getApplicationContext()).isBlender();
        if (isBlender) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("blenders_btn", BLENDER));
        }
        isFreeEdit = Constants.getInstance(getApplicationContext()).isFreeEdit();
        if (isFreeEdit) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("free_edit_btn", FREE_EDIT));
        }
        isBackgroundEraser = Constants.getInstance(getApplicationContext()).isBackgroundEraser();
        if (isBackgroundEraser) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("bgd_eraser_btn", BACKGROUND_ERASER));
        }
        isSplash = Constants.getInstance(getApplicationContext()).isSplash();
        if (isSplash) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("color_splash_btn", SPLASH));
        }
        isFaceSwap = Constants.getInstance(getApplicationContext()).isFaceSwap();
        if (isFaceSwap) {
            numberOfEnabled++;
            elementsInfo.add(new Pair<>("face_swap_btn", FACE_SWAP));
        }

        // With no mode enabled nothing is launched and the grid gets no adapter, so the screen
        // shows no buttons.
        if (numberOfEnabled != 0) {
            // Single-mode path: the blender, mirror and pip checks form an else-if chain, and the
            // remaining modes use independent ifs. With only one flag set, one launch happens. For
            // example, with only splash enabled the chain is skipped, the splash branch drops the
            // BACKGROUND format and starts ColorSplashGallery.
            if (numberOfEnabled == 1) {
                // Not showing buttons page
                STILL_ALIVE = false;
                Resources.isMultiDerivats = false;
                if (Constants.getInstance(getBaseContext()).isBlender()) {
                    // Blender is the only gallery here allowed two picks; the other single-photo
                    // modes set 1 and free edit sets 10.
                    NewMainActivity.CURRENT_MAX_SELECT = 2;
                    startNewActivity(BlenderGallery.class, true);
                    clicked = true;
                } else if (Constants.getInstance(getBaseContext()).isMirror()) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    // Removes only the first format whose second value is BACKGROUND and
                    // decrements formatCount with it, so the count stays in step with the list;
                    // breaking right after the removal avoids reading shifted indices.
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(MirrorGallery.class, true);
                    clicked = true;
                } else if (Constants.getInstance(getBaseContext()).isPip()) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    // Walks the aspect list backwards so removing an entry does not skip the next
                    // one. For example, ["1:1","4:3","16:9"] loses "16:9" at i=2 and "4:3" at i=1,
                    // and keeps "1:1" at i=0.
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(PipGallery.class, true);
                    clicked = true;
                    // Pip returns here, so the independent mode checks and the final STILL_ALIVE
                    // line below are not reached on this path.
                    STILL_ALIVE = false;
                    return;
                }
                if (isFaceSwap) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(FaceSwapGallery.class, true);
                    clicked = true;
                }
                if (isCollage) {

                    // Same backward trim as the pip case, leaving only "1:1" aspects for the
                    // collage screen.
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }

                    // Collage skips startNewActivity and opens the collage chooser directly,
                    // forwarding the shared path once and clearing it so a later launch does not
                    // pass it again.
                    Intent intent = new Intent(NewStartActivity.this, ChoseCollageActivity.class);
                    if (pathFromShare != null) {
                        intent.putExtra("path_share", pathFromShare);
                    }
                    pathFromShare = null;
                    startActivity(intent);
                    // finish removes this start screen, since in single-mode there is no grid to
                    // return to.
                    finish();
                    clicked = true;
                }
                if (isSplash) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(ColorSplashGallery.class, true);
                    clicked = true;
                }
                if (isFreeEdit) {
                    // Free edit allows up to 10 photos; the choose_photo_on_start boolean resource
                    // decides between opening the gallery first and going straight to the editor.
                    NewMainActivity.CURRENT_MAX_SELECT = 10;
                    if (getResources().getBoolean(R.bool.choose_photo_on_start)) {
                        startNewActivity(FreeHandGallery.class, true);
                    } else {
                        startNewActivity(EditorActivity.class, true);
                    }
                    clicked = true;
                }
                if (isBackgroundEraser) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(BgdEraserGallery.class, true);
                }
                // Cleared after any single-mode launch, matching the value set at the top of this
                // branch.
                STILL_ALIVE = false;
            } else {

                // Multi-mode path: the adapter gets the count and the pairs, and its taps call
                // back into onNewStartAdapterClick through setMyListener.
                mNewStartAdapter = new NewStartAdapter(getApplicationContext(), numberOfEnabled, elementsInfo);
                mNewStartAdapter.setMyListener(this);
                // Four columns, so eight enabled modes fill two rows.
                optionsGridView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 4));
                optionsGridView.setAdapter(mNewStartAdapter);
                optionsGridView.setNestedScrollingEnabled(false);
                Resources resources = new Resources();
                // Marked before the settings check runs; a non-empty message from
                // checkSettingsConfiguration is shown in a dialog with the inherited
                // dialogClickListener, while an empty one shows nothing.
                Resources.isMultiDerivats = true;
                String message = resources.checkSettingsConfiguration(getApplicationContext());
                if (!message.equals("")) {
                    new AlertDialog.Builder(this).setMessage(message)
                            .setNeutralButton("OK", dialogClickListener)
                            .show();
                }
            }
        }
    }

    @Override
    public void onResume() {
        // Reset on every return to this screen so the grid accepts a tap again after the launched
        // mode is left.
        clicked = false;
        super.onResume();
    }

    @Override
    public void onNewStartAdapterClick(int mode) {
        // Ignores further taps once one has started a mode, until onResume resets the flag.
        if (!clicked) {
            switch (mode) {
                case FREE_EDIT:
                    // Turns off every other mode's flag in Constants, so the launched screen sees
                    // free edit as the only active mode.
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    NewMainActivity.CURRENT_MAX_SELECT = 10;
                    if (getResources().getBoolean(R.bool.choose_photo_on_start)) {
                        startNewActivity(FreeHandGallery.class, false);
                    } else {
                        startNewActivity(EditorActivity.class, false);
                    }
                    clicked = true;
                    break;
                case BLENDER:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Two photos for blending, as in the single-mode path.
                    NewMainActivity.CURRENT_MAX_SELECT = 2;
                    startNewActivity(BlenderGallery.class, false);
                    clicked = true;
                    break;
                case MIRROR:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Mirror works on one photo without a background option, so it also drops the
                    // first BACKGROUND format and decrements formatCount once.
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(MirrorGallery.class, false);
                    clicked = true;
                    break;
                case PIP:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Pip keeps only the "1:1" aspects, walking backwards so removals do not skip
                    // entries, then drops the first BACKGROUND format.
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(PipGallery.class, false);
                    clicked = true;
                    break;
                case FACE_SWAP:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Face swap sets single-photo mode but, unlike mirror and splash, leaves the
                    // background setting and the format list unchanged.
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(FaceSwapGallery.class, false);
                    clicked = true;
                    break;
                case SPLASH:

                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    // Unlike the other cases, this loop uses an iterator and removes every
                    // BACKGROUND entry, not just the first. For example, two such entries drop
                    // formatCount by 2. it.remove() avoids the concurrent modification error a
                    // direct list removal would raise during iteration.
                    for (Iterator<android.util.Pair<Integer, Integer>> it = Constants.formatResIDs.iterator(); it.hasNext(); ) {
                        android.util.Pair<Integer, Integer> p = it.next();
                        if (p.second == TelmeLix.BACKGROUND) {
                            it.remove();
                            Constants.getInstance(getApplicationContext()).formatCount--;
                        }
                    }

                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(ColorSplashGallery.class, false);
                    clicked = true;
                    break;

                case COLLAGE:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    // Collage is the only case that sets single-photo mode off; its aspects are
                    // trimmed to "1:1" as in pip.
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(false);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(false);
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1")) {
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                    }
                    Intent intent = new Intent(NewStartActivity.this, ChoseCollageActivity.class);
                    if (pathFromShare != null) {
                        intent.putExtra("path_share", pathFromShare);
                    }
                    pathFromShare = null;
                    // Unlike the single-mode collage path, this does not finish the activity, so
                    // back returns to the grid.
                    startActivity(intent);
                    clicked = true;
                    break;

                // Background eraser is the only case that also sets its own flag to true;
                // setPip(false) is called twice here.
                case BACKGROUND_ERASER:
                    Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                    Constants.getInstance(getApplicationContext()).setBlender(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setMirror(false);
                    Constants.getInstance(getApplicationContext()).setSplash(false);
                    Constants.getInstance(getApplicationContext()).setCollage(false);
                    Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                    Constants.getInstance(getApplicationContext()).setPip(false);
                    Constants.getInstance(getApplicationContext()).setBackgroundEraser(true);
                    // One photo is allowed, and the format list is left unchanged.
                    NewMainActivity.CURRENT_MAX_SELECT = 1;
                    startNewActivity(BgdEraserGallery.class, false);
                    clicked = true;
                    break;

                default:
                    // Any mode value not matched above opens NewMainActivity without changing
                    // Constants.
                    startNewActivity(NewMainActivity.class, false);
                    clicked = true;
                    break;
            }
        }
    }
}
