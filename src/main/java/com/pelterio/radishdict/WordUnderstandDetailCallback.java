/*
 * Converts the response to DictDataMan.updateWordBookWordUnderstand. On code 200 it hands a
 * WordUnderstandDetailSyncTask, which reads this object's user, wordId and understand fields, to
 * ThreadHelper.run and returns the raw text. Other codes or unparseable text yield null and
 * schedule no local update.
 */
package com.pelterio.radishdict;

import com.tormevex.base.http.IHttpJsonConvert;
import com.tormevex.base.http.ThreadHelper;
import com.tormevex.user.User;

import org.json.JSONObject;

class WordUnderstandDetailCallback implements IHttpJsonConvert {

    final DictDataMan dataMan;

    final User user;

    final String wordId;

    final int understand;

    WordUnderstandDetailCallback(DictDataMan dict, User user, String wordId, int understand) {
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
            ThreadHelper.run(new WordUnderstandDetailSyncTask(this));
            return responseText;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
