/*
 * Drives a list of fixed-size square text labels, one per string, with one index marked as
 * selected. The selected label gets the shared background drawable and white text, and the others
 * get no background and gray text. selectedIndex is the state shared by selection, removal and
 * binding. Methods that move it notify the old and the new position, so only those rows rebind.
 * setItems and removeItem report the new item count to the SelectionListener, if one is set.
 */
package com.pelterio.radishdict;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter
        extends RecyclerView.Adapter<NavigationAdapter.NavigationHolder> {

    private static final String TAG = "NavigationAdapter";

    /**
     * Index of the highlighted label. It starts at 0, and setItems leaves it unchanged.
     */
    private int selectedIndex = 0;
    private List<String> items = new ArrayList<>();
    private int itemWidth;
    private Drawable background;
    private SelectionListener selectionListener;

    public NavigationAdapter(Context context, int itemWidth) {
        this.itemWidth = itemWidth;
        // This one drawable instance is put on whichever label is selected in any holder.
        background = context.getResources().getDrawable(R.drawable.navigation_background);
    }

    /**
     * Removes the first equal entry and tries to keep the highlight on the same label. The count
     * is reported even when nothing matched.
     */
    public void removeItem(String item) {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(item)) {
                boolean wasSelected = i == selectedIndex;
                items.remove(i);
                notifyItemRemoved(i);
                // Example with [A,B,C] and selected 2: removing A gives i<2, so the index moves to
                // 1 and still points at C. Removing C gives 2>=size 2, so the index moves to 1
                // (B), and B is re-notified to draw as selected. Removing B with selected 1 keeps
                // index 1, which is now C.
                if (i < selectedIndex || (selectedIndex >= items.size() && selectedIndex > 0))
                    selectedIndex--;
                if (wasSelected && !items.isEmpty())
                    notifyItemChanged(selectedIndex);
                break;
            }
        }
        if (selectionListener != null)
            selectionListener.onCountChanged(items.size());
    }

    public int getItemWidth() {
        return this.itemWidth;
    }

    public NavigationAdapter(
        Context context, int itemWidth, int backgroundColor) {
        this(context, itemWidth);
        // mutate() gives this adapter its own drawable state, so setColor does not recolor other
        // users of the same resource. The cast requires the resource to be a GradientDrawable.
        background = background.mutate();
        GradientDrawable gd = (GradientDrawable)background;
        gd.setColor(backgroundColor);
    }

    /**
     * With an empty list this throws, because items.get is called on the current index.
     */
    public String getSelectedItem() {
        return items.get(selectedIndex);
    }

    @NonNull
    @Override
    public NavigationHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType
    ) {
        // The label is an itemWidth square pinned to the end edge of a full-width wrapper.
        // NavigationHolder depends on the label being the wrapper's first child.
        FrameLayout layoutView = new FrameLayout(parent.getContext());
        layoutView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView label = new TextView(parent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            itemWidth, itemWidth);
        lp.gravity = Gravity.END;
        label.setLayoutParams(lp);

        label.setBackground(background);
        label.setTextSize(9f);

        label.setGravity(Gravity.CENTER);

        layoutView.addView(label);
        return new NavigationHolder(layoutView);
    }

    @Override
    public void onBindViewHolder(
        @NonNull NavigationHolder holder, int position
    ) {
        // Both branches set background and color, because recycled holders may keep the other
        // state.
        if (position == selectedIndex) {
            holder.label.setBackground(background);
            holder.label.setTextColor(Color.WHITE);
        } else {
            holder.label.setBackground(null);
            holder.label.setTextColor(0xFF8C8C8C);
        }
        holder.label.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
        if (selectionListener != null)
            selectionListener.onCountChanged(items.size());
    }

    public void setSelectionListener(SelectionListener l) {
        this.selectionListener = l;
    }

    /**
     * Clamps the index into 0..size-1. Example: with 5 items, 9 becomes 4 and -3 becomes 0. With
     * an empty list it becomes -1. Rows are only notified when the index actually changes.
     */
    public void setSelectedIndex(int index) {
        int oldIndex = this.selectedIndex;

        if (index < 0) {
            this.selectedIndex = 0;
        } else if (index >= items.size()) {
            this.selectedIndex = items.size() - 1;
        } else {
            this.selectedIndex = index;
        }

        if (selectedIndex != oldIndex) {
            notifyItemChanged(oldIndex);
            notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Unlike setSelectedIndex, this always notifies. When no item matches, the old position is
     * notified twice and the selection stays.
     */
    public void selectItem(String item) {
        int oldIndex = this.selectedIndex;
        int newIndex = oldIndex;
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(item)) {
                newIndex = this.selectedIndex = i;
                break;
            }
        }

        notifyItemChanged(oldIndex);
        notifyItemChanged(newIndex);
    }

    class NavigationHolder extends RecyclerView.ViewHolder {
        TextView label;

        NavigationHolder(@NonNull View itemView) {
            super(itemView);
            FrameLayout layout = (FrameLayout) itemView;
            label = (TextView) layout.getChildAt(0);
        }
    }

    public interface SelectionListener {
        void onCountChanged(int count);
    }
}
