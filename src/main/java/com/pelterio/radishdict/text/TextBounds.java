/*
 * Holds a text string together with its bounding rectangle, which may be null.
 */
package com.pelterio.radishdict.text;

import android.graphics.Rect;

import androidx.annotation.Nullable;

public class TextBounds {
    public String text;
    public Rect bounds;

    public TextBounds(String text, @Nullable Rect bounds) {
        this.text = text;
        this.bounds = bounds;
    }
}
