/*
 * Shows rows from a SpannableRowsBase in a RecyclerView, each as a 1-based index next to the row's
 * styled text. setDataSource stores the source and redraws the whole list. getItemCount and
 * onBindViewHolder both read that source, so it has to be set before the list first asks for its
 * size.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleTransAdapter extends RecyclerView.Adapter<SimpleTransAdapter.SimpleTransViewHolder> {

    private SpannableRowsBase dataSource;

    @Override
    public void onBindViewHolder(@NonNull SimpleTransViewHolder holder, int position) {
        holder.indexView.setText(String.valueOf(position + 1));
        // buildRow is given the row's own position and the one after it, while the index view
        // shows position + 1, so row 0 appears as 1.
        holder.contentView.setText(dataSource.buildRow(position, position + 1));
    }

    @NonNull
    @Override
    public SimpleTransViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_more_simple_trans, parent, false);
        return new SimpleTransViewHolder(view);
    }

    public void setDataSource(SpannableRowsBase dataSource) {
        this.dataSource = dataSource;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataSource.getRowCount();
    }

    class SimpleTransViewHolder extends RecyclerView.ViewHolder {

        TextView indexView;
        TextView contentView;

        public SimpleTransViewHolder(@NonNull View itemView) {
            super(itemView);
            indexView = itemView.findViewById(R.id.tv_index);
            contentView = itemView.findViewById(R.id.tv_content);
        }
    }
}
