/*
 * Tracks download progress per task id in a process-wide singleton and starts dictionary
 * downloads. enqueue checks storage permission and skips dictionaries whose file already exists.
 * It then reads the progress stored under "<name>.mdx" to decide whether a download is already
 * under way, and only then hands a new DownloadItem to DictDownloader. The tasks map is filled
 * through addTask, setProgress, pauseTask and removeTask. A task with status 2 reads as 100
 * percent.
 */
package com.pelterio.radishdict.download;

import android.content.Context;

import com.pelterio.radishdict.DictStringUtils;
import com.pelterio.radishdict.data.Dict;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.PermissionUtils;
import com.tormevex.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DownloadManager {
    /**
     * Keyed by task id, which enqueue forms as the joined name and version plus ".mdx".
     */
    private Map<String, TaskProgress> tasks = new HashMap<>();
    private static DownloadManager instance;

    private DownloadManager() {
    }

    /**
     * Wi-Fi always allows a download; otherwise any connection is enough only when the SETTING_2G
     * preference, which defaults to false, is on.
     */
    public static boolean isDownloadAllowed(Context context) {
        boolean is2G3GAllow = SuperDataMan.getPref(SuperDataMan.SETTING_2G, false);
        if (AndroidUtils.isWifiAccess(context)) {
            return true;
        } else if (AndroidUtils.checkNetwork(context) && is2G3GAllow) {
            return true;
        } else return false;
    }

    public synchronized static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void addTask(String taskId) {
        TaskProgress progress = tasks.get(taskId);
        // An existing task keeps its progress, so a repeated add does not reset it.
        if (progress != null) return;
        progress = new TaskProgress();
        tasks.put(taskId, progress);
    }

    /**
     * Linear scan: keys without NAME_MARK are skipped before getDictBaseName is applied, and the
     * first match in HashMap order is returned, or null if there is none.
     */
    public String findKeyByName(String dictName) {
        Set<Map.Entry<String, TaskProgress>> entries = tasks.entrySet();
        Iterator<Map.Entry<String, TaskProgress>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, TaskProgress> entry = iterator.next();
            String key = entry.getKey();
            if (key.contains(DictStringUtils.NAME_MARK) && DictStringUtils.getDictBaseName(key).equals(dictName)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public int getProgress(String taskId) {
        TaskProgress taskProgress = tasks.get(taskId);
        if (taskProgress != null) {
            // Status 2 is set by pauseTask, and such a task reports 100 whatever its stored
            // progress; an unknown id reports 0.
            if (taskProgress.status == 2) {
                return 100;
            } else return taskProgress.progress;
        } else return 0;
    }

    public boolean hasTask(String taskId) {
        return tasks.get(taskId) != null;
    }

    public void setProgress(String taskId, int progress) {
        TaskProgress taskProgress = tasks.get(taskId);
        // Ignored for ids that were never added, so addTask must come first.
        if (taskProgress != null) {
            taskProgress.progress = progress;
        }
    }

    public synchronized void removeTask(String taskId) {
        tasks.remove(taskId);
    }

    public void enqueue(Context context, Dict dict) {

        if (!PermissionUtils.isStoragePermissioned(context)) {
            ToastUtils.show("未开通存储权限，下载失败");
            return;
        }
        String name = DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion());
        if (DictDownloader.hasDictFile(name)) {
            return;
        }
        int progress = getInstance().getProgress(name + ".mdx");
        // A value of 100 means the entry is paused or complete, so it is dropped and a fresh
        // download starts; a paused task is removed, progress becomes 0, and control falls
        // through.
        if (progress == 100) {
            progress = 0;
            removeTask(name + ".mdx");
        }
        // A value from 1 to 99 means a download of the same file is under way, so no second one
        // starts.
        if (progress > 0) {
            ToastUtils.show("已开始下载,请等待");
            return;
        }
        DownloadItem item = new DownloadItem(dict.getDownloadUrl(), name);

        item.setFilePath(name + ".mdx");
        DictDownloader downloader = new DictDownloader(context, item);
        // enqueue does not call addTask itself.
        downloader.start2();
    }

    public void pauseTask(String taskId) {
        TaskProgress taskProgress = tasks.get(taskId);
        if (taskProgress != null) {
            taskProgress.status = 2;
        }
    }

    class TaskProgress {
        public int status;
        public int progress;
    }
}
