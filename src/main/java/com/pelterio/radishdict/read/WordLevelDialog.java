/*
 * Wraps a CustomizeTipDialog that lists word difficulty levels with check boxes. Labels and codes
 * are parallel arrays indexed by row position, and selectedLevels holds the checked codes shared
 * by the adapter's bind and click code. initViews runs through the dialog's init callback and
 * loads the comma-separated codes saved under learnwordlevel, or SENIOR when none are saved.
 * Submitting, which happens only when a listener is set, writes the codes back joined by commas,
 * hands the list to the listener and logs a behaviour event. Submitting does not dismiss; callers
 * call dismiss.
 */
package com.pelterio.radishdict.read;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.R;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.view.CustomizeTipDialog;

import java.util.ArrayList;
import java.util.List;

public class WordLevelDialog {

    /**
     * 当前正在选择的词等级
     */
    private int levelIndex = 0;
    private RecyclerView recyclerView;
    private TextView titleView;
    private TextView submitButton;
    private OnLevelSubmitListener listener;

    /**
     * The order must match levelCodes, since both arrays are read by row position.
     */
    private String[] levelLabels = new String[]{
            "小学", "初中", "高中", "四级", "六级", "托福", "雅思", "其他"
    };
    /**
     * 词等级值，与levelLabels一一对应
     */
    private String[] levelCodes = new String[]{
            "PRIMARY", "JUNTOR", "SENIOR", "CET4", "CET6", "TOEFL", "IELTS", "OTHER"
    };

    /**
     * 当前选择的词等级值，保存时以逗号分隔，如：
     * JUNTOR,SENIOR,CET6
     */
    private List<String> selectedLevels = new ArrayList<>();

    /**
     * Receives the dialog's own selectedLevels list, not a copy, so later toggles change what the
     * listener holds.
     */
    interface OnLevelSubmitListener {
        void onLevelSubmitted(List<String> levels);
    }

    private CustomizeTipDialog tipDialog;

    /**
     * The views don't exist until CustomizeTipDialog runs the init callback, so the fields set by
     * initViews stay null before that.
     */
    public WordLevelDialog() {
        tipDialog = CustomizeTipDialog.newInstance(R.layout.fragment_word_level_dialog_layout);
        tipDialog.setInitViewAction(new CustomizeTipDialog.InitViewAction() {
            @Override
            public void init(View containerView) {
                initViews(containerView);
            }
        });
    }

    private void initViews(View containerView) {
        titleView = containerView.findViewById(R.id.tv_title);
        recyclerView = containerView.findViewById(R.id.recyclerView);
        submitButton = containerView.findViewById(R.id.tv_submit);

        //初始化，默认选择高中
        try {
            String levels = SuperDataMan.getPref("learnwordlevel", "SENIOR");
            // Example: "CET4,CET6" gives two codes; an empty saved string splits into one empty
            // code, which matches no row.
            String[] items = levels.split(",");
            for (int i = 0; i < items.length; i++) {
                selectedLevels.add(items[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure leaves an empty selection.
            selectedLevels = new ArrayList<>();
        }

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(tipDialog.getContext()));
        LevelAdapter adapter = new LevelAdapter();
        recyclerView.setAdapter(adapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Example: [JUNTOR, SENIOR, CET6] becomes "JUNTOR,SENIOR,CET6"; an empty
                    // selection saves an empty string.
                    StringBuilder levels = new StringBuilder();
                    for (int i = 0; i < selectedLevels.size(); i++) {
                        if (i != selectedLevels.size() - 1) {
                            levels.append(selectedLevels.get(i) + ",");
                        } else {
                            levels.append(selectedLevels.get(i));
                        }
                    }

                    SuperDataMan.savePref("learnwordlevel", levels.toString());

                    listener.onLevelSubmitted(selectedLevels);
                    BehaviourLogUtils.sendBehaviourLog(tipDialog.getContext(), "-dialog-word-level-filter-submit",
                            BehaviourLogUtils.getValueMap()
                                    .putValue("level", levels.toString())
                                    .putValue("keyName", "单词难度级别筛选框-确认按钮点击"));
                }
            }
        });

    }

    public void dismiss() {
        tipDialog.dismiss();
    }

    public void setListener(OnLevelSubmitListener listener) {
        this.listener = listener;
    }

    public void show(FragmentManager fragmentManager, String tag) {
        tipDialog.show(fragmentManager, tag);
    }

    class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

        @NonNull
        @Override
        public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(tipDialog.getContext()).inflate(R.layout.radishdict_level_item_layout, parent, false);
            return new LevelViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            holder.titleView.setText(levelLabels[position]);
            // Unchecks first so a recycled holder never keeps another row's state, then checks the
            // box when this row's code is selected.
            holder.checkBox.setChecked(false);

            for (int i = 0; i < levelCodes.length; i++) {
                if (selectedLevels.contains(levelCodes[position])) {
                    holder.checkBox.setChecked(true);
                    break;
                }
            }

        }

        @Override
        public int getItemCount() {
            // The row count comes from levelCodes, so levelLabels needs at least as many entries.
            return levelCodes.length;
        }

        public class LevelViewHolder extends RecyclerView.ViewHolder {

            private CheckBox checkBox;
            private TextView titleView;

            public LevelViewHolder(@NonNull View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.ig_check);
                titleView = itemView.findViewById(R.id.tv_title);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The selection list, not the CheckBox, decides the state: the code is
                        // removed if present (first occurrence) or appended otherwise, and
                        // notifyItemChanged rebinds the row so the box shows the new state.
                        int index = getAdapterPosition();

                        if (selectedLevels.contains(levelCodes[index])) {
                            selectedLevels.remove(levelCodes[index]);
                        } else {
                            selectedLevels.add(levelCodes[index]);
                        }
                        notifyItemChanged(index);
                    }
                });
            }
        }
    }

}
