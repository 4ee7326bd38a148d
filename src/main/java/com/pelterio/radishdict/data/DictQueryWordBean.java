/*
 * Plain holder for a word-query result: phonetics, speech links, translations, explanations,
 * phrases, exam types and a web map. It has no Gson annotations, and its fields are
 * package-private, so code in this package can read or write them directly as well as through the
 * accessors. Getters return the stored references without null guards.
 */
package com.pelterio.radishdict.data;

import java.util.List;
import java.util.Map;

public class DictQueryWordBean {

    String phonetic;
    String usphonetic;
    String ukphonetic;
    String usspeech;
    String ukspeech;
    List<String> examType;
    List<String> translation;
    String query;
    List<String> explains;
    List<String> returnPhrase;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    int query_num;

    /**
     * Returns the List<String> field as List<?>, so callers can read elements only as Object and
     * cannot add to it without a cast.
     */
    public List<?> getExamType() {
        return examType;
    }

    public List<String> getExplains() {
        return explains;
    }

    public String getPhonetic() {
        return phonetic;
    }

    public String getQuery() {
        return query;
    }

    public int getQuery_num() {
        return query_num;
    }

    public List<String> getReturnPhrase() {
        return returnPhrase;
    }

    public List<String> getTranslation() {
        return translation;
    }

    public String getUkphonetic() {
        return ukphonetic;
    }

    public String getUkspeech() {
        return ukspeech;
    }

    public String getUsphonetic() {
        return usphonetic;
    }

    public String getUsspeech() {
        return usspeech;
    }

    /**
     * Maps a string key to a list of strings. Its field is declared just below rather than with
     * the others.
     */
    public Map<String, List<String>> getWebBean() {
        return webBean;
    }

    Map<String, List<String>> webBean;

    public void setExamType(List<String> examType) {
        this.examType = examType;
    }

    public void setExplains(List<String> explains) {
        this.explains = explains;
    }

    public void setPhonetic(String phonetic) {
        this.phonetic = phonetic;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setQuery_num(int query_num) {
        this.query_num = query_num;
    }

    public void setReturnPhrase(List<String> returnPhrase) {
        this.returnPhrase = returnPhrase;
    }

    public void setTranslation(List<String> translation) {
        this.translation = translation;
    }

    public void setUkphonetic(String ukphonetic) {
        this.ukphonetic = ukphonetic;
    }

    public void setUkspeech(String ukspeech) {
        this.ukspeech = ukspeech;
    }

    public void setUsphonetic(String usphonetic) {
        this.usphonetic = usphonetic;
    }

    public void setUsspeech(String usspeech) {
        this.usspeech = usspeech;
    }

    public void setWebBean(Map<String, List<String>> webBean) {
        this.webBean = webBean;
    }

}
