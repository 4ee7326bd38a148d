/*
 * Shows past daily sentences in a RecyclerView grid, one row per day counting back from today, so
 * position 0 is today and position n is n days ago. Binding works out the day and month label from
 * the current date minus the position, picks a background from the day of the month, and shows the
 * article title. Rows arrive through addItems, which appends and notifies only the new range, or
 * setItems, which replaces the list and refreshes everything. A tap on a row opens the daily
 * sentence screen, turning the adapter position into a page and an index with spanCount.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ImageManager;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.data.TataActicle;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DailySentenceAdapter extends RecyclerView.Adapter<DailySentenceAdapter.DailySentenceHolder> {
    private static final String TAG = "SentenceAdapter";
    /**
     * Indexed by Calendar.MONTH, which runs from 0 for January to 11, so the array needs exactly
     * twelve entries.
     */
    private String MONTH_NAMES[] = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sept", "Oct", "Nov", "Dec"};
    /**
     * Picked by dayOfMonth % 7, so the same day of any month gets the same background; for
     * example, day 15 gives 15 % 7 = 1, the second drawable.
     */
    private Integer[] BACKGROUND_IDS = new Integer[]{
            R.drawable.daily_sentence_bg1,
            R.drawable.daily_sentence_bg2,
            R.drawable.daily_sentence_bg3,
            R.drawable.daily_sentence_bg4,
            R.drawable.daily_sentence_bg5,
            R.drawable.daily_sentence_bg6,
            R.drawable.daily_sentence_bg7
    };
    private List<TataActicle> items = new ArrayList<>();
    /**
     * Splits a flat adapter position into a page and an index inside it; with 7, position 17
     * becomes page 2, index 3.
     */
    private int spanCount = 7;
    private Activity activity;

    public DailySentenceAdapter(int spanCount, Activity activity) {
        this.spanCount = spanCount;
        this.activity = activity;
    }

    /**
     * Notifies only the inserted range; with 14 rows present and 7 added, this calls
     * notifyItemRangeInserted(14, 7). After setItems, items is the caller's own list, so the
     * appended rows go into that list.
     */
    public void addItems(List<TataActicle> t) {
        int startPosition = items.size();
        int size = t.size();
        items.addAll(t);
        notifyItemRangeInserted(startPosition, size);
    }

    @Override
    public void onBindViewHolder(@NonNull DailySentenceHolder holder, int position) {

        TataActicle tataActicle = items.get(position);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls back across month and year boundaries, so the month label changes
        // along with the day.
        calendar.add(Calendar.DATE, -position);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        holder.dayView.setText(String.valueOf(dayOfMonth));
        holder.monthView.setText(MONTH_NAMES[calendar.get(Calendar.MONTH)]);
        ImageManager.bindImage(holder.backgroundView, BACKGROUND_IDS[dayOfMonth % BACKGROUND_IDS.length]);
        holder.contentView.setText(tataActicle.getTitle());
    }

    @NonNull
    @Override
    public DailySentenceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_sentence, parent, false);
        return new DailySentenceHolder(itemView);
    }

    /**
     * Keeps the passed list itself rather than a copy and redraws every row.
     */
    public void setItems(List<TataActicle> t) {
        this.items = t;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class DailySentenceHolder extends RecyclerView.ViewHolder {

        TextView dayView;
        TextView monthView;
        TextView followView;
        TextView contentView;
        ImageView backgroundView;
        View rootView;

        public DailySentenceHolder(@NonNull View itemView) {
            super(itemView);
            dayView = itemView.findViewById(R.id.day);
            monthView = itemView.findViewById(R.id.month);
            contentView = itemView.findViewById(R.id.content);
            followView = itemView.findViewById(R.id.follow);
            backgroundView = itemView.findViewById(R.id.background);

            // The follow button is hidden on every row, so users reach the screen only through the
            // row click below.
            followView.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postion = getAdapterPosition();
                    // NO_POSITION means the row is no longer bound to data, for example while it
                    // is being removed, so the click is dropped rather than indexing with -1.
                    if (postion == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The last argument is 0 for a row tap and 1 for the follow button. The static
                    // BeforeDailySentenceActivity.instance is used here rather than the adapter's
                    // activity field.
                    ActivityLauncher.openDailySentence(BeforeDailySentenceActivity.instance, postion / spanCount, postion % spanCount, 0);
                    BehaviourLogUtils.sendBehaviourLog(BeforeDailySentenceActivity.instance, "-before-daily-sentence-click-follow-up",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "往期每日一句-点击item")
                                    .putValue("sentence", items.get(postion).getTitle()));
                }
            });
            followView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user who is not logged in gets a "please log in first" toast and is sent
                    // to the third-party login screen instead of opening the sentence.
                    if (!UserDataMan.getUserDataMan().isLogin()) {
                        ToastUtils.show("请先登录");
                        UserForwardHelper.toThirdLoginActivity(activity);
                    } else {
                        int postion = getAdapterPosition();
                        ActivityLauncher.openDailySentence(BeforeDailySentenceActivity.instance, postion / spanCount, postion % spanCount, 1);
                        BehaviourLogUtils.sendBehaviourLog(BeforeDailySentenceActivity.instance, "-before-daily-sentence-click-follow-up",
                                BehaviourLogUtils.getValueMap()
                                        .putValue("keyName", "往期每日一句-点击跟读")
                                        .putValue("sentence", items.get(postion).getTitle()));
                    }
                }
            });
        }
    }
}
