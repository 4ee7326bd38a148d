/*
 * Wires the row action menu once its views are inflated, handing itself to each button handler as
 * the shared state: the activity, this dialog, the tapped dictionary and its row position. Edit
 * hands off to the activity's edit dialog, delete removes the entry, and cancel just closes; for
 * type-0 dictionaries the delete button is hidden.
 */
package com.pelterio.radishdict;

import android.view.View;

import com.pelterio.radishdict.data.OnlineDict;
import com.tormevex.base.view.CustomizeTipDialog;

class MenuInitAction implements CustomizeTipDialog.InitViewAction {

    final OnlineDictionaryActivity activity;
    final CustomizeTipDialog dialog;
    final OnlineDict dict;
    final int position;

    MenuInitAction(OnlineDictionaryActivity activity, CustomizeTipDialog dialog, OnlineDict dict, int position) {
        this.activity = activity;
        this.dialog = dialog;
        this.dict = dict;
        this.position = position;
    }

    @Override
    public void init(View rootView) {
        rootView.findViewById(R.id.edit).setOnClickListener(new MenuEditClickListener(this));
        View deleteBtn = rootView.findViewById(R.id.delete);
        // built-in dictionaries (type 0) cannot be deleted
        if (dict.getDictType() == 0) {
            deleteBtn.setVisibility(View.GONE);
        }
        deleteBtn.setOnClickListener(new MenuDeleteClickListener(this));
        rootView.findViewById(R.id.cancel).setOnClickListener(new MenuCancelClickListener(this));
    }
}
