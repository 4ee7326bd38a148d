/*
 * Binds each SpannableRowsBase section to a row showing its type as the title and its text cut to
 * MAX_ROW rows. A more link, shown only when the section has more rows, opens the full section
 * through ActivityLauncher.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 简明释义：每个分区显示标题和前几行，行数更多时"更多"打开全部内容
 */
public class WordSimpleTransAdapter extends RecyclerView.Adapter<WordSimpleTransAdapter.SectionHolder> {
    /**
     * Rows shown per section: a section with 4 rows shows 3 plus the more link.
     */
    private static final int MAX_ROW = 3;

    private final Activity activity;
    private List<SpannableRowsBase> data = new ArrayList<>();

    public WordSimpleTransAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keeps the caller's list itself and redraws every row.
     */
    public void setData(List<SpannableRowsBase> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SectionHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_word_simple_trans, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SectionHolder holder, int position) {
        final SpannableRowsBase item = data.get(position);
        holder.titleView.setText(item.getType());
        holder.contentView.setText(item.buildText(MAX_ROW));
        // Set on every bind because holders are reused, so a link shown for one section doesn't
        // stay visible for another.
        holder.moreView.setVisibility(item.getRowCount() > MAX_ROW ? View.VISIBLE : View.GONE);
        // Replaced on each bind, so a reused holder opens the section it currently shows.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openMoreSimpleTrans(activity, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class SectionHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        TextView moreView;

        SectionHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            moreView = itemView.findViewById(R.id.tv_more);
        }
    }
}
