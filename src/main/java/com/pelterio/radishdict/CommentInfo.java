/*
 * Holds one dictionary entry (word, pronunciation, meaning and example text) together with its
 * list of Comment objects. It is a mutable bean that can be built empty and filled through the
 * setters, or built in one step with the five-argument constructor.
 */
package com.pelterio.radishdict;

import com.tormevex.comment.Comment;

import java.util.List;

public class CommentInfo {
    private String word;
    private String pronunciation;
    private String meaning;
    private String example;
    /**
     * The list reference is kept exactly as passed to the setter or constructor and returned as is
     * by the getter, so changes made by any holder of it show up here too.
     */
    private List<Comment> comments;

    public CommentInfo() {
    }

    public List<Comment> getComments() {
        return comments;
    }

    public String getExample() {
        return example;
    }

    public String getMeaning() {
        return meaning;
    }

    public String getWord() {
        return word;
    }

    public String getPronunciation() {
        return pronunciation;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public void setExample(String example) {
        this.example = example;
    }

    public void setMeaning(String meaning) {
        this.meaning = meaning;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setPronunciation(String pronunciation) {
        this.pronunciation = pronunciation;
    }

    public CommentInfo(String word, String pronunciation, String meaning, String example, List<Comment> comments) {
        this.word = word;
        this.pronunciation = pronunciation;
        this.meaning = meaning;
        this.example = example;
        this.comments = comments;
    }
}
