/*
 * Finishes syncing one word book. The list from listUnderstandWords is extended with the words the
 * BookSyncListener received and saved locally under the user id and book id. Success and failure
 * each decrement the activity's pendingSyncCount exactly once. The decrement that reaches zero
 * clears the sync flags and dismisses the loading dialog, and a success toast appears only when
 * that last decrement comes from a successful save.
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.HttpModuleHandleListener;
import com.tormevex.base.util.ToastUtils;

import java.util.List;

class WordSyncListener implements HttpModuleHandleListener {

    final BookSyncListener bookListener;
    final List words;

    WordSyncListener(BookSyncListener bookListener, List words) {
        this.bookListener = bookListener;
        this.words = words;
    }

    @Override
    public void onComplete(Object url, Object data) {
        if (data instanceof List) {
            List tataBookWords = (List) data;
            // The received list is extended in place, so the saved list holds both sets of words.
            tataBookWords.addAll(words);
            DictQueryDbMan.getInstance().saveTataWordBookDetails(tataBookWords, bookListener.user.getUserId(), bookListener.bookId);
            if (bookListener.activity.pendingSyncCount.addAndGet(-1) == 0) {
                // When the activity is finishing, the counter still reaches zero, but the flags
                // and dialog are left untouched.
                if (bookListener.activity.isFinishing()) {
                    return;
                }
                bookListener.activity.syncInProgress = false;
                bookListener.activity.syncRunning = false;
                bookListener.activity.loadingDialog.dismiss();
                ToastUtils.show("单词同步成功！");
            }
        } else {
            onFail(url, null);
        }
    }

    @Override
    public void onFail(Object url, String msg) {
        if (bookListener.activity.pendingSyncCount.addAndGet(-1) == 0) {
            if (bookListener.activity.isFinishing()) {
                return;
            }
            bookListener.activity.syncInProgress = false;
            bookListener.activity.syncRunning = false;
            bookListener.activity.loadingDialog.dismiss();
        }
    }
}
