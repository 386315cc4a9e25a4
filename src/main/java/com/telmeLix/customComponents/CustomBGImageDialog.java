/*
 * Shows a 4-column grid of background images that match the current aspect ratio, and closes on
 * the close button. The constructor finds the drawables whose names start with "bg_W_H_", built
 * from TelmeLix.CURRENT_ASPECT, and onCreate attaches the adapter built from them.
 */
package com.telmeLix.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmeLix.R;
import com.telmeLix.adapters.AdapterWithNative;
import com.telmeLix.adapters.CustomBGImageAdapter;
import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.helpers.appHelpers.Resources;

import java.util.ArrayList;

public class CustomBGImageDialog extends Dialog {

    private RecyclerView mRecyclerView;
    private ArrayList<Object> mData = new ArrayList<>();
    private CustomBGImageAdapter mCustomBGImageAdapter;

    public CustomBGImageDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
        Resources resources = new Resources();
        resources.setContext(context);
        // For CURRENT_ASPECT "16:9" the prefix is "bg_16_9_"; a value without a colon throws at
        // index 1 of the split.
        resources.listRaw("bg_" + TelmeLix.CURRENT_ASPECT.split(":")[0]+"_"+
                TelmeLix.CURRENT_ASPECT.split(":")[1]+"_");

        mData.addAll(resources.resources);

        // The context is cast to Activity, so this dialog must be built from an Activity.
        mCustomBGImageAdapter = new CustomBGImageAdapter((Activity)context,mData,
                new AdapterWithNative.NativeAdSettings(),false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories_dialog);
        mRecyclerView = findViewById(R.id.recylerV);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mCustomBGImageAdapter);

        findViewById(R.id.closeI).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the global dialog flag before closing.
                TelmeLix.isDialogUp = false;
                dismiss();
            }
        });
    }
}
