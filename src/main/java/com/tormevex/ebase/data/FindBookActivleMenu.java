/*
 * Holds one menu section of book entries as read from JSON: the outer object carries the section's
 * image, title, subtitle, type and id fields plus a list of SourceBean entries, one per book.
 * Every field carries Gson's @Expose, and both classes implement Serializable. SourceBean adds
 * isVip, which decides VIP status from vipBook and the build's UserConfig.CHANNEL, and toBook,
 * which copies a few of its fields into a new Book.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;
import com.tormevex.base.UserConfig;

import java.io.Serializable;
import java.util.List;

/**
 * Getters and setters only read and write the fields and no defaults are set, so any object field
 * absent from the JSON stays null; the Long fields are null rather than 0 in that case.
 */
public class FindBookActivleMenu implements Serializable {

    @Expose
    private String imgUrl;
    @Expose
    private Long itemMoreId;
    @Expose
    private Long itemShowType;
    @Expose
    private String itemSubtitle;
    @Expose
    private String itemTitle;
    @Expose
    private String itemType;
    @Expose
    private String sourceType;
    /**
     * Stays null when the JSON has no source array, and getSource hands back this same list object
     * rather than a copy.
     */
    @Expose
    private List<SourceBean> source;

    public String getImgUrl() {
        return imgUrl;
    }

    public Long getItemMoreId() {
        return itemMoreId;
    }

    public Long getItemShowType() {
        return itemShowType;
    }

    public String getItemSubtitle() {
        return itemSubtitle;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemType() {
        return itemType;
    }

    public List<SourceBean> getSource() {
        return source;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setItemMoreId(Long itemMoreId) {
        this.itemMoreId = itemMoreId;
    }

    public void setItemShowType(Long itemShowType) {
        this.itemShowType = itemShowType;
    }

    public void setItemSubtitle(String itemSubtitle) {
        this.itemSubtitle = itemSubtitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setSource(List<SourceBean> source) {
        this.source = source;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    /**
     * One book entry in the section. Numeric fields mix boxed Long values, which stay null when
     * missing, with the primitive ints haveQuestion, soundBook, vipBook and wordNum, which default
     * to 0. A vipBook of 0 therefore counts as not VIP under every channel rule in
     * judgeVipWithLevel.
     */
    public static class SourceBean implements Serializable {

        @Expose
        private String author;
        @Expose
        private Long biContent;
        @Expose
        private String bigImgUrl;
        @Expose
        private Long bookSize;
        @Expose
        private Long chContent;
        @Expose
        private Long chapterNum;
        /**
         * Declared as Object, so its runtime type depends on how the JSON value was parsed;
         * callers must check it with instanceof before casting.
         */
        @Expose
        private Object chapters;
        @Expose
        private Long collectCount;
        @Expose
        private String ctType;
        @Expose
        private String digest;
        @Expose
        private String enTitle;
        @Expose
        private String host;
        @Expose
        private int haveQuestion;
        @Expose
        private Long id;
        @Expose
        private String mainImage;
        @Expose
        private int soundBook;
        @Expose
        private String subtitle;
        @Expose
        private String title;
        @Expose
        private String type;
        @Expose
        private String typeLabel;
        /**
         * Level code read by judgeVipWithLevel on each isVip call; toBook copies it unchanged into
         * Book.
         */
        @Expose
        private int vipBook;
        @Expose
        private int wordNum;

        @Expose
        private String category;
        @Expose
        private String categoryCode;
        @Expose
        private String editorRecommendation;
        @Expose
        private String enAuthor;
        @Expose
        private String difficulty;
        @Expose
        private String themeLabel;
        /**
         * Nested author object, typed with the entry class of FindAuthorActivleMenu.
         */
        @Expose
        private FindAuthorActivleMenu.SourceBean engBookAuthorVo;
        @Expose
        private String time;

        public String getAuthor() {
            return author;
        }

        public Long getBiContent() {
            return biContent;
        }

        public String getBigImgUrl() {
            return bigImgUrl;
        }

        public Long getBookSize() {
            return bookSize;
        }

        public Long getChContent() {
            return chContent;
        }

        public Long getChapterNum() {
            return chapterNum;
        }

        public Object getChapters() {
            return chapters;
        }

        public Long getCollectCount() {
            return collectCount;
        }

        public String getCtType() {
            return ctType;
        }

        public String getDigest() {
            return digest;
        }

        public String getEnTitle() {
            return enTitle;
        }

        public String getHost() {
            return host;
        }

        public int getHaveQuestion() {
            return haveQuestion;
        }

        public Long getId() {
            return id;
        }

        public String getMainImage() {
            return mainImage;
        }

        public int getSoundBook() {
            return soundBook;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getTypeLabel() {
            return typeLabel;
        }

        public int getVipBook() {
            return vipBook;
        }

        public int getWordNum() {
            return wordNum;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setBiContent(Long biContent) {
            this.biContent = biContent;
        }

        public void setBigImgUrl(String bigImgUrl) {
            this.bigImgUrl = bigImgUrl;
        }

        public void setBookSize(Long bookSize) {
            this.bookSize = bookSize;
        }

        public void setChContent(Long chContent) {
            this.chContent = chContent;
        }

        public void setChapterNum(Long chapterNum) {
            this.chapterNum = chapterNum;
        }

        public void setChapters(Object chapters) {
            this.chapters = chapters;
        }

        public void setCollectCount(Long collectCount) {
            this.collectCount = collectCount;
        }

        public void setCtType(String ctType) {
            this.ctType = ctType;
        }

        public void setDigest(String digest) {
            this.digest = digest;
        }

        public void setEnTitle(String enTitle) {
            this.enTitle = enTitle;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public void setHaveQuestion(int haveQuestion) {
            this.haveQuestion = haveQuestion;
        }


        public void setId(Long id) {
            this.id = id;
        }

        public void setMainImage(String mainImage) {
            this.mainImage = mainImage;
        }

        public void setSoundBook(int soundBook) {
            this.soundBook = soundBook;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setTypeLabel(String typeLabel) {
            this.typeLabel = typeLabel;
        }

        public void setVipBook(int vipBook) {
            this.vipBook = vipBook;
        }

        public void setWordNum(int wordNum) {
            this.wordNum = wordNum;
        }

        /**
         * The result is recomputed on every call from vipBook and the current UserConfig.CHANNEL;
         * nothing is cached, so changing vipBook with setVipBook changes the answer at once.
         */
        public boolean isVip() {
            return judgeVipWithLevel();

        }

        //根据渠道加增加判断条件
        private boolean judgeVipWithLevel() {
            // Each channel string accepts its own set of vipBook codes. Every case accepts 1,
            // every named case also accepts 2, and the default case accepts only 1. Example:
            // vipBook 3 is VIP for a channel whose case accepts 1 to 5, and not VIP under default.
            // Switching on a String throws NullPointerException if UserConfig.CHANNEL is null.
            switch (UserConfig.CHANNEL) {
                case "gw":
                    // The listed codes are exact matches here, not a range, so 3 through 8 are not
                    // VIP in this case.
                    if (vipBook == 1 || vipBook == 9 || vipBook == 2) {
                        return true;
                    }
                    break;
                case "baidu":
                    if (vipBook == 1 || vipBook == 10 || vipBook == 2) {
                        return true;
                    }
                    break;
                case "meizu":
                    if (vipBook == 1 || vipBook == 8 || vipBook == 2) {
                        return true;
                    }
                    break;
                case "wandoujia":
                    if (vipBook == 1 || vipBook == 11 || vipBook == 2) {
                        return true;
                    }
                    break;
                case "vivo":
                    // Range cases accept every code from 1 up to the upper bound inclusive, here 1
                    // to 5; 0 and 6 are rejected.
                    if (vipBook >= 1 && vipBook <= 5) {
                        return true;
                    }
                    break;
                case "oppo":
                    if (vipBook >= 1 && vipBook <= 4) {
                        return true;
                    }
                    break;
                case "xiaomi":
                    if (vipBook >= 1 && vipBook <= 3) {
                        return true;
                    }
                    break;
                case "qq":
                    if (vipBook >= 1 && vipBook <= 6) {
                        return true;
                    }
                    break;
                case "huawei":
                    if (vipBook >= 1 && vipBook <= 2) {
                        return true;
                    }
                    break;
                case "360":
                    if (vipBook >= 1 && vipBook <= 7) {
                        return true;
                    }
                    break;
                // Any channel not listed above, including an empty string, lands here, and only
                // code 1 counts as VIP.
                default:
                    if (vipBook == 1) {
                        return true;
                    }
                    break;
            }

            // Reached through every break, that is whenever the channel's accepted codes do not
            // contain vipBook.
            return false;
        }


        public String getCategory() {
            return category;
        }

        public String getCategoryCode() {
            return categoryCode;
        }

        public String getEditorRecommendation() {
            return editorRecommendation;
        }

        public String getEnAuthor() {
            return enAuthor;
        }

        public String getDifficulty() {
            return difficulty;
        }

        public String getThemeLabel() {
            return themeLabel;
        }

        public FindAuthorActivleMenu.SourceBean getEngBookAuthorVo() {
            return engBookAuthorVo;
        }

        public String getTime() {
            return time;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setCategoryCode(String categoryCode) {
            this.categoryCode = categoryCode;
        }

        public void setEditorRecommendation(String editorRecommendation) {
            this.editorRecommendation = editorRecommendation;
        }

        public void setEnAuthor(String enAuthor) {
            this.enAuthor = enAuthor;
        }

        public void setDifficulty(String difficulty) {
            this.difficulty = difficulty;
        }

        public void setThemeLabel(String themeLabel) {
            this.themeLabel = themeLabel;
        }

        public void setEngBookAuthorVo(FindAuthorActivleMenu.SourceBean engBookAuthorVo) {
            this.engBookAuthorVo = engBookAuthorVo;
        }

        public void setTime(String time) {
            this.time = time;
        }

        /**
         * 数据适配
         */
        public Book toBook() {
            // Only id, vipBook, soundBook and title are copied; every other field of the new Book
            // keeps whatever Book's constructor sets, so author, images and sizes must be read
            // from this entry instead.
            Book item = new Book();
            // The boxed id is passed as is and may be null.
            item.setId(id);
            item.setVipBook(vipBook);
            item.setSoundBook(soundBook);
            item.setTitle(title);
            return item;
        }


    }
}
