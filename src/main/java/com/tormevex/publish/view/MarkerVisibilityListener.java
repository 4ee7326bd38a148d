/*
 * Callbacks to show or dismiss a marker, such as TranslateView's audio icon.
 */
package com.tormevex.publish.view;

public interface MarkerVisibilityListener {

	void show();
	void dismiss();
	
}
