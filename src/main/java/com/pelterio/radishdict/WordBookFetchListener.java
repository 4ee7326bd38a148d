/*
 * The first stage of the batch fetch started by fetchMissingWords. It takes a book's word list,
 * requests the book's understood words and chains a WordsSaveListener. Every failure, including a
 * reply that is not a list, counts down the fragment's shared pendingRequests. The failure that
 * reaches zero ends the batch.
 */
package com.pelterio.radishdict;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.user.User;

import java.util.List;

class WordBookFetchListener implements HttpModuleHandleListener {

    final GlossaryFragment fragment;
    final WordBook book;
    final User user;

    final int bookId;
    final int wordNum;

    WordBookFetchListener(GlossaryFragment fragment, WordBook book, User user) {
        this.fragment = fragment;
        this.book = book;
        this.user = user;

        // The id and word count are read once at construction, so both stages use the same values.
        bookId = book.getId();
        wordNum = book.getWordNum();
    }

    @Override
    public void onComplete(Object id, Object result) {
        if (result instanceof List) {
            List existingBookWords = (List) result;
            DictDataMan.getInstance().listUnderstandWords(bookId, 0, wordNum, new WordsSaveListener(this, existingBookWords));
        } else {
            onFail(id, null);
        }
    }

    @Override
    public void onFail(Object id, String msg) {
        // Each book decrements exactly once on each path shown, here or in its WordsSaveListener,
        // so zero means that every book has answered.
        if (fragment.pendingRequests.addAndGet(-1) == 0) {
            // 窗口关闭了，直接返回
            if (fragment.activity.isFinishing()) {
                return;
            }

            fragment.loadingBooks = false;
            fragment.loadingDialog.dismiss();
            fragment.refreshCounts();
        }
    }
}
