/*
 * Fires when the auto-stop Timer from startRecording expires; because Timer runs on its own
 * thread, it passes the stop to the activity's UI thread through StopReadRunnable.
 */
package com.pelterio.radishdict;

import java.util.TimerTask;

/**
 * 自动停止朗读
 */
class StopReadTask extends TimerTask {
    final DailySentenceAdapter2 adapter;
    final DailySentenceAdapter2.DailySentenceViewHolder holder;
    final int position;

    StopReadTask(DailySentenceAdapter2 adapter, DailySentenceAdapter2.DailySentenceViewHolder holder, int position) {
        this.adapter = adapter;
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        adapter.activity.runOnUiThread(new StopReadRunnable(this));
    }
}
