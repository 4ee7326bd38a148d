/*
 * Shows a list of strings in a bottom-sheet dialog and reports which entry was tapped. The
 * constructor builds the whole dialog right away, so show and dismiss work at once. The listener
 * field is read only at tap time, so it may be set before or after show. Each tap calls the
 * listener, if one is set, with the row index and its string, then closes the dialog.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

/**
 * 底栏选项控件
 */
public class BottomSheetOptions {
    private Activity activity;
    private BottomSheetDialog dialog;

    private String[] options;

    private OptionListener listener;

    public BottomSheetOptions(Activity activity, List<String> options) {
        // The list is copied into a new array here, so later changes to the list do not reach the
        // dialog.
        this(activity, options.toArray(new String[0]));
    }

    public BottomSheetOptions(Activity activity, String[] options) {
        this.options = options;
        this.activity = activity;

        buildDialog();
    }

    private void buildDialog() {
        dialog = new BottomSheetDialog(activity);

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_list, null);

        dialog.setContentView(dialogView);

        ListView lvOptions = dialogView.findViewById(R.id.lv_options);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.list_view_item_text, options);
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The adapter was built on this same array, so the tapped position indexes it
                    // directly.
                    listener.onOptionSelected(position, BottomSheetOptions.this.options[position]);
                }

                dismiss();
            }
        });

        // The view has a parent only after setContentView has placed it inside the sheet
        // container, so this must stay after that call.
        View parentView = (View) dialogView.getParent();
        parentView.setBackgroundColor(Color.TRANSPARENT);  // 去除bottom sheet默认背景
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public BottomSheetOptions setListener(OptionListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OptionListener {
        void onOptionSelected(int position, String option);
    }
}
