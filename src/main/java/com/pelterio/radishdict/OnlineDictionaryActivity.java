/*
 * Shows the user's online dictionaries as a reorderable list and routes add, edit and delete work
 * through tip dialogs. initView builds the adapter, a drag helper and the click handlers. The
 * first onResume fills the list from DictOrderManager, and onDestroy writes the adapter's order
 * back and posts a refresh event. Row taps open the menu dialog, the add button opens the edit
 * dialog in create mode, and the dialog handlers reach back into dictAdapter to show their
 * changes.
 */
package com.pelterio.radishdict;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.OnlineDict;
import com.tormevex.base.ETActivity;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.CustomizeTipDialog;
import com.tormevex.user.UserDataMan;
import com.tormevex.user.UserForwardHelper;

import java.util.List;

import de.greenrobot.event.EventBus;
import com.githang.statusbar.StatusBarCompat;

public class OnlineDictionaryActivity extends ETActivity {

    private TextView addDictButton;

    private RecyclerView dictList;
    /**
     * Package-visible so the dialog click handlers can add, refresh and remove rows directly.
     */
    OfflineDictAdapter dictAdapter;
    private ItemTouchHelper touchHelper;

    // the list is only loaded on the first resume
    private boolean needsLoad = true;

    private void initView() {
        addDictButton = findViewById(R.id.add_online_dict);

        dictList = findViewById(R.id.online_dict);
        dictList.setLayoutManager(new LinearLayoutManager(this));
        dictAdapter = new OfflineDictAdapter();
        dictList.setAdapter(dictAdapter);

        // Moves reported by the touch helper are applied to the adapter's list, which later
        // becomes the saved order.
        ItemSwipeCallback itemSwipeCallback = new ItemSwipeCallback(new ItemSwipeCallback.OnItemMoveListener() {
            @Override
            public void onItemMove(int fromPosition, int toPosition) {
                dictAdapter.moveItem(fromPosition, toPosition);
            }
        });

        touchHelper = new ItemTouchHelper(itemSwipeCallback);
        touchHelper.attachToRecyclerView(dictList);

        // The adapter decides when a drag begins and hands over the row's holder for the helper to
        // move.
        dictAdapter.setDragListener(new OfflineDictAdapter.OnDragStartListener() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder viewHolder) {
                touchHelper.startDrag(viewHolder);
            }
        });

        dictAdapter.setItemClickListener(new OfflineDictAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(OnlineDict dict, int position) {
                showMenuDialog(dict, position);
            }
        });

        addDictButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating requires login; without it the user gets a toast and a hand-off to
                // UserForwardHelper. A logged-in user gets a fresh type-1 dictionary at position
                // -1, since it has no row yet. Its URL stays editable and is saved by the OK
                // handler.
                if (!UserDataMan.getUserDataMan().isLogin()) {
                    ToastUtils.show("请先登录");
                    UserForwardHelper.toThirdLoginActivity(mInstance);
                } else {
                    OnlineDict dict = new OnlineDict();
                    dict.setDictType(1);
                    showEditDialog(dict, -1, true);
                }
            }
        });
    }

    private void loadDictList() {
        List<OnlineDict> list = DictOrderManager.getSortedDicts(false);
        dictAdapter.setDicts(list);
    }

    /**
     * Also called by the menu's edit handler with isCreate false; the init action carries these
     * arguments to the dialog's handlers.
     */
    final void showEditDialog(OnlineDict dict, int position, boolean isCreate) {
        CustomizeTipDialog dialog = CustomizeTipDialog.newInstance(R.layout.dialog_online_dict_edit_layout);
        dialog.setCancelable(true);
        dialog.setInitViewAction(new DictEditInitAction(this, isCreate, dict, dialog, position));
        dialog.show(getSupportFragmentManager(), "showDictEditDialog");
    }

    private void showMenuDialog(OnlineDict dict, int position) {
        CustomizeTipDialog dialog = CustomizeTipDialog.newInstance(R.layout.dialog_online_dict_menu_layout);
        dialog.setCancelable(true);
        dialog.setInitViewAction(new MenuInitAction(this, dialog, dict, position));
        dialog.show(getSupportFragmentManager(), "online_dict_menu");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setColor(this, Color.WHITE, 0);
        StatusBarCompat.setLightMode(this);
        setContentView(R.layout.activity_online_dictionary);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // persist the current order and tell other screens to reload
        List<OnlineDict> sortedDicts = dictAdapter.getDicts();
        DictOrderManager.saveSortedIds(sortedDicts);
        // Posted after the save, so any subscriber that reloads sees the new order.
        EventBus.getDefault().post("refreshOnlineDict");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading only once keeps drag reordering, which is saved only in onDestroy, from being
        // overwritten when the activity resumes again.
        if (needsLoad) {
            needsLoad = false;
            loadDictList();
        }
    }
}
