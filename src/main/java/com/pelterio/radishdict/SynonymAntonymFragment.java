/*
 * Shows a dictionary result's antonyms, synonyms and synonym-distinction notes in one fragment.
 * Two lazily created WordGroupAdapters back two lists with nested scrolling turned off.
 * refreshContent pushes the current result into those adapters, builds the distinction text and
 * toggles the empty-state view. It runs both after the views are inflated and whenever setResult
 * delivers a new result. It does nothing until a result and the views both exist, so the content
 * ends up shown whichever of those two happens first.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.text.TextBounds;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.tormevex.base.util.TextViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class SynonymAntonymFragment extends ResultFragment {


    private Activity activity;
    private RecyclerView synonymList;
    private RecyclerView antonymList;
    private TextView synonymMeaningView;

    private WordGroupAdapter antonymAdapter;
    private WordGroupAdapter synonymAdapter;
    private View noDataView;

    private void initViews(View view) {
        synonymList = view.findViewById(R.id.synonymList);
        antonymList = view.findViewById(R.id.antonymList);
        // Both lists have nested scrolling disabled, so they do not take part in nested scroll
        // handling with an enclosing scrolling parent.
        synonymList.setNestedScrollingEnabled(false);
        antonymList.setNestedScrollingEnabled(false);
        synonymMeaningView = view.findViewById(R.id.synonymMeaningContent);
        noDataView = view.findViewById(R.id.no_data);

        synonymMeaningGroup = view.findViewById(R.id.synonymMeaning);


        synonymList.setAdapter(getSynonymAdapter());
        synonymList.setLayoutManager(new LinearLayoutManager(activity));

        antonymList.setAdapter(getAntonymAdapter());
        antonymList.setLayoutManager(new LinearLayoutManager(activity));
        refreshContent();
    }

    /**
     * 近义辨析
     */
    private Group synonymMeaningGroup;

    /**
     * Lazy creation means initViews and refreshContent share one adapter instance, whichever of
     * them runs first.
     */
    private WordGroupAdapter getAntonymAdapter() {
        if (antonymAdapter == null) {
            antonymAdapter = new WordGroupAdapter();
        }
        return antonymAdapter;
    }

    private WordGroupAdapter getSynonymAdapter() {
        if (synonymAdapter == null) {
            synonymAdapter = new WordGroupAdapter();
        }
        return synonymAdapter;
    }

    private void refreshContent() {
        // synonymMeaningView stays null until initViews runs. A result set before then is kept and
        // shown when initViews calls this method.
        if (result != null && synonymMeaningView != null) {


            if (result.getAntonymList() != null) {
                getAntonymAdapter().setWords(result.getAntonymList());
            }else {
                // A missing list becomes an empty one, so the adapter clears any rows left from a
                // previous result.
                getAntonymAdapter().setWords(new ArrayList<>());
            }

            if (result.getSynonymList() != null) {
                getSynonymAdapter().setWords(result.getSynonymList());
            }else {
                getSynonymAdapter().setWords(new ArrayList<>());
            }

            if (result.getSynonymMeaningList() != null && !result.getSynonymMeaningList().isEmpty()) {

                // Each item becomes pre-phrase, colon, sub-phrase, "。" and a newline. For example,
                // items (A,x) and (B,y) give "A:x。\nB:y。" once the final newline is removed.
                StringBuilder sb = new StringBuilder();
                for (DictHandlerResultBean.DictHandlerResultListItemBean item : result.getSynonymMeaningList()) {

                    sb.append(item.getPrePhrase());
                    sb.append(":");
                    sb.append(item.getSubPphrase());

                    sb.append("。\n");
                }
                // Drop the trailing line break
                if (sb.length() != 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                TextViewUtil.setWordClick(synonymMeaningView, sb.toString(), new TextViewUtil.OnWordClickListener() {
                    @Override
                    public void onClick(String text, Rect rect) {
                        EventBus.getDefault().post(new TextBounds(text, rect));
                    }
                });

                synonymMeaningGroup.setVisibility(View.VISIBLE);
            }else {
                synonymMeaningGroup.setVisibility(View.GONE);
            }

            if (noDataView != null) {
                // Only the two word lists decide the empty state, so "no data" still shows when
                // the result has distinction notes but no antonyms or synonyms.
                if (getAntonymAdapter().getItemCount() == 0 && getSynonymAdapter().getItemCount() == 0) {
                    noDataView.setVisibility(View.VISIBLE);
                }else {
                    noDataView.setVisibility(View.GONE);
                }
            }
        }
    }

    public static SynonymAntonymFragment newInstance() {
        // The arguments Bundle is empty; the result arrives later through setResult.
        SynonymAntonymFragment fragment = new SynonymAntonymFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void setResult(DictHandlerResultBean result) {
        super.setResult(result);
        refreshContent();
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_synonym_and_antonym_layout, container, false);
        initViews(view);

        return view;
    }
}
