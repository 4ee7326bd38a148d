/*
 * Polls DownloadManager for one file's progress on the adapter's Timer thread and writes each
 * reading into the Dict. A download is taken as ended when a reading is 100 or falls below the
 * previous one. At that point the expected file is checked: if it is missing the row returns to
 * status 0 (mode 0) or 3 (mode 1), otherwise it becomes downloaded (2). Either way the adapter's
 * timer is cancelled and cleared. Except when the activity is finished, each run leads to a
 * handler message with what = mode and arg1 = Dict id so the row redraws.
 */
package com.pelterio.radishdict;

import com.pelterio.radishdict.data.Dict;
import com.pelterio.radishdict.download.DownloadManager;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    /**
     * Readings from this run and the previous one, both starting at 0. A drop between runs is
     * treated as the download having stopped.
     */
    private int currentProgress;
    private int previousProgress;
    final Dict initialDict;
    final String fileName;
    final int mode;
    final OfflineDictionaryAdapter adapter;
    Dict dict;

    ProgressTimerTask(OfflineDictionaryAdapter adapter, Dict dict, String fileName, int mode) {
        super();
        this.adapter = adapter;
        this.initialDict = dict;
        this.fileName = fileName;
        this.mode = mode;
        this.dict = dict;
    }

    @Override
    public void run() {
        // Example: readings 40 then 0 give previous 40 > current 0, so the end branch runs and the
        // file check decides the outcome.
        previousProgress = currentProgress;
        currentProgress = DownloadManager.getInstance().getProgress(fileName);
        dict.setProgress(currentProgress);
        if (currentProgress == 100 || previousProgress > currentProgress) {
            switch (mode) {
                case 0: {
                    // Mode 0 checks the file named from getVersion.
                    if (!DictStringUtils.dictFileExists(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()))) {
                        dict.setStatus(0);
                        adapter.timer.cancel();
                        adapter.timer = null;
                        //直接退出页面
                        if (adapter.activity != null && !adapter.activity.isFinishing()) {
                            // With selectedCount 0 the activity is finished and no message is
                            // posted.
                            if (adapter.selectedCount == 0) {
                                adapter.activity.finish();
                            } else {
                                adapter.handler.obtainMessage(mode, dict.getId(), 0).sendToTarget();
                            }
                        }
                        // When the screen stays open, a handler message redraws the row before
                        // returning.
                        return;
                    }
                    break;
                }
                case 1: {
                    // Mode 1 checks the file named from getNewVersion; if it is missing the row
                    // goes back to status 3.
                    if (!DictStringUtils.dictFileExists(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getNewVersion()))) {
                        dict.setStatus(3);
                        if (adapter.activity != null && !adapter.activity.isFinishing()) {
                            adapter.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.handler.obtainMessage(mode, dict.getId(), 0).sendToTarget();
                                }
                            });
                        }
                        adapter.timer.cancel();
                        adapter.timer = null;
                        return;
                    }
                    break;
                }
            }
            // File found. Mode 0 with no counted selection makes this download the selected one
            // and marks every property 1 row selected, all on the UI thread, then redraws every
            // row.
            switch (mode) {
                case 0: {
                    dict.setStatus(2);
                    if (adapter.selectedCount == 0) {
                        adapter.selectedCount++;
                        dict.setSelect(true);
                        if (adapter.activity != null && !adapter.activity.isFinishing()) {
                            adapter.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DictStringUtils.appendSelected(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()));
                                    for (Dict DictName : adapter.dicts) {
                                        if (
                                                DictName.getProperty() != null
                                                        && DictName.getProperty() == 1) {
                                            DictStringUtils.markSelected(DictStringUtils.joinNameVersion(DictName.getDictName(), DictName.getVersion()));
                                            DictName.setSelect(true);
                                        }
                                    }
                                    adapter.notifyItemRangeChanged(0, adapter.dicts.size());
                                }
                            });
                        }

                    }
                    break;
                }
                case 1: {
                    dict.setStatus(2);
                    // Mode 1 adopts newVersion as the current version and clears newVersion.
                    dict.setVersion(dict.getNewVersion());
                    dict.setNewVersion(null);
                    break;
                }
            }
            // Cancelling from inside run stops later runs, but this run still posts the message
            // below.
            adapter.timer.cancel();
            adapter.timer = null;
        }
        adapter.handler.obtainMessage(mode, dict.getId(), 0).sendToTarget();
    }
}
