/*
 * Shows a list of class names with one row marked as selected and reports the selected name to a
 * ClassSelectListener. selectedIndex is shared between the adapter and its view holders. A tap
 * moves it, and the row at that index reports itself each time it is bound, so the listener hears
 * about the selection whenever that row is drawn, not only on taps.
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

public class WordLockClassAdapter extends RecyclerView.Adapter<WordLockClassAdapter.ClassViewHolder> {

    private ClassSelectListener listener;
    private List<String> classes = new ArrayList<>();
    /**
     * Position of the marked row; a value outside the list marks no row and reports nothing.
     */
    private int selectedIndex = 0;

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull ClassViewHolder holder, int position) {

        if (selectedIndex == position) {
            holder.selectView.setImageResource(R.mipmap.icon_selected);
            if (listener != null) {
                // Fires on every bind of the selected row, including rebinds after scrolling or a
                // data change, so the listener can receive the same name several times.
                listener.onSelected(classes.get(position));
            }
        } else {
            holder.selectView.setImageResource(R.mipmap.icon_unselect);
        }
        holder.nameView.setText(classes.get(position));
    }

    @NonNull
    @Override
    public ClassViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.word_lock_class_item, parent, false);
        return new ClassViewHolder(itemView);
    }

    /**
     * Keeps the given list itself and redraws all rows; the new selection is reported once its row
     * is bound.
     */
    public void setClasses(List<String> classes, int selectedIndex) {
        this.classes = classes;
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    public void setListener(ClassSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Rebinds every row so both the old and the new selection repaint.
        notifyItemRangeChanged(0, getItemCount());
    }

    public interface ClassSelectListener {
        void onSelected(String className);
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView selectView;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
            selectView = itemView.findViewById(R.id.select);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the two affected rows are rebound; rebinding the newly tapped row is
                    // what calls the listener.
                    int previous = selectedIndex;
                    selectedIndex = getAdapterPosition();
                    notifyItemChanged(previous);
                    notifyItemChanged(selectedIndex);
                }
            });
        }
    }
}
