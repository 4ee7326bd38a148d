/*
 * Switches a post's attachment area between an image selector panel and an audio recorder panel:
 * each button shows its panel and hides the other. A marker image appears next to a button while
 * its panel holds content. The image is kept as a File, and setting it decodes a thumbnail sized
 * to the selector and hands it to the selector as its result. The image path, but not the audio,
 * is written to a Bundle on save and reloaded on restore, while most other methods pass listeners
 * and settings through to the child views.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.module.publish.R;
import app.publish.PublishUtils;

import java.io.File;

public class PublishPostToolbar extends RelativeLayout implements View.OnClickListener {
	private PublishAudioRecorder	audioRecorder;
	private ImageView				audioMarker;
	private PublishImageSelector	imageSelector;
	private ImageView				imageMarker;
	private File					image;

	public PublishPostToolbar(Context context) {
		super(context);

		initViews();
	}

	public PublishPostToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public PublishPostToolbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	public File getAudio() {
		return audioRecorder.getAudio();
	}

	public long getAudioLength() {
		return audioRecorder.getRecordLengthInMillis();
	}

	public File getImage() {
		return image;
	}

	/**
	 * Calls setVisibility directly rather than the selector's hide(), so the image marker and the
	 * held thumbnail keep their state and the keyboard is not touched.
	 */
	public void hideSelectors() {
		imageSelector.setVisibility(GONE);
		audioRecorder.setVisibility(GONE);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.home_publish_post_image_btn) {
			showImage();
		} else if (id == R.id.home_publish_post_audio_btn) {
			showAudio();
		}
	}

	/**
	 * The framework requires the super call but rejects a state object that is not an
	 * AbsSavedState, and the Bundle saved below is not one, hence null. An image already set wins
	 * over the saved path. Otherwise setImage reloads the thumbnail from the file if it still
	 * exists.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);

		if (state != null) {
			Bundle bundle = (Bundle) state;

			if (image == null) {
				String imagePath = bundle.getString("imageFile");
				if (imagePath != null) {
					setImage(new File(imagePath));
				}
			}
		}
	}

	/**
	 * Super is called to satisfy the framework's check; its returned state is dropped and replaced
	 * by a Bundle holding only the absolute image path under imageFile.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		File file = image;

		if (null != file) {
			bundle.putString("imageFile", file.getAbsolutePath());
		}

		return bundle;
	}

	public void setAudioPlayerActionListener(AudioPlayerActionListener listener) {
		audioRecorder.setAudioPlayerActionListener(listener);
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener listener) {
		audioRecorder.setAudioRecorderActionListener(listener);
	}

	/**
	 * Decodes in two passes. The first, with inJustDecodeBounds, reads only the file's width and
	 * height without allocating pixels. PublishUtils.calculateSampleSize compares them with the
	 * selector's current size to pick inSampleSize, and the second pass decodes the reduced
	 * bitmap. A null or missing file is stored but leaves the previous thumbnail in place.
	 */
	public void setImage(File image) {
		this.image = image;
		if ((image != null) && (image.exists())) {
			showImage();

			int h = imageSelector.getHeight();
			int w = imageSelector.getWidth();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(image.getAbsolutePath(), options);
			options.inSampleSize = PublishUtils.calculateSampleSize(w, h, options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;

			Bitmap thumb = BitmapFactory.decodeFile(image.getAbsolutePath(), options);
			imageSelector.setResult(thumb);
		}
	}

	public void setImageSelectorActionListener(ImageSelectorActionListener listener) {
		imageSelector.setImageSelectorActionListener(listener);
	}

	public void setMaxRecordTime(long maxRecordTime) {
		audioRecorder.setMaxRecordTime(maxRecordTime);
	}

	private void initViews() {
		if (this.getBackground() == null) {
			// Alpha 0, so fully transparent; applied only when the layout set no background.
			this.setBackgroundColor(0x00ffffff);
		}
		LayoutInflater.from(getContext()).inflate(R.layout.publish_post_toolbar, this, true);

		imageSelector = (PublishImageSelector) findViewById(R.id.home_publish_image_selector);
		audioRecorder = (PublishAudioRecorder) findViewById(R.id.home_publish_post_audio_recorder);
		imageMarker = (ImageView) findViewById(R.id.home_publish_image_marker);
		audioMarker = (ImageView) findViewById(R.id.home_publish_audio_marker);

		findViewById(R.id.home_publish_post_image_btn).setOnClickListener(this);
		findViewById(R.id.home_publish_post_audio_btn).setOnClickListener(this);
		// Clickable, so touches on the toolbar's empty area are consumed rather than passed to
		// views underneath.
		setClickable(true);

		// Routes the selector's marker events to the image marker view, so the marker is visible
		// while a thumbnail is held.
		imageSelector.setImageMarkerListener(new MarkerVisibilityListener() {
			@Override
			public void dismiss() {
				imageMarker.setVisibility(View.GONE);
			}

			@Override
			public void show() {
				imageMarker.setVisibility(View.VISIBLE);
			}
		});
		audioRecorder.setAudioMarkerListener(new MarkerVisibilityListener() {
			@Override
			public void dismiss() {
				audioMarker.setVisibility(View.GONE);
			}

			@Override
			public void show() {
				audioMarker.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showAudio() {
		audioRecorder.setVisibility(View.VISIBLE);
		imageSelector.setVisibility(View.GONE);
		PublishUtils.hideSoftInput(getContext(), audioRecorder);
	}

	private void showImage() {
		imageSelector.setVisibility(View.VISIBLE);
		audioRecorder.setVisibility(View.GONE);
		PublishUtils.hideSoftInput(getContext(), imageSelector);
	}
}
