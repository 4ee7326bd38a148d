/*
 * Shows example sentence pairs in a RecyclerView. Each row has the source phrase, with every
 * whole-word match of the current query tinted, and the translated phrase below it. setItems swaps
 * in the list and the query together and rebinds all rows, so highlighting always uses the query
 * that arrived with that data. Tapping a word in the source text posts a TextBounds event on the
 * default EventBus with the word and its on-screen rectangle. The play button passes the row's
 * source phrase to the PhraseClickListener, if one is set.
 */
package com.pelterio.radishdict;

import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.text.TextBounds;
import com.tormevex.base.util.TextViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExampleAdapter
    extends RecyclerView.Adapter<ExampleAdapter.ExampleHolder> {

    private List<DictHandlerResultBean.DictHandlerResultListItemBean> items =
        new ArrayList<>();
    private String query;
    private PhraseClickListener clickListener;

    private SpannableStringBuilder highlightQuery(
        String s, @ColorInt int color
    ) {
        Pattern pattern =
            Pattern.compile("\\b" + Pattern.quote(query.toLowerCase()) + "\\b");
        Matcher matcher = pattern.matcher(s.toLowerCase());
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        // A new span object is made for each match, because setting one span instance again only
        // moves it.
        while (matcher.find())
            builder.setSpan(new ForegroundColorSpan(color), matcher.start(),
                            matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @NonNull
    @Override
    public ExampleHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType
    ) {
        View view =
            LayoutInflater
                .from(parent.getContext())
                .inflate(
                    R.layout.common_example_list_item_layout, parent, false);
        return new ExampleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExampleHolder holder, int position) {
        DictHandlerResultBean.DictHandlerResultListItemBean item =
            items.get(position);
        SpannableStringBuilder builder = highlightQuery(
            item.getPrePhrase(),
            holder.englishView.getResources().getColor(
                R.color.main_color));
        // The word callback posts an event instead of acting here, so any EventBus subscriber can
        // react to the tapped word and its bounds.
        TextViewUtil.setWordClick(
            holder.englishView, builder, new TextViewUtil.OnWordClickListener() {
                @Override
                public void onClick(String text, Rect bounds) {
                    EventBus.getDefault().post(
                        new TextBounds(text, bounds));
                }
            });

        holder.chineseView.setText(item.getSubPphrase());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The list is kept by reference, not copied. query must be non-null whenever items is
     * non-empty, because binding calls query.toLowerCase().
     */
    public void
    setItems(List<DictHandlerResultBean.DictHandlerResultListItemBean> items, String query) {
        this.items = items;
        this.query = query;
        notifyDataSetChanged();
    }

    class ExampleHolder extends RecyclerView.ViewHolder {
        TextView englishView, chineseView;
        ImageView playButton;

        public ExampleHolder(@NonNull View itemView) {
            super(itemView);
            this.englishView = itemView.findViewById(R.id.english);
            this.chineseView = itemView.findViewById(R.id.chinese);
            this.playButton = itemView.findViewById(R.id.play);

            // clickListener is read at tap time, so setClickListener works before or after holders
            // exist. getAdapterPosition maps the holder back to its current row.
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onPhraseClick(
                            items.get(getAdapterPosition()).getPrePhrase());
                }
            });
        }
    }

    public void setClickListener(PhraseClickListener l) {
        this.clickListener = l;
    }

    public interface PhraseClickListener { void onPhraseClick(String text); }
}
