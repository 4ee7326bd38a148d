/*
 * Shows a word's common examples as tabs grouped by part of speech, with a horizontal tab list
 * above a vertical example list. refreshExamples rebuilds the shared groupedExamples map and the
 * partNames list from the inherited result, and both adapters read those collections together with
 * the selectedTab index. setResult can run before the views exist; refreshExamples then does
 * nothing until setupViews, called from onCreateView, runs it again. Tapping a tab only moves
 * selectedTab and hands that group to the example adapter, without regrouping.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.tormevex.base.util.Consts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonExampleFragment extends ResultFragment {

    private RecyclerView tabList;
    private WordFormAdapter tabAdapter;

    private View noDataView;
    private Activity activity;
    /**
     * A HashMap keeps no order, so partNames records each group name in first-seen order and turns
     * a tab position into a key here.
     */
    private Map<String, List<DictHandlerResultBean.DictHandlerResultListItemBean>> groupedExamples
            = new HashMap<>();

    private List<String> partNames = new ArrayList<>();

    private ExampleAdapter exampleAdapter;
    private RecyclerView exampleList;

    /**
     * Position in partNames of the highlighted tab; it starts at 0 and is kept across new results,
     * so refreshExamples clamps it to the new tab count.
     */
    private int selectedTab;

    /**
     * Created lazily so setupViews, refreshExamples and tab clicks all use the same instance,
     * whichever of them runs first.
     */
    private ExampleAdapter getExampleAdapter() {
        if (exampleAdapter == null) {
            exampleAdapter = new ExampleAdapter();
        }
        return exampleAdapter;
    }

    private WordFormAdapter getTabAdapter() {
        if (tabAdapter == null) {
            tabAdapter = new WordFormAdapter();
        }
        return tabAdapter;
    }

    private void setupViews(View view) {
        exampleList = view.findViewById(R.id.commonExampleList);
        exampleList.setNestedScrollingEnabled(false);
        exampleList.setLayoutManager(new LinearLayoutManager(activity));
        exampleList.setAdapter(getExampleAdapter());
        // Tapping an example phrase speaks it with the ttsEngine of the Tabhome instance; nothing
        // is spoken when no instance exists.
        getExampleAdapter().setClickListener(new ExampleAdapter.PhraseClickListener() {
            @Override
            public void onPhraseClick(String phrase) {
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.speak(phrase);
                }
            }
        });

        noDataView = view.findViewById(R.id.no_data);

        tabList = view.findViewById(R.id.tabList);
        tabList.setNestedScrollingEnabled(false);
        tabList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        tabList.setAdapter(getTabAdapter());
        // Draws any result stored by an earlier setResult, because that call returned early while
        // noDataView was still null.
        refreshExamples();
    }
    public static CommonExampleFragment newInstance() {
        Bundle args = new Bundle();

        // Arguments are an empty Bundle; the examples arrive later through setResult.
        CommonExampleFragment fragment = new CommonExampleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshExamples() {
        // Both checks are needed: without a result there is nothing to group, and a null
        // noDataView means the views are not set up yet.
        if (result != null && noDataView != null) {
            // Cleared first so repeated refreshes rebuild the groups and do not add tabs or
            // examples twice.
            groupedExamples.clear();
            partNames.clear();
            if (result.getCommonExampleList() == null || result.getCommonExampleList().size() == 0) {
                getTabAdapter().notifyDataSetChanged();
                getExampleAdapter().setItems(new ArrayList<>(), result.getWord());
            } else {
                // For example, parts p, q, p that are all keys of wordFormMap give two tabs in
                // that order, the first holding two examples.
                for (DictHandlerResultBean.DictHandlerResultListItemBean commonExample : result.getCommonExampleList()) {
                    String part;
                    // Any part missing from Consts.wordFormMap falls into one shared fallback
                    // group, so several unknown parts still give a single tab.
                    if (Consts.wordFormMap.containsKey(commonExample.getPart())) {
                        part = Consts.wordFormMap.get(commonExample.getPart());
                    } else {
                        part = "其他";
                    }

                    if (!groupedExamples.containsKey(part)) {
                        groupedExamples.put(part, new ArrayList<>());
                        partNames.add(part);
                    }

                    groupedExamples.get(part).add(commonExample);
                }

                // If the previous result had three tabs with the third selected (2) and this one
                // has two, selectedTab becomes 1, so the get below stays in range.
                if (selectedTab >= partNames.size() && partNames.size() != 0) {
                    selectedTab = partNames.size() - 1;
                }

                getTabAdapter().notifyDataSetChanged();
                getExampleAdapter().setItems(groupedExamples.get(partNames.get(selectedTab)), result.getWord());
            }

            // The no-data view follows the example adapter's item count, so it also shows when the
            // list is empty.
            if (getExampleAdapter().getItemCount() == 0) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setResult(DictHandlerResultBean result) {
        super.setResult(result);
        // Runs after the superclass has handled the new result; before onCreateView it returns
        // without drawing anything.
        refreshExamples();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept so setupViews can pass it as the context for both layout managers.
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_common_example_layout, container, false);
        setupViews(view);
        return view;
    }

    class WordFormHolder extends RecyclerView.ViewHolder {

        TextView formText;

        public WordFormHolder(@NonNull View itemView) {
            super(itemView);
            formText = itemView.findViewById(R.id.wordForm);
            formText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NO_POSITION means the holder is not bound to a current item, for example
                    // during a data change, so the click is ignored.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    int oldSelected = selectedTab;
                    selectedTab = position;
                    // Both rows are rebound so the old tab loses its highlight and the new one
                    // gains it; the examples are then swapped to the newly selected group.
                    getTabAdapter().notifyItemChanged(oldSelected);
                    getTabAdapter().notifyItemChanged(selectedTab);
                    getExampleAdapter().setItems(groupedExamples.get(partNames.get(selectedTab)), result.getWord());
                }
            });
        }
    }

    class WordFormAdapter extends RecyclerView.Adapter<WordFormHolder> {

        @Override
        public void onBindViewHolder(@NonNull WordFormHolder holder, int position) {
            // The row at selectedTab gets the selected background with white text, and every other
            // row gets the unselected background with grey text.
            final String part = partNames.get(position);
            holder.formText.setText(part);
            if (selectedTab == position) {
                holder.formText.setBackgroundResource(R.drawable.bg_setting_item);
                holder.formText.setTextColor(Color.parseColor("#FFFFFFFF"));
            } else {
                holder.formText.setBackgroundResource(R.drawable.bg_setting_unselect);
                holder.formText.setTextColor(Color.parseColor("#FF5C5956"));
            }
        }

        @NonNull
        @Override
        public WordFormHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.word_form_list_item_layout2, parent, false);
            return new WordFormHolder(view);
        }

        @Override
        public int getItemCount() {
            // One tab for each group that refreshExamples found; with no examples this is 0, so no
            // tabs are drawn.
            return partNames.size();
        }
    }
}
