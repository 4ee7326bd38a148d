package com.tormevex.publish.view;

/**
 * Told when the recorder starts or stops recording and when its recording is deleted.
 */
public interface AudioRecorderActionListener {

	void onRecordStart();
	void onRecordStop();
	void onAudioDelete();

}
