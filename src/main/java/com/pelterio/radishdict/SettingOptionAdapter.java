/*
 * Shows a single-choice list of option strings. setItems supplies the strings and the starting
 * selection, and onBindViewHolder shows the check icon only on the row whose position equals
 * selectedIndex. A tap on a row reports its position to the registered listener, then moves the
 * check by redrawing only the old and new rows.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SettingOptionAdapter extends RecyclerView.Adapter<SettingOptionAdapter.ItemViewHolder> {
    private String[] items = new String[0];
    /**
     * Index of the checked row. It is not range-checked, so a value outside the array leaves no
     * row checked.
     */
    private int selectedIndex;

    private OnItemSelectedListener listener;

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (selectedIndex == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so row text stays aligned whether
            // the row is checked or not.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.nameText.setText(items[position]);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View convertView = inflater.inflate(R.layout.recycler_view_item_setting_item, parent, false);
        return new ItemViewHolder(convertView);
    }

    public void setItems(String[] items, int defaultIndex) {
        // Stores the caller's array reference. notifyDataSetChanged rebinds every row with the new
        // selection.
        this.items = items;
        selectedIndex = defaultIndex;
        notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

@Override
public int getItemCount() {
    return items.length;
}

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView checkIcon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_setting_item_name);
            checkIcon = itemView.findViewById(R.id.iv_select);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears the tapped position before selectedIndex changes, so
                    // during the callback selectedIndex still holds the previous choice.
                    if (listener != null) {
                        listener.onItemSelected(getAdapterPosition());
                    }
                    int oldPos = selectedIndex;
                    selectedIndex = getAdapterPosition();
                    // Rebinding the old row hides its check and rebinding the new row shows it.
                    // For example, moving from 2 to 5 redraws only rows 2 and 5.
                    notifyItemChanged(oldPos);
                    notifyItemChanged(selectedIndex);
                }
            });
        }
    }

    public interface OnItemSelectedListener {
        public void onItemSelected(int index);
    }
}
