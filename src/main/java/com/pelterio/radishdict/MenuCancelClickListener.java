/*
 * Closes the row action menu dialog without acting on the chosen dictionary, via the shared menu
 * init action.
 */
package com.pelterio.radishdict;

import android.view.View;

class MenuCancelClickListener implements View.OnClickListener {

    final MenuInitAction menuInit;

    MenuCancelClickListener(MenuInitAction menuInit) {
        this.menuInit = menuInit;
    }

    @Override
    public void onClick(View v) {
        menuInit.dialog.dismiss();
    }
}
