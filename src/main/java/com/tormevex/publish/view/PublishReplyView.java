/*
 * Reply composer that combines a comment field with an image selector and an audio recorder, and
 * tracks which of four display states it shows. Each show method sets the visibility of the field,
 * hint, selector and recorder, stores the state and reports it through
 * ReplyListener.onDisplayStatusChanged. Comment clicks and focus changes go to listeners held in
 * static fields, so every instance shares them. The image file, trimmed comment and display state
 * are saved in a Bundle and restored in that order.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.module.publish.R;
import app.publish.PublishUtils;
import app.speech.RecognitionManager;

import java.io.File;

public class PublishReplyView extends LinearLayout implements View.OnClickListener {
	public final static int			STATUS_NORMAL			= 1; // 普通输入
	public final static int			STATUS_IMAGE			= 2; // 正在选图
	public final static int			STATUS_AUDIO			= 3; // 正在录音
	public final static int			STATUS_TEXT 			= 4; // 文字编辑

	private static CommentActionListener commentListener;
	/**
	 * Static even though setFocusChangeListener is an instance method, so the last call on any
	 * instance replaces it for all instances.
	 */
	private static FocusChangeListener focusListener;
	private PublishAudioRecorder		audioRecorder;
	private View			replyButton;
	private File						image;
	private EditText					commentEdit;
	private ReplyListener				replyListener;
	private PublishImageSelector		imageSelector;
	private int							displayStatus			= STATUS_NORMAL; // 默认情况下，显示普通格式
	private TextView hintText;
	private ImageView imageMarker;
	private ImageView audioMarker;

	public PublishReplyView(Context context) {
		super(context);

		initViews();
	}

	public PublishReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	@SuppressLint("NewApi")
	public PublishReplyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	public static void setCommentListener(CommentActionListener listener) {
		commentListener = listener;
	}

	public void setFocusChangeListener(FocusChangeListener listener){
		focusListener = listener;
	}

	/**
	 * Clears the text, recording, thumbnail and image file. displayStatus and panel visibility
	 * stay unchanged, and no status notice is sent.
	 */
	public void reset() {
		commentEdit.setText("");
		audioRecorder.clear();
		imageSelector.clear();
		image = null;
	}

	/**
	 * && binds tighter than ||, so this is true when the comment is non-empty, or an existing
	 * image file is held, or an existing audio file is held. With ignoreSpace true, a comment of "
	 * " trims to "" and counts as empty; with false it counts as content.
	 */
	public boolean hasContent(boolean ignoreSpace) {
		String comment = ignoreSpace ? getComment() : commentEdit.getText().toString();

		return !TextUtils.isEmpty(comment) || getImage() != null && getImage().exists() || getAudio() != null && getAudio().exists();
	}

	public File getAudio() {
		return audioRecorder.getAudio();
	}

	public long getAudioLength()
	{
		return audioRecorder.getRecordLengthInMillis();
	}

	public String getComment() {
		return commentEdit.getText().toString().trim();
	}

	public int getDisplayStatus() {
		return displayStatus;
	}

	public File getImage() {
		return image;
	}

	public String getTranslateText()
	{
		return audioRecorder.getTranslateText().toString();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideAttachments() {
		imageSelector.setVisibility(GONE);
		audioRecorder.setVisibility(GONE);
	}

	public boolean isAttachmentVisible() {
		return imageSelector.getVisibility() == VISIBLE || audioRecorder.getVisibility() == VISIBLE;
	}

	/**
	 * After any click that reaches here, matched or not, commentListener hears
	 * onCommentFocusChanged with true. The reply branch hides the keyboard only when a reply
	 * listener is set.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == R.id.home_publish_post_image_btn) {
			showImage();
		} else if (id == R.id.home_publish_post_audio_btn) {
			showAudio();
		} else if (id == R.id.home_publish_reply_comment_edit) {
			showText();
      	} else if (id == R.id.home_publish_reply_button) {
			if (null != replyListener) {
				replyListener.doReply();
				PublishUtils.hideSoftInput(getContext(), view);
			}
      	}

		if (null != commentListener) {
			commentListener.onCommentFocusChanged(getContext(), true);
		}
	}

	/**
	 * setImage runs first and calls showImage. The saved status then overwrites displayStatus, and
	 * its matching show method lays out the views again, so the image panel does not stay open
	 * when another state was saved. A missing status key reads as 0, matches no branch, and leaves
	 * displayStatus at 0 with the views unchanged.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Null keeps the framework's super method from rejecting the Bundle.
		super.onRestoreInstanceState(null);

		if (state != null) {
			Bundle bundle = (Bundle) state;

			if (image == null) {
				String imagePath = bundle.getString("imageFile");
				if (imagePath != null) {
					setImage(new File(imagePath));
				}
			}

			String comment = bundle.getString("comment");
			commentEdit.setText(comment);

			displayStatus = bundle.getInt("display_status");
			if (STATUS_NORMAL == displayStatus) {
				resetToNormal();
			} else if (STATUS_TEXT == displayStatus) {
				showText();
			} else if (STATUS_IMAGE == displayStatus) {
				showImage();
			} else if (STATUS_AUDIO == displayStatus) {
				showAudio();
			}
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();

		Bundle bundle = new Bundle();
		File file = image;

		if (null != file) {
			bundle.putString("imageFile", file.getAbsolutePath());
		}

		// The trimmed comment is saved, so leading and trailing spaces are lost across a restore.
		bundle.putString("comment", getComment());
		bundle.putInt("display_status", displayStatus);

		return bundle;
	}

	public void setAudioPlayerActionListener(AudioPlayerActionListener listener) {
		audioRecorder.setAudioPlayerActionListener(listener);
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener listener) {
		audioRecorder.setAudioRecorderActionListener(listener);
	}

	/**
	 * Uses the same two-pass decode as the toolbar: bounds first, sample size from the selector's
	 * current size, then the scaled bitmap. A null or missing file clears the thumbnail through
	 * setResult(null), which dismisses the marker but does not recycle the old bitmap.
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
		} else {
			imageSelector.setResult(null);
		}
	}

	public void setImageSelectorActionListener(ImageSelectorActionListener listener) {
		imageSelector.setImageSelectorActionListener(listener);
	}

	public void setMaxRecordTime(long maxRecordTime)
	{
		audioRecorder.setMaxRecordTime(maxRecordTime);
	}

	public void setReplyListener(ReplyListener listener) {
		this.replyListener = listener;
	}

	public void setText(String text) {
		commentEdit.setText(text);
	}

	private void initViews() {

		this.setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.publish_reply_view, this, true);

		findViewById(R.id.home_publish_post_image_btn).setOnClickListener(this);
		findViewById(R.id.home_publish_post_audio_btn).setOnClickListener(this);

		commentEdit = ((EditText) findViewById(R.id.home_publish_reply_comment_edit));
		hintText = (TextView) findViewById(R.id.home_publish_edit_hint_text);
		audioRecorder = (PublishAudioRecorder) findViewById(R.id.home_publish_audio_recorder);
		imageSelector = (PublishImageSelector) findViewById(R.id.home_publish_image_selector);
		imageMarker = (ImageView)findViewById(R.id.home_publish_image_marker);
		audioMarker = (ImageView)findViewById(R.id.home_publish_audio_marker);

		replyButton = findViewById(R.id.home_publish_reply_button);
		replyButton.setOnClickListener(this);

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

		// This listener handles the field's own clicks, since initViews registers this.onClick
		// only on the two attachment buttons and the reply button. It switches to the text state
		// and then notifies commentListener.
		commentEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showText();
				if (null != commentListener) {
					commentListener.onCommentClick(getContext());
				}
			}
		});

		// Forwards each focus change to both static listeners, each only if set.
		commentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focused) {
				if (null != commentListener) {
					commentListener.onCommentFocusChanged(getContext(), focused);
				}
				if(null != focusListener){
					focusListener.onFocusChanged(getContext(), focused);
				}
			}
		});
		//set as default Englisn!
		RecognitionManager.getInstance().useEnglish();
	}

	public void showAudio() {
		commentEdit.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.VISIBLE);
		PublishUtils.hideSoftInput(getContext(), audioRecorder);
		displayStatus = STATUS_AUDIO;
		notifyDisplayStatus();
	}

	public void showImage() {

		commentEdit.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		imageSelector.setVisibility(View.VISIBLE);
		audioRecorder.setVisibility(View.GONE);
		PublishUtils.hideSoftInput(getContext(), imageSelector);
		displayStatus = STATUS_IMAGE;
		notifyDisplayStatus();
	}

	/**
	 * Only the text state shows the hint. It also leaves the soft keyboard alone, while showAudio
	 * and showImage hide it.
	 */
	public void showText() {
		commentEdit.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.VISIBLE);
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_TEXT;
		notifyDisplayStatus();
	}

	/**
	 * Unlike the show methods, this also repaints the background with the reply background color.
	 */
	public void resetToNormal() {
		setBackgroundColor(getResources().getColor(R.color.publish_reply_background));
		commentEdit.setVisibility(View.VISIBLE);
		hintText.setVisibility(View.GONE);
		imageSelector.setVisibility(View.GONE);
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_NORMAL;
		notifyDisplayStatus();
	}

	public void show()
	{
		setVisibility(View.VISIBLE);
	}

	public void stopAudioPlayback()
	{
		audioRecorder.stopPlayback();
	}

	/**
	 * Called at the end of each state change, so the listener receives the value just stored.
	 */
	private void notifyDisplayStatus() {
		if (null != replyListener) {
			replyListener.onDisplayStatusChanged(displayStatus);
		}
	}
}
