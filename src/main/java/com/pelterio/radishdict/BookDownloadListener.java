/*
 * The first stage of an on-demand download of one word book. When the book's word list arrives, it
 * requests the book's understood words with the same id and word count. It then passes both lists
 * to a BookDownloadSaveListener. A failed first request shows a toast and refreshes the fragment's
 * counts.
 */
package com.pelterio.radishdict;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;

import java.util.List;

class BookDownloadListener implements HttpModuleHandleListener {
    final GlossaryFragment fragment;
    final int bookId;
    final int wordNum;
    final long userId;
    final WordBook book;

    BookDownloadListener(GlossaryFragment fragment, int bookId, int wordNum, long userId, WordBook book) {
        this.fragment = fragment;
        this.bookId = bookId;
        this.wordNum = wordNum;
        this.userId = userId;
        this.book = book;
    }

    @Override
    public void onComplete(Object id, Object result) {
        // A result that is not a list is dropped silently, with no toast and no count refresh.
        if (result instanceof List) {
            List existingBookWords = (List) result;
            DictDataMan.getInstance().listUnderstandWords(bookId, 0, wordNum, new BookDownloadSaveListener(this, existingBookWords));
        }
    }

    @Override
    public void onFail(Object id, String msg) {
        ToastUtils.show("获取失败");
        fragment.refreshCounts();
    }
}
