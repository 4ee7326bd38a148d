/*
 * Starts the sync of one word book. When the book's word list arrives as a List, it asks
 * listUnderstandWords for the same book id and word range and hands both lists to a
 * WordSyncListener, which finishes the book. Any other result is a failure. A failure decrements
 * the activity's shared pendingSyncCount, and the decrement that reaches zero clears the sync
 * flags and dismisses the loading dialog.
 */
package com.pelterio.radishdict;

import com.pelterio.radishdict.data.WordBook;
import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.user.User;

import java.util.List;

class BookSyncListener implements HttpModuleHandleListener {

    final WordLockSettingActivity activity;
    final WordBook book;
    final User user;
    /**
     * Copied from the book at construction, so both requests for this book use the same id and
     * word count.
     */
    final int bookId;
    final int wordNum;


    BookSyncListener(WordLockSettingActivity activity, WordBook book, User user) {
        this.activity = activity;
        this.book = book;
        bookId = book.getId();
        wordNum = book.getWordNum();
        this.user = user;
    }

    @Override
    public void onComplete(Object url, Object data) {
        if (data instanceof List) {
            List groobysBookWords = (List) data;
            // The counter is not decremented here; WordSyncListener does it once this second
            // request ends.
            DictDataMan.getInstance().listUnderstandWords(bookId, 0, wordNum, new WordSyncListener(this, groobysBookWords));
        } else {
            onFail(url, null);
        }
    }

    @Override
    public void onFail(Object url, String msg) {
        if (activity.pendingSyncCount.addAndGet(-1) == 0) {
            if (activity.isFinishing()) {
                return;
            }
            activity.syncInProgress = false;
            activity.syncRunning = false;
            activity.loadingDialog.dismiss();
        }
    }
}
