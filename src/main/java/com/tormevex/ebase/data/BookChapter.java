/*
 * Holds one chapter of a book: its number, name, audio and content URLs, and the chapter text in
 * several fields. It is read and written through Gson @Expose fields and Java serialization.
 * Equality and hashing rest on the chapter number alone, which Book.pos also uses to locate
 * chapters.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BookChapter implements Serializable {
    @Expose
    private Long bookId;
    @Expose
    private Long chapter;
    @Expose
    private String name;

    @Expose
    private String audioUrl;

    @Expose
    private String url;

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    @Expose
    private Integer size;

    @Expose
    private String chContent;

    @Expose
    private String biContent;

    @Expose
    private String enContent;

    private boolean isSelected;


    public String getAudioUrl() {
        return audioUrl;
    }

    public String getBiContent() {
        return biContent;
    }

    public Long getBookId() {
        return bookId;
    }

    public String getChContent() {
        return chContent;
    }

    public Long getChapter() {
        return chapter;
    }

    /**
     * Falls back to enContent when content is null, so the result is null only when both are.
     */
    public String getContent() {
        return content==null?enContent:content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getEnContent() {
        return enContent;
    }

    public String getMenuName() {
        return menuName;
    }

    public String getName() {
        return name;
    }

    @Expose
    private String content;
    @Expose
    private String contentUrl;
    @Expose
    private String menuName;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }



    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setBiContent(String biContent) {
        this.biContent = biContent;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public void setChContent(String chContent) {
        this.chContent = chContent;
    }

    public void setChapter(Long chapter) {
        this.chapter = chapter;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public void setEnContent(String enContent) {
        this.enContent = enContent;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * True only when this chapter has a non-null number equal to the other's, so a chapter with a
     * null number equals nothing through this overload.
     */
    public boolean equals(BookChapter o) {
        return chapter != null && chapter.equals(o.getChapter());
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof BookChapter && equals((BookChapter) o));
    }

    /**
     * Consistent with equals: equal chapters share a number and therefore a hash, and a null
     * number hashes to 0.
     */
    @Override
    public int hashCode() {
        return chapter == null ? 0 : chapter.hashCode();
    }

    /**
     * size is divided by 1000.0, so 2048 gives "2.05 KB"; a null size gives fixed placeholder
     * text.
     */
    public String toBookSizeStr() {
        if (size == null) {
            return "未知";
        }

        return String.format("%.2f KB", size / 1000.0);
    }

    /**
     * Content is copied through BC.getContent(), so when BC has no content but does have
     * enContent, this chapter's content becomes that English text. Every other field, including
     * this chapter's own enContent, is left unchanged.
     */
    public void initContent(BookChapter BC) {
        setChContent(BC.getChContent());
        setBiContent(BC.getBiContent());
        setContent(BC.getContent());
    }
}
