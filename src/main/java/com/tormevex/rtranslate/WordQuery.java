/*
 * Holds one word lookup: the word, its meaning, UK and US spellings, the sentence it came from, a
 * news id and a query time, plus a Rect and x and y strings. Fields marked @Expose are the ones
 * Gson writes when it is set to skip unannotated fields, so date, rect, x and y are left out in
 * that case. Pronunciation URLs are built from the word itself. The spelling getters turn
 * empty-bracket placeholders into empty strings, and toSpellStr picks which spelling to display.
 */
package com.tormevex.rtranslate;

import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

public class WordQuery {
    private String date;

    @Expose
    private String mean;
    @Expose
    private Long newsId;

    @Expose
    private Long queryTime;

    private Rect rect;
    @Expose
    private String sentence;

    @Expose
    private String speakResourceUrl;
    @Expose
    private String spell;
    @Expose
    private String spellUK;
    @Expose
    private String usSpell;
    @Expose
    private String word;

    private String x;
    private String y;

    public String getDate() {
        return date;
    }

    public String getMean() {
        return mean;
    }

    public Long getNewsId() {
        return newsId;
    }

    public Long getQueryTime() {
        return queryTime;
    }

    public Rect getRect() {
        return rect;
    }

    public String getSentence() {
        return sentence;
    }

    /**
     * Built from the URL-encoded word rather than read from a field; type 2 is the variant the
     * dialog's US buttons play, and type 1 is the UK variant.
     */
    public String getSpeakResourceUrl() {
        return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(this.word) + "&type=2";
    }

    public String getSpell() {
        // A spelling with empty brackets counts as no spelling. The comparison ignores case, and a
        // null spell is returned unchanged.
        if ("英[]".equalsIgnoreCase(spell)) return "";
        else return spell;
    }

    public String getSpellUK() {
        return spellUK;
    }

    public String getUkSpeakResourceUrl() {
        return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(this.word) + "&type=1";
    }

    public String getUsSpell() {
        if ("美[]".equalsIgnoreCase(usSpell)) return "";
        else return usSpell;
    }

    public String getWord() {
        return word;
    }

    public String getX() {
        return x;
    }

    public String getY() {
        return y;
    }

    /**
     * Compares words ignoring case; returns false when this word is null or the argument is null.
     */
    public boolean matchPhrase(WordQuery wordQuery) {
        if (word == null || wordQuery == null) return false;
        return word.equalsIgnoreCase(wordQuery.getWord());
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public void setQueryTime(Long queryTime) {
        this.queryTime = queryTime;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setSpeakResourceUrl(String speakResourceUrl) {
        this.speakResourceUrl = speakResourceUrl;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setSpellUK(String spellUK) {
        this.spellUK = spellUK;
    }

    public void setUsSpell(String usSpell) {
        this.usSpell = usSpell;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setX(String x) {
        this.x = x;
    }

    public void setY(String y) {
        this.y = y;
    }

    /**
     * Tests the raw field, not the getter. For example, a spell holding the empty-bracket
     * placeholder is non-empty, so getSpell returns an empty string instead of falling back to the
     * US spelling.
     */
    public String toSpellStr() {
        if (TextUtils.isEmpty(spell)) {
            return getUsSpell();
        } else {
            return getSpell();
        }
    }

}
