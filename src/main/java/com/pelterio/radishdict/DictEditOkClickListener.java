/*
 * Validates the edit dialog's input and applies it to the init action's dictionary. An empty name
 * or URL shows a toast and leaves the dialog open. Otherwise the dialog closes, and the dictionary
 * is either stamped with the current user's id, stored and appended to the list, or refreshed in
 * the list and updated in the database.
 */
package com.pelterio.radishdict;

import android.view.View;
import android.widget.EditText;

import com.pelterio.radishdict.data.OnlineDict;
import com.tormevex.base.util.BehaviourLogUtils;
import com.tormevex.base.util.ToastUtils;
import com.tormevex.user.User;
import com.tormevex.user.UserDataMan;

class DictEditOkClickListener implements View.OnClickListener {

    final DictEditInitAction editInit;
    final EditText nameEdit;
    final EditText urlEdit;

    DictEditOkClickListener(DictEditInitAction editInit, EditText nameEdit, EditText urlEdit) {
        this.editInit = editInit;
        this.nameEdit = nameEdit;
        this.urlEdit = urlEdit;
    }

    @Override
    public void onClick(View v) {
        String name = nameEdit.getText().toString();
        if(name.length() == 0) {
            ToastUtils.show("词典名不能为空!");
            return;
        }
        String url = urlEdit.getText().toString();
        if (url.length() == 0) {
            ToastUtils.show("链接不能为空!");
            return;
        }

        // Dismissed only after both checks pass, so rejected input can be corrected in place.
        editInit.dialog.dismiss();
        editInit.dict.setDictName(name);
        // Only type 1 takes the new URL; a type-0 entry keeps its stored one.
        if (editInit.dict.getDictType() == 1) {
            editInit.dict.setDictUrl(url);
        }
        if (editInit.isCreate) {
            User user = UserDataMan.getUserDataMan().getUser();
            editInit.dict.setCreateUserId(user.getUserId());

            OnlineDict savedDict = DictQueryDbMan.getInstance().addOnlineDict(editInit.dict);
            // The adapter gets the object the database call returns, not the draft.
            editInit.activity.dictAdapter.addDict(savedDict);
            BehaviourLogUtils.sendBehaviourLog(editInit.activity, "-online-dict-create",
                    BehaviourLogUtils.getValueMap().putValue("keyName", "在线词典-添加词典"));
        } else {
            editInit.activity.dictAdapter.notifyItemChanged(editInit.position);
            DictQueryDbMan.getInstance().updateOnlineDict(editInit.dict);
        }

    }
}
