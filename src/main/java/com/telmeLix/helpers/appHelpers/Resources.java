/*
 * Builds the item lists and thumbnails for the app's picker dialogs. getSourcePhotos turns a
 * dialog type into CustomGridInfo items, finding drawables by name prefix through reflection on
 * R.drawable, and populateBitmapArrayByTypeForAdapter then draws one thumbnail per item. Each
 * listRaw call replaces the resources and names lists, so they hold the last prefix searched. The
 * context field must be set first, through setContext, checkSettingsConfiguration or
 * getSourcePhotos, because the drawable lookups and the resource decoding read it.
 */
package com.telmeLix.helpers.appHelpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;

import com.telmeLix.MirrorEditorActivity;
import com.telmeLix.R;
import com.telmeLix.customComponents.CustomGridInfo;
import com.telmeLix.gpuimage.GPUImage;
import com.telmeLix.gpuimage.GPUImageFilter;
import com.telmeLix.models.Constants;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Lists of the app's drawables by name prefix and the items (and thumbnails) of each dialog type.
 */
public class Resources {
    public static boolean isMultiDerivats = false;

    /**
     * The palette for colour dialogs, in this order; each entry becomes one item whose position is
     * its index plus one.
     */
    public static final int[] COLORS = {0xFFFFFFFF, 0xFFC0C0C0, 0xFF808080, 0xFF404040, 0xFF000000, 0xFF8B4513,
            0xFFFF0000, 0xFF8B0000, 0xFFFF69B4, 0xFFFF00FF, 0xFF800080, 0xFF4B0082,
            0xFFFFA500, 0xFFFFD700, 0xFFFFFF00, 0xFFF5F5DC, 0xFF808000, 0xFF90EE90,
            0xFF00FF00, 0xFF008000, 0xFF008080, 0xFF00FFFF, 0xFF0000FF, 0xFF000080};
    /**
     * Stroke widths as strings; getSourcePhotos puts each in an item's value, and the thumbnail
     * code parses it back to an int for the circle's diameter.
     */
    public static final String[] STROKES = {"4", "8", "12", "16", "24", "32", "48", "64"};
    /**
     * Number of mirror items offered; item i, from 1 to 4, is passed to
     * MirrorEditorActivity.mirrorBitmap for its thumbnail.
     */
    public static final int MIRROR_VARIANTS = 4;

    public ArrayList<Integer> resources = new ArrayList<>();
    public ArrayList<String> names = new ArrayList<>();
    Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public void listRaw(String prefix) {
        resources = new ArrayList<>();
        names = new ArrayList<>();
        // getFields returns R.drawable's constants in no guaranteed order, so the order of names,
        // and of the items built from them, follows the reflection result and not the numbers in
        // the names.
        for (Field field : R.drawable.class.getFields()) {
            if (field.getName().startsWith(prefix)) {
                names.add(field.getName());
                resources.add(drawable(field.getName()));
            }
        }
    }

    int drawable(String name) {
        // getIdentifier returns 0 when no drawable has that name, which proveri and the no_frame
        // check rely on.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /** "" when the drawable exists, else a line for the settings message */
    public String proveri(String name) {
        return drawable(name) == 0 ? "Missing drawable: " + name + "\n" : "";
    }

    public String checkSettingsConfiguration(Context context) {
        this.context = context;
        String message = "";
        for (String aspect : Constants.getInstance(context).getAspects()) {
            // Aspect "16:9" is checked as icon_aspect_16_9, the same name getSourcePhotos uses for
            // its icon.
            message += proveri("icon_aspect_" + aspect.replace(":", "_"));
        }
        if (Constants.getInstance(context).isStickers()) {
            // Called for its side effect: names then holds every sticker_ drawable, and is empty
            // when there are none.
            listRaw("sticker_");
            if (names.isEmpty()) {
                message += "No stickers (sticker_*) in drawables\n";
            }
        }
        return message;
    }

    void addDrawables(ArrayList<CustomGridInfo> list, String prefix) {
        listRaw(prefix);
        for (int i = 0; i < names.size(); i++) {
            // Positions continue from the list's current size, so with 3 items already in the list
            // the next one gets 4.
            list.add(new CustomGridInfo(names.get(i), resources.get(i), names.get(i), 0, null, list.size() + 1));
        }
    }

    void addNumbered(ArrayList<CustomGridInfo> list, String prefix) {
        listRaw(prefix);
        // Names are built as prefix1 to prefixN from the count found, not taken from the reflected
        // names; three blender_mask_ drawables give blender_mask_1 to blender_mask_3 with
        // positions 1 to 3.
        for (int i = 1; i <= names.size(); i++) {
            list.add(new CustomGridInfo(prefix + i, drawable(prefix + i), prefix + i, 0, null, i));
        }
    }

    void addFrames(ArrayList<CustomGridInfo> list, String prefix, int categoryID) {
        listRaw(prefix);
        boolean byCategory = context.getResources().getBoolean(R.bool.dialog_frames_category);
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            // With categories on, only the one character right after the prefix is compared:
            // icon_frame_pattern_2_5 is kept for categoryID 2.
            if (!byCategory || name.substring(prefix.length(), prefix.length() + 1).equals(String.valueOf(categoryID))) {
                // The position is the number after the last underscore (5 for
                // icon_frame_pattern_2_5); a name that does not end in digits makes parseInt throw
                // NumberFormatException.
                int redniBroj = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
                list.add(new CustomGridInfo(name, resources.get(i), name, 0, null, redniBroj));
            }
        }
    }

    static GPUImageFilter matrixFilter(float[] matrix) {
        return new GPUImageFilter(new ColorMatrix(matrix));
    }

    public ArrayList<CustomGridInfo> getSourcePhotos(int type, Context context, boolean isPalleteSelected, int categoryID) {
        this.context = context;
        ArrayList<CustomGridInfo> list = new ArrayList<>();
        // Background, second frame and the -6 dialog type share one choice: colours when the
        // palette is selected, textures otherwise.
        boolean colorOrTexture = type == TelmeLix.BACKGROUND || type == TelmeLix.FRAME2 || type == -6;
        if (type == TelmeLix.ASPECT) {
            for (String aspect : Constants.getInstance(context).getAspects()) {
                String name = "icon_aspect_" + aspect.replace(":", "_");
                list.add(new CustomGridInfo(name, drawable(name), aspect, 0, null, list.size() + 1));
            }
        } else if (type == TelmeLix.COLOR || type == TelmeLix.DRAW_COLOR || (colorOrTexture && isPalleteSelected)) {
            for (int color : COLORS) {
                list.add(new CustomGridInfo(null, 0, null, color, null, list.size() + 1));
            }
        } else if (colorOrTexture) {
            addDrawables(list, "frame_texture_");
        } else if (type == TelmeLix.FRAME) {
            if (drawable("no_frame") != 0) {
                // no_frame takes position 0, ahead of the frames, whose positions come from their
                // names.
                list.add(new CustomGridInfo("no_frame", drawable("no_frame"), "no_frame", 0, null, 0));
            }
            addFrames(list, "icon_frame_default_", categoryID);
            addFrames(list, "icon_frame_pattern_", categoryID);
        } else if (type == TelmeLix.ADD || type == TelmeLix.EDIT) {
            // With sticker categories on, only sticker_<categoryID>_ drawables are listed, for
            // example sticker_3_ for category 3.
            addDrawables(list, context.getResources().getBoolean(R.bool.dialog_stickers_category) ? "sticker_" + categoryID + "_" : "sticker_");
        } else if (isStroke(type)) {
            for (String stroke : STROKES) {
                list.add(new CustomGridInfo(null, 0, stroke, Color.BLACK, null, list.size() + 1));
            }
        } else if (type == TelmeLix.FILTER) {
            ColorMatrix grey = new ColorMatrix();
            // Each ColorMatrix row computes one output channel as a weighted sum of R, G, B and A
            // plus an offset; saturation 0 gives every channel the same grey.
            grey.setSaturation(0);
            ColorMatrix sepia = new ColorMatrix();
            sepia.setSaturation(0);
            ColorMatrix tone = new ColorMatrix();
            tone.setScale(1f, 0.85f, 0.65f, 1f);
            // The tint is applied after the grey: a grey of 200 becomes red 200, green 170, blue
            // 130.
            sepia.postConcat(tone);
            list.add(new CustomGridInfo(null, 0, "Original", 0, new GPUImageFilter(), 1));
            list.add(new CustomGridInfo(null, 0, "Grey", 0, new GPUImageFilter(grey), 2));
            list.add(new CustomGridInfo(null, 0, "Sepia", 0, new GPUImageFilter(sepia), 3));
            // Each colour channel becomes 255 minus itself, so red 55 turns into 200; alpha is
            // copied.
            list.add(new CustomGridInfo(null, 0, "Inverted", 0, matrixFilter(new float[]{-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0}), 4));
            // Adds 50 to red, green and blue, so 100 becomes 150; alpha is unchanged.
            list.add(new CustomGridInfo(null, 0, "Brighter", 0, matrixFilter(new float[]{1, 0, 0, 0, 50, 0, 1, 0, 0, 50, 0, 0, 1, 0, 50, 0, 0, 0, 1, 0}), 5));
        } else if (type == TelmeLix.MIRROR_CHOSE) {
            for (int i = 1; i <= MIRROR_VARIANTS; i++) {
                list.add(new CustomGridInfo(null, 0, String.valueOf(i), 0, null, i));
            }
        } else if (type == TelmeLix.PIP_CHOSE) {
            addNumbered(list, "pip_frame_");
        } else if (type == TelmeLix.BLENDER_CHOSE) {
            addNumbered(list, "blender_mask_");
        }
        return list;
    }

    /** thumbnails of the items, in their order (null where an item shows its colour) */
    public ArrayList<Bitmap> populateBitmapArrayByTypeForAdapter(ArrayList<CustomGridInfo> items, int type, GPUImage gpuImage) {
        ArrayList<Bitmap> bitmaps = new ArrayList<>();
        Bitmap photo = null;
        // For mirrors, the source photo is rendered once without a filter and shared by every
        // item, then recycled after the loop, so mirrorBitmap's result must not depend on it
        // staying alive.
        if (type == TelmeLix.MIRROR_CHOSE) {
            gpuImage.setFilter(new GPUImageFilter());
            photo = gpuImage.getBitmapWithFilterApplied();
        }
        for (CustomGridInfo info : items) {
            Bitmap bitmap = null;
            if (type == TelmeLix.FILTER) {
                // Each item's objectValue must be a GPUImageFilter, as getSourcePhotos stores for
                // FILTER; the shared gpuImage keeps the last filter set here.
                gpuImage.setFilter((GPUImageFilter) info.objectValue);
                bitmap = gpuImage.getBitmapWithFilterApplied();
            } else if (type == TelmeLix.MIRROR_CHOSE) {
                bitmap = photo == null ? null : MirrorEditorActivity.mirrorBitmap(photo, info.redniBroj);
            } else if (info.resource != 0) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), info.resource);
            } else if (isStroke(type)) {
                bitmap = strokeBitmap(Integer.parseInt(info.value));
            }
            // Null is added as well, so bitmaps.get(i) always belongs to items.get(i).
            bitmaps.add(bitmap);
        }
        if (photo != null) {
            photo.recycle();
        }
        return bitmaps;
    }

    static boolean isStroke(int type) {
        return type == TelmeLix.BRUSH || type == TelmeLix.ERASE || type == TelmeLix.SPLASH_DRAW || type == TelmeLix.SPLASH_ERASE;
    }

    static Bitmap strokeBitmap(int width) {
        // A 100-pixel square fits the widest stroke: 64 draws a circle of radius 32 around the
        // centre 50,50.
        int size = 100;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        new Canvas(bitmap).drawCircle(size / 2f, size / 2f, width / 2f, paint);
        return bitmap;
    }
}
