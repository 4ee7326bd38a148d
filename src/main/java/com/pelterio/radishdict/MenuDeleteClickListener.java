/*
 * Deletes the menu's dictionary: it closes the menu, removes the database row by id, then drops
 * the same object from the list adapter.
 */
package com.pelterio.radishdict;

import android.view.View;

class MenuDeleteClickListener implements View.OnClickListener {

    final MenuInitAction menuInit;

    MenuDeleteClickListener(MenuInitAction menuInit) {
        this.menuInit = menuInit;
    }

    @Override
    public void onClick(View v) {
        menuInit.dialog.dismiss();
        DictQueryDbMan.getInstance().deleteOnlineDict(menuInit.dict.getId());
        menuInit.activity.dictAdapter.removeDict(menuInit.dict);
    }
}
