/*
 * Groups dictionary result entries by part of speech and shows each group as a titled row that
 * holds a four-column grid of its phrases. setWords rebuilds a map from title to phrase list, plus
 * a list of titles in first-seen order. The outer adapter uses that list for positions and the map
 * for contents. Each group row owns a nested WordListAdapter, which is handed its group's list on
 * bind. Tapping a phrase posts a TextBounds with the phrase and its window rectangle to the
 * default EventBus.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.text.TextBounds;
import com.tormevex.base.util.Consts;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordGroupAdapter extends RecyclerView.Adapter<WordGroupAdapter.WordGroupViewHolder>{
    /**
     * HashMap keeps no order, so groupTitles gives the positions. Both are filled together in
     * setWords and hold the same keys, which is why getItemCount can use the map's size.
     */
    private Map<String, List<String>> groupedWords = new HashMap<>();
    private List<String> groupTitles = new ArrayList<>();
    @NonNull
    @Override
    public WordGroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.synonym_word_list_item_layout, parent, false);
        return new WordGroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull WordGroupViewHolder holder, int position) {
        holder.titleView.setText(groupTitles.get(position));
        holder.wordListAdapter.setWords(groupedWords.get(groupTitles.get(position)));
    }

    @Override
    public int getItemCount() {
        return groupedWords.size();
    }

    /**
     * A null list leaves the current groups shown. Example: entries with parts A, B, A, Z, where
     * only A and B are keys of Consts.wordFormMap, yield three rows in order A, B, then the shared
     * fallback title. A's row holds its two phrases in input order.
     */
    public void setWords(List<DictHandlerResultBean.DictHandlerResultListItemBean> itemBeans) {
        if (itemBeans == null) return;
        groupedWords.clear();
        groupTitles.clear();
        for (DictHandlerResultBean.DictHandlerResultListItemBean itemBean : itemBeans) {
            String title;
            if (Consts.wordFormMap.containsKey(itemBean.getPart())) {
                // The title joins the part and its mapped label inside corner brackets, so entries
                // with equal parts always share one key. Every part missing from the map shares
                // the single fallback group.
                title = "「"  + itemBean.getPart() + Consts.wordFormMap.get(itemBean.getPart()) + "」";
            } else {
                title = "「其他」";
            }
            if (!groupedWords.containsKey(title)) {
                groupTitles.add(title);
                groupedWords.put(title, new ArrayList<>());
            }
            groupedWords.get(title).add(itemBean.getPrePhrase());
        }
        notifyDataSetChanged();
    }

    /**
     * Expects the FrameLayout built in WordListAdapter.onCreateViewHolder, whose child at index 0
     * is the TextView.
     */
    class WordItemViewHolder extends RecyclerView. ViewHolder {
        TextView textView;
        public WordItemViewHolder(@NonNull View itemView) {
            super(itemView);
            FrameLayout frameLayout = (FrameLayout) itemView;
            textView = (TextView) frameLayout.getChildAt(0);
        }
    }

    class WordListAdapter extends RecyclerView.Adapter<WordItemViewHolder> {
        private List<String> words = new ArrayList<>();
        @NonNull
        @Override
        public WordItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Built in code rather than inflated. The padding values are pixels, setTextSize(14)
            // is in sp, and the text stays on one line with an ellipsis at the end.
            FrameLayout frameLayout = new FrameLayout(parent.getContext());
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView textView = new TextView(parent.getContext());
            textView.setTextColor(textView.getResources().getColor(R.color.main_color));
            textView.setTextSize(14);
            textView.setMaxLines(1);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(0, 10, 10, 10);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(params);
            frameLayout.addView(textView);
            return new WordItemViewHolder(frameLayout);
        }

        @Override
        public void onBindViewHolder(@NonNull WordItemViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.textView.setText(words.get(position));
            // The listener captures position at bind time, which the SuppressLint permits. On
            // click the rect is built in window coordinates: a view at (40, 300) sized 120 by 50
            // gives left 40, top 300, right 160 and bottom 350.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Rect r = new Rect();
                    int[] loc = new int[2];
                    holder.textView.getLocationInWindow(loc);
                    r.left = loc[0];
                    r.top = loc[1];
                    r.right = r.left + holder.textView.getWidth();
                    r.bottom = r.top + holder.textView.getHeight();
                    EventBus.getDefault().post(new TextBounds(words.get(position), r));
                }
            });
        }

        public void setWords(List<String> words) {
            // Keeps the list object taken from the outer map itself, with no copy.
            this.words = words;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return words.size();
        }
    }

    class WordGroupViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        RecyclerView wordList;
        WordListAdapter wordListAdapter;

        public WordGroupViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            wordList = itemView.findViewById(R.id.wordList);
            // Nested scrolling is off so the grid does not scroll on its own inside the outer
            // list.
            wordList.setNestedScrollingEnabled(false);
            wordList.setLayoutManager(new GridLayoutManager(wordList.getContext(), 4));
            wordListAdapter = new WordListAdapter();
            wordList.setAdapter(wordListAdapter);
        }
    }
}
