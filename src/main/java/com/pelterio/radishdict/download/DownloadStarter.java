/*
 * Handles a user's download request. It rejects dictionaries already on disk and enqueues when the
 * network policy allows. With no connection it reports a failure. On a mobile connection with the
 * mobile-download setting off, it asks for confirmation and saves the setting as on before
 * enqueuing.
 */
package com.pelterio.radishdict.download;

import android.content.Context;
import android.view.View;

import com.pelterio.radishdict.DictStringUtils;
import com.pelterio.radishdict.data.Dict;
import com.tormevex.base.http.SuperDataMan;
import com.tormevex.base.util.AndroidUtils;
import com.tormevex.base.util.DialogUtils;
import com.tormevex.base.util.ToastUtils;

public class DownloadStarter {
    public static void requestDownload(Dict dict, final Context context) {
        if (DictDownloader.hasDictFile(DictStringUtils.joinNameVersion(dict.getDictName(), dict.getVersion()))) {
            ToastUtils.show("已下载，无须重新下载");
            return;
        }
        if (DownloadManager.isDownloadAllowed(context)) {
            ToastUtils.show("已加入下载队列");
            DownloadManager.getInstance().enqueue(context, dict);
        } else if (!AndroidUtils.checkNetwork(context)) {
            ToastUtils.show("网络连接失败");
        } else {
            DialogUtils.showConfirmNormalDia("确定打开2G/3G/4G网络下载开关吗？", "使用2G/3G/4G网络下载会消耗流量，请慎重设置", "打开下载开关", "取消下载", context, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved so that later requests pass isDownloadAllowed without showing the
                    // dialog again.
                    SuperDataMan.savePref(SuperDataMan.SETTING_2G, true);
                    ToastUtils.show("已加入下载队列，请到下载管理中查看");
                    DownloadManager.getInstance().enqueue(context, dict);
                }
            });
        }
    }
}
