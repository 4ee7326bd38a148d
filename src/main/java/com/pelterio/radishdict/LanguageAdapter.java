/*
 * Shows a list of language name strings in a RecyclerView and marks the row equal to the selected
 * string with an orange color and a visible icon. setData replaces both the list and the
 * selection. A row tap makes that row's string the selection, rebinds every row so the highlight
 * moves, then passes the string to the click listener.
 */
package com.pelterio.radishdict;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageViewHolder> {

    /**
     * Owned by the adapter; setData copies the caller's list into it instead of keeping the
     * reference.
     */
    List<String> items = new ArrayList<>();


    @Override
    public void onBindViewHolder(@NonNull LanguageViewHolder holder, int position) {
        holder.setData(items.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; notifyDataSetChanged rebinds every row,
                // so those captured positions are refreshed. itemClickListener must be set before
                // any tap, or the call throws.
                selectedItem = items.get(position);
                notifyDataSetChanged();
                itemClickListener.itemClick(items.get(position));
            }
        });
    }

    @NonNull
    @Override
    public LanguageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_type_item, parent, false);
        return new LanguageViewHolder(view);
    }

    private OnItemClickListener itemClickListener;
    /**
     * Compared with TextUtils.equals, so a null selection matches only a null item.
     */
    private String selectedItem;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * A null list is ignored and leaves both the items and the selection unchanged.
     */
    public void setData(List<String> langs, String selectedItem) {
        if (langs != null) {
            items.clear();
            items.addAll(langs);
            this.selectedItem = selectedItem;
            notifyDataSetChanged();
        }
    }

    public class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView languageName;
        ImageView selectIcon;

        public LanguageViewHolder(@NonNull View itemView) {
            super(itemView);
            languageName = itemView.findViewById(R.id.lang_name);
            selectIcon = itemView.findViewById(R.id.select_icon);
        }

        /**
         * The parameter is this row's text, not necessarily the selection; the row is highlighted
         * only when it equals the adapter's selectedItem.
         */
        public void setData(String selectedItem) {
            if (TextUtils.equals(selectedItem, LanguageAdapter.this.selectedItem)) {
                languageName.setText(selectedItem);
                languageName.setTextColor(Color.parseColor("#FFFF7700"));
                selectIcon.setVisibility(View.VISIBLE);
            } else {
                languageName.setText(selectedItem);
                languageName.setTextColor(Color.parseColor("#FF1F1D1C"));
                selectIcon.setVisibility(View.GONE);
            }
        }
    }


    public interface OnItemClickListener {
        void itemClick(String langType);
    }
}
