/*
 * Shows a list of language groups, each holding a nested list of voices that starts collapsed to
 * the first three entries and can be expanded. A boolean array parallel to the items holds each
 * row's expanded state and is rebuilt by setItems. A row's toggle flips its entry and calls
 * notifyItemChanged with a payload. The payload overload of onBindViewHolder then swaps only the
 * nested voice list and the label and arrow, instead of rebinding the whole row. Groups of three
 * voices or fewer hide the toggle.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WorldVoiceBean;

import java.util.ArrayList;
import java.util.List;

public class WorldVoiceAdapter extends RecyclerView.Adapter<WorldVoiceAdapter.VoiceViewHolder> {
    private List<WorldVoiceBean.Item> items = new ArrayList<>();

    /**
     * Indexed by adapter position and must stay the same length as items; it starts empty to match
     * the empty list, and setItems replaces it with all false values.
     */
    private boolean[] expanded = new boolean[0];
    /**
     * Passed with notifyItemChanged from the toggle click; the payload overload compares against
     * it to do a partial rebind.
     */
    private static final String DETAILS_PAYLOAD = "show_details";
    @Override
    public void onBindViewHolder(@NonNull  VoiceViewHolder holder, int position) {
        WorldVoiceBean.Item item = items.get(position);
        // The full bind always resets the nested list and the arrow from the flag, because a
        // recycled holder may still show another row's state.
        if(expanded[position]){
            holder.voiceAdapter.setVoices(item.getVoices());
            holder.markExpanded();
        } else {

            List<WorldVoiceBean.Voice> tempVoices = new ArrayList<>();
            // With 5 voices collapsed, only voices 0, 1 and 2 are shown; with 2 voices, both are
            // shown and the toggle below is hidden.
            if(item.getVoices().size() <= 3){
                tempVoices.addAll(item.getVoices());
            } else {
                for (int i = 0; i < 3; i++) {
                    tempVoices.add(item.getVoices().get(i));
                }
            }
            holder.voiceAdapter.setVoices(tempVoices);
            holder.markCollapsed();
        }
        //控制是否显示收缩控制按钮
        if(item.getVoices().size() <= 3){
            holder.detailsControl.setVisibility(View.GONE);
        } else {
            holder.detailsControl.setVisibility(View.VISIBLE);
        }
        holder.langText.setText(item.getLangCh());
    }

    @Override
    public void onBindViewHolder(@NonNull  VoiceViewHolder holder, int position, @NonNull  List<Object> payloads) {
        // A non-empty payload comes from a toggle click; only the first payload is read, and it is
        // cast to String.
        if(!payloads.isEmpty()){
            String s = (String) payloads.get(0);
            WorldVoiceBean.Item item = items.get(position);
            // Any other string payload matches no case and leaves the row unchanged.
            switch (s){
                case DETAILS_PAYLOAD:
                    if(expanded[position]){
                        holder.voiceAdapter.setVoices(item.getVoices());
                        holder.markExpanded();
                    } else {
                        List<WorldVoiceBean.Voice> tempVoices = new ArrayList<>();
                        if(item.getVoices().size() <= 3){
                            tempVoices.addAll(item.getVoices());
                        }else {
                            for (int i = 0; i < 3; i++) {
                                tempVoices.add(item.getVoices().get(i));
                            }
                        }
                        holder.voiceAdapter.setVoices(tempVoices);
                        holder.markCollapsed();
                    }
                    break;
            }
        } else {
            // With no payload, the base implementation forwards to the full two-argument bind.
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    @NonNull
    @Override
    public VoiceViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.world_voice_item_layout,parent, false);
        return new VoiceViewHolder(itemView);
    }

    /**
     * Copies the entries into the adapter's own list and resets every row to collapsed before a
     * full refresh.
     */
    public void setItems(List<WorldVoiceBean.Item> items) {
        this.items.clear();
        this.items.addAll(items);
        expanded = new boolean[items.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class so the click listener can reach the adapter's expanded array and call
     * notifyItemChanged.
     */
    class VoiceViewHolder extends RecyclerView.ViewHolder {
        TextView langText;
        RecyclerView voiceList;

        View detailsControl;
        TextView detailsText;
        ImageView detailsIcon;

        VoiceAdapter voiceAdapter;
        public VoiceViewHolder(@NonNull  View itemView) {
            super(itemView);
            langText = itemView.findViewById(R.id.type);
            voiceList = itemView.findViewById(R.id.voice_list);


            //展开控制按钮
            detailsControl = itemView.findViewById(R.id.ll_details_ctrl);
            //展开控制文本
            detailsText = itemView.findViewById(R.id.tv_details_ctrl);
            detailsIcon = itemView.findViewById(R.id.iv_details_ctrl_icon);


            // Each holder owns one nested VoiceAdapter, which is reused with new voices whenever
            // the holder is rebound to another row.
            voiceAdapter = new VoiceAdapter();
            voiceList.setAdapter(voiceAdapter);
            voiceList.setLayoutManager(new LinearLayoutManager(voiceList.getContext()));
            detailsControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //关闭或者打开
                    int position = getAdapterPosition();
                    // NO_POSITION is returned when the item has been removed or a layout is
                    // pending; the click is ignored then rather than indexing the array with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    expanded[position ] = !expanded[position];
                    // Passing the payload routes the rebind through the payload overload rather
                    // than the full bind.
                    WorldVoiceAdapter.this.notifyItemChanged(position, DETAILS_PAYLOAD);
                }
            });
        }

        /**
         * While collapsed, the label reads "查看详情" (view details) and the arrow turns to 180
         * degrees; markExpanded turns it back to 0. Each turn runs for 100 ms with overshoot and
         * starts from whatever rotation the recycled icon already had.
         */
        public void markCollapsed() {
            detailsText.setText("查看详情");
            detailsIcon.animate().rotation(180)
                    .setDuration(100)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }

        public void markExpanded() {
            detailsText.setText("收起");
            detailsIcon.animate().rotation(0)
                    .setDuration(100)
                    .setInterpolator(new OvershootInterpolator())
                    .start();
        }
    }
}
