/*
 * Read-only dictionary lookup: find a word's index, then read its translations or example by that
 * index.
 */
package com.pelterio.radishdict.dict.source.api;

public interface DictionaryApi {


    String getName();
    String getLanguage();


    int size();


    int indexOf(String word);

    String getTranslation(int index);

    String[] getTranslations(int index);

    String getExample(int index);
}
