/*
 * Groups the int alignment values handed to ArrowDrawable.setAlignment; ArrowPopup applies FLAG_65
 * during setup and switches to FLAG_80 when the popup must sit above the selection.
 */
package com.solvano.popmodule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Specifies that int data represents a popup alignment
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PopupAlignment {
    int FLAG_34 = 34;
    int FLAG_36 = 36;
    int FLAG_40 = 40;

    int FLAG_65 = 65;
    int FLAG_129 = 129;
    int FLAG_257 = 257;

    int FLAG_80 = 80;
    int FLAG_144 = 144;
    int FLAG_272 = 272;

    int FLAG_514 = 514;
    int FLAG_516 = 516;
    int FLAG_520 = 520;
}
