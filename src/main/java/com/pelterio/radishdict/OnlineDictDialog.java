/*
 * Shows a list of dictionary names in a bottom sheet and reports which row the user taps. The
 * constructor builds the dialog and its adapter at once, so setSelectedIndex and showDialog work
 * straight after construction. setListener can be called later, because a row reads the listener
 * field only when it is clicked. The row at selectedIndex is drawn in the main color. Picking a
 * row does not close the sheet; the caller decides when to call dismissDialog.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Build;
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

public class OnlineDictDialog {
    private Activity activity;
    /**
     * Held as passed, not copied; binding and getItemCount read it directly.
     */
    private List<String> items;
    private BottomSheetDialog dialog;
    private OnDictSelectedListener listener;
    private int selectedIndex;
    private DictAdapter adapter;

    public OnlineDictDialog(Activity activity, List<String> items, int selectedIndex) {
        this.activity = activity;
        this.items = items;
        this.selectedIndex = selectedIndex;
        setUpDialog();
    }

    private View createContentView() {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_online_dict_list_layout, null);
        RecyclerView rvList = contentView.findViewById(R.id.online_dict_list);
        rvList.setLayoutManager(new LinearLayoutManager(activity));
        // Kept in the field so that setSelectedIndex can refresh the rows later.
        rvList.setAdapter(adapter = new DictAdapter());

        contentView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return contentView;
    }

    private void setUpDialog() {
        if (Build.VERSION.SDK_INT <= 19) {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyle);
        } else {
            dialog = new BottomSheetDialog(activity, R.style.BottomSheetStyleResize);
        }

        View contentView = createContentView();
        dialog.setContentView(contentView);

        // A failure here loses only the peek height and the non-hideable setting, and the sheet
        // still shows. The peek is 70% of the display height, so a 2000 px display gives 1400 px.
        try {
            BottomSheetBehavior<FrameLayout> behavior = dialog.getBehavior();
            behavior.setHideable(false);
            behavior.setPeekHeight((int) (DensityUtil.getDisplayHeight(activity) * 0.7));
        } catch (Exception e) {

        }
        ((ViewGroup) contentView.getParent()).setBackgroundResource(android.R.color.transparent);
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public interface OnDictSelectedListener {
        void onDictSelected(int position);
    }

    public OnlineDictDialog setListener(OnDictSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Rebinds every row so the highlight moves; an index outside 0..size-1, such as -1, highlights
     * no row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        adapter.notifyDataSetChanged();
    }

    class DictViewHolder extends RecyclerView.ViewHolder {
        TextView tv_name;
        public DictViewHolder(@NonNull View itemView) {
            super(itemView);

            this.tv_name = itemView.findViewById(R.id.online_dict_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (OnlineDictDialog.this.listener != null) {
                        // The position is read at click time, so it matches the row's current
                        // place. It can be RecyclerView.NO_POSITION (-1) if the row is no longer
                        // bound to data.
                        OnlineDictDialog.this.listener.onDictSelected(getAdapterPosition());
                    }
                }
            });
            tv_name.setBackground(null);
        }
    }

    class DictAdapter extends RecyclerView.Adapter<DictViewHolder> {

        @Override
        @NonNull
        public DictViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.online_dict_item_layout, parent, false);
            return new DictViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull DictViewHolder holder, int position) {
            holder.tv_name.setText(items.get(position));

            // Both branches set a color because rows are recycled; without the else, a reused row
            // could keep an old highlight.
            if (position == selectedIndex) {
                holder.tv_name.setTextColor(holder.tv_name.getResources().getColor(R.color.main_color));
            } else {
                holder.tv_name.setTextColor(0xFF1F1D1C);
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    public void showDialog() {
        dialog.show();
    }
}
