/*
 * Posted to the UI thread after a successful voice upload; sends the task's comment through the
 * activity's postBean.
 */
package com.pelterio.radishdict;

/**
 * 在主线程提交已上传语音文件的评论
 */

class PostUploadedCommentTask implements Runnable {
    final SpeakUploadTask task;

    PostUploadedCommentTask(SpeakUploadTask task) {
        this.task = task;
    }

    public void run() {
        task.activity.postBean(task.comment);
    }
}
