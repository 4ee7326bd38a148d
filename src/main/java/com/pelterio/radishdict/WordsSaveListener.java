/*
 * The second stage of the batch fetch. It merges a book's understood words with its earlier word
 * list, saves them for the user and book, and counts down pendingRequests. Whichever reply brings
 * the counter to zero clears loadingBooks, dismisses the loading dialog and refreshes the counts,
 * unless the activity is finishing.
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.HttpModuleHandleListener;

import java.util.List;

class WordsSaveListener implements HttpModuleHandleListener {
    final WordBookFetchListener parent;
    final List earlierWords;

    WordsSaveListener(WordBookFetchListener parent, List list) {
        this.parent = parent;
        earlierWords = list;
    }

    @Override
    public void onComplete(Object id, Object result) {
        if (result instanceof List) {
            List understandWords = (List) result;
            // The list is changed in place, with the understood words first and the book's earlier
            // words after them.
            understandWords.addAll(earlierWords);
            DictQueryDbMan.getInstance().saveTataWordBookDetails(understandWords, parent.user.getUserId(), parent.bookId);
            // The save comes before the decrement, so by the time the last reply refreshes the
            // counts, every book's words are stored.
            if (parent.fragment.pendingRequests.addAndGet(-1) == 0) {
                // 窗口关闭了，直接返回
                if (parent.fragment.activity.isFinishing()) {
                    return;
                }

                parent.fragment.loadingBooks = false;
                parent.fragment.loadingDialog.dismiss();
                parent.fragment.refreshCounts();
            }
        } else {
            // A reply that is not a list counts as a failure, so the counter still goes down once.
            onFail(id, null);
        }
    }

    @Override
    public void onFail(Object id, String msg) {
        if (parent.fragment.pendingRequests.addAndGet(-1) == 0) {
            // 窗口关闭了，直接返回
            if (parent.fragment.activity.isFinishing()) {
                return;
            }

            parent.fragment.loadingBooks = false;
            parent.fragment.loadingDialog.dismiss();
            parent.fragment.refreshCounts();
        }
    }
}
