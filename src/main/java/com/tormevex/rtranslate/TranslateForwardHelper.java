/*
 * Static launchers that open ErrorActivity or TranslateActivity with startActivityForResult,
 * request code 0, then apply the module's open animations with overridePendingTransition. The
 * error screen receives a text string, a book id and a chapter id as extras. The translate screen
 * can optionally receive a line of text under "translateLine".
 */
package com.tormevex.rtranslate;

import android.app.Activity;
import android.content.Intent;

public class TranslateForwardHelper {

	/**
	 * The text is stored under "wordString" even though the parameter is named chineseString.
	 */
	public static void toErrorActivity(Activity activity, String chineseString, String bookId, String chapterId) {
		Intent intent = new Intent(activity, ErrorActivity.class);
		intent.putExtra("wordString", chineseString);
		intent.putExtra("bookId", bookId);
		intent.putExtra("chapterId", chapterId);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

	/**
	 * Sends no extras, unlike the overload below, which passes a line to translate.
	 */
	public static void toTranslateActivity(Activity activity) {
		Intent intent = new Intent(activity, TranslateActivity.class);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

	public static void toTranslateActivity(Activity activity, String text) {
		Intent intent = new Intent(activity, TranslateActivity.class);
		intent.putExtra("translateLine", text);
		activity.startActivityForResult(intent, 0);
		activity.overridePendingTransition(R.anim.rtranslate_activity_open_in_anim, R.anim.rtranslate_activity_open_out_anim);
	}

}
