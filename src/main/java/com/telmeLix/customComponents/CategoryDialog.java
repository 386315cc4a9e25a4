/*
 * Shows a four-column grid of categories for backgrounds, frames or stickers. categories() builds
 * the items and DialogAdapter binds them. A tap passes the item's redniBroj to open(), which calls
 * the matching EditorActivity dialog. Background ids are the three constants below; the other
 * types use numbers parsed from drawable names. Dismissing clears TelmeLix.isDialogUp.
 */
package com.telmeLix.customComponents;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.EditorActivity;
import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.DialogAdapter;
import com.telmeLix.helpers.appHelpers.Resources;
import com.telmeLix.helpers.appHelpers.TelmeLix;

import java.util.ArrayList;

/**
 * Picks a category before the grid: background (colours, patterns, images), stickers or frames by category.
 */
public class CategoryDialog extends Dialog {
    /**
     * Stored as redniBroj on the background items and compared in open().
     */
    static final int BACKGROUND_COLORS = 0;
    static final int BACKGROUND_PATTERNS = 1;
    static final int BACKGROUND_IMAGES = 2;

    EditorActivity editorActivity;
    boolean isSubCategoryDialog;
    int type;

    public CategoryDialog(EditorActivity editorActivity, boolean isSubCategoryDialog, int type) {
        super(editorActivity, R.style.Dialog);
        this.editorActivity = editorActivity;
        this.isSubCategoryDialog = isSubCategoryDialog;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_dialog);
        RecyclerView recyclerView = findViewById(R.id.recylerV);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(new DialogAdapter(editorActivity, type, false, categories(), new DialogAdapter.CustomDialogInterface() {
            @Override
            public boolean onDialogClick(CustomGridInfo category, int position) {
                open(category.redniBroj);
                // A tap doesn't dismiss this dialog itself.
                return true;
            }
        }, new AdapterWithNative.NativeAdSettings(), false));
        findViewById(R.id.closeI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** one item per category: the category's id in redniBroj, its first drawable (or a colour) as the icon */
    ArrayList<Object> categories() {
        ArrayList<Object> list = new ArrayList<>();
        Resources res = new Resources();
        res.setContext(getContext());
        // Colours always come first. Patterns and images are added only if listRaw found a
        // drawable with that prefix, and the first one found becomes the icon.
        if (type == TelmeLix.BACKGROUND) {
            list.add(new CustomGridInfo(null, 0, null, Resources.COLORS[6], null, BACKGROUND_COLORS));
            res.listRaw("frame_texture_");
            if (!res.resources.isEmpty()) {
                list.add(new CustomGridInfo(null, res.resources.get(0), null, 0, null, BACKGROUND_PATTERNS));
            }
            // Example: CURRENT_ASPECT "4:5" gives the prefix bg_4_5_.
            res.listRaw("bg_" + TelmeLix.CURRENT_ASPECT.replace(":", "_") + "_");
            if (!res.resources.isEmpty()) {
                list.add(new CustomGridInfo(null, res.resources.get(0), null, 0, null, BACKGROUND_IMAGES));
            }
            return list;
        }
        // Every type other than FRAME uses the sticker_ prefix.
        String[] prefixes = type == TelmeLix.FRAME ? new String[]{"icon_frame_default_", "icon_frame_pattern_"} : new String[]{"sticker_"};
        ArrayList<String> ids = new ArrayList<>();
        for (String prefix : prefixes) {
            res.listRaw(prefix);
            for (int i = 0; i < res.names.size(); i++) {
                // Example: with prefix sticker_, the name sticker_12_3 gives id 12. Only the first
                // name with each id adds an item, even across the two frame prefixes. The id must
                // be digits, or parseInt throws NumberFormatException.
                String id = res.names.get(i).substring(prefix.length()).split("_")[0];
                if (!ids.contains(id)) {
                    ids.add(id);
                    list.add(new CustomGridInfo(res.names.get(i), res.resources.get(i), id, 0, null, Integer.parseInt(id)));
                }
            }
        }
        return list;
    }

    void open(int category) {
        if (type == TelmeLix.BACKGROUND) {
            if (category == BACKGROUND_IMAGES) {
                editorActivity.openCustomBGImageDialog();
            } else {
                // Colours and patterns share one dialog, told apart by the boolean.
                editorActivity.openCollageBgdDialog(category == BACKGROUND_COLORS);
            }
        } else if (type == TelmeLix.FRAME) {
            editorActivity.openDialog(TelmeLix.FRAME, false, category);
        } else {
            // Other types open with EDIT when isSubCategoryDialog is set, and with ADD otherwise.
            editorActivity.openDialog(isSubCategoryDialog ? TelmeLix.EDIT : TelmeLix.ADD, false, category);
        }
    }

    @Override
    public void dismiss() {
        // Cleared here so every way the dialog closes resets the flag.
        TelmeLix.isDialogUp = false;
        super.dismiss();
    }
}
