/*
 * Holds the app's feature switches, aspects, fonts and editor footer lists in one lazily built
 * instance. getInstance keeps an application context and runs setDefaults, which turns on every
 * switch except single photo and fills the static footer lists by converting drawable names into
 * ids. resetSettings reruns setDefaults, so all switches, aspects and fonts return to these
 * values.
 */
package com.telmeLix.models;

import android.content.Context;
import android.util.Pair;

import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's settings: which modes and editor options are on, the editor footers (icon + type), aspects and fonts.
 */
public class Constants {
    private static Constants instance;
    /**
     * Static because fill is static and needs it to resolve drawable names; it holds the
     * application context, which lives as long as the process.
     */
    private static Context context;

    public static int BANNER_SIZE = 0;

    /**
     * Static lists that fill clears before refilling, so calling setDefaults again replaces the
     * pairs instead of appending duplicates.
     */
    public static ArrayList<Pair<Integer, Integer>> mainResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> formatResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> photoResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> stickersResIDs = new ArrayList<>();
    public static ArrayList<Pair<Integer, Integer>> drawResIDs = new ArrayList<>();
    /**
     * Sizes taken in setDefaults: 4 main, 3 format and 6 photo entries.
     */
    public int mainCount, formatCount, photoCount;

    private boolean isFreeEdit, isBlender, isMirror, isPip, isFaceSwap, isSplash, isCollage, isBackgroundEraser;
    private boolean isSinglePhoto, isBackground, isPhoto, isStickers, isText, isDraw;
    private ArrayList<String> aspects;
    private ArrayList<Font> fonts;

    public static Constants getInstance(Context c) {
        if (instance == null) {
            // Only the first caller's context is stored, and later calls ignore their argument; it
            // must be set before setDefaults because fill reads it.
            context = c.getApplicationContext();
            instance = new Constants();
            instance.setDefaults();
        }
        return instance;
    }

    public static void resetSettings() {
        if (instance != null) {
            // Does nothing before the first getInstance, since no instance exists yet.
            instance.setDefaults();
        }
    }

    private void setDefaults() {
        isFreeEdit = isBlender = isMirror = isPip = isFaceSwap = isSplash = isCollage = isBackgroundEraser = true;
        isSinglePhoto = false;
        isBackground = isPhoto = isStickers = isText = isDraw = true;
        // Each aspect needs a matching icon_aspect_ drawable, for example 4:3 needs
        // icon_aspect_4_3, or Resources reports it as missing.
        aspects = new ArrayList<>(Arrays.asList("1:1", "4:3", "3:4", "16:9", "9:16"));
        // New lists are made each time, so resetSettings discards entries added through the lists
        // the getters return.
        fonts = new ArrayList<>(Arrays.asList(new Font("bold"), new Font("italic"), new Font("normal")));

        fill(mainResIDs, "icon_photo", TelmeLix.PHOTO, "icon_stickers", TelmeLix.STICKERS,
                "icon_text", TelmeLix.TEXT, "icon_draw", TelmeLix.DRAW);
        fill(formatResIDs, "icon_aspect", TelmeLix.ASPECT, "icon_background", TelmeLix.BACKGROUND,
                "icon_frame", TelmeLix.FRAME);
        fill(photoResIDs, "icon_add", TelmeLix.ADD, "icon_filter", TelmeLix.FILTER, "icon_flip_x", TelmeLix.FLIPX,
                "icon_flip_y", TelmeLix.FLIPY, "icon_duplicate", TelmeLix.DUPLICATE, "icon_trash", TelmeLix.TRASH);
        fill(stickersResIDs, "icon_add", TelmeLix.ADD, "icon_edit", TelmeLix.EDIT, "icon_flip_x", TelmeLix.FLIPX,
                "icon_flip_y", TelmeLix.FLIPY, "icon_duplicate", TelmeLix.DUPLICATE, "icon_trash", TelmeLix.TRASH);
        fill(drawResIDs, "icon_brush", TelmeLix.BRUSH, "icon_pick_color", TelmeLix.DRAW_COLOR, "icon_eraser", TelmeLix.ERASE,
                "icon_undo_button", TelmeLix.UNDO, "icon_redo_button", TelmeLix.REDO, "icon_trash", TelmeLix.CLEAR);
        mainCount = mainResIDs.size();
        formatCount = formatResIDs.size();
        photoCount = photoResIDs.size();
    }

    /** pairs of (drawable name, type) become (drawable id, type) */
    private static void fill(ArrayList<Pair<Integer, Integer>> list, Object... namesAndTypes) {
        list.clear();
        // Arguments come in name and type pairs; an odd count makes namesAndTypes[i + 1] throw
        // ArrayIndexOutOfBoundsException, and values of the wrong type fail the casts.
        for (int i = 0; i < namesAndTypes.length; i += 2) {
            // A missing drawable yields id 0, not an error; for example ("icon_add", ADD) becomes
            // (id of icon_add, 11).
            int id = context.getResources().getIdentifier((String) namesAndTypes[i], "drawable", context.getPackageName());
            list.add(new Pair<>(id, (Integer) namesAndTypes[i + 1]));
        }
    }

    public ArrayList<String> getAspects() {
        // Returns the live list, not a copy, so changing it changes the setting until the next
        // reset.
        return aspects;
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public boolean isFreeEdit() { return isFreeEdit; }
    public void setFreeEdit(boolean freeEdit) { isFreeEdit = freeEdit; }
    public boolean isBlender() { return isBlender; }
    public void setBlender(boolean blender) { isBlender = blender; }
    public boolean isMirror() { return isMirror; }
    public void setMirror(boolean mirror) { isMirror = mirror; }
    public boolean isPip() { return isPip; }
    public void setPip(boolean pip) { isPip = pip; }
    public boolean isFaceSwap() { return isFaceSwap; }
    public void setFaceSwap(boolean faceSwap) { isFaceSwap = faceSwap; }
    public boolean isSplash() { return isSplash; }
    public void setSplash(boolean splash) { isSplash = splash; }
    public boolean isCollage() { return isCollage; }
    public void setCollage(boolean collage) { isCollage = collage; }
    public boolean isBackgroundEraser() { return isBackgroundEraser; }
    public void setBackgroundEraser(boolean backgroundEraser) { isBackgroundEraser = backgroundEraser; }

    public boolean isSinglePhoto() { return isSinglePhoto; }
    public void setSinglePhoto(boolean singlePhoto) { isSinglePhoto = singlePhoto; }
    public boolean isBackground() { return isBackground; }
    public void setBackground(boolean background) { isBackground = background; }
    /**
     * Photo, stickers, text and draw have no setters, so only setDefaults decides them, and it
     * sets all four true.
     */
    public boolean isPhoto() { return isPhoto; }
    public boolean isStickers() { return isStickers; }
    public boolean isText() { return isText; }
    public boolean isDraw() { return isDraw; }
}
