/*
 * Plain Gson model pairing a sentence with its meaning; both fields carry @Expose so Gson set to
 * require that annotation still reads and writes them.
 */
package com.tormevex.rtranslate;

import com.google.gson.annotations.Expose;

public class TranslateWord {

	@Expose
	private String means;

	@Expose
	private String sentence;

	public TranslateWord() {

	}

	public TranslateWord(String sentence, String means) {
		this.sentence = sentence;
		this.means = means;
	}

	public String getMeans() {
		return means;
	}

	public String getSentence() {
		return sentence;
	}

	public void setMeans(String means) {
		this.means = means;
	}

	public void setSentence(String sentence) {
		this.sentence = sentence;
	}
}
