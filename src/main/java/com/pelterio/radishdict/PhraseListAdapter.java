/*
 * Feeds a RecyclerView with dictionary phrase rows. Each bound row shows the sub-phrase as plain
 * text, makes each word of the pre-phrase tappable, and wires up a play button. A word tap is
 * posted on the default EventBus as a TextBounds holding the word and its on-screen rectangle. A
 * play tap goes to the single registered OnPhraseClickListener with the whole pre-phrase. The list
 * is replaced as a whole through setPhrases, which rebinds every row.
 */
package com.pelterio.radishdict;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.text.TextBounds;
import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.tormevex.base.util.TextViewUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PhraseListAdapter extends RecyclerView.Adapter<PhraseListAdapter.PhraseViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 before setPhrases is called. setPhrases stores the
     * caller's list reference itself.
     */
    private List<DictHandlerResultBean.DictHandlerResultListItemBean> phrases = new ArrayList<>();

    @Override
    public void onBindViewHolder(@NonNull PhraseViewHolder holder, int position) {
        DictHandlerResultBean.DictHandlerResultListItemBean item = phrases.get(position);

        holder.chineseView.setText(item.getSubPphrase());

        // Word taps bypass clickListener and go to the event bus, so any subscriber for TextBounds
        // receives them.
        TextViewUtil.setWordClick(holder.englishView, item.getPrePhrase(), new TextViewUtil.OnWordClickListener() {
            @Override
            public void onClick(String text, Rect rect) {
                EventBus.getDefault().post(new TextBounds(text, rect));
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so one registered after binding still gets the
                // click. If none is set, the tap is ignored.
                if (clickListener != null) {
                    clickListener.onPhraseClick(item.getPrePhrase());
                }
            }
        });
    }

    @NonNull
    @Override
    public PhraseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phrase_list_item_layout, parent, false);
        return new PhraseViewHolder(view);
    }

    public void setPhrases(List<DictHandlerResultBean.DictHandlerResultListItemBean> phrases) {
        this.phrases = phrases;
        // Every row is rebound because the whole list was swapped and no per-item change is known.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return phrases.size();
    }

    static class PhraseViewHolder extends RecyclerView.ViewHolder {

        TextView englishView;
        TextView chineseView;
        ImageView playButton;

        public PhraseViewHolder(@NonNull View itemView) {
            super(itemView);
            englishView = itemView.findViewById(R.id.english);
            chineseView = itemView.findViewById(R.id.chinese);
            playButton = itemView.findViewById(R.id.play);
        }
    }

    private OnPhraseClickListener clickListener;

    public void setOnPhraseClickListener(OnPhraseClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnPhraseClickListener {
        void onPhraseClick(String phrase);
    }
}
