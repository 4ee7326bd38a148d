package com.tormevex.rwordbook;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

/**
 * One vocabulary menu (a CET level list and the like), as QueryWordMenusHandler sends it; its words
 * are fetched by code later.
 */
public class WordBookMenu implements Serializable {
    @Expose
    private String code;
    @Expose
    private String title;
    @Expose
    private List<WordBook> wordBooks;

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public List<WordBook> getWordBooks() {
        return wordBooks;
    }

    public void setWordBooks(List<WordBook> wordBooks) {
        this.wordBooks = wordBooks;
    }
}
