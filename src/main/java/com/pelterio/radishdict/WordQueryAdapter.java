/*
 * RecyclerView adapter listing local-dictionary matches for a query. Row count and contents come
 * from the DictionaryApi held in dataSource, not from the list passed to the base class. Each row
 * shows one entry's translation and the dictionary's base name. A tap opens that word's
 * definition, adds a local query-history record and sends a behaviour log event. setDataSource
 * swaps the source and refreshes every row.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.tormevex.base.BaseAdapter;
import com.tormevex.base.util.BehaviourLogUtils;

import java.util.List;

public class WordQueryAdapter<WordQuery> extends BaseAdapter {
    public DictionaryApi dataSource;

    public WordQueryAdapter(FragmentActivity act, List dictionaryApiList,DictionaryApi dictionary) {
        super(act, dictionaryApiList);
        dataSource = dictionary;
    }

    public void setDataSource(DictionaryApi dictionary) {
        dataSource = dictionary;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null source yields zero rows, so onBindViewHolder is not reached in that case.
        if (dataSource != null) {
            return dataSource.size();
        } else
            return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WordViewHolder wordViewHolder = (WordViewHolder) holder;
        if (dataSource != null) {
            // The click handler captures this row's word and dictName, so a reused holder always
            // acts on the entry it was last bound to.
            final String word = dataSource.getTranslation(position);
            wordViewHolder.titleView.setText(word);
            final String dictName =  DictStringUtils.getDictBaseName(dataSource.getName());
            wordViewHolder.meansView.setText(dictName);
            wordViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityLauncher.openWordDefinition(word,mActivity);
                    // The dictionary name fills two of the arguments and the two middle ones are
                    // empty strings.
                    DictQueryDbMan.getInstance().addLocalQueryHistoryDetailed(word, "", "", dictName, dictName);
                    BehaviourLogUtils.sendBehaviourLog(
                            mActivity,
                            "-local-word-query-item-click",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "本地词典查词结果-item点击")
                                    .putValue("word",word)
                                    .putValue("dictName",dictName));
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mActivity).inflate(R.layout.dict_word_item_layout, parent, false);
        return new WordViewHolder(itemView);
    }

    /**
     * Keeps the two text views of dict_word_item_layout so binding does not look them up on every
     * row.
     */
    class WordViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView meansView;

        public WordViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_word);
            meansView = itemView.findViewById(R.id.tv_means);
        }
    }
}
