/*
 * Callback contract for a language switch, carrying one of the two language codes and the sentence
 * it applies to.
 */
package com.pelterio.radishdict;

public interface LanguageChangeListener {

    int LANGUAGE_CHINESE = 1;
    int LANGUAGE_ENGLISH = 2;

    void OnLanguageChange(int lang, String sentence);
}
