/*
 * Lists example sentences with <...> markup removed, each whole-word match of highlightWord
 * colored, and the translation shown or hidden by showMeans. Tapping any word in a sentence opens
 * a QueryWordPopup for that word. Its view-more link closes the popup and opens the full
 * definition. The popup field holds only the most recent popup, and getCollectHelper exposes that
 * one. getSentencesText joins the cleaned sentences into one string and adds each translation when
 * WordBookSetting's isPlayChinese is true.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WordBookSetting;
import com.tormevex.base.util.TextViewUtil;
import com.tormevex.rtranslate.TranslateWord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SentenceAdapter extends RecyclerView.Adapter<SentenceAdapter.SentenceHolder> {

    private List<TranslateWord> sentences = new ArrayList<>();
    private String highlightWord = "Mogeko";
    private boolean showMeans = true;
    private Activity activity;
    /**
     * Overwritten on every word tap. Earlier popups are not tracked.
     */
    private QueryWordPopup popup;

    public SentenceAdapter(Activity activity) {
        this.activity = activity;
    }

    public CollectWordUtil getCollectHelper() {
        return popup == null ? null : popup.getCollectHelper();
    }

    // 返回所有例句，将特殊符号去掉。
    public String getSentencesText() {
        // Sentences and translations are joined with no separator between them.
        StringBuilder builder = new StringBuilder();
        // The setting is read once per call and applies to every sentence.
        WordBookSetting setting = WordBookSetting.newInstance();

        for (TranslateWord s : sentences) {
            StringBuilder sb = new StringBuilder(s.getSentence());
            while (sb.indexOf("<") >= 0) {
                int lt = sb.indexOf("<");
                int gt = sb.indexOf(">", lt);
                if (gt < 0) break;
                sb.delete(lt, gt + 1);
            }
            builder.append(sb.toString());
            if (setting.isPlayChinese()) builder.append(s.getMeans());
        }

        return builder.toString();
    }

    @NonNull
    @Override
    public SentenceHolder onCreateViewHolder(
        @NonNull ViewGroup parent, int viewType
    ) {
        View view =
            LayoutInflater
                .from(parent.getContext())
                .inflate(
                    R.layout.word_card_sentences_list_item_layout, parent,
                    false);
        return new SentenceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SentenceHolder holder, int position) {
        TranslateWord s = sentences.get(position);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Compiled on every bind from the lowercased highlight word. Pattern.quote keeps its
        // characters literal.
        Pattern pattern =
            Pattern.compile("\\b" + Pattern.quote(highlightWord.toLowerCase()) + "\\b");
        // 去掉 <...> 标签
        StringBuilder sb = new StringBuilder(s.getSentence());
        while (sb.indexOf("<") >= 0) {
            int lt = sb.indexOf("<");
            int gt = sb.indexOf(">", lt);
            if (gt < 0) break;
            sb.delete(lt, gt + 1);
        }
        // The builder is still empty, so start is 0 and match offsets in the cleaned text map
        // directly onto the builder.
        int start = builder.length();
        builder.append(sb.toString());
        Matcher matcher = pattern.matcher(sb.toString().toLowerCase());
        while (matcher.find()) {
            int partnerStart = matcher.start() + start;
            int partnerEnd = matcher.end() + start;
            // A new span is made for each match, because one span instance can be attached only
            // once.
            builder.setSpan(
                new ForegroundColorSpan(
                    holder.englishView.getResources().getColor(
                        R.color.main_color)),
                partnerStart, partnerEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Each tap creates a new popup and stores it in the field. The view-more handler reads
        // that field when clicked, so it acts on the latest popup.
        TextViewUtil.setWordClick(
            holder.englishView, builder, new TextViewUtil.OnWordClickListener() {
                @Override
                public void onClick(String word, Rect anchorRect) {
                    popup = new QueryWordPopup(
                        activity, anchorRect, word);

                    popup.setViewMoreListener(new QueryWordPopup.ViewMoreListener() {
                        @Override
                        public void onClick() {
                            popup.dismissPopup();
                            ActivityLauncher.openWordDefinition(
                                word, activity);
                        }
                    });

                    popup.show();
                }
            });

        // Both branches set visibility, because recycled holders may keep the other state.
        if (showMeans) {
            holder.chineseView.setVisibility(View.VISIBLE);
            holder.chineseView.setText(s.getMeans());
        } else {
            holder.chineseView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return sentences.size();
    }

    class SentenceHolder extends RecyclerView.ViewHolder {
        TextView englishView, chineseView;

        public SentenceHolder(@NonNull View itemView) {
            super(itemView);
            this.englishView = itemView.findViewById(R.id.english);
            this.chineseView = itemView.findViewById(R.id.chinese);
        }
    }

    /**
     * Replaces all three inputs together, keeping the list by reference, and rebinds every row.
     */
    public void setData(
        List<TranslateWord> sentences, boolean showMeans, String highlightWord
    ) {
        this.sentences = sentences;
        this.showMeans = showMeans;
        this.highlightWord = highlightWord;
        notifyDataSetChanged();
    }

    public void setShowMeans(boolean showMeans) {
        this.showMeans = showMeans;
        // Rebinds every current row so the translation visibility updates without a full data-set
        // change.
        notifyItemRangeChanged(0, getItemCount());
    }
}
