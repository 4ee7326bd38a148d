/*
 * Binds a list of Dict rows to RecyclerView items and handles the delete, select, download and
 * update taps on each row. Each row shows either a status or progress label or a select icon,
 * chosen from the Dict's status (0–4) and its property. A download starts through
 * DictDownloadIntentService and DownloadStarter, while startProgressTimer schedules a
 * ProgressTimerTask every second. That task writes progress and status into the shared Dict and
 * posts to ProgressHandler, which calls notifyItemChanged with a payload so only the status views
 * rebind. The adapter holds at most one Timer, and while it is set no new download can be started
 * from a row. selectedCount tracks selected rows whose property is null or 0, and the delete and
 * deselect handlers refuse to take it from one to zero.
 */
package com.pelterio.radishdict;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.download.DownloadManager;
import com.pelterio.radishdict.download.DownloadStarter;
import com.pelterio.radishdict.service.DictDownloadIntentService;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.base.view.SwDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class OfflineDictionaryAdapter extends RecyclerView.Adapter<OfflineDictionaryAdapter.ItemViewHolder> {
    private static final String TAG = "OfflineDictionaryAdapte";
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_FOOTER = 1;
    /**
     * Payload passed to notifyItemChanged so the three-argument onBindViewHolder updates only the
     * status label, select icon and progress text instead of rebinding the whole row.
     */
    private static final String PAYLOAD_NOTIFY_CHANGE = "notify_chang";
    /**
     * Backing list. setDicts stores the caller's list reference itself, handler messages find rows
     * in it by Dict id, and ProgressTimerTask reads it directly.
     */
    List<Dict> dicts = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private OnDragStartListener dragListener;
    Activity activity;
    /**
     * Counts only selected rows whose property is null or 0, never property 1 rows.
     * ProgressTimerTask reads and increments it from its timer thread.
     */
    int selectedCount;//选中的离线词典数量
    private Drawable selectedIcon, unselectedIcon;
    /**
     * Non-null while a download is being polled. Status taps refuse to start another download
     * until ProgressTimerTask or cancelTimer cancels it and sets it back to null.
     */
    Timer timer;
    /**
     * Receives messages posted from the Timer thread and runs the notify calls on the looper of
     * the thread that built the adapter.
     */
    ProgressHandler handler;


    @Override
    public int getItemCount() {
        return dicts.size();
    }

    /**
     * Loads both select drawables once so binding only swaps them, and creates the handler on the
     * constructing thread.
     */
    public OfflineDictionaryAdapter(Activity activity) {
        super();
        this.activity = activity;
        selectedIcon = activity.getResources().getDrawable(R.mipmap.icon_selected);
        unselectedIcon = activity.getResources().getDrawable(R.mipmap.icon_unselect);
        handler = new ProgressHandler(this);
    }

    // mode: 0 下载, 1 更新
    private void startProgressTimer(Dict dict, int mode, String fileName) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer
                .schedule(new ProgressTimerTask(this, dict, fileName, mode), 0, 1000);
    }

    /**
     * Static nested class that keeps the adapter in a field. msg.what carries the task's mode and
     * arg1 the Dict id.
     */
    static class ProgressHandler extends Handler {
        OfflineDictionaryAdapter adapter;

        ProgressHandler(OfflineDictionaryAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            int what = msg.what;
            // Both known what values end in the same row refresh, since both refresh methods send
            // the same payload; any other value is ignored.
            switch (what) {
                case 0: {
                    adapter.refreshProgressItem(msg.arg1);
                    break;
                }
                case 1: {
                    adapter.refreshStatusItem(msg.arg1);
                    break;
                }
            }
        }
    }

    /**
     * Linear search by Dict id that notifies only the first matching position. It does nothing if
     * the id is no longer in the list, for example after that row was deleted.
     */
    public void refreshProgressItem(int id) {
        for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i).getId() == id) {
                notifyItemChanged(i, PAYLOAD_NOTIFY_CHANGE);
                break;
            }
        }
    }


    /**
     * Same lookup and same payload as refreshProgressItem.
     */
    public void refreshStatusItem(int id) {
        for (int i = 0; i < dicts.size(); i++) {
            if (dicts.get(i).getId() == id) {
                notifyItemChanged(i, PAYLOAD_NOTIFY_CHANGE);
                break;
            }
        }
    }

    /**
     * Full bind that decides whether statusView or selectView is visible from the status. Status 2
     * shows the select icon in its current state, and status 1 or 4 shows the progress label. A
     * status outside 0–4 sets only the name, so the recycled holder keeps its previous status
     * views.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position) {
        Dict dict = dicts.get(position);
        switch (dict.getStatus()) {
            case 0: {//默认
                holder.statusView.setText("下载");
                // getProperty returns a boxed value that may be null, so it is null-checked before
                // the comparison. A status 0 row with property 1 shows the select icon instead of
                // the download label.
                if (dict.getProperty() != null && dict.getProperty() == 1) {
                    holder.statusView.setVisibility(View.GONE);
                    holder.selectView.setVisibility(View.VISIBLE);
                    if (dict.isSelect()) {
                        holder.selectView.setImageDrawable(selectedIcon);
                    } else {
                        holder.selectView.setImageDrawable(unselectedIcon);
                    }
                } else {
                    holder.statusView.setVisibility(View.VISIBLE);
                    holder.selectView.setVisibility(View.GONE);
                }
                break;
            }
            case 1: {//下载中
                holder.selectView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(formatProgressText(dict.getProgress()));
                break;
            }
            case 2: {//已下载
                holder.statusView.setVisibility(View.GONE);
                holder.selectView.setVisibility(View.VISIBLE);
                if (dict.isSelect()) {
                    holder.selectView.setImageDrawable(selectedIcon);
                } else {
                    holder.selectView.setImageDrawable(unselectedIcon);
                }
                break;
            }
            case 3: {//有更新
                holder.selectView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText("有更新");
                break;
            }
            case 4: {//更新下载中
                holder.selectView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setText(formatProgressText(dict.getProgress()));
                break;
            }
        }
        holder.nameView.setText(dict.getShowDictName());
    }

    /**
     * Partial bind reached through notifyItemChanged with PAYLOAD_NOTIFY_CHANGE. With no payload,
     * super delegates to the full two-argument bind. Only the first payload is read, and any other
     * payload string leaves the row unchanged.
     */
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, final int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // The cast relies on every payload this adapter sends being a String, which holds for
            // all notifyItemChanged calls in this class.
            String payload = (String) payloads.get(0);
            Dict dict = dicts.get(position);
            switch (payload) {
                case PAYLOAD_NOTIFY_CHANGE: {
                    switch (dict.getStatus()) {
                        // Unlike the full bind, this branch does not set the select drawable, so a
                        // property 1 row keeps the icon the holder already shows.
                        case 0: {
                            holder.statusView.setText("下载");
                            if (dict.getProperty() != null && dict.getProperty() == 1) {
                                holder.statusView.setVisibility(View.GONE);
                                holder.selectView.setVisibility(View.VISIBLE);
                            } else {
                                holder.statusView.setVisibility(View.VISIBLE);
                                holder.selectView.setVisibility(View.GONE);
                            }
                            break;
                        }
                        case 2: {
                            holder.statusView.setVisibility(View.GONE);
                            holder.selectView.setVisibility(View.VISIBLE);
                            if (dicts.get(position).isSelect()) {
                                holder.selectView.setImageDrawable(selectedIcon);
                            } else {
                                holder.selectView.setImageDrawable(unselectedIcon);
                            }
                            break;
                        }
                        case 3: {//有更新
                            holder.selectView.setVisibility(View.GONE);
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setText("有更新");
                            break;
                        }
                        // Downloading (1) and update-downloading (4) share the same progress
                        // label.
                        case 4:
                        case 1: {
                            holder.selectView.setVisibility(View.GONE);
                            holder.statusView.setVisibility(View.VISIBLE);
                            holder.statusView.setText(formatProgressText(dict.getProgress()));
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Example: progress 42 gives the label text followed by "42%".
     */
    private String formatProgressText(int progress) {
        return "下载中" + progress + "%";
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses one layout; viewType is not consulted.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_view_item_offline_dictionary, parent, false);
        return new ItemViewHolder(itemView);
    }

    /**
     * Replaces the list, recounts selectedCount and restarts polling for any row that is
     * mid-download. When nothing is polled and no counted dictionary is selected, it asks the user
     * to download a default dictionary. A null or empty list returns early and leaves the old
     * list, count and timer untouched without a redraw.
     */
    public void setDicts(final List<Dict> dicts) {
        if (dicts == null || dicts.isEmpty()) {
            return;
        }
        this.dicts = dicts;
        selectedCount = 0;
        int defaultDownloadPosition = -1;
        int firstSelectPosition = -1;
        // Each status 1 or 4 row replaces the timer, so when several rows are mid-download only
        // the last one found keeps being polled.
        for (int i = 0; i < dicts.size(); i++) {
            final Dict dict = dicts.get(i);
            if (dict.getStatus() == 1) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                startProgressTimer(dict, 0, DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx");
            }
            if (dict.getStatus() == 4) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                startProgressTimer(dict, 0, DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()) + ".mdx");
            }
            // Same counting rule as the click handlers: only property null or 0 rows count.
            if (dict.isSelect()) {
                if (dict.getProperty() == null || dict.getProperty().intValue() == 0) {
                    selectedCount++;
                }
            }
            // The row with this exact name is the preferred default; if several match, the last
            // one wins.
            if ("萝卜中英词典".equals(dict.getDictName())) {
                defaultDownloadPosition = i;
            }
            // Fallback default: the first row whose property is exactly 0. A null property does
            // not qualify here, though it does count toward selectedCount.
            if (firstSelectPosition == -1 && dict.getProperty() != null && dict.getProperty() == 0) {
                firstSelectPosition = i;
            }
        }
        // Example: no row has the preferred name and the first property-0 row is at index 3, so
        // index 3 becomes the default. If neither exists, the prompt is skipped.
        if (defaultDownloadPosition == -1) {
            defaultDownloadPosition = firstSelectPosition;
        }
        if (defaultDownloadPosition != -1) {
            final Dict finalDict = dicts.get(defaultDownloadPosition);
            // The prompt appears only when no download is being polled and selectedCount is 0.
            if (timer == null) {
                if (selectedCount == 0) {
                    // Cancelling finishes the activity, and so does confirming without a network.
                    // Confirming with a network starts the same path as a status 0 status tap.
                    final SwDialog dialog = new SwDialog(activity, "提示", "使用这个功能必须要先下载萝卜词典的离线MDX文件，是否下载？");
                    dialog.setOkListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            if (!AndroidUtils.isNetworkConnected(activity)) {
                                ToastUtils.show("网络连接失败");
                                activity.finish();
                                return;
                            }
                            // Status is set to 1 before the Dict goes into the intent, so the
                            // extra already carries the downloading status.
                            finalDict.setStatus(1);
                            Intent serviceIntent = new Intent(activity, DictDownloadIntentService.class);
                            serviceIntent.putExtra("dict", finalDict);
                            activity.startService(serviceIntent);
                            DownloadStarter.requestDownload(finalDict, activity);
                            // Mode 0 with the name+version+".mdx" key, matching the file
                            // ProgressTimerTask checks for getVersion.
                            startProgressTimer(
                                    finalDict,
                                    0,
                                    DictStringUtils.joinNameVersion(finalDict.getDictName(), finalDict.getVersion()) + ".mdx");
                        }
                    });
                    dialog.setCancelListener(new SwDialog.DialogListener() {
                        @Override
                        public void handle() {
                            activity.finish();
                        }
                    });
                    dialog.show();

                }
            }
        }
        // Full rebind of every row, whichever branch above ran, so the list renders behind any
        // dialog.
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setDragListener(OnDragStartListener listener) {
        this.dragListener = listener;
    }

    /**
     * Stops polling and clears timer, which also lets status taps start a download again. An
     * uncancelled Timer keeps its thread alive, and its task keeps a reference to this adapter.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String dictName);
    }

    /**
     * Invoked from the drag handle's touch listener with the touched holder.
     */
    public interface OnDragStartListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Non-static inner class, so its listeners read and change the adapter's dicts, selectedCount
     * and timer directly. The listeners are set once per holder and resolve their row by adapter
     * position at event time.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, statusView, deleteView;
        ImageView selectView, dragView;

        @SuppressLint("ClickableViewAccessibility")
        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_dictionary_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            selectView = (ImageView) itemView.findViewById(R.id.iv_select);
            dragView = (ImageView) itemView.findViewById(R.id.iv_drag);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time because a recycled holder may now show a
                    // different row.
                    int position = getAdapterPosition();
                    Dict dict = dicts.get(position);
                    // Refuses to delete the last counted selection. Example: selectedCount is 1
                    // and this selected row has property 0, so a toast is shown and nothing
                    // changes.
                    if (
                            dict.isSelect() &&
                                    (dict.getProperty() == null ||
                                            dict.getProperty() == 0)
                                    && selectedCount <= 1
                    ) {
                        ToastUtils.show("至少选中一个线下词典");
                        return;
                    }
                    // Property 1 rows cannot be deleted at all; the toast calls them online
                    // dictionaries.
                    if (dict.getProperty() != null && dict.getProperty() == 1) {
                        ToastUtils.show("这是一个线上词典！");
                        return;
                    }
                    // Reached only for property null or 0, since property 1 returned above, so
                    // this decrement matches how selectedCount counts.
                    if (dict.isSelect()) {
                        selectedCount--;
                    }
                    // Property 0 rows stay in the list, reset to status 0 and unselected, after
                    // their name+version file is deleted. Property null rows are deleted by bare
                    // name and removed from the list.
                    if (dict.getProperty() != null) {
                        DictStringUtils.deleteDict(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                        dict.setStatus(0);
                        dict.setSelect(false);
                        notifyItemChanged(position);
                    } else {
                        DictStringUtils.deleteDict(dict.getDictName());
                        dicts.remove(dict);
                        notifyItemRemoved(position);
                    }
                    // Logged after the row is removed, using the Dict reference still held
                    // locally.
                    BehaviourLogUtils.sendBehaviourLog(activity, "-dict-manager-item-delete", BehaviourLogUtils.getValueMap()
                            .putValue("keyName", "词典管理-词典删除")
                            .putValue("dictName", dict.getDictName())
                    );
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the tap only if a listener has been set.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(
                                getAdapterPosition(),
                                dicts.get(getAdapterPosition()).getDictName()
                        );
                    }
                }
            });
            // Selecting inserts the dictionary into the stored selection at an index equal to the
            // number of counted, selected rows above it, so the stored order follows list order.
            // Property 1 rows are only marked, not inserted.
            selectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    Dict dict = dicts.get(position);
                    if (!dict.isSelect()) {
                        // Example: rows A (selected, property 0), B (selected, property 1), C
                        // (unselected, property 0), then the tapped row D. A counts, B and C do
                        // not, so pos is 1. The loop stops on the same object reference, not on
                        // equality.
                        int pos = 0;
                        for (Dict p : dicts) {
                            if (p == dict) {
                                break;
                            }
                            if (p.getProperty() == null || p.getProperty() == 0) {
                                if (p.isSelect()) {
                                    pos++;
                                }
                            }
                        }
                        // The stored key is the bare name for property null and name+version
                        // otherwise. These are the same keys that deselect and delete remove.
                        if (dict.getProperty() == null) {
                            DictStringUtils.insertSelected(dict.getDictName(), pos);
                        } else {
                            if (dict.getProperty() == 0) {
                                DictStringUtils.insertSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()), pos);
                            } else {
                                DictStringUtils.markSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                            }
                        }
                        dict.setSelect(true);
                        if (dict.getProperty() == null || dict.getProperty() == 0) {
                            selectedCount++;
                        }
                        BehaviourLogUtils.sendBehaviourLog(activity, "-dict-manager-item-select", BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "词典管理-选中词典")
                                .putValue("dictName", dict.getDictName())
                                .putValue("isSelect", "选中")
                        );
                    } else {
                        // Deselecting the last counted selection is refused, while property 1 rows
                        // can always be deselected.
                        if ((dict.getProperty() == null || dict.getProperty() == 0) && selectedCount <= 1) {
                            ToastUtils.show("至少选择一个词典");
                            return;
                        }
                        if (dict.getProperty() == null) {
                            DictStringUtils.removeSelected(dict.getDictName());
                        } else {
                            DictStringUtils.removeSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                        }
                        dict.setSelect(false);
                        if (dict.getProperty() == null || dict.getProperty() == 0) {
                            selectedCount--;
                        }
                        BehaviourLogUtils.sendBehaviourLog(activity, "-dict-manager-item-select", BehaviourLogUtils.getValueMap()
                                .putValue("keyName", "词典管理-选中词典")
                                .putValue("dictName", dict.getDictName())
                                .putValue("isSelect", "取消选中")
                        );
                    }
                    // Full rebind of this row with no payload, so the select drawable is
                    // refreshed.
                    notifyItemChanged(position);
                }
            });
            statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the file for the relevant version already exists, the row changes without
                    // any network use. Status 0 just becomes downloaded (2), and status 3 goes
                    // through finishDownload to adopt the new version.
                    final int position = getAdapterPosition();
                    final Dict dict = dicts.get(position);
                    if (dict.getStatus() == 0) {
                        if (DictStringUtils.dictFileExists(
                                DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion())
                        )) {
                            dict.setStatus(2);
                            notifyItemChanged(position);
                            return;
                        }
                    } else if (dict.getStatus() == 3) {
                        if (DictStringUtils.dictFileExists(
                                DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion())
                        )) {
                            finishDownload(dict, null);
                            notifyItemChanged(position);
                            return;
                        }
                    }
                    // Statuses other than 0 and 3 pass this check but match neither branch below,
                    // so at most they show the busy toast when a timer is set.
                    if (!AndroidUtils.isNetworkConnected(activity)) {
                        ToastUtils.show("网络连接失败");
                        return;
                    }
                    if (timer == null) {
                        if (dict.getStatus() == 0) {
                            dict.setStatus(1);
                            startProgressTimer(
                                    dict,
                                    0,
                                    DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx");
                            Intent serviceIntent = new Intent(activity, DictDownloadIntentService.class);
                            serviceIntent.putExtra("dict", dict);
                            activity.startService(serviceIntent);
                            DownloadStarter.requestDownload(dict, activity);
                            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-manager-item-download", BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "词典管理-词典下载")
                                    .putValue("dictName", dict.getDictName())
                            );
                        } else if (dict.getStatus() == 3) {
                            // The update request uses a separate Dict whose version is the new
                            // version. The list's Dict keeps its old version until the task
                            // completes, and it is that list Dict that goes to the service intent.
                            Dict d = new Dict();
                            d.setDownloadUrl(dict.getDownloadUrl());
                            d.setVersion(dict.getNewVersion());
                            d.setDictName(dict.getDictName());
                            // Status 4 makes binds show progress, and mode 1 tells
                            // ProgressTimerTask to check the new version's file.
                            dict.setStatus(4);
                            startProgressTimer(
                                    dict,
                                    1,
                                    DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion() + ".mdx"));
                            Intent serviceIntent = new Intent(activity, DictDownloadIntentService.class);
                            serviceIntent.putExtra("dict", dict);
                            activity.startService(serviceIntent);
                            DownloadStarter.requestDownload(d, activity);
                            BehaviourLogUtils.sendBehaviourLog(activity, "-dict-manager-item-update", BehaviourLogUtils.getValueMap()
                                    .putValue("keyName", "词典管理-词典更新")
                                    .putValue("dictName", dict.getDictName())
                            );
                        }
                    } else {
                        // Only one polled download at a time; the row stays unchanged.
                        ToastUtils.show("正在下载其他词典");
                    }

                }
            });
            dragView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (dragListener != null)
                        dragListener.onStartDrag(ItemViewHolder.this);//触摸拖动手柄时开始拖动列表项
                    // Returning false lets the view keep handling the touch after the drag is
                    // started.
                    return false;
                }
            });
        }
    }

    /**
     * Promotes a Dict from version to newVersion. It marks the row downloaded, deletes the old
     * version's .mdx and .css from DictDownloader.CACHE_DIR, swaps the stored selection key to the
     * new version, then copies newVersion into version and clears newVersion. The only call here
     * passes null, so no DownloadManager task is removed on this path.
     */
    private void finishDownload(Dict dict, String downloadFileName) {
        dict.setStatus(2);
        //删除老字典
        String oldDictFileName = DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion());
        String oldDictPath = DictDownloader.CACHE_DIR + "/" + oldDictFileName + ".mdx";
        String oldDictMediaPath = DictDownloader.CACHE_DIR + "/" + oldDictFileName + ".css";
        File oldMDX = new File(oldDictPath);
        File oldMEdia = new File(oldDictMediaPath);
        if (oldMDX.exists()) {
            oldMDX.delete();
        }
        if (oldMEdia.exists()) {
            oldMEdia.delete();
        }

        // Called from a click handler on the main thread, runOnUiThread runs the swap immediately.
        // It therefore still reads the old version before setVersion below changes it.
        if (dict.isSelect()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DictStringUtils.removeSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                    DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()));
                }
            });
        }
        // If nothing counted is selected, this dictionary becomes selected and counted, and gets
        // the same key swap.
        if (selectedCount == 0) {
            selectedCount++;
            dict.setSelect(true);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DictStringUtils.removeSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                    DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()));
                }
            });
        }
        // Must come after the key swaps above, which rely on getVersion still returning the old
        // version.
        dict.setVersion(dict.getNewVersion());
        dict.setNewVersion(null);
        if (downloadFileName != null) {
            DownloadManager.getInstance().removeTask(downloadFileName);
        }
    }


}
