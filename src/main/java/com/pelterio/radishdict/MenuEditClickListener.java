/*
 * Switches from the row menu to the edit dialog: it closes the menu and reopens the same
 * dictionary and row position in edit mode.
 */
package com.pelterio.radishdict;

import android.view.View;

class MenuEditClickListener implements View.OnClickListener {

    final MenuInitAction menuInit;

    MenuEditClickListener(MenuInitAction menuInit) {
        this.menuInit = menuInit;
    }

    @Override
    public void onClick(View v) {
        menuInit.dialog.dismiss();
        menuInit.activity.showEditDialog(menuInit.dict, menuInit.position, false);
    }
}
