/*
 * Lists voice recordings with a vote count, a sex label and a country, each row with a bottom bar
 * that can be expanded, and plays a recording when its play bar is tapped. The expanded flags live
 * in a boolean array kept parallel to the voices list; setVoices rebuilds both together, so every
 * row starts collapsed. Tapping the toggle flips that row's flag and posts the show-details
 * payload, which animates the change, while full binds apply the same state without animation.
 */
package com.pelterio.radishdict;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.WorldVoiceBean;
import com.tormevex.base.AudioMgr;
import com.tormevex.base.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceAdapter extends RecyclerView.Adapter<VoiceAdapter.VoiceViewHolder> {
    private List<WorldVoiceBean.Voice> voices = new ArrayList<>();
    /**
     * Must be as long as voices, since binds and clicks index it by adapter position; only
     * setVoices replaces it.
     */
    private boolean[] expanded = new boolean[0];
    private static final String SHOW_DETAILS_PAYLOAD = "show_details";

    @Override
    public void onBindViewHolder(@NonNull VoiceViewHolder holder, int position) {
        // Expanded rows show the bar with the toggle at 0 degrees and collapsed rows hide it at
        // 180, the same end states the payload animation reaches.
        if (expanded[position]) {
            holder.bottomBar.setVisibility(View.VISIBLE);
            holder.detailsToggle.setRotation(0);
        } else {
            holder.bottomBar.setVisibility(View.GONE);
            holder.detailsToggle.setRotation(180);
        }
        WorldVoiceBean.Voice voice = voices.get(position);
        holder.votesText.setText(String.valueOf(voice.getVotes()));
        // Only "m" gets the first label; any other value, null included, gets the second.
        if ("m".equals(voice.getSex())) {
            holder.sexText.setText("男");
        } else {
            holder.sexText.setText("女");
        }
        holder.countryText.setText(voice.getCountry_zh());
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {
        TextView countryText;
        ImageView detailsToggle;
        TextView sexText;
        View bottomBar;
        ImageView shareIcon;
        ImageView goodIcon;
        ImageView noGoodIcon;
        TextView shareText;
        TextView goodText;
        TextView noGoodText;
        TextView votesText;
        View playVoiceBar;

        public VoiceViewHolder(@NonNull View view) {
            super(view);
            playVoiceBar = view.findViewById(R.id.ll_play_voice);
            countryText = view.findViewById(R.id.country);
            sexText = view.findViewById(R.id.sex);
            votesText = view.findViewById(R.id.count);
            detailsToggle = view.findViewById(R.id.iv_details_ctrl);
            bottomBar = view.findViewById(R.id.ll_bottom_bar);
            shareIcon = view.findViewById(R.id.iv_share);
            goodIcon = view.findViewById(R.id.iv_good);
            noGoodIcon = view.findViewById(R.id.iv_no_good);
            shareText = view.findViewById(R.id.tv_share);
            goodText = view.findViewById(R.id.tv_good);
            noGoodText = view.findViewById(R.id.tv_no_good);
            detailsToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back while the holder is being removed or before a pending
                    // data change is laid out, and indexing the array with it would throw.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    expanded[position] = !expanded[position];
                    notifyItemChanged(position, SHOW_DETAILS_PAYLOAD);
                }
            });
            playVoiceBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The toast appears before playback starts, and all three callbacks are empty,
                    // so nothing reports failure or the end of playback.
                    ToastUtils.show("加载音频中...");
                    // The request is built from a fixed endpoint with the row's voice id appended.
                    AudioMgr.startPlayVoice("https://dict.youdao.com/mvoice?method=getVoice&id=" + voices.get(position).getVoiceId(), new AudioMgr.SuccessListener() {
                        @Override
                        public void success() {
                        }

                        @Override
                        public void fail(String msg) {

                        }

                        @Override
                        public void playover() {

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VoiceViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, the base method falls back to the two-argument bind, which sets the
        // state without animation.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            String payload = (String) payloads.get(0);
            switch (payload) {
                case SHOW_DETAILS_PAYLOAD: {
                    if (expanded[position]) {
                        // The bar is set to alpha 0 just below and then faded to 1, so it fades in
                        // from invisible; collapsing hides it at once with no fade.
                        holder.bottomBar.setVisibility(View.VISIBLE);
                        //从隐藏--》显示的动画
                        holder.bottomBar.setAlpha(0f);
                        holder.bottomBar.animate().alpha(1f).start();
                        // The overshoot interpolator swings the toggle briefly past its target
                        // over 100 ms before it settles.
                        holder.detailsToggle.animate().rotation(0).setDuration(100).setInterpolator(new OvershootInterpolator()).start();
                    } else {
                        holder.bottomBar.setVisibility(View.GONE);
                        holder.detailsToggle.animate().rotation(180).setDuration(100).setInterpolator(new OvershootInterpolator()).start();
                    }
                }
                // The show-details case has no break and falls into this default, which does
                // nothing more.
                default:
                    break;
            }
        }
    }

    @NonNull
    @Override
    public VoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.world_voice_item_item_layout, parent, false);
        return new VoiceViewHolder(view);
    }

    public void setVoices(List<WorldVoiceBean.Voice> voiceBeans) {
        // The incoming list is copied into the adapter's own list, so later changes by the caller
        // don't show until the next setVoices.
        voices.clear();
        voices.addAll(voiceBeans);
        // A fresh array is all false, so every row starts collapsed, including rows that were open
        // before.
        expanded = new boolean[voiceBeans.size()];
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }
}
