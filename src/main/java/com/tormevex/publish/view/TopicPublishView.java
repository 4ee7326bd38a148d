/*
 * Reduced reply bar that holds only an audio recorder, opened and closed by a record button, and
 * keeps the same four display states and ReplyListener notices as the reply view. showImage and
 * showText both just hide the recorder and differ only in the stored state; showAudio shows it and
 * hides the keyboard. Only the display state is saved and restored, and
 * RecognitionManager.useEnglish() is called when the views are built.
 */
package com.tormevex.publish.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.module.publish.R;
import app.publish.PublishUtils;
import app.speech.RecognitionManager;

import java.io.File;

public class TopicPublishView extends LinearLayout implements View.OnClickListener {
	public final static int			STATUS_NORMAL			= 1; // 普通输入
	public final static int			STATUS_IMAGE			= 2; // 正在选图
	public final static int			STATUS_AUDIO			= 3; // 正在录音
	public final static int			STATUS_TEXT 			= 4; // 文字编辑

	/**
	 * Static, so the listener set through setCommentListener is shared by every instance.
	 */
	private static CommentActionListener commentListener;
	private PublishAudioRecorder	audioRecorder;
	private ReplyListener				replyListener;
	private int							displayStatus	    = STATUS_NORMAL; // 默认情况下，显示普通格式

	public TopicPublishView(Context context) {
		super(context);

		initViews();
	}

	public TopicPublishView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initViews();
	}

	@SuppressLint("NewApi")
	public TopicPublishView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initViews();
	}

	public static void setCommentListener(CommentActionListener listener) {
		commentListener = listener;
	}

	/**
	 * Clears the recording only; visibility and displayStatus are unchanged.
	 */
	public void resetRecorder() {
		audioRecorder.clear();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void hideAudio(){
		audioRecorder.setVisibility(GONE);
	}

	/**
	 * Only VISIBLE counts, so an INVISIBLE recorder reads as not shown.
	 */
	public boolean isAudioShown(){
		return audioRecorder.getVisibility() ==  View.VISIBLE;
	}

	/**
	 * Also repaints the background with the reply background color, which the show methods do not.
	 */
	public void resetToNormal() {
		setBackgroundColor(getResources().getColor(R.color.publish_reply_background));
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_NORMAL;
		notifyDisplayStatus();
	}

	public File getAudio() {
		return audioRecorder.getAudio();
	}

	public long getAudioLength()
	{
		return audioRecorder.getRecordLengthInMillis();
	}

	public int getDisplayStatus() {
		return displayStatus;
	}

	public String getTranslateText()
	{
		return audioRecorder.getTranslateText().toString();
	}

	/**
	 * initViews does not register this object as a click listener. Whenever this does run,
	 * commentListener hears onCommentFocusChanged with true, whatever the id.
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
	 * Saves only displayStatus; the recording itself is not part of the saved state.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		super.onSaveInstanceState();
		Bundle bundle = new Bundle();
		bundle.putInt("display_status", displayStatus);
		return bundle;
	}

	/**
	 * A missing key reads as 0, which matches no branch. The stored 0 then stays, with no view
	 * change and no notice.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(null);

		if (state != null) {
			Bundle bundle = (Bundle) state;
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

	public void setAudioPlayerActionListener(AudioPlayerActionListener listener) {
		audioRecorder.setAudioPlayerActionListener(listener);
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener listener) {
		audioRecorder.setAudioRecorderActionListener(listener);
	}

	public void setMaxRecordTime(long maxRecordTime)
	{
		audioRecorder.setMaxRecordTime(maxRecordTime);
	}

	public void setReplyListener(ReplyListener listener) {
		this.replyListener = listener;
	}

	public void setText(String text) {
	}

	private void initViews() {
		this.setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.topic_publish_view, this, true);

		audioRecorder = (PublishAudioRecorder) findViewById(R.id.home_publish_audio_recorder);

		// Tests only for GONE: GONE becomes VISIBLE, while VISIBLE or INVISIBLE becomes GONE.
		// Unlike showAudio, this toggle neither changes displayStatus nor notifies the reply
		// listener.
		findViewById(R.id.topic_publish_record_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(audioRecorder.getVisibility() == View.GONE){
					audioRecorder.setVisibility(View.VISIBLE);
				}else{
					audioRecorder.setVisibility(View.GONE);
				}

			}
		});
		RecognitionManager.getInstance().useEnglish();
	}

	public void showAudio() {
		audioRecorder.setVisibility(View.VISIBLE);
		PublishUtils.hideSoftInput(getContext(), audioRecorder);
		displayStatus = STATUS_AUDIO;
		notifyDisplayStatus();
	}

	/**
	 * Same view change as showText; only the stored state differs, and the reply listener receives
	 * that state.
	 */
	public void showImage() {
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_IMAGE;
		notifyDisplayStatus();
	}

	public void showText() {
		audioRecorder.setVisibility(View.GONE);
		displayStatus = STATUS_TEXT;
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

	private void notifyDisplayStatus() {
		if (null != replyListener) {
			replyListener.onDisplayStatusChanged(displayStatus);
		}
	}
}
