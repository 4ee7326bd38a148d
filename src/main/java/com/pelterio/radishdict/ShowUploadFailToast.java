package com.pelterio.radishdict;

import com.tormevex.base.util.ToastUtils;

/**
 * 上传评论语音文件失败提示
 */
class ShowUploadFailToast implements Runnable {

    final SpeakUploadTask task;

    ShowUploadFailToast(SpeakUploadTask task) {
        this.task = task;
    }

    /**
     * Posted to the UI thread by SpeakUploadTask when the upload fails or the server code is not
     * "200".
     */
    public void run() {
        ToastUtils.show("网络连接失败");
    }
}
