/*
 * Lists the current result's phrases and speaks a tapped phrase through Tabhome's TTS engine. The
 * result may arrive before or after the view exists. Both onCreateView and setResult call
 * refreshContent, which fills the list and toggles the no-data view.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictHandlerResultBean;

import java.util.ArrayList;

/**
 * 词组搭配：列出当前结果的词组，点击播放按钮朗读词组
 */
public class PhraseFragment extends ResultFragment {

    private PhraseListAdapter adapter;
    private View noDataView;

    public static PhraseFragment newInstance() {
        PhraseFragment fragment = new PhraseFragment();
        // An empty arguments bundle is set so later code can read arguments without a null check.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Created on first use; because refreshContent returns early until the view exists,
     * onCreateView is where the adapter is first made.
     */
    private PhraseListAdapter getAdapter() {
        if (adapter == null) {
            adapter = new PhraseListAdapter();
        }
        return adapter;
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_phrase_layout, container, false);
        RecyclerView phraseList = view.findViewById(R.id.phraseList);
        // Nested scrolling is off, so the list moves with its scrolling parent instead of
        // scrolling on its own.
        phraseList.setNestedScrollingEnabled(false);
        phraseList.setLayoutManager(new LinearLayoutManager(getActivity()));
        phraseList.setAdapter(getAdapter());
        getAdapter().setOnPhraseClickListener(new PhraseListAdapter.OnPhraseClickListener() {
            @Override
            public void onPhraseClick(String phrase) {
                // If no Tabhome instance exists, the tap does nothing.
                if (Tabhome.getInstance() != null) {
                    Tabhome.getInstance().ttsEngine.speak(phrase);
                }
            }
        });
        noDataView = view.findViewById(R.id.no_data);
        refreshContent();
        return view;
    }

    @Override
    public void setResult(DictHandlerResultBean result) {
        super.setResult(result);
        refreshContent();
    }

    /**
     * Does nothing until both the view and a result exist; whichever comes last fills the list.
     */
    private void refreshContent() {
        if (result == null || noDataView == null) {
            return;
        }
        // A null phrase list is treated as empty, so the no-data view becomes visible.
        getAdapter().setPhrases(result.getPhraseList() != null ? result.getPhraseList() : new ArrayList<>());
        noDataView.setVisibility(getAdapter().getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
