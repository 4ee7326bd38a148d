/*
 * Runs after WordUnderstandCallback sees code 200. It stores the understand value for the
 * callback's user and word through DictQueryDbMan.updateTataUnderstand, then posts
 * "refreshAllFragment".
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.ThreadHelper;

import de.greenrobot.event.EventBus;

class WordUnderstandSyncTask implements ThreadHelper.BackThreadListener {

    final WordUnderstandCallback callback;

    WordUnderstandSyncTask(WordUnderstandCallback callback) {
        this.callback = callback;
    }

    public void background() {
        DictQueryDbMan dictQueryDbMan = DictQueryDbMan.getInstance();
        long userId = this.callback.user.getUserId();
        dictQueryDbMan.updateTataUnderstand(userId, this.callback.wordId, this.callback.understand);

        EventBus.getDefault().post("refreshAllFragment");
    }
}
