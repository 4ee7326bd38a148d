/*
 * Shows a panel with take-photo, select-image and cancel buttons and holds the thumbnail Bitmap
 * picked for it. Button clicks go to an ImageSelectorActionListener. A MarkerVisibilityListener is
 * told to show its marker when a bitmap is set or the panel is shown while holding one, and to
 * dismiss it when the bitmap is cleared or the panel is hidden. Clearing recycles the held bitmap.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.module.publish.R;

public class PublishImageSelector extends FrameLayout implements View.OnClickListener {
	private Bitmap						result;
	private ImageSelectorActionListener	actionListener;
	private MarkerVisibilityListener	markerListener;

	public PublishImageSelector(Context context) {
		super(context);

		initViews();
	}

	public PublishImageSelector(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public PublishImageSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	/**
	 * Cancel hides the panel and recycles the thumbnail before onImageCancel runs, so the listener
	 * already sees getResult() return null. The photo and select clicks leave the panel as it is.
	 */
	@Override
	public void onClick(View view) {
		ImageSelectorActionListener listener = this.actionListener;
		int id = view.getId();

		if (id == R.id.home_publish_pop_photo_camera) {
			if (null != listener) {
				listener.onPhotoTake();
			}
		} else if (id == R.id.home_publish_pop_photo_select) {
			if (null != listener) {
				listener.onImageSelect();
			}
		} else if (id == R.id.home_publish_pop_cancel) {
			hide(true);
			if (null != listener) {
				listener.onImageCancel();
			}
		}
	}

	public void clear() {
		recycleResult();
	}

	/**
	 * The marker is dismissed even when clear is false, so a kept bitmap has no marker until
	 * show() runs again.
	 */
	public void hide(boolean clear) {
		setVisibility(View.GONE);
		if (clear) {
			recycleResult();
		}
		if (null != markerListener) {
			markerListener.dismiss();
		}
	}

	public void show() {
		setVisibility(View.VISIBLE);
		updateMarkerVisibility();
	}

	public Bitmap getResult() {
		return result;
	}

	public void setImageMarkerListener(MarkerVisibilityListener markerListener) {
		this.markerListener = markerListener;
	}

	public void setImageSelectorActionListener(ImageSelectorActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Replacing a bitmap here does not recycle the previous one. Only clear() and hide(true)
	 * recycle, and only the bitmap held at that moment.
	 */
	public void setResult(Bitmap result) {
		this.result = result;
		updateMarkerVisibility();
	}

	private void initViews() {
		if (getBackground() == null) {
			setBackgroundResource(R.color.publish_image_selector_background);
		}
		LayoutInflater.from(getContext()).inflate(R.layout.publish_image_selector, this, true);

		findViewById(R.id.home_publish_pop_photo_camera).setOnClickListener(this);
		findViewById(R.id.home_publish_pop_photo_select).setOnClickListener(this);
		findViewById(R.id.home_publish_pop_cancel).setOnClickListener(this);
	}

	/**
	 * Takes a local copy and nulls the field through setResult, which also dismisses the marker,
	 * before recycling. Because of this order, getResult() never hands out the recycled bitmap.
	 */
	private void recycleResult() {
		Bitmap recycle = result;
		setResult(null);
		if (null != recycle) {
			recycle.recycle();
		}
	}

	private void updateMarkerVisibility() {
		if (result != null) {
			if (null != markerListener) {
				markerListener.show();
			}
		} else {
			if (null != markerListener) {
				markerListener.dismiss();
			}
		}
	}
}
