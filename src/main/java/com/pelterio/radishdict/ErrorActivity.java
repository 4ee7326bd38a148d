/*
 * Collects a feedback report about a dictionary word. onCreate reads the word from the intent
 * extra "word", and init wires up a three-column grid of eight toggleable tags, a free-text box
 * and an OK button. Tapping a tag flips its slot in the selected array, which runs parallel to
 * options, and the adapter redraws that cell from the flag. submitFeedback puts the word and the
 * joined selected tags into a map, serialises it to JSON, prefixes the app name and appends the
 * typed text, then sends the result through FeedDataMan. The activity closes only when the send
 * completes.
 */
package com.pelterio.radishdict;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.ETMan;
import com.tormevex.base.UserConfig;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.ebase.basic.FeedDataMan;

import java.util.HashMap;
import java.util.Map;

public class ErrorActivity extends ETActivity {
    /**
     * Each label's index here is also its index in selected and its adapter position, so the two
     * arrays must keep the same length and order.
     */
    private String[] options = {"发音","例句","词组","近义词","音标","释义","词形","反义词"};
    /**
     * Holds one flag per option, all false at start; it is the only selection state and is read
     * both when binding cells and when building the submission.
     */
    private boolean[] selected = new boolean[options.length];
    private RecyclerView recyclerView;
    private TagAdapter adapter;
    private EditText contentEdit;
    private TextView wordView;
    private String word;

    /**
     * Must run after setContentView and after word is set, because it looks up views and writes
     * word into wordView.
     */
    private void init() {
        recyclerView = findViewById(R.id.errorList);
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        // Three columns match the i%3 gravity choice in onBindViewHolder, so the cells of each row
        // align left, center and right.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));

        findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitFeedback();
            }
        });

        contentEdit = findViewById(R.id.content);
        wordView = findViewById(R.id.word);
        wordView.setText(word);
    }

    private void submitFeedback() {
        // Either non-empty text or at least one selected tag is enough to submit; the method stops
        // with a toast only when both are missing.
        boolean emptyFlag = TextUtils.isEmpty(contentEdit.getText().toString());
        boolean otherFlag = false;
        StringBuilder builder = new StringBuilder();
        // Each selected label is followed by a comma, so selecting tags 0 and 2 gives "发音,词组," and
        // nothing trims the last comma.
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                otherFlag = true;
                builder.append(options[i]);
                builder.append(",");
            }
        }

        if (emptyFlag && !otherFlag) {
            ToastUtils.show("请选中需要改进的内容或者输入反馈意见！");
            return;
        }

        String appName = UserConfig.APP_NAME;
        // When UserConfig.APP_NAME is null a fixed prefix is used instead, so the text "null"
        // never appears in the payload.
        if (appName == null) appName = "bbb";

        Map<String, String> valueMap = new HashMap<>();
        valueMap.put("word", word);
        valueMap.put("tabs", builder.toString());
        // The payload has the shape appName-{json}:text; for app "A", word "run", only tag 0
        // selected and text "x", it becomes A-{...}:x, with a JSON map holding word "run" and tabs
        // "发音," whose key order follows the HashMap.
        String feed = appName + "-" + ETMan.getMananger().getGson().toJson(valueMap) + ":" + contentEdit.getText().toString();
        // On success the payload is logged, the user is thanked and the screen finishes; on
        // failure the screen stays open with a toast and logs the error code, so OK can be tapped
        // again.
        FeedDataMan.getFeedDataMan().addFeed(feed, new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object state, Object result) {
                BehaviourLogUtils.sendBehaviourLog(ErrorActivity.this, "-feed-to-me-ok", feed);
                ToastUtils.show(ErrorActivity.this, "感谢反馈!");
                finish();
            }

            @Override
            public void onFail(Object state, String code) {
                ToastUtils.show(ErrorActivity.this, "发送失败!");
                BehaviourLogUtils.sendBehaviourLog(ErrorActivity.this, "-feed-to-me-fail", code);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        word = getIntent().getStringExtra("word");
        // Turns null into "", so the feedback map and wordView never receive null.
        if (TextUtils.isEmpty(word)) word = "";
        init();
    }

    class TagAdapter extends RecyclerView.Adapter<TagViewHolder> {

        @NonNull
        @Override
        public TagViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.error_list_item_layout, viewGroup, false);
            return new TagViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull TagViewHolder viewHolder, int i) {
            // The cast requires the item layout's text view to sit directly inside a FrameLayout.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.textView.getLayoutParams();
            // Gives the column index within the three-column grid: positions 0, 3 and 6 align
            // left, 1, 4 and 7 center, 2 and 5 right.
            switch (i%3) {
                case 0:
                    layoutParams.gravity = Gravity.LEFT;
                    break;
                case 1:
                    layoutParams.gravity = Gravity.CENTER;
                    break;
                case 2:
                    layoutParams.gravity = Gravity.RIGHT;
                    break;
            }
            viewHolder.textView.setText(options[i]);
            // Background and colour come only from selected[i], so a recycled holder always shows
            // the state of its current position.
            if (selected[i]) {
                viewHolder.textView.setBackgroundResource(R.drawable.bg_setting_item);
                viewHolder.textView.setTextColor(Color.parseColor("#ffffff"));
            } else {
                viewHolder.textView.setBackgroundResource(R.drawable.bg_setting_unselect);
                viewHolder.textView.setTextColor(Color.parseColor("#FF5C5956"));
            }
        }

        @Override
        public int getItemCount() {
            return options.length;
        }
    }

    /**
     * A non-static inner class, so its click handler can reach the activity's selected array and
     * adapter.
     */
    class TagViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TagViewHolder(@NonNull final View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the holder's current position at click time rather than a captured
                    // one, because holders are reused across positions.
                    int position = getAdapterPosition();
                    selected[position] = !selected[position];
                    // Rebinds only that cell, so its background and text colour follow the flipped
                    // flag.
                    adapter.notifyItemChanged(position);
                }
            });
        }
    }
}
