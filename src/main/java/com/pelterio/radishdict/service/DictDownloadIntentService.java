/*
 * Runs on the IntentService worker thread and waits for a dictionary download or update that
 * DownloadManager has already started. It takes a serialized Dict extra and picks a mode from its
 * status. It then polls the task's progress every 500 ms until it reads 100, removes the task, and
 * checks that the new .mdx file exists; if it does not, it shows a toast through the handler. For
 * an update it also deletes the old version's cached .mdx and .css files, moves the old version's
 * selection slot to the new version, and rewrites the sorted preference list.
 */
package com.pelterio.radishdict.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.pelterio.radishdict.DictStringUtils;
import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.download.DictDownloader;
import com.pelterio.radishdict.download.DownloadManager;
import com.tormevex.base.util.ToastUtils;

import java.io.File;
import java.util.List;

public class DictDownloadIntentService extends IntentService {

    private static final String TAG = "MyDictDownloadIntentServi";

    private static final int MODE_DOWNLOAD = 0;
    private static final int MODE_UPDATE = 1;
    private static final int MODE_NONE = 0;
    /**
     * Set once at the start of onHandleIntent; both switches branch on it.
     */
    private int mode;

    /**
     * Key used for DownloadManager progress and task removal: name joined with version plus
     * ".mdx", using the current version for a download and the new version for an update.
     */
    private String dictFileName;
    private Dict dict;

    /**
     * Created when the service is constructed, so it is bound to that thread's looper and toasts
     * are not shown from the worker thread.
     */
    private Handler handler = new ToastHandler();

    public DictDownloadIntentService() {
        super("DictDownloadIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        dict = (Dict) intent.getSerializableExtra("dict");

        // Status 1 means a fresh download; every other status is treated as an update.
        if (dict.getStatus() == 1) {
            dictFileName = DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()) + ".mdx";
            mode = MODE_DOWNLOAD;
        } else {
            mode = MODE_UPDATE;
            dictFileName = DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()) + ".mdx";
        }

        // 等待下载进度到 100
        while (true) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(DownloadManager.getInstance().getProgress(dictFileName) == 100)
                break;
        }

        // The finished task is removed before the result is checked, on both the success and the
        // failure path.
        DownloadManager.getInstance().removeTask(dictFileName);

        switch (mode) {
            case MODE_DOWNLOAD:
                // Success is judged by the dictionary file's presence, not by the progress value.
                if (!DictStringUtils.dictFileExists(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()))) {
                    handler.obtainMessage(0, "下载失败，请重试").sendToTarget();
                    stopSelf();
                    return;
                }
                break;
            case MODE_UPDATE:
                if (!DictStringUtils.dictFileExists(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()))) {
                    handler.obtainMessage(0, "更新失败，请重试").sendToTarget();
                    stopSelf();
                    return;
                }

                break;
        }

        switch (mode) {
            case MODE_DOWNLOAD:
                stopSelf();
                break;
            case MODE_UPDATE:
                // Built from the old version, because these are the cached files being replaced.
                String dictNameVersion = DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion());

                String mdxFilePath = DictDownloader.CACHE_DIR + "/" + dictNameVersion + ".mdx";
                String cssFilePath = DictDownloader.CACHE_DIR + "/" + dictNameVersion +".css";

                File mdxFile = new File(mdxFilePath);
                File cssFile = new File(cssFilePath);

                if(mdxFile.exists())
                    mdxFile.delete();
                if(cssFile.exists())
                    cssFile.delete();

                if(dict.isSelect()) {
                    // run() is called directly, so this body runs synchronously on the worker
                    // thread and starts no new thread.
                    new Runnable() {
                        @Override
                        public void run() {
                            int selectedIndex = DictStringUtils.removeSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                            // A result of -2 returns without adding the new version. Any other
                            // value except -1 is the old slot, and the new version is inserted
                            // there to keep the order. A result of -1 appends it at the end.
                            if(selectedIndex == -2) {

                                return;
                            } else if(selectedIndex != -1) {
                                DictStringUtils.insertSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()), selectedIndex);
                            } else {
                                DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()));
                            }
                        }
                    }.run();
                }

                List<String> updatedList = DictStringUtils.readPrefList(DictStringUtils.SORTED_KEY);

                // Only the first entry that starts with the dict name followed by NAME_MARK is
                // replaced, which keeps its position in the list. Entries without NAME_MARK are
                // skipped.
                for (int i = 0; i < updatedList.size(); i++) {
                    String dictNameVersionTemp = updatedList.get(i);

                    if(dictNameVersionTemp.contains(DictStringUtils.NAME_MARK)) {
                        if(dictNameVersionTemp.startsWith(dict.getDictName() + DictStringUtils.NAME_MARK)) {
                            updatedList.set(i, DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()));
                            break;
                        }
                    }


                }

                DictStringUtils.savePrefList(DictStringUtils.SORTED_KEY,updatedList);
                stopSelf();
                break;
        }
        stopSelf();
    }

    /**
     * Only handles what == 0 with a String payload; any other message is ignored.
     */
    private static class ToastHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                if(msg.obj instanceof String) {
                    ToastUtils.show((String) msg.obj);
                }
            }
        }
    }

}
