/*
 * Callbacks for three image choices: take a photo, select one, or cancel.
 */
package com.tormevex.publish.view;

public interface ImageSelectorActionListener {

	void onPhotoTake();
	void onImageSelect();
	void onImageCancel();
	
}
