/*
 * Shows a list of text options that can each be ticked on or off on its own. OptionItem holds the
 * text and the selected and enabled flags, and a tap on an enabled row flips selected. Callers
 * read the result back through getItems, which returns the same list the adapter works on.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class WordMultipleChoiceAdapter extends RecyclerView.Adapter<WordMultipleChoiceAdapter.OptionViewHolder> {


    /**
     * Payload for a partial rebind that refreshes only the checkbox.
     */
    private static final String ITEM_CLICK_PAYLOAD = "item_click";

    private List<OptionItem> items = new ArrayList<>();

    public List<OptionItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        // Selection and enabled state are shown on the image view through setSelected and
        // setEnabled.
        holder.checkBox.setSelected(items.get(position).isSelected());
        holder.nameView.setText(items.get(position).getText());
        holder.checkBox.setEnabled(items.get(position).isEnabled());
    }

    /**
     * With payloads, only the first is read and cast to String: ITEM_CLICK_PAYLOAD refreshes just
     * the checkbox, and any other string leaves the row as it is. Without payloads the call falls
     * back to the full two-argument bind.
     */
    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position, @NonNull List<Object> payloads) {

        if (!payloads.isEmpty()) {
            String actionPayload = (String) payloads.get(0);
            switch (actionPayload) {
                case ITEM_CLICK_PAYLOAD:
                    holder.checkBox.setSelected(items.get(position).isSelected());
                    break;
            }
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_multiple_choice_layout, parent, false);
        return new OptionViewHolder(itemView);
    }

    /**
     * Keeps the caller's list, so later changes to its items are seen by both sides; a notify call
     * is still needed to redraw them.
     */
    public void setItems(List<OptionItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class OptionViewHolder extends RecyclerView.ViewHolder {

        ImageView checkBox;
        TextView nameView;

        public OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox);
            nameView = itemView.findViewById(R.id.name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Ignores taps on a row with no adapter position, for example one being
                    // removed, and on disabled items.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION || !items.get(getAdapterPosition()).isEnabled()) {
                        return;
                    }
                    OptionItem item = items.get(getAdapterPosition());
                    item.setSelected(!item.isSelected());
                    // Rebinds with no payload, so the full two-argument bind runs.
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

    /**
     * enabled is false unless setEnabled(true) is called, so a new item ignores taps and shows a
     * disabled checkbox.
     */
    public static class OptionItem {

        private String text;
        private boolean selected;
        private boolean enabled;

        public OptionItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public String getText() {
            return text;
        }

        public boolean isSelected() {
            return selected;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
