/*
 * Converts the response to DictDataMan.updateWordUnderstand. On code 200 it hands a
 * WordUnderstandSyncTask, which reads this object's user, wordId and understand fields, to
 * ThreadHelper.run and passes the raw text on. Other codes or unparseable text yield null and no
 * local change.
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.user.User;

import org.json.JSONObject;

class WordUnderstandCallback implements IHttpJsonConvert {

    final DictDataMan dataMan;

    final User user;

    final String wordId;

    final int understand;

    WordUnderstandCallback(DictDataMan dict, User user, String wordId, int understand) {
        this.dataMan = dict;
        this.user = user;
        this.wordId = wordId;
        this.understand = understand;
    }

    public Object convert(String responseText) {
        try {
            JSONObject response = new JSONObject(responseText);
            int code = response.getInt("code");
            if (code != 200) {
                return null;
            }
            ThreadHelper.run(new WordUnderstandSyncTask(this));
            return responseText;
        } catch (Exception e) {
            return null;
        }
    }
}
