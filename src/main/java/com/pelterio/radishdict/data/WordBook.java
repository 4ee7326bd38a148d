/*
 * Describes a word book: its name, cover, owner, counts, status, an optional embedded list of Word
 * entries, and a flag for membership in the logged-in user's books. getWordList never returns
 * null. getWordBookName(String) rejoins the space-separated name with a chosen separator, but only
 * when the membership flag is non-null.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WordBook implements Serializable {
    @Expose
    private String cover;
    @Expose
    private Long gmtCreate;
    @Expose
    private Integer id;
    @Expose
    private String product;
    @Expose
    private Integer status;
    @Expose
    private Integer userId;
    @Expose
    private int viewNum;
    @Expose
    private String wordBookName;
    @Expose
    private List<Word> wordList;
    /**
     * This count is held separately from wordList and is not recomputed from the list's size.
     */
    @Expose
    private Integer wordNum;
    //是否在登陆用户的单词本中
    @Expose
    private Integer onuserbook;

    public String getCover() {
        return cover;
    }

    public Long getGmtCreate() {
        return gmtCreate;
    }

    public Integer getId() {
        return id;
    }

    public Integer getOnuserbook() {
        return onuserbook;
    }

    public String getProduct() {
        return product;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getUserId() {
        return userId;
    }

    public int getViewNum() {
        return viewNum;
    }

    public String getWordBookName() {
        return wordBookName;
    }

    /**
     * The empty list returned for a null field is new on each call and is not stored, so adding to
     * it does not change the book.
     */
    public List<Word> getWordList() {
        if (wordList == null) {
            return new ArrayList<>();
        }
        return wordList;
    }

    public Integer getWordNum() {
        return wordNum;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setGmtCreate(Long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOnuserbook(Integer onuserbook) {
        this.onuserbook = onuserbook;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setViewNum(int viewNum) {
        this.viewNum = viewNum;
    }

    public void setWordBookName(String wordBookName) {
        this.wordBookName = wordBookName;
    }

    public void setWordList(List<Word> wordList) {
        this.wordList = wordList;
    }

    public void setWordNum(Integer wordNum) {
        this.wordNum = wordNum;
    }

    public String getWordBookName(String s) {
        // Only nullness is checked, so any non-null value, whether 0 or 1, takes the reformatting
        // path.
        if (getOnuserbook() == null) {
            return wordBookName;
        }

        // A run of one or more spaces counts as a single separator: "My   Word Book" with s "\n"
        // becomes "My\nWord\nBook". A leading space gives an empty first token, so " Book" becomes
        // "\nBook"; trailing spaces give no token.
        String[] names = wordBookName.split(" +");
        StringBuilder sb = new StringBuilder();
        for (String name : names) {
            sb.append(name);
            sb.append(s);
        }
        // Only one trailing character is removed, so s is expected to be a single character or
        // empty; with an empty s there is no separator to remove.
        if(sb.length() != 0 && !s.isEmpty()){
            sb.deleteCharAt(sb.length()-1);
        }
        return sb.toString();
    }
}
