/*
 * Lets the user pick one target from a fixed list shown as a three-column grid, and saves the
 * chosen name as a preference keyed by "my_target" plus the user id. onCreate restores the
 * selection by matching the saved name, then builds the grid. The adapter highlights
 * selectedIndex, and a tap moves it and rebinds only the old and new cells. OK does nothing until
 * something is chosen; then it saves, logs the choice, shows a toast and closes.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tormevex.base.ETActivity;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.UserDataMan;

public class MyTargetActivity extends ETActivity {

    private RecyclerView targetRecycler;
    private TextView okButton;
    /**
     * Part of the preference key, so each user id has its own saved target.
     */
    private long userId;

    /**
     * Position in this array is the grid position; the name, not the index, is what gets stored.
     */
    private String[] targetNames = new String[]{"初中","高中","四级","六级","考研","雅思","GRE","职场","家长","专四", "专八", "其他"};
    /**
     * -1 means nothing is selected; no cell is highlighted and OK is ignored.
     */
    private int selectedIndex = -1;

    private void initView() {
        targetRecycler = findViewById(R.id.rvTarget);
        okButton = findViewById(R.id.okBtn);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        targetRecycler.setLayoutManager(layoutManager);
        targetRecycler.setAdapter(new TargetAdapter());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未选择目标
                if (selectedIndex < 0) {
                    return;
                }
                // Stores the name text; onCreate turns it back into an index by matching it
                // against targetNames.
                SuperDataMan.savePref("my_target"+userId, targetNames[selectedIndex]);
                BehaviourLogUtils.sendBehaviourLog(mInstance, "-my-target-set", BehaviourLogUtils.getValueMap().putValue("keyName", "设置我的目标").putValue("target", targetNames[selectedIndex]));
                ToastUtils.show("保存成功");
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_target);
        userId = UserDataMan.getUserDataMan().getUser().getUserId();

        // The default "" matches no name, so selectedIndex stays -1; a stored name equal to the
        // sixth entry gives index 5.
        String curTarget = SuperDataMan.getPref("my_target"+userId, "");
        for (int i = 0; i< targetNames.length; i++) {
            if (curTarget.equals(targetNames[i])) {
                selectedIndex = i;
                break;
            }
        }

        initView();
    }

    class TargetAdapter extends RecyclerView.Adapter<TargetAdapter.TargetViewHolder> {

        @NonNull
        @Override
        public TargetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.my_target_item_layout, parent, false);
            return new TargetViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull TargetViewHolder holder, int position) {
            holder.nameText.setText(targetNames[position]);

            // The selected cell gets white text and the selected background; every other cell is
            // reset, since recycled holders may carry the old look.
            if (position == selectedIndex) {
                holder.nameText.setTextColor(0xffffffff);
                holder.nameText.setBackgroundResource(R.drawable.bg_my_target_selected);
            } else {
                holder.nameText.setTextColor(0xff1f1d1c);
                holder.nameText.setBackgroundResource(R.drawable.bg_my_target_unselect);
            }
        }

        @Override
        public int getItemCount() {
            return targetNames.length;
        }

        class TargetViewHolder extends RecyclerView.ViewHolder {

            TextView nameText;

            public TargetViewHolder(@NonNull View itemView) {
                super(itemView);

                nameText = itemView.findViewById(R.id.name);
                nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = getAdapterPosition();
                        // Tapping the already-selected cell changes nothing; there is no deselect.
                        if (pos != selectedIndex) {
                            // The old index is kept before it is overwritten, so that both the old
                            // and the new cell are rebound.
                            int lastClickIndex = selectedIndex;
                            selectedIndex = pos;
                            notifyItemChanged(lastClickIndex);
                            notifyItemChanged(selectedIndex);
                        }
                    }
                });
            }
        }
    }
}
