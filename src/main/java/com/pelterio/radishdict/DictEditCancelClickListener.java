/*
 * Dismisses the online-dictionary edit dialog on cancel, reaching it through the shared init
 * action; nothing is saved.
 */
package com.pelterio.radishdict;

import android.view.View;

class DictEditCancelClickListener implements View.OnClickListener {

    final DictEditInitAction editInit;

    DictEditCancelClickListener(DictEditInitAction editInit) {
        this.editInit = editInit;
    }

    @Override
    public void onClick(View v) {
        editInit.dialog.dismiss();
    }
}
