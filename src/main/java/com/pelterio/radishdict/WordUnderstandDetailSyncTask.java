/*
 * Runs after WordUnderstandDetailCallback sees code 200. It writes the understand value for the
 * callback's user and word through DictQueryDbMan.updateWordBookUnderstand, then posts
 * "refreshAllFragment" so screens reload.
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.ThreadHelper;

import de.greenrobot.event.EventBus;

class WordUnderstandDetailSyncTask implements ThreadHelper.BackThreadListener {

    final WordUnderstandDetailCallback callback;

    WordUnderstandDetailSyncTask(WordUnderstandDetailCallback callback) {
        this.callback = callback;
    }

    public void background() {
        DictQueryDbMan dictQueryDbMan = DictQueryDbMan.getInstance();
        long userId = this.callback.user.getUserId();
        dictQueryDbMan.updateWordBookUnderstand(userId, this.callback.wordId, this.callback.understand);

        EventBus.getDefault().post("refreshAllFragment");
    }
}
