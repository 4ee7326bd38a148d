/*
 * Shows the English-English explanations of a dictionary result as a list grouped by part of
 * speech. refreshData splits the inherited result's entries into groups, keeping first-seen order
 * in partNames and the entries in groupedExplains. The outer PartAdapter draws one row per part,
 * and each row hosts a nested ExplainAdapter that numbers the part's entries and letters their
 * example sentences. A result may arrive through setResult before or after the view exists, so
 * both setResult and initViews call refreshData, which does nothing until a result and the views
 * are both present. Tapping any word posts a TextBounds event on the default EventBus.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.text.TextBounds;
import com.tormevex.base.util.Consts;
import com.tormevex.base.util.TextViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EeExplainFragment extends ResultFragment {
    private Activity activity;
    private RecyclerView explainListView;
    private View noDataView;

    /**
     * Returns a new span on each call because setting the same span object again moves it rather
     * than adding a second one, and every number prefix and sentence needs its own.
     */
    private ForegroundColorSpan createHighlightSpan() {
        return new ForegroundColorSpan(Color.parseColor("#FF999693"));
    }

    /**
     * Part names in the order they first appear in the result; the HashMap below keeps no order,
     * so the outer adapter indexes this list and uses each name as a key into groupedExplains.
     */
    private List<String> partNames = new ArrayList<>();
    private Map<String, List<DictHandlerResultBean.DictHandlerResultListItemBean>> groupedExplains =
            new HashMap<>();

    static class ExplainViewHolder extends RecyclerView.ViewHolder {
        TextView explainView;
        TextView exampleSentencesView;

        public ExplainViewHolder(@NonNull View itemView) {
            super(itemView);
            explainView = itemView.findViewById(R.id.explain);
            exampleSentencesView = itemView.findViewById(R.id.exampleSentencesList);
        }
    }

    class ExplainAdapter extends RecyclerView.Adapter<ExplainViewHolder> {
        List<DictHandlerResultBean.DictHandlerResultListItemBean> items = new ArrayList<>();

        /**
         * Builds the example block: each sentence gets a letter label and only the sentence text
         * is colored. For sentences ["x", "y"] it yields "a.  x\nb.  y", with the separator after
         * the last one removed; with no sentences it returns an empty builder.
         */
        private SpannableStringBuilder buildExplainText(
                DictHandlerResultBean.DictHandlerResultListItemBean item) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            int n = 0;
            for (String sentence : item.getEeExplain()) {
                sb.append((char) ('a' + n));
                sb.append(".  ");

                int sentenceStart = sb.length();
                sb.append(sentence);
                int sentenceEnd = sb.length();

                // INCLUSIVE_EXCLUSIVE keeps the following "\n" and the next label out of the
                // colored range.
                sb.setSpan(createHighlightSpan(), sentenceStart, sentenceEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                sb.append("\n");
                n++;
            }

            if (sb.length() != 0) {
                sb.delete(sb.length() - 1, sb.length());
            }

            return sb;
        }

        @Override
        public void onBindViewHolder(@NonNull ExplainViewHolder holder, int position) {
            DictHandlerResultBean.DictHandlerResultListItemBean bean = items.get(position);
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(String.valueOf(position + 1));
            sb.append(".  ");

            int spanLen = sb.length();
            sb.setSpan(createHighlightSpan(), 0, spanLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            sb.append(bean.getExplain());
            if (sb.length() != 0 && sb.charAt(sb.length() - 1) == '\n') {
                sb.delete(sb.length() - 1, sb.length());
            }

            // Both text views get word-level taps; each tap sends the tapped word and its
            // on-screen bounds as a TextBounds event to whatever subscribes on the default bus.
            TextViewUtil.setWordClick(holder.explainView,
                    sb, new TextViewUtil.OnWordClickListener() {
                        @Override
                        public void onClick(String s, Rect globalBounds) {
                            EventBus.getDefault().post(new TextBounds(s, globalBounds));
                        }
                    });

            TextViewUtil.setWordClick(holder.exampleSentencesView,
                    buildExplainText(bean), new TextViewUtil.OnWordClickListener() {
                        @Override
                        public void onClick(String s, Rect globalBounds) {
                            EventBus.getDefault().post(new TextBounds(s, globalBounds));
                        }
                    });
        }

        @NonNull
        @Override
        public ExplainViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ee_explain_list_item_item_layout, parent, false);
            return new ExplainViewHolder(root);
        }

        public void setItems(List<DictHandlerResultBean.DictHandlerResultListItemBean> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * One part row: the part label, a divider, and a nested list whose dedicated ExplainAdapter is
     * created once per holder and refilled on each bind.
     */
    class PartViewHolder extends RecyclerView.ViewHolder {
        TextView partView;
        RecyclerView contentListView;
        ExplainAdapter contentAdapter;
        View lineView;

        public PartViewHolder(@NonNull View itemView) {
            super(itemView);
            partView = itemView.findViewById(R.id.part);
            contentListView = itemView.findViewById(R.id.content);

            // Nested scrolling is off so the inner list does not scroll on its own and the outer
            // eeExplainList scrolls the whole content.
            contentListView.setNestedScrollingEnabled(false);
            contentAdapter = new ExplainAdapter();
            contentListView.setAdapter(contentAdapter);
            contentListView.setLayoutManager(new LinearLayoutManager(activity));

            lineView = itemView.findViewById(R.id.line);
        }
    }

    class PartAdapter extends RecyclerView.Adapter<PartViewHolder> {
        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull PartViewHolder holder, int position) {
            // The part name is wrapped in 「」 brackets; its entries come from groupedExplains under
            // that same name, which refreshData puts in the map for every name it adds to
            // partNames.
            holder.partView.setText("「" + partNames.get(position) + "」");
            holder.contentAdapter.setItems(groupedExplains.get(partNames.get(position)));

            // The divider is hidden only under the last part; it is set both ways because recycled
            // holders could otherwise carry a hidden line into a middle row.
            if (position == getItemCount() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }

        @NonNull
        @Override
        public PartViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.ee_explain_list_item_layout,
                    parent, false);
            return new PartViewHolder(root);
        }

        @Override
        public int getItemCount() {
            return partNames.size();
        }
    }

    private PartAdapter explainAdapter;
    /**
     * Created lazily so initViews and refreshData share one instance whichever runs first.
     */
    private PartAdapter getExplainPartAdapter() {
        if (explainAdapter == null) {
            explainAdapter = new PartAdapter();
        }

        return explainAdapter;
    }

    private void initViews(View root) {
        noDataView = root.findViewById(R.id.no_data);
        explainListView = root.findViewById(R.id.eeExplainList);

        explainListView.setAdapter(getExplainPartAdapter());
        explainListView.setLayoutManager(new LinearLayoutManager(activity));

        refreshData();
    }

    /**
     * Returns early until both a result and the views exist; noDataView stays null before
     * onCreateView. The lists are cleared first so a new result replaces the groups instead of
     * extending them.
     */
    private void refreshData() {
        if (result == null || noDataView == null) {
            return ;
        }

        partNames.clear();
        groupedExplains.clear();

        // Entries whose part is not a key of Consts.wordFormMap all fall into one catch-all group
        // named "其他". For parts n, v, n, x where only n and v are keys, the groups are n (two
        // entries), v, 其他, in that order.
        if (result.getEeExplainList() != null && !result.getEeExplainList().isEmpty()) {
            String part;
            for (DictHandlerResultBean.DictHandlerResultListItemBean item : result.getEeExplainList()) {
                if (Consts.wordFormMap.containsKey(item.getPart())) {
                    part = item.getPart();
                } else {
                    part = "其他";
                }

                // The first time a part is seen it gets an empty list and its place in partNames,
                // so each name appears once.
                if (!groupedExplains.containsKey(part)) {
                    groupedExplains.put(part, new ArrayList<DictHandlerResultBean.DictHandlerResultListItemBean>());
                    partNames.add(part);
                }
                groupedExplains.get(part).add(item);
            }
        }

        // With no entries nothing is grouped, the part count is zero and the no-data view is shown
        // instead of the list.
        getExplainPartAdapter().notifyDataSetChanged();
        if (getExplainPartAdapter().getItemCount() == 0) {
            noDataView.setVisibility(View.VISIBLE);
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * The arguments bundle is empty; the result is supplied later through setResult.
     */
    public static EeExplainFragment newInstance() {
        EeExplainFragment fragment = new EeExplainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setResult(DictHandlerResultBean result) {
        super.setResult(result);
        refreshData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Stored before initViews because the part list's layout manager and every
        // PartViewHolder's layout manager are built with it.
        activity = getActivity();
        View root = inflater.inflate(R.layout.fragment_ee_explain_layout, container, false);
        initViews(root);
        return root;
    }
}
