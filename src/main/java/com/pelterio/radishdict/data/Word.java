/*
 * Represents one vocabulary entry with its word, meaning, two phonetics, view count, owning word
 * book and understanding flag, all marked @Expose. Alongside these sit fields with no @Expose
 * mark: mask, selected, review level, next review date and a word-book flag. Both speak URLs are
 * built from the word at call time, so they follow any later setWord.
 */
package com.pelterio.radishdict.data;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Word implements Serializable {

    @Expose
    private String enPhonetic;
    @Expose
    private Long gmtCreate;
    @Expose
    private Integer id;
    @Expose
    private Integer isunderstand;
    @Expose
    private String usPhonetic;
    @Expose
    private int viewNum;
    @Expose
    private String word;
    @Expose
    private Integer wordBookId;
    @Expose
    private String wordMeaning;

    /**
     * The initializer makes this true under both constructors. Gson uses the no-argument
     * constructor when one is present, so parsed words also start with mask set.
     */
    private boolean mask = true;

    private boolean isTataWordBook;

    /**
     * These use nullable wrapper types, and null means no review level or date has been set. The
     * getters pass null through unchanged.
     */
    private Integer reviewLevel;
    private Long nextReviewDate;

    private boolean selected;


    public String getEnPhonetic() {
        return enPhonetic;
    }

    /**
     * The two speak URLs differ only in type: 1 here and 2 for the US variant. The word is put
     * into the query string URL-encoded.
     */
    public String getEnSpeakResourceUrl() {
        return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) +
                "&type=1";
    }

    public Long getGmtCreate() {
        // Null is mapped to 0 so callers can compare or sort by creation time without a null
        // check. The setter still accepts and stores null.
        return gmtCreate == null ? 0l : gmtCreate;
    }

    public Integer getId() {
        return id;
    }

    public Integer getIsunderstand() {
        return isunderstand;
    }

    public Long getNextReviewDate() {
        return nextReviewDate;
    }

    public Integer getReviewLevel() {
        return reviewLevel;
    }

    public String getUsPhonetic() {
        return usPhonetic;
    }

    /**
     * Uri.encode percent-escapes the word, so "ice cream" goes into the query as "ice%20cream".
     */
    public String getUsSpeakResourceUrl() {
        return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) +
                "&type=2";
    }

    public int getViewNum() {
        return viewNum;
    }

    public String getWord() {
        return word;
    }

    public Integer getWordBookId() {
        return wordBookId;
    }

    public String getWordMeaning() {
        return wordMeaning;
    }

    public boolean isMask() {
        return mask;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isTataWordBook() {
        return isTataWordBook;
    }

    public void setEnPhonetic(String enPhonetic) {
        this.enPhonetic = enPhonetic;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIsunderstand(Integer isunderstand) {
        this.isunderstand = isunderstand;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public void setNextReviewDate(Long nextReviewDate) {
        this.nextReviewDate = nextReviewDate;
    }

    public void setReviewLevel(Integer reviewLevel) {
        this.reviewLevel = reviewLevel;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTataWordBook(boolean tataWordBook) {
        isTataWordBook = tataWordBook;
    }

    public void setUsPhonetic(String usPhonetic) {
        this.usPhonetic = usPhonetic;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordBookId(Integer wordBookId) {
        this.wordBookId = wordBookId;
    }

    public void setWordMeaning(String wordMeaning) {
        this.wordMeaning = wordMeaning;
    }

    /**
     * The empty constructor serves deserialization and callers that fill the fields through
     * setters.
     */
    public Word(){

    }

    /**
     * Only word and meaning are set; id, phonetics and the other wrapper fields stay null, and
     * viewNum stays 0.
     */
    public Word(String word, String wordMeaning){
        this.word = word;
        this.wordMeaning = wordMeaning;
    }
}
