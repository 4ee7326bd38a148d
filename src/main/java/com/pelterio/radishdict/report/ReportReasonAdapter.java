/*
 * RecyclerView adapter that shows report reasons as rows, with a check icon on at most one
 * selected row, and reports taps to a single listener. The owner drives selection: a tap only
 * calls the listener, and the check moves only when setSelectedPosition is called, which rebinds
 * every row.
 */
package com.pelterio.radishdict.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.R;

import java.util.List;

public class ReportReasonAdapter extends RecyclerView.Adapter<ReportReasonAdapter.ReasonViewHolder> {

    private List<String> reasons;
    private Context context;
    /**
     * -1 means no row shows the check.
     */
    private int selectedPosition = -1;

    public ReportReasonAdapter(Context context, List<String> reasons) {
        this.reasons = reasons;
        this.context = context;
    }

    /**
     * 根据数据索引获取举报原因，如果索引越界返回null
     *
     * @param position item position
     * @return reason text
     */
    public String getItem(int position) {
        // Out-of-range positions, including any position when the list is null, return null
        // instead of throwing.
        if (position < 0 || position >= getItemCount())
            return null;
        return reasons.get(position);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // A full rebind, since both the previously checked row and the newly checked row need
        // updating.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull final ReasonViewHolder holder, int position) {
        holder.titleView.setText(reasons.get(position));
        if (selectedPosition == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
        // The click handler is attached at bind time, so a listener set before rows are bound
        // reaches every row.
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's layout position is read at click time instead of the bound
                    // position, which can be stale after the list changes.
                    int pos = holder.getLayoutPosition();
                    itemClickListener.onItemClick(holder.itemView, pos);
                }
            });
        }
    }

    @NonNull
    @Override
    public ReasonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_item_layout,parent,false);
        return new ReasonViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    class ReasonViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView checkIcon;
        public ReasonViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            checkIcon = itemView.findViewById(R.id.igCheck);
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return reasons == null ? 0 : reasons.size();
    }
}
