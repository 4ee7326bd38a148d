/*
 * The second stage of the single-book download. It merges the understood words with the earlier
 * word list and saves them for this user and book. If the activity is still open, it then opens
 * the book and refreshes the counts.
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;

import java.util.List;

class BookDownloadSaveListener implements HttpModuleHandleListener {
    final BookDownloadListener parent;
    final List earlierWords;


    BookDownloadSaveListener(BookDownloadListener parent, List list) {
        this.parent = parent;
        earlierWords = list;
    }

    @Override
    public void onComplete(Object id, Object result) {
        if (result instanceof List) {
            List understandWords = (List) result;
            // The list is changed in place, with the understood words first and the earlier words
            // after them.
            understandWords.addAll(earlierWords);
            // The save comes before the finishing check, so the words are stored even when the
            // window has already closed.
            DictQueryDbMan.getInstance().saveTataWordBookDetails(understandWords, parent.userId, parent.bookId);
            // 窗口关闭了，直接返回
            if (parent.fragment.activity.isFinishing()) {
                return;
            }

            ToastUtils.show("获取成功!");
            ActivityLauncher.openWordBook(parent.fragment.activity, parent.book);
            parent.fragment.refreshCounts();
        }
    }

    @Override
    public void onFail(Object id, String msg) {
        ToastUtils.show("获取失败");
        parent.fragment.refreshCounts();
    }
}
