/*
 * Lists the user's offline dictionaries, which can be reordered by dragging and slid open for
 * deletion. Drags also keep the order of loaded dictionaries in DictCache in step. On the first
 * resume it asks for storage permission: success loads the list through DictDataMan, and failure
 * closes the screen. A return from system settings is re-checked through a flag set in onPause. A
 * failed load falls back to locally stored dictionaries only when the list is still empty. On
 * destroy the shown order is saved as a list of names, and a "dictPositionChange" event is posted.
 */
package com.pelterio.radishdict;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.dict.cache.DictCache;
import com.pelterio.radishdict.dict.source.api.DictionaryApi;
import com.pelterio.radishdict.data.Dict;
import com.tormevex.base.ETActivity;
import com.tormevex.base.ForwardHelper;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;

import com.githang.statusbar.StatusBarCompat;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OfflineDictionaryActivity extends ETActivity {
    private static final String TAG = "OfflineDictionaryActivi";
    private ImageView backButton;
    private TextView howToText;
    private TextView importText;
    private SlideDeleteRecyclerView dictRecyclerView;
    private OfflineDictionaryAdapter dictAdapter;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The same instance is handed to the adapter, so swaps here reorder what is displayed. It
     * stays null until a load completes, and in that case onDestroy saves no order.
     */
    private List<Dict> dictList;
    /**
     * Makes the permission request run only on the first onResume.
     */
    private boolean needsPermissionCheck = true;
    /**
     * Set in onPause and consumed by the next onResume.
     */
    private boolean returnedFromSettings = false;

    private void init() {
        backButton = findViewById(R.id.action_bar_back);
        dictRecyclerView = findViewById(R.id.rv_dictionary);
        howToText = findViewById(R.id.tv_how_to);
        importText = findViewById(R.id.tv_import_dict);
    }


    private void initEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        howToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              ForwardHelper.toWebActivity(mInstance,"https://docs.example/IntroductionPage.html","如何安装扩充词库");
                BehaviourLogUtils.sendBehaviourLog(OfflineDictionaryActivity.this,"-offline-dict-extend-words", BehaviourLogUtils.getValueMap().putValue("keyName", "离线词典页面-安装拓展词库的点击事件"));
            }
        });
    }

    private void loadOldData() {
        List<Dict> offlineDicts = DictDataMan.getInstance().loadOfflineDicts();
        // Leaves the adapter untouched when nothing is stored locally.
        if (offlineDicts != null && !offlineDicts.isEmpty()) {
            dictList = DictStringUtils.refreshDicts(offlineDicts, false);
            dictAdapter.setDicts(dictList);
        }
    }

    private void setupRecyclerView() {
        dictAdapter = new OfflineDictionaryAdapter(this);
        dictRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        dictRecyclerView.setItemAnimator(new DefaultItemAnimator());
        dictRecyclerView.setAdapter(dictAdapter);

        ItemSwipeCallback itemTouchCallback = new ItemSwipeCallback(new ItemSwipeCallback.OnItemMoveListener() {
            @Override
            public void onItemMove(int from, int to) {
                //更新离线词典列表的位置
                Collections.swap(dictList, from, to);
                // The list is swapped before notifyItemMoved, so the adapter's data already
                // matches the moved rows.
                dictAdapter.notifyItemMoved(from, to);
                // After the swap, sourceDict is the item now at from and targetDict the one now at
                // to; the DictCache swap is symmetric, so which is which makes no difference.
                Dict sourceDict = dictList.get(from);
                Dict targetDict = dictList.get(to);
                //两个词典的 property 都为空或0，并且都被选中了，才同步交换 DictCache 中的顺序
                if ((sourceDict.getProperty() == null || sourceDict.getProperty() == 0) && (targetDict.getProperty() == null || targetDict.getProperty() == 0) && sourceDict.isSelect() && targetDict.isSelect()) {
                    // Inside this branch property is null or 0. A 0 yields the name joined with
                    // its version, and null yields the plain name, the same rule onDestroy uses to
                    // build the saved order.
                    String sourceName = sourceDict.getProperty() != null ? DictStringUtils.joinNameVersion(sourceDict.getDictName(), sourceDict.getVersion()) : sourceDict.getDictName();
                    String targetName = targetDict.getProperty() != null ? DictStringUtils.joinNameVersion(targetDict.getDictName(), targetDict.getVersion()) : targetDict.getDictName();
                    int sourceIndex = -1;
                    int targetIndex = -1;
                    // Scans every loaded dictionary by name; if a name occurs more than once, the
                    // last match wins.
                    for (int i = 0; i < DictCache.getLoadedDicts().size(); i++) {
                        DictionaryApi dictionaryApi = DictCache.getLoadedDicts().get(i);
                        if (dictionaryApi.getName().equals(sourceName)) {
                            sourceIndex = i;
                        }
                        if (dictionaryApi.getName().equals(targetName)) {
                            targetIndex = i;
                        }
                    }
                    //两个词典都在列表中才交换
                    if (sourceIndex != -1 && targetIndex != -1) {
                        Collections.swap(DictCache.getLoadedDicts(), sourceIndex, targetIndex);
                    }

                }
            }
        });

        itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(dictRecyclerView);
        // The adapter starts drags through this listener, which passes the row's holder to
        // itemTouchHelper.
        dictAdapter.setDragListener(new OfflineDictionaryAdapter.OnDragStartListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                itemTouchHelper.startDrag(viewHolder);
            }
        });

        dictRecyclerView.setOnItemSlideListener(new SlideDeleteRecyclerView.OnItemSlideListener() {
            @Override
            public boolean onStart(int position) {
                // Only rows whose status is 2 may slide open; returning false blocks the slide for
                // every other row.
                return dictList.get(position).getStatus() == 2;
            }
        });
    }


    private void loadDictionaries() {
        DictDataMan.getInstance().listOfflineDicts(new HttpModuleHandleListener() {
            @Override
            public void onComplete(Object transfer, Object obj) {
                if (obj instanceof List) {
                    // Replaces dictList with a new list, so later drags and the order saved in
                    // onDestroy use this result.
                    dictList = DictStringUtils.refreshDicts((List) obj, true);
                    dictAdapter.setDicts(dictList);
                }
            }

            @Override
            public void onFail(Object transfer, String error) {
                // An already shown list is kept on failure; only an empty adapter falls back to
                // local data, and the toast appears either way.
                if (dictAdapter.getItemCount() == 0) {
                    loadOldData();
                }
                ToastUtils.show("加载失败");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_dictionary);
        StatusBarCompat.setColor(this, -1, 0);
        StatusBarCompat.setLightMode(this);
        init();
        setupRecyclerView();
        initEvent();
        BehaviourLogUtils.sendBehaviourLog(this, "-offline-dict-enter", BehaviourLogUtils.getValueMap().putValue("keyName", "进入离线词典界面"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dictList!=null) {
            // Each entry is the joined name and version when property is set, else the plain name.
            // For example, a dictionary with property 0 is saved under its joined name.
            List<String> order = new ArrayList<>();
            for (Dict dict:dictList){
                if (dict.getProperty()!=null) {
                    order.add(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                }else {
                    order.add(dict.getDictName());
                }
            }
            DictStringUtils.savePrefList(DictStringUtils.SORTED_KEY, order);
        }
        // Posted even when dictList is null, so listeners are told about order changes every time
        // the screen closes.
        EventBus.getDefault().post("dictPositionChange");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A permission refused for good is granted in the system settings: re-checked on return.
        returnedFromSettings = PermissionUtils.getRequestStorageStatus() && !PermissionUtils.isStoragePermissioned(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the request, so a resume caused by the permission dialog itself does not
        // ask again.
        if (needsPermissionCheck) {
            needsPermissionCheck = false;
            PermissionUtils.checkStoragePermission("1.存储权限：\n下载更多离线词典，丰富更精彩", new PermissionUtils.OnPermissionResultCallBack() {

                @Override
                public void onSuccess() {
                    loadDictionaries();
                }

                @Override
                public void onFail() {
                    finish();
                }

                // Does nothing and leaves the screen open; the flag set in onPause handles the
                // later return from system settings.
                @Override
                public void onNever() {
                }
            });
        }
        // After a return from settings, a grant loads the list and a refusal closes the screen.
        if (returnedFromSettings) {
            returnedFromSettings = false;
            boolean isGrant = PermissionUtils.isStoragePermissioned(this);
            if (isGrant) {
                loadDictionaries();
            } else {
                finish();
            }
        }
    }
}
