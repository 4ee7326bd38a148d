/*
 * Wires the edit dialog's views once the dialog has inflated them: it pre-fills name and URL when
 * editing, locks the URL field for type-0 dictionaries, and attaches the cancel and OK handlers.
 * The init action itself is the shared state, since both handlers read its dialog, dictionary,
 * mode flag and list position through it.
 */
package com.pelterio.radishdict;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelterio.radishdict.data.OnlineDict;
import com.tormevex.base.view.CustomizeTipDialog;

class DictEditInitAction implements CustomizeTipDialog.InitViewAction {
    final OnlineDictionaryActivity activity;
    final boolean isCreate;
    final OnlineDict dict;
    final CustomizeTipDialog dialog;
    /**
     * List row to refresh after an edit; the add button passes -1 for creates, where the position
     * is not used.
     */
    final int position;

    DictEditInitAction(OnlineDictionaryActivity activity, boolean isCreate, OnlineDict dict, CustomizeTipDialog dialog, int position) {
        this.activity = activity;
        this.isCreate = isCreate;
        this.dict = dict;
        this.dialog = dialog;
        this.position = position;
    }

    @Override
    public void init(View rootView) {
        final EditText nameEdit = (EditText) rootView.findViewById(R.id.edit_dict_name);
        final EditText urlEdit = (EditText) rootView.findViewById(R.id.edit_dict_url);
        TextView title = (TextView) rootView.findViewById(R.id.title);
        if (isCreate) {
            title.setText("创建在线词典");
        } else {
            nameEdit.setText(dict.getDictName());
            urlEdit.setText(dict.getDictUrl());
        }
        // the url of a built-in dictionary (type 0) is not editable
        if (dict.getDictType() == 0) {
            urlEdit.setFocusable(false);
        }
        rootView.findViewById(R.id.cancel).setOnClickListener(new DictEditCancelClickListener(this));
        rootView.findViewById(R.id.ok).setOnClickListener(new DictEditOkClickListener(this, nameEdit, urlEdit));
    }
}
