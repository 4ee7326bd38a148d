/*
 * Posted to the UI thread by StopReadTask; ends the recording through the adapter's stopRecording
 * with the task's holder and position.
 */
package com.pelterio.radishdict;

/**
 * 停止朗读
 */
class StopReadRunnable implements Runnable {
    final StopReadTask task;

    StopReadRunnable(StopReadTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.adapter.stopRecording(task.holder, task.position);
    }
}
