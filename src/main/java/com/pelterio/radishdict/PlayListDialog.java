/*
 * Shows a list of strings in a bottom sheet, highlights the entry equal to the selected word and
 * reports taps to an optional listener. The constructor builds the whole dialog, so show() can be
 * called right away. updateSelectedWord rebinds the rows to move the highlight. The list is used
 * by reference, not copied.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tormevex.base.util.DensityUtil;

import java.util.List;

public class PlayListDialog {
    private List<String> items;
    private Activity activity;
    private BottomSheetDialog dialog;
    private RecyclerView playListView;
    private PlayListAdapter adapter;
    private PlayListSelectListener selectListener;
    private String selectedWord;

    public interface PlayListSelectListener {
        void onItemSelected(int position, String word);
    }

    public PlayListDialog(Activity activity, List<String> items, String selectWord) {
        this.activity = activity;
        this.items = items;
        // activity is assigned before initDialog because inflation and the layout manager use it
        // immediately.
        selectedWord = selectWord;
        initDialog();
    }

    private View createContentView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_play_list_dialog, null);
        setupRecyclerView(view);
        return view;
    }

    private void initDialog() {
        // API 19 and lower get BottomSheetStyle, and newer versions get BottomSheetStyleResize.
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyleResize);
        }
        View rootView = createContentView();
        dialog.setContentView(rootView);
        // The behavior setup is wrapped so that a failure still leaves a usable dialog with the
        // default sheet behavior.
        try {
            BottomSheetBehavior<FrameLayout> bottomSheetBehavior = dialog.getBehavior();
            // The sheet is not hideable, so dragging it down cannot hide it.
            bottomSheetBehavior.setHideable(false);
            // The peek height is 70% of the display height, truncated to int: for example, 2000 px
            // gives 1400 px.
            int peekHeight = (int) (DensityUtil.getDisplayHeight(activity) * 0.7);
            bottomSheetBehavior.setPeekHeight(peekHeight);
        } catch (Exception e) {
        }

        ((ViewGroup) rootView.getParent()).setBackgroundResource(android.R.color.transparent);
    }

    private void setupRecyclerView(View root) {
        playListView = root.findViewById(R.id.playList);
        // The adapter is created once here and reused, and updateSelectedWord notifies this same
        // instance.
        adapter = new PlayListAdapter();
        playListView.setAdapter(adapter);
        playListView.setLayoutManager(new LinearLayoutManager(activity));
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public PlayListDialog setSelectListener(PlayListSelectListener selectListener) {
        this.selectListener = selectListener;
        return this;
    }

    public void updateSelectedWord(String selectedWord) {
        this.selectedWord = selectedWord;
        // Rebinds rows 0 through items.size()-1, so the old highlight clears and the matching row
        // turns main_color.
        adapter.notifyItemRangeChanged(0, items.size());
    }

    public void show() {
        dialog.show();
    }

    class PlayListViewHolder extends RecyclerView.ViewHolder {
        TextView content;

        public PlayListViewHolder(@NonNull View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.content);
            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read from the holder at click time, so the reported word
                    // matches the row's current place in items.
                    int pos = getAdapterPosition();
                    if (PlayListDialog.this.selectListener != null) {
                        selectListener.onItemSelected(pos, items.get(pos));
                    }
                }
            });
        }
    }

    class PlayListAdapter extends RecyclerView.Adapter<PlayListViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull PlayListViewHolder holder, int position) {
            holder.content.setText(items.get(position));
            // An empty or null selection highlights nothing. Every row equal to the selection,
            // including duplicates, gets main_color, and all other rows get the fixed ARGB hex
            // color.
            if (!TextUtils.isEmpty(selectedWord) && items.get(position).equals(selectedWord)) {
                holder.content.setTextColor(activity.getResources().getColor(R.color.main_color));
            } else {
                holder.content.setTextColor(Color.parseColor("#FF1F1D1C"));
            }
        }

        @NonNull
        @Override
        public PlayListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.play_list_item_layout, parent, false);
            return new PlayListViewHolder(view);
        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
