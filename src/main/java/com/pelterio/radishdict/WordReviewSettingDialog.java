/*
 * Bottom-sheet dialog that lists option items in a RecyclerView through WordMultipleChoiceAdapter.
 * On OK it hands the same list instance given to the constructor to the registered listener, then
 * dismisses. The dialog is built entirely in the constructor, so setOnConfirmListener can be
 * called any time before OK is tapped, and show only displays it.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

public class WordReviewSettingDialog {

    private Activity context;
    private BottomSheetDialog dialog;
    private OnConfirmListener listener;
    private List<WordMultipleChoiceAdapter.OptionItem> items;

    public WordReviewSettingDialog(Activity context, List<WordMultipleChoiceAdapter.OptionItem> items) {
        this.context = context;
        this.items = items;
        initDialog();
    }

    private View createContentView() {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_word_review_setting, null);
        RecyclerView rvOptions = dialogView.findViewById(R.id.rv_options);
        rvOptions.setLayoutManager(new LinearLayoutManager(context));
        WordMultipleChoiceAdapter adapter = new WordMultipleChoiceAdapter();
        rvOptions.setAdapter(adapter);
        adapter.setItems(items);
        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(items);
                }
                // Dismisses whether or not a listener was registered.
                dialog.dismiss();
            }
        });
        return dialogView;
    }

    private void initDialog() {
        // API 19 and below get BottomSheetStyle; newer versions get BottomSheetStyleResize.
        if (Build.VERSION.SDK_INT<=19) {
            dialog = new BottomSheetDialog(context, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog (context, R.style.BottomSheetStyleResize);
        }
        View contentView = createContentView();
        dialog.setContentView(contentView);
        // The content view has a parent only after setContentView, so this must follow it;
        // clearing the container's background leaves only the layout's own background visible.
        ViewGroup parent = (ViewGroup) contentView.getParent();
        parent.setBackgroundResource(android.R.color.transparent);
    }


    public WordReviewSettingDialog setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnConfirmListener {
        void onConfirm(List<WordMultipleChoiceAdapter.OptionItem> items);
    }

    public void show() {
        dialog.show();
    }

}
