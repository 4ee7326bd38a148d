/*
 * Callbacks for sending a reply and for TranslateView display status changes.
 */
package com.tormevex.publish.view;

public interface ReplyListener {
	public void doReply();
	void onDisplayStatusChanged(int displayStatus);
}
