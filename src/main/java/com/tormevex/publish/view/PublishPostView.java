/*
 * Post form with a title field, a content field and the attachment toolbar; its getters return the
 * entered text and the toolbar's image and audio. Touching either text field closes the toolbar's
 * attachment panels. Title and content text survive save and restore through a Bundle, while the
 * toolbar saves its own image path.
 */
package com.tormevex.publish.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import app.module.publish.R;

import java.io.File;

public class PublishPostView extends RelativeLayout {
	/**
	 * Default title limit in characters, installed by initViews; setMaxTitleLength can replace it
	 * later.
	 */
	private final int	maxTitleLength	= 25;
	private EditText	contentEdit;
	private EditText	titleEdit;
	private PublishPostToolbar	toolbar;

	public PublishPostView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	public PublishPostView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	public File getAudio() {
		return toolbar.getAudio();
	}

	public long getAudioLength() {
		return toolbar.getAudioLength();
	}

	public String getContent() {
		return contentEdit.getText().toString();
	}

	public File getImage() {
		return toolbar.getImage();
	}

	public String getTitle() {
		return titleEdit.getText().toString();
	}

	/**
	 * Super receives null because it rejects a Bundle. A missing key yields null, which an
	 * EditText shows as empty text.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);

		if (state != null) {
			Bundle bundle = (Bundle) state;

			titleEdit.setText(bundle.getString("title"));
			contentEdit.setText(bundle.getString("content"));
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();

		Bundle bundle = new Bundle();

		bundle.putString("title", titleEdit.getText().toString());
		bundle.putString("content", contentEdit.getText().toString());

		return bundle;
	}

	public void setAudioPlayerActionListener(AudioPlayerActionListener audioPlayerListener) {
		toolbar.setAudioPlayerActionListener(audioPlayerListener);
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener audioRecorderListener) {
		toolbar.setAudioRecorderActionListener(audioRecorderListener);
	}

	public void setContentHint(String hint) {
		contentEdit.setHint(hint);
	}

	public void setImage(File image) {
		toolbar.setImage(image);
	}

	public void setImageSelectorActionListener(ImageSelectorActionListener imageSelectorListener) {
		toolbar.setImageSelectorActionListener(imageSelectorListener);
	}

	/**
	 * Replaces the whole filter array, so any filter the layout set on the field is dropped. The
	 * same holds for setMaxTitleLength.
	 */
	public void setMaxContentLength(int max) {
		contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public void setMaxRecordTime(long maxRecordTime) {
		toolbar.setMaxRecordTime(maxRecordTime);
	}

	public void setMaxTitleLength(int max) {
		titleEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
	}

	public void setTitleHint(String hint) {
		titleEdit.setHint(hint);
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.publish_post_view, this, true);
		titleEdit = (EditText) findViewById(R.id.home_publish_title_edit);
		contentEdit = (EditText) findViewById(R.id.home_publish_content_edit);
		toolbar = (PublishPostToolbar) findViewById(R.id.home_publish_post_toolbar);

		// Returning false leaves the touch unconsumed, so the field still takes focus and places
		// the cursor.
		contentEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toolbar.hideSelectors();

				return false;
			}
		});
		titleEdit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				toolbar.hideSelectors();

				return false;
			}
		});
		// Runs after inflation so titleEdit exists; a later setMaxTitleLength call overrides it.
		setMaxTitleLength(maxTitleLength);
	}
}
