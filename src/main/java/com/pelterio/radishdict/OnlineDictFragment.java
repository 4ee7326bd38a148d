/*
 * Shows the online dictionaries as name items in their sorted order. Tapping one opens that
 * dictionary's web lookup for the current word, and a manage button opens dictionary management.
 * The word comes from newInstance and is restored from the arguments after recreation. When the
 * inherited result is set, its word is used instead. The fragment registers on the default
 * EventBus in onCreateView and unregisters in onDestroy, and a "refreshOnlineDict" string event
 * reloads the list. Both click handlers also send a behaviour log entry.
 */
package com.pelterio.radishdict;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.DictHandlerResultBean;
import com.pelterio.radishdict.data.OnlineDict;
import com.tormevex.base.util.BehaviourLogUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线词典
 */
public class OnlineDictFragment extends ResultFragment {

    /**
     * Taken from getActivity() in onCreateView and used by both click handlers for launching
     * screens and logging.
     */
    private Activity activity;
    private View manageButton;
    private RecyclerView recyclerView;
    private OnlineDictAdapter adapter;
    /**
     * Replaced as a whole by loadDicts. The inner adapter reads this field on every bind, so
     * assigning a new list and then calling notifyDataSetChanged is enough to refresh.
     */
    private List<OnlineDict> dictList = new ArrayList<>();
    /**
     * Set by newInstance. The value is also kept in the arguments Bundle, so it can be restored
     * when the fragment is recreated.
     */
    private String word;

    /**
     * Needs adapter to exist, so it only runs after initView has created it.
     */
    private void loadDicts() {
        dictList = DictOrderManager.getSortedDicts(true);
        adapter.notifyDataSetChanged();
    }

    public static OnlineDictFragment newInstance(String word) {
        OnlineDictFragment fragment = new OnlineDictFragment();
        // The word is kept both in the field and in the arguments.
        Bundle args = new Bundle();
        args.putString("word", word);
        fragment.setArguments(args);
        fragment.word = word;
        return fragment;
    }

    private void initView(View view) {
        manageButton = view.findViewById(R.id.to_online_dict_activity);
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openOnlineDictionary(activity);

                BehaviourLogUtils.sendBehaviourLog(
                    activity, "-word-details-to-online-dict-manager",
                    BehaviourLogUtils.getValueMap().putValue(
                        "keyName", "单词释义-管理在线词典"));
            }
        });
        recyclerView = view.findViewById(R.id.recycler_view);

        // The adapter is created before loadDicts runs below, because loadDicts notifies it.
        adapter = new OnlineDictAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new AutoLineFeedLayoutManager());
        // Turned off so this list does not handle nested scrolling on its own inside an enclosing
        // scroller.
        recyclerView.setNestedScrollingEnabled(false);

        loadDicts();
    }

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater inflater, @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState
    ) {
        this.activity = getActivity();
        // The field is null after the system recreates the fragment with its no-argument
        // constructor, so the word is read back from the arguments.
        if (word == null && getArguments() != null)
            word = getArguments().getString("word");
        View view =
            inflater.inflate(
                R.layout.fragment_online_dict_layout, container, false);
        initView(view);

        // onCreateView can run again for the same instance when its view is recreated, and
        // EventBus throws if one subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Uses the EventBus naming convention, so String events are delivered on the main thread. Only
     * the exact "refreshOnlineDict" string reloads the list.
     */
    public void onEventMainThread(String event) {
        if ("refreshOnlineDict".equals(event)) {
            loadDicts();
        }
    }

    class OnlineDictAdapter
        extends RecyclerView.Adapter<OnlineDictHolder> {
        @NonNull
        @Override
        public OnlineDictHolder onCreateViewHolder(
            @NonNull ViewGroup parent, int viewType
        ) {
            View view =
                LayoutInflater
                    .from(parent.getContext())
                    .inflate(
                        R.layout.online_dict_item_layout, parent, false);
            return new OnlineDictHolder(view);
        }

        @Override
        public void onBindViewHolder(
            @NonNull OnlineDictHolder holder, int position
        ) {
            OnlineDict dict = dictList.get(position);
            holder.nameView.setText(dict.getDictName());
        }

        @Override
        public int getItemCount() {
            return dictList.size();
        }
    }

    class OnlineDictHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public OnlineDictHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.online_dict_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores taps while the holder has no adapter position, such as during a
                    // layout change.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION)
                        return;
                    // The adapter position is passed as the dictionary index, which matches the
                    // order of dictList.
                    ActivityLauncher.openOnlineDictWeb(activity, result == null ? word : result.getWord(), getAdapterPosition());

                    BehaviourLogUtils.sendBehaviourLog(
                            activity, "-word-detail-online-dict-item-click",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "单词详情界面-点击在线词典item")
                                    .putValue("dictName", dictList.get(getAdapterPosition()).getDictName()));

                }
            });
        }
    }
}
