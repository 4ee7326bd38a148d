/*
 * Lists pairs of strings in a RecyclerView, showing pair.first and pair.second in two text views
 * in each row. Tapping a row passes that pair's first string to the registered
 * OnWordClickListener, if there is one. setData either replaces or extends the list and then
 * redraws every row.
 */
package com.pelterio.radishdict;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

class TranslationRecordAdapter extends RecyclerView.Adapter<TranslationRecordAdapter.WordHolder> {
    public static final String TAG = "TranslationRecoding";
    private List<Pair<String, String>> items = new ArrayList<>();
    private OnWordClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull WordHolder holder, int position) {
        holder.bind(items.get(position));
        // A new click listener is set on every bind, holding the position it was bound at, and it
        // reads items at that position only when clicked.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onWordClick(items.get(position).first);
                }
            }
        });
    }

    @NonNull
    @Override
    public WordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.translation_recoding_item_view, parent, false);
        return new WordHolder(itemView);
    }

    /**
     * The flag works opposite to its name: false clears the old rows first so the new ones replace
     * them, and true appends them. With 5 rows and 3 new, false gives 3 and true gives 8.
     */
    void setData(List<Pair<String, String>> items, boolean clean) {
        if (!clean) {
            this.items.clear();
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setOnWordClickListener(OnWordClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    class WordHolder extends RecyclerView.ViewHolder {
        TextView firstWordView;
        TextView secondWordView;


        public WordHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The views are looked up again on every bind rather than once in the constructor.
         */
        public void bind(Pair<String, String> pair) {
            firstWordView = itemView.findViewById(R.id.first_word);
            firstWordView.setText(pair.first);
            secondWordView = itemView.findViewById(R.id.second_word);
            secondWordView.setText(pair.second);
        }
    }

    public interface OnWordClickListener {
        void onWordClick(String word);
    }
}
