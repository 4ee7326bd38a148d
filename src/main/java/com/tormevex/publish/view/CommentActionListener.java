package com.tormevex.publish.view;

import android.content.Context;

/**
 * Told when the comment field is tapped or gains or loses focus.
 */
public interface CommentActionListener {

	void onCommentClick(Context context);
	void onCommentFocusChanged(Context context, boolean focused);

}
