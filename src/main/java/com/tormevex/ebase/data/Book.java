/*
 * Holds one book record as read from and written to JSON through Gson's @Expose fields, and as
 * Java-serialized data, with the book's chapter list embedded. The chapter lookups chapterByIndex
 * and getChapters write the book's bigImgUrl and title into each BookChapter's url and menuName
 * before handing it out, so returned chapters carry their parent's data. VIP status is not stored
 * as a flag: it is derived on each call from vipBook and the shared UserConfig.GROUP_ID. The two
 * pos overloads map a chapter, or a chapter number, back to its index in the list.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;
import com.tormevex.base.UserConfig;

import java.io.Serializable;
import java.util.ArrayList;

public class Book implements Serializable {
    @Expose
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    @Expose
    private boolean isFavorite;

    @Expose
    private String bigImgUrl;
    @Expose
    private String srcUrl;

    @Expose
    private Integer bookSize;

    @Expose
    private ArrayList<BookChapter> chapters;

    @Expose
    private String difficulty;

    @Expose
    private String time;

    @Expose
    private String subtitle;

    @Expose
    private String fromId;

    @Expose
    private String typeLabel;

    @Expose
    private String host;


    @Expose
    private String themeLabel;

    @Expose
    private String editorRecommendation;

    @Expose
    private String title;

    public String getTitle() {
        return title;
    }

    @Expose
    private String enTitle;


    public String getEnTitle() {
        return enTitle;
    }

    @Expose
    private String mainImage;

    /**
     * Computed from vipBook and the current UserConfig.GROUP_ID on every call, so the answer
     * follows any change to that group value.
     */
    public boolean isVip() {
        return judgeVipWithLevel();
    }

    // Group N accepts VIP levels 1..N; any other group only accepts level 1
    private boolean judgeVipWithLevel() {
        // Example: with GROUP_ID 3, vipBook 2 gives true and vipBook 4 gives false. A vipBook of 0
        // or below is false in every group, and GROUP_ID 1 falls through to the default.
        int groupId = UserConfig.GROUP_ID;
        switch (groupId){
            case 2:
                return vipBook >= 1 && vipBook <= 2;

            case 3:
                return vipBook >= 1 && vipBook <= 3;

            case 4:
                return vipBook >= 1 && vipBook <= 4;

            default:
                return vipBook == 1;
        }
    }

    @Expose
    private String enAuthor;

    /**
     * Here these are ints, while BookChapter keeps text under the same names; the two sets of
     * fields are separate.
     */
    @Expose
    private int chContent;
    @Expose
    private int biContent;

    @Expose
    private String lan;

    @Expose
    private String userName;

    public void setType(String type) {
        this.type = type;
    }

    @Expose
    private String type;

    @Expose
    private String author;
    public String getAuthor() {
        return author;
    }
    public String getLan() {
        return lan;
    }

    public String getUserName() {
        return userName;
    }

    public String getHost() {
        return host;
    }

    public String getType() {
        return type;
    }

    public void setTypeLabel(String typeLabel) {
        this.typeLabel = typeLabel;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    @Expose
    private String typeCode;

    public String getTypeLabel() {
        return typeLabel;
    }

    public String getTypeCode() {
        return typeCode;
    }

    /**
     * Returns null for a null list or an index outside 0..size-1 instead of throwing. On a hit it
     * overwrites that chapter's url with the book's bigImgUrl and its menuName with the title on
     * every call, so any url the chapter had from JSON is replaced.
     */
    public BookChapter chapterByIndex(int index) {
        if (chapters != null && index >= 0 && index < chapters.size()) {
            chapters.get(index).setUrl(getBigImgUrl());
            chapters.get(index).setMenuName(getTitle());
            return chapters.get(index);
        }
        return null;
    }

    /**
     * Returns an empty string for an index that chapterByIndex rejects; a chapter whose name is
     * null still yields null.
     */
    public String chapterTitle(int index) {
        BookChapter cc = chapterByIndex(index);
        return cc != null ? cc.getName() : "";
    }

    public String chaptorContentByIndex(int index) {
        BookChapter cc = chapterByIndex(index);
        if (cc == null) return "";

        return "";
    }

    @Expose
    private Integer collectCount;

    @Expose
    private String categoryCode;

    @Expose
    private Integer chapterNum;

    /**
     * Author data nested in the book JSON, typed as the same SourceBean that the author menu
     * lists.
     */
    @Expose
    private FindAuthorActivleMenu.SourceBean engBookAuthorVo;

    /**
     * Raw VIP level, read through isVip, which checks it against UserConfig.GROUP_ID.
     */
    @Expose
    private int vipBook;
    @Expose
    private int soundBook;

    @Expose
    private int wordNum;
    @Expose
    private String photoUrl;
    @Expose
    private String category;


    public int getSoundBook() {
        return soundBook;
    }

    public FindAuthorActivleMenu.SourceBean getEngBookAuthorVo() {
        return engBookAuthorVo;
    }

    public int getChContent() {
        return chContent;
    }

    public int getBiContent() {
        return biContent;
    }

    public int getVipBook() {
        return vipBook;
    }

    public int getWordNum() {
        return wordNum;
    }

    /**
     * Stamping runs only while the first chapter's url is still null, so it happens once per list.
     * After chapterByIndex or an earlier call fills chapter 0, later calls return the list as is.
     * The live list is returned, so a caller's changes reach this book.
     */
    public ArrayList<BookChapter> getChapters() {
        if (chapters != null && chapters.size() >= 1 && chapters.get(0).getUrl() == null) {
            for (int ii = 0; ii < chapters.size(); ii++) {
                chapters.get(ii).setUrl(getBigImgUrl());
                chapters.get(ii).setMenuName(getTitle());
            }
        }
        return chapters;
    }

    public String getEnAuthor() {
        return enAuthor;
    }

    public String getCategory() {
        return category;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * Taken from the first chapter's contentUrl, not from mainImage or bigImgUrl. Returns null for
     * a missing or empty chapter list, or when that chapter has no contentUrl.
     */
    public String getCoverUrl() {
        if (chapters != null && chapters.size() > 0)
            return chapters.get(0).getContentUrl();
        else return null;
    }

    public String getThemeLabel() {
        return themeLabel;
    }

    public String getEditorRecommendation() {
        return editorRecommendation;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDifficulty() {
        return difficulty;
    }

    public String getTime() {
        return time;
    }

    public String getBigImgUrl() {
        return bigImgUrl;
    }

    public Integer getCollectCount() {
        return collectCount;
    }

    public Integer getBookSize() {
        return bookSize;
    }

    public String getFromId() {
        return fromId;
    }

    /**
     * Sets only the title and favorite state; id, chapters and every other field stay null, zero
     * or false until setters or deserialization fill them.
     */
    public Book(String title, boolean isFavorite) {
        this.title = title;
        this.isFavorite = isFavorite;
    }

    public Book() {
    }

    public String getSrcUrl() {
        return srcUrl;
    }

    public String getMainImage() {
        return mainImage;
    }

    public Integer getChapterNum() {
        return chapterNum;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBiContent(int biContent) {
        this.biContent = biContent;
    }

    public void setChContent(int chContent) {
        this.chContent = chContent;
    }

    public void setVipBook(int vipBook) {
        this.vipBook = vipBook;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }

    public void setHaveQuestion(int haveQuestion) {
        this.haveQuestion = haveQuestion;
    }

    public void setSoundBook(int soundBook) {
        this.soundBook = soundBook;
    }

    public void setBigImgUrl(String bigImgUrl) {
        this.bigImgUrl = bigImgUrl;
    }

    public void setBookSize(Integer bookSize) {
        this.bookSize = bookSize;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChapterNum(Integer chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setChapters(ArrayList<BookChapter> chapters) {
        this.chapters = chapters;
    }

    public void setCollectCount(Integer collectCount) {
        this.collectCount = collectCount;
    }

    public void setDifficulty(String difficulty) {
        this.difficulty = difficulty;
    }

    public void setLan(String lan) {
        this.lan = lan;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public void setEnAuthor(String enAuthor) {
        this.enAuthor = enAuthor;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public void setEngBookAuthorVo(FindAuthorActivleMenu.SourceBean engBookAuthorVo) {
        this.engBookAuthorVo = engBookAuthorVo;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setThemeLabel(String themeLabel) {
        this.themeLabel = themeLabel;
    }


    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Expose
    private int haveQuestion;


    public int getHaveQuestion() {
        return haveQuestion;
    }

    /**
     * bookSize is divided by 1,000,000 to fill the MB label, so 2,500,000 gives "2.50 MB"; a null
     * size yields fixed placeholder text. String.format uses the default locale, so the decimal
     * separator can differ.
     */
    public String toBookSizeStr() {
        if (bookSize == null) {
            return "未知";
        }

        // Converting to double before dividing keeps the fraction, which integer division would
        // drop.
        double size = bookSize.intValue();
        return String.format("%.2f MB", (size / 1E06));
    }


    public void setEditorRecommendation(String editorRecommendation) {
        this.editorRecommendation = editorRecommendation;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Linear search that compares chapter numbers, not object identity; chapters with a null
     * number are skipped. Returns 0 when the first entry matches, and also when nothing matches or
     * the list is null. searchBc must be non-null whenever the list holds a chapter with a number.
     */
    public int pos(BookChapter searchBc) {
        if (chapters != null) {
            for (int ii = 0; ii < chapters.size(); ii++) {
                BookChapter bc = chapters.get(ii);
                if (bc.getChapter() != null && bc.getChapter().equals(searchBc.getChapter())) {
                    return ii;
                }
            }
        }
        return 0;
    }

    /**
     * The argument is boxed to Long for equals, so a chapter numbered 12 matches both pos(12L) and
     * pos(12). Falls back to 0 in the same way as the other overload.
     */
    public int pos(long pos) {
        if (chapters != null) {
            for (int ii = 0; ii < chapters.size(); ii++) {
                BookChapter bc = chapters.get(ii);
                if (bc.getChapter() != null && bc.getChapter().equals(pos)) {
                    return ii;
                }
            }
        }
        return 0;
    }

}
