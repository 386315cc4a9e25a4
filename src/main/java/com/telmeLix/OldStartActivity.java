/*
 * Runs a start screen that reads which editing modes are switched on in the shared Constants
 * singleton. It then either goes straight into the only enabled mode or shows one button for each
 * enabled mode. init counts the enabled flags. With exactly one, it adjusts shared settings and
 * launches that mode at once; with several, it shows the matching buttons and may show a settings
 * message dialog. Tapping a button turns off the other modes' flags in Constants and trims shared
 * format and aspect lists for some modes. It then opens the gallery that gallery() picks from the
 * flags still set, or the collage chooser.
 */
package com.telmeLix;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmeLix.galleries.*;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.models.Constants;

/**
 * clicked, numberOfEnabled, the is* flags, the mode button views, adView, optionHolder,
 * privacyPolicyTextView, STILL_ALIVE and dialogClickListener are inherited. This class fills them
 * in and attaches the listeners.
 */
public class OldStartActivity extends StartActivity {
    /**
     * One listener serves all eight mode buttons. It tells them apart by view id and writes its
     * choices into the Constants singleton, which gallery() and the screens it opens read
     * afterwards.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Once a tap has launched something, clicked stays true, so further taps on this
            // screen do nothing and a second screen cannot open.
            if (!clicked) {
                // Sets the background-eraser flag for every tap: true only for that button, false
                // for any other. No case below has to clear it.
                Constants.getInstance(getApplicationContext()).setBackgroundEraser(v.getId() == R.id.backgroundEraser);
                // Each case turns off the other modes and leaves the tapped mode's own flag as it
                // was. gallery() tests the flags in a fixed order, so it lands on the tapped mode.
                // For example, tapping mirror clears free edit and blender first, so the chain
                // reaches MirrorGallery.
                switch (v.getId()) {
                    case R.id.backgroundEraser:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        // Single-photo is set true for eraser, mirror, face swap and splash, and
                        // false for collage. Free edit, blender and pip leave it unchanged.
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        break;
                    case R.id.freeEdit:
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        break;
                    case R.id.mirror:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setBackground(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        // Removes the first formatResIDs entry tagged TelmeLix.BACKGROUND and
                        // lowers formatCount by one, so the count moves with the list. The break
                        // stops after one removal, which also avoids reading past an index that
                        // just shifted.
                        for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                            if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                                Constants.formatResIDs.remove(i);
                                Constants.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }
                        break;
                    case R.id.blender:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        break;
                    case R.id.pip:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        // Keeps only the "1:1" aspect. The loop walks backwards so that a removal
                        // does not shift the elements still to be checked. For example,
                        // ["1:1","4:3","16:9"] removes "16:9" at index 2, then "4:3" at index 1,
                        // then keeps index 0. A forward loop would skip the element that slides
                        // into a removed slot.
                        for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                            if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
                                Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                        // Same single BACKGROUND removal as in the mirror case, so pip loses that
                        // format as well as every non-square aspect.
                        for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                            if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                                Constants.formatResIDs.remove(i);
                                Constants.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }
                        break;
                    case R.id.faceSwap:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        break;
                    case R.id.splash:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        Constants.getInstance(getApplicationContext()).setBackground(false);
                        Constants.getInstance(getApplicationContext()).setCollage(false);
                        // Splash also drops one BACKGROUND format entry, after background was set
                        // false just above.
                        for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                            if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                                Constants.formatResIDs.remove(i);
                                Constants.getInstance(getApplicationContext()).formatCount--;
                                break;
                            }
                        }
                        break;
                    case R.id.collage:
                        Constants.getInstance(getApplicationContext()).setFreeEdit(false);
                        Constants.getInstance(getApplicationContext()).setBlender(false);
                        Constants.getInstance(getApplicationContext()).setPip(false);
                        Constants.getInstance(getApplicationContext()).setSinglePhoto(false);
                        Constants.getInstance(getApplicationContext()).setMirror(false);
                        Constants.getInstance(getApplicationContext()).setSplash(false);
                        Constants.getInstance(getApplicationContext()).setFaceSwap(false);
                        // Collage keeps only the square aspect, using the same backward removal as
                        // pip.
                        for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                            if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
                                Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                        }
                        // Collage opens ChoseCollageActivity instead of a gallery. It sets clicked
                        // and returns here, so the startNewActivity call after the switch is
                        // skipped.
                        Intent intent = new Intent(OldStartActivity.this, ChoseCollageActivity.class);
                        startActivity(intent);
                        clicked = true;
                        return;
                }
                // The other seven modes end here. gallery() also sets the selection limit before
                // the class is returned. From a tap, false is passed; init's automatic launch
                // passes true.
                startNewActivity(gallery(), false);
                clicked = true;
            }
        }
    };

    // the gallery of the one mode left enabled, which hands the picked photos to that mode's editor
    private Class<?> gallery() {
        // Reads the flags as the click handler or init left them. The result depends on those
        // flags being narrowed first.
        Constants c = Constants.getInstance(getApplicationContext());
        // Selection limit: 10 photos for free edit, 2 for blender, 1 for every other mode.
        NewMainActivity.CURRENT_MAX_SELECT = c.isFreeEdit() ? 10 : c.isBlender() ? 2 : 1;
        // The order of the tests decides the result when several flags are still true. Free edit
        // wins, then blender, mirror, pip, face swap and splash, and background eraser is the
        // fallback when none of these is set. Free edit opens FreeHandGallery or goes straight to
        // EditorActivity, depending on the choose_photo_on_start boolean resource.
        return c.isFreeEdit() ? (getResources().getBoolean(R.bool.choose_photo_on_start) ? FreeHandGallery.class : EditorActivity.class)
                : c.isBlender() ? BlenderGallery.class : c.isMirror() ? MirrorGallery.class : c.isPip() ? PipGallery.class
                : c.isFaceSwap() ? FaceSwapGallery.class : c.isSplash() ? ColorSplashGallery.class : BgdEraserGallery.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // findViews has to run before init, because init shows and styles the button views and
        // sets optionHolder's weight that findViews binds.
        setContentView(R.layout.activity_start);
        findViews();
        init();
        // The privacy policy link is set up after init. init can already have launched the single
        // enabled mode, but this still runs because init only returns and does not finish the
        // activity.
        privacyPolicyTextView = findViewById(R.id.privacyPolicyTextView);
        // ORs in the underline flag so the paint flags already on the TextView are kept.
        privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyTextView.setTextColor(ContextCompat.getColor(this, R.color.privacyPolicyTextColor));
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyPolicyURL = getString(R.string.privacyPolicyURL);
                // An empty privacyPolicyURL string leaves the link with no effect.
                if (privacyPolicyURL.length() > 0) {
                    try {
                        // Any exception from parsing or starting the view intent, such as no app
                        // able to open the link, is swallowed, so the tap just does nothing.
                        Intent openBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyURL));
                        startActivity(openBrowser);
                    } catch (Exception ignored) {

                    }
                }
            }
        });

    }

    private void findViews() {
        // The background and logo drawables are looked up by name at run time. getIdentifier
        // returns 0 when no drawable has that name.
        findViewById(R.id.root).setBackgroundResource(getResources().getIdentifier("bg_home", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.logo)).setImageResource(getResources().getIdentifier("logo", "drawable", getPackageName()));
        adView = (RelativeLayout) findViewById(R.id.adView);
        optionHolder = (LinearLayout) findViewById(R.id.optionHolder);
        // Each mode button gets the shared onClickListener. Which buttons appear is decided later
        // by init.
        freeEdit = (ImageView) findViewById(R.id.freeEdit);
        freeEdit.setOnClickListener(onClickListener);
        blender = (ImageView) findViewById(R.id.blender);
        blender.setOnClickListener(onClickListener);
        mirror = (ImageView) findViewById(R.id.mirror);
        mirror.setOnClickListener(onClickListener);
        pip = (ImageView) findViewById(R.id.pip);
        pip.setOnClickListener(onClickListener);
        faceSwap = (ImageView) findViewById(R.id.faceSwap);
        faceSwap.setOnClickListener(onClickListener);
        splash = (ImageView) findViewById(R.id.splash);
        splash.setOnClickListener(onClickListener);
        collage = (ImageView) findViewById(R.id.collage);
        collage.setOnClickListener(onClickListener);
        backgroundEraser = (ImageView) findViewById(R.id.backgroundEraser);
        backgroundEraser.setOnClickListener(onClickListener);
    }

    @Override
    public void init() {
        // super.init() runs first, before the flags are read and the count is updated below.
        super.init();
        // Copies each of the eight mode flags from Constants into the inherited fields and adds
        // one to numberOfEnabled for each flag that is on. For example, free edit, mirror and
        // collage on gives three more.
        isFreeEdit = Constants.getInstance(getApplicationContext()).isFreeEdit();
        if (isFreeEdit) numberOfEnabled++;
        isBlender = Constants.getInstance(getApplicationContext()).isBlender();
        if (isBlender) numberOfEnabled++;
        isMirror = Constants.getInstance(getApplicationContext()).isMirror();
        if (isMirror) numberOfEnabled++;
        isPip = Constants.getInstance(getApplicationContext()).isPip();
        if (isPip) numberOfEnabled++;
        isFaceSwap = Constants.getInstance(getApplicationContext()).isFaceSwap();
        if (isFaceSwap) numberOfEnabled++;
        isSplash = Constants.getInstance(getApplicationContext()).isSplash();
        if (isSplash) numberOfEnabled++;
        isCollage = Constants.getInstance(getApplicationContext()).isCollage();
        if (isCollage) numberOfEnabled++;
        isBackgroundEraser = Constants.getInstance(getApplicationContext()).isBackgroundEraser();
        if (isBackgroundEraser) numberOfEnabled++;

        // With no mode enabled, nothing is shown or launched; only the weight sum below is
        // applied, with zero.
        if (numberOfEnabled != 0) {
            // With exactly one mode enabled, the button screen is skipped and that mode starts at
            // once. The shared settings are first adjusted the same way a tap on that mode's
            // button would.
            if (numberOfEnabled == 1) {
                Resources.isMultiDerivats = false;
                // This branch reads the mirror flag through getBaseContext rather than
                // getApplicationContext, unlike the rest of this file. It then applies the mirror
                // settings: single photo, no background, and one BACKGROUND format entry removed.
                if (Constants.getInstance(getBaseContext()).isMirror()) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    Constants.getInstance(getApplicationContext()).setBackground(false);
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                } else if (isPip) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                    }
                    for (int i = 0; i < Constants.formatResIDs.size(); i++) {
                        if (Constants.formatResIDs.get(i).second == TelmeLix.BACKGROUND) {
                            Constants.formatResIDs.remove(i);
                            Constants.getInstance(getApplicationContext()).formatCount--;
                            break;
                        }
                    }
                }
                // Only one flag is on in this branch, so at most one of these per-mode blocks
                // changes anything.
                if (isFaceSwap) {
                    Constants.getInstance(getApplicationContext()).setSinglePhoto(true);
                }
                // A sole collage mode opens the chooser directly. It marks clicked and returns
                // before the gallery launch and before setWeightSum at the end of init.
                if (isCollage) {
                    for (int i = Constants.getInstance(getApplicationContext()).getAspects().size() - 1; i >= 0; i--) {
                        if (!Constants.getInstance(getApplicationContext()).getAspects().get(i).equals("1:1"))
                            Constants.getInstance(getApplicationContext()).getAspects().remove(i);
                    }
                    Intent intent = new Intent(OldStartActivity.this, ChoseCollageActivity.class);
                    startActivity(intent);
                    clicked = true;
                    return;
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
                }
                // Only one flag is on, so gallery() returns that mode's gallery, or the background
                // eraser one. The true argument separates this automatic launch from a tap.
                startNewActivity(gallery(), true);
                // Clears STILL_ALIVE after the automatic launch. The tap path does not do this.
                STILL_ALIVE = false;
            } else {
                // With two or more modes, each enabled button is made visible and given its
                // picture by drawable name. Buttons for disabled modes are left as the layout
                // defines them.
                Resources.isMultiDerivats = true;
                if (isFreeEdit) {
                    freeEdit.setVisibility(View.VISIBLE);
                    freeEdit.setImageResource(getResources().getIdentifier("free_edit_btn", "drawable", getPackageName()));
                }
                if (isBlender) {
                    blender.setVisibility(View.VISIBLE);
                    blender.setImageResource(getResources().getIdentifier("blenders_btn", "drawable", getPackageName()));
                }
                if (isMirror) {
                    mirror.setVisibility(View.VISIBLE);
                    mirror.setImageResource(getResources().getIdentifier("mirrors_btn", "drawable", getPackageName()));
                }
                if (isPip) {
                    pip.setVisibility(View.VISIBLE);
                    pip.setImageResource(getResources().getIdentifier("picture_in_picture_btn", "drawable", getPackageName()));
                }
                if (isFaceSwap) {
                    faceSwap.setVisibility(View.VISIBLE);
                    faceSwap.setImageResource(getResources().getIdentifier("face_swap_btn", "drawable", getPackageName()));
                }
                if (isSplash) {
                    splash.setVisibility(View.VISIBLE);
                    splash.setImageResource(getResources().getIdentifier("color_splash_btn", "drawable", getPackageName()));
                }
                if (isCollage) {
                    collage.setVisibility(View.VISIBLE);
                    collage.setImageResource(getResources().getIdentifier("collage_btn", "drawable", getPackageName()));
                }
                if (isBackgroundEraser) {
                    backgroundEraser.setVisibility(View.VISIBLE);
                    backgroundEraser.setImageResource(getResources().getIdentifier("bgd_eraser_btn", "drawable", getPackageName()));
                }

                // This Resources is com.telmeLix.helpers.appHelpers.Resources, not the Android
                // class returned by getResources().
                Resources resources = new Resources();
                // The message starts with the result of checkSettingsConfiguration. proveri text
                // is then appended for free edit, mirror, blender, collage and background eraser
                // when those are enabled. Pip, face swap and splash add nothing here.
                String message = resources.checkSettingsConfiguration(getApplicationContext());
                if (Constants.getInstance(getApplicationContext()).isFreeEdit())
                    message += resources.proveri("free_edit_btn");
                if (Constants.getInstance(getApplicationContext()).isMirror())
                    message += resources.proveri("mirrors_btn");
                if (Constants.getInstance(getApplicationContext()).isBlender())
                    message += resources.proveri("blenders_btn");
                if (Constants.getInstance(getApplicationContext()).isCollage())
                    message += resources.proveri("collage_btn");
                if (Constants.getInstance(getApplicationContext()).isBackgroundEraser())
                    message += resources.proveri("bgd_eraser_btn");
                // The dialog appears only when at least one of those calls returned text. Its OK
                // button uses the inherited dialogClickListener.
                if (!message.equals("")) {
                    new AlertDialog.Builder(this).setMessage(message)
                            .setNeutralButton("OK", dialogClickListener).show();
                }
            }
        }
        // Sets optionHolder's total weight to the number of enabled modes, for example 3 when
        // three buttons are shown. This runs on the zero, multi-mode and non-collage single-mode
        // paths.
        optionHolder.setWeightSum(numberOfEnabled);
    }
}
