/*
 * Opens the credit history screen from the given activity, then overrides the transition, which
 * only applies after startActivity.
 */
package com.tormevex.usercredit;

import android.app.Activity;
import android.content.Intent;

import app.ixdetec.R;

public class CreditActivityLauncher {
    public static void launch(Activity from) {
        Intent it = new Intent(from, UserCreditItemActivity.class);
        from.startActivity(it);
        from.overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim);
    }
}
