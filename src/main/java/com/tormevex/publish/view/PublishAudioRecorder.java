package com.tormevex.publish.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import app.speech.AudioFileUtil;
import app.speech.RecognitionManager;

/**
 * 录音面板：按住说话录音（同时做语音识别），松开结束；可播放、删除录好的语音。
 */
public class PublishAudioRecorder extends LinearLayout {
	private TextView recordButton;
	private TextView playButton;
	private TextView deleteButton;

	private File audio;
	private long recordStartTime;
	private long recordLength;
	private long maxRecordTime = 60 * 1000;
	private boolean recording;
	private final StringBuilder translateText = new StringBuilder();

	private MarkerVisibilityListener markerListener;
	private AudioPlayerActionListener playerListener;
	private AudioRecorderActionListener recorderListener;

	private final Runnable stopAtMax = new Runnable() {
		@Override
		public void run() {
			stopRecord();
		}
	};

	public PublishAudioRecorder(Context context) {
		super(context);
		initViews();
	}

	public PublishAudioRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		playButton = addButton("播放");
		recordButton = addButton("按住说话");
		deleteButton = addButton("删除");
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
				if (recorderListener != null) {
					recorderListener.onAudioDelete();
				}
			}
		});
		recordButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startRecord();
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopRecord();
				}
				return true;
			}
		});
		updateButtons();
	}

	private TextView addButton(String text) {
		TextView button = new TextView(getContext());
		button.setText(text);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		button.setPadding(padding, padding, padding, padding);
		addView(button);
		return button;
	}

	private void updateButtons() {
		playButton.setVisibility(audio != null ? VISIBLE : GONE);
		deleteButton.setVisibility(audio != null ? VISIBLE : GONE);
		if (markerListener != null) {
			if (audio != null) {
				markerListener.show();
			} else {
				markerListener.dismiss();
			}
		}
	}

	private void startRecord() {
		stopPlayback();
		clear();
		String path = AudioFileUtil.newAudioFilePath();
		RecognitionManager.getInstance().setAudioPath(path);
		audio = new File(path);
		recording = true;
		recordStartTime = System.currentTimeMillis();
		RecognitionManager.getInstance().startListening(getContext(), new RecognitionManager.RecognitionCallback() {
			@Override
			public void fail(String msg) {
			}

			@Override
			public void onResult(String text, boolean isFinal) {
				translateText.append(text);
			}

			@Override
			public void onVolumeChanged(int i) {
			}
		});
		postDelayed(stopAtMax, maxRecordTime);
		if (recorderListener != null) {
			recorderListener.onRecordStart();
		}
	}

	private void stopRecord() {
		if (!recording) {
			return;
		}
		recording = false;
		removeCallbacks(stopAtMax);
		RecognitionManager.getInstance().stopListening();
		recordLength = Math.min(System.currentTimeMillis() - recordStartTime, maxRecordTime);
		updateButtons();
		if (recorderListener != null) {
			recorderListener.onRecordStop();
		}
	}

	public File getAudio() {
		return audio;
	}

	public long getRecordLengthInMillis() {
		return recordLength;
	}

	/**
	 * The text recognised while recording.
	 */
	public CharSequence getTranslateText() {
		return translateText;
	}

	public void setMaxRecordTime(long maxRecordTime) {
		this.maxRecordTime = maxRecordTime;
	}

	/**
	 * Forgets the recording and its text.
	 */
	public void clear() {
		audio = null;
		recordLength = 0;
		translateText.setLength(0);
		updateButtons();
	}

	public void reset() {
		stopPlayback();
		clear();
	}

	public void play() {
		if (audio == null) {
			return;
		}
		RecognitionManager.getInstance().play(audio.getAbsolutePath(), new RecognitionManager.PlayListener() {
			@Override
			public void onStart() {
				if (playerListener != null) {
					playerListener.onPlayStart();
				}
			}

			@Override
			public void onEnd() {
				if (playerListener != null) {
					playerListener.onPlayStop();
				}
			}
		});
	}

	public void stopPlayback() {
		if (RecognitionManager.getInstance().getPlayer().isPlaying()) {
			RecognitionManager.getInstance().getPlayer().stop();
			if (playerListener != null) {
				playerListener.onPlayStop();
			}
		}
	}

	public void setAudioMarkerListener(MarkerVisibilityListener listener) {
		this.markerListener = listener;
	}

	public void setAudioPlayerActionListener(AudioPlayerActionListener listener) {
		this.playerListener = listener;
	}

	public void setAudioRecorderActionListener(AudioRecorderActionListener listener) {
		this.recorderListener = listener;
	}
}
