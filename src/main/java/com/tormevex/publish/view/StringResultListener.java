/*
 * Callback that delivers a single string result to its caller.
 */
package com.tormevex.publish.view;

public interface StringResultListener {

	void onResult(String str);
	
}
