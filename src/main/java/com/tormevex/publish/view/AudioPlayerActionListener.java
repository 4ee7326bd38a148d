package com.tormevex.publish.view;

/**
 * Told when playback of a recorded or published audio starts and stops.
 */
public interface AudioPlayerActionListener {

	void onPlayStart();
	void onPlayStop();

}
