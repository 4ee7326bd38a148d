/*
 * Lists local word-lookup history entries, each showing the word and a dictionary's Chinese name.
 * Tapping an entry opens that word's definition and sends a behaviour log that carries the
 * dictionary's English name. The list and the activity come from the datas and mActivity fields
 * inherited from BaseAdapter.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.LocalWord;
import com.tormevex.base.BaseAdapter;
import com.tormevex.base.util.BehaviourLogUtils;

import java.util.List;

public class WordHistoryAdapter extends BaseAdapter {

    public WordHistoryAdapter(FragmentActivity activity, List datas) {
        super(activity, datas);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows instead of calling size
        // on null.
        if (datas == null) {
            return 0;
        } else {
            return datas.size();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both casts depend on onCreateViewHolder creating only HistoryViewHolder and on datas
        // holding only LocalWord objects.
        HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
        LocalWord item = (LocalWord) datas.get(position);
        viewHolder.wordView.setText(item.getLocalWord());
        viewHolder.meaningView.setText(item.getFromDictChName());
        // The listener is replaced on every bind, so a recycled row opens the word it currently
        // shows rather than one bound earlier.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openWordDefinition(item.getLocalWord(), mActivity);
                //本地历史查词记录-点击列表元素
                BehaviourLogUtils.sendBehaviourLog(mActivity,
                        "-local-word-history-item-click",
                        BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "本地历史查词记录-item点击")
                                .putValue("word", item.getLocalWord())
                                .putValue("dictName", item.getFromDictEnName()));
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dict_word_item_layout, parent, false);
        return new HistoryViewHolder(view);
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView wordView;
        private TextView meaningView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            wordView = itemView.findViewById(R.id.tv_word);
            meaningView = itemView.findViewById(R.id.tv_means);
        }
    }
}
