/*
 * Holds one word entry: the word, its meanings, spellings, pronunciation URL, ids and time. A flag
 * marks the letter-header rows that the list screens insert. Fields marked @Expose are the ones
 * Gson handles when it is set to require that annotation; isSpecial has none. Equality uses the
 * word alone and ignores case.
 */
package com.tormevex.rwordbook;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class WordBook implements Serializable {

    @Expose
    private String content;
    @Expose
    private Long id;
    @Expose
    private String line;
    @Expose
    private String means;
    @Expose
    private Long newsId;
    /**
     * Set only on header rows built during alphabetical grouping. Such rows carry a single
     * character in word.
     */
    private boolean isSpecial;
    @Expose
    private String word;
    @Expose
    private Long time;
    @Expose
    private String spell;
    @Expose
    private String spellUS;
    @Expose
    private String speakResourceUrl;
    @Expose
    private String x;
    @Expose
    private String y;

    /**
     * "Apple" equals "apple". An entry whose word is null is never equal to any entry.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof WordBook) {
            WordBook b = (WordBook) o;
            if (word != null && b != null) {
                return word.equalsIgnoreCase(b.getWord());
            } else {
                return false;
            }
        }

        return false;
    }

    public String getContent() {
        return content;
    }

    public Long getId() {
        return id;
    }

    public String getLine() {
        return line;
    }

    public String getMeans() {
        return means;
    }

    public Long getNewsId() {
        return newsId;
    }

    /**
     * A stored URL is always returned as is; only the type parameter differs from
     * getUkSpeakResourceUrl.
     */
    public String getSpeakResourceUrl() {
        // With no stored URL, it falls back to a dictionary voice URL built from the word with
        // type=2. The word is URL-encoded.
        if (speakResourceUrl == null) {
            return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) + "&type=2";
        }
        return speakResourceUrl;
    }

    public String getSpell() {
        return spell;
    }

    public String getSpellUS() {
        return spellUS;
    }

    public Long getTime() {
        return time;
    }

    /**
     * Same fallback as getSpeakResourceUrl but with type=1. When a URL is stored, both getters
     * return it unchanged.
     */
    public String getUkSpeakResourceUrl() {
        if (speakResourceUrl == null) {
            return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) + "&type=1";
        }
        return speakResourceUrl;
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
     * Click handlers test this to skip header rows. The adapter uses it to pick the header layout
     * and to uppercase the letter.
     */
    public boolean isSpecial() {
        return isSpecial;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public void setMeans(String means) {
        this.means = means;
    }

    public void setNewsId(Long newsId) {
        this.newsId = newsId;
    }

    public void setSpeakResourceUrl(String speakResourceUrl) {
        this.speakResourceUrl = speakResourceUrl;
    }

    public void setSpecial(boolean isSpecial) {
        this.isSpecial = isSpecial;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setSpellUS(String spellUS) {
        this.spellUS = spellUS;
    }

    public void setTime(Long time) {
        this.time = time;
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
}
