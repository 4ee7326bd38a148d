/*
 * Callback receiving a context and whether focus was gained or lost.
 */
package com.tormevex.publish.view;

import android.content.Context;

public interface FocusChangeListener {

	void onFocusChanged(Context context, boolean hasFocus);
	
}
