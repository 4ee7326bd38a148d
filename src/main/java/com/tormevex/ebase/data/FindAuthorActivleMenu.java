/*
 * Models a menu section as it comes from JSON: heading fields, a display type, an image and a list
 * of SourceBean entries. Each SourceBean holds one author, with names, an image, an introduction,
 * a list of BooksBean entries and a list of Information title/text pairs. BooksBean carries a
 * short book summary, decides VIP access from its vipBook level and the shared UserConfig.CHANNEL,
 * and converts into a Book through toBook. All four classes are Java-serializable, and their
 * exposed fields go through Gson.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;
import com.tormevex.base.UserConfig;

import java.io.Serializable;
import java.util.List;

public class FindAuthorActivleMenu implements Serializable {

    @Expose
    private String itemTitle;
    @Expose
    private String itemSubtitle;
    @Expose
    private Long itemShowType;
    @Expose
    private String itemType;
    @Expose
    private String sourceType;
    @Expose
    private Long itemMoreId;
    @Expose
    private String imgUrl;
    /**
     * Author entries for this section. Null if the JSON omitted them; the getter returns this same
     * list, not a copy.
     */
    @Expose
    private List<SourceBean> source;

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemSubtitle() {
        return itemSubtitle;
    }

    public Long getItemShowType() {
        return itemShowType;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Long getItemMoreId() {
        return itemMoreId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<SourceBean> getSource() {
        return source;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public void setItemSubtitle(String itemSubtitle) {
        this.itemSubtitle = itemSubtitle;
    }

    public void setItemShowType(Long itemShowType) {
        this.itemShowType = itemShowType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public void setItemMoreId(Long itemMoreId) {
        this.itemMoreId = itemMoreId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setSource(List<SourceBean> source) {
        this.source = source;
    }

    /**
     * Also used as Book.engBookAuthorVo, so one author type serves both the menu and a book's
     * embedded author data.
     */
    public static class SourceBean implements Serializable {

        @Expose
        private Long id;
        @Expose
        private String authorChineseName;
        @Expose
        private String authorEnglishName;
        @Expose
        private long gmtCreate;
        @Expose
        private long gmtModified;
        @Expose
        private String authorImg;
        @Expose
        private String authorIntroduction;
        /**
         * Short book summaries for this author; each converts to a Book through BooksBean.toBook.
         */
        @Expose
        private List<BooksBean> books;

        public List<Information> getInformations() {
            return Informations;
        }

        public void setInformations(List<Information> informations) {
            Informations = informations;
        }

        /**
         * The field name is capitalized, so under Gson's default naming the JSON key must match it
         * exactly, case included.
         */
        @Expose
        private List<Information> Informations;

        public Long getId() {
            return id;
        }

        public String getAuthorChineseName() {
            return authorChineseName;
        }

        public String getAuthorEnglishName() {
            return authorEnglishName;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }

        public long getGmtModified() {
            return gmtModified;
        }

        public String getAuthorImg() {
            return authorImg;
        }

        public String getAuthorIntroduction() {
            return authorIntroduction;
        }

        public List<BooksBean> getBooks() {
            return books;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setAuthorChineseName(String authorChineseName) {
            this.authorChineseName = authorChineseName;
        }

        public void setAuthorEnglishName(String authorEnglishName) {
            this.authorEnglishName = authorEnglishName;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public void setGmtModified(long gmtModified) {
            this.gmtModified = gmtModified;
        }

        public void setAuthorImg(String authorImg) {
            this.authorImg = authorImg;
        }

        public void setAuthorIntroduction(String authorIntroduction) {
            this.authorIntroduction = authorIntroduction;
        }

        public void setBooks(List<BooksBean> books) {
            this.books = books;
        }

        /**
         * A subset of a Book's fields. en_title keeps its underscore, which under Gson's default
         * naming is also the JSON key.
         */
        public static class BooksBean implements Serializable {

            @Expose
            private Long id;
            @Expose
            private String title;
            @Expose
            private String en_title;
            @Expose
            private String subtitle;
            @Expose
            private String mainImage;
            @Expose
            private int wordNum;
            @Expose
            private int vipBook;
            @Expose
            private int soundBook;
            @Expose
            private String typeLabel;
            @Expose
            private String themeLabel;
            @Expose
            private String difficulty;


            public Long getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public String getEn_title() {
                return en_title;
            }

            public String getSubtitle() {
                return subtitle;
            }

            public String getMainImage() {
                return mainImage;
            }

            public int getWordNum() {
                return wordNum;
            }

            public int getVipBook() {
                return vipBook;
            }

            public int getSoundBook() {
                return soundBook;
            }

            public String getTypeLabel() {
                return typeLabel;
            }

            public String getThemeLabel() {
                return themeLabel;
            }

            public String getDifficulty() {
                return difficulty;
            }


            public void setId(Long id) {
                this.id = id;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setEn_title(String en_title) {
                this.en_title = en_title;
            }

            public void setSubtitle(String subtitle) {
                this.subtitle = subtitle;
            }

            public void setMainImage(String mainImage) {
                this.mainImage = mainImage;
            }

            public void setWordNum(int wordNum) {
                this.wordNum = wordNum;
            }

            public void setVipBook(int vipBook) {
                this.vipBook = vipBook;
            }

            public void setSoundBook(int soundBook) {
                this.soundBook = soundBook;
            }

            public void setTypeLabel(String typeLabel) {
                this.typeLabel = typeLabel;
            }

            public void setThemeLabel(String themeLabel) {
                this.themeLabel = themeLabel;
            }

            public void setDifficulty(String difficulty) {
                this.difficulty = difficulty;
            }

            /**
             * Reads UserConfig.CHANNEL on every call, so the same book can be VIP on one channel
             * and not on another. A null CHANNEL makes the String switch throw
             * NullPointerException.
             */
            public boolean isVip() {
                return judgeVipWithLevel();
            }

            // Each distribution channel accepts its own set of VIP levels
            private boolean judgeVipWithLevel() {
                // Example: on "baidu", vipBook 10 gives true and 3 gives false; on "qq", levels 1
                // to 6 pass; an unlisted channel passes only level 1. Channel matching is exact
                // and case-sensitive.
                String boardId = UserConfig.CHANNEL;


                switch (boardId) {
                    case "xiaomi":
                        return vipBook >= 1 && vipBook <= 3;

                    case "huawei":
                        return vipBook >= 1 && vipBook <= 2;

                    case "baidu":
                        return vipBook == 1 || vipBook == 10 || vipBook == 2;

                    case "meizu":
                        return vipBook == 1 || vipBook == 8 || vipBook == 2;

                    case "qq":
                        return vipBook >= 1 && vipBook <= 6;

                    case "360":
                        return vipBook >= 1 && vipBook <= 7;

                    case "wandoujia":
                        return vipBook == 1 || vipBook == 11 || vipBook == 2;

                    case "gw":
                        return vipBook == 1 || vipBook == 9 || vipBook == 2;

                    case "oppo":
                        return vipBook >= 1 && vipBook <= 4;

                    case "vivo":
                        return vipBook >= 1 && vipBook <= 5;

                    default:
                        return vipBook == 1;
                }
            }

            /**
             * Copies only id, vipBook, soundBook and title. Every other Book field stays null,
             * zero or false, so the result's chapter methods return null, an empty string or 0.
             * The result's isVip uses UserConfig.GROUP_ID rather than CHANNEL, so it can answer
             * differently from this bean for the same vipBook. For example, level 5 passes on
             * "vivo" here but fails under GROUP_ID 2.
             */
            public Book toBook(){
                Book book = new Book();
                book.setId(id);
                book.setVipBook(vipBook);
                book.setSoundBook(soundBook);
                book.setTitle(title);
                return book;
            }
        }

        /**
         * One titled block of text about the author, stored exactly as the JSON gives it.
         */
        public static class Information implements Serializable{

            @Expose
            private String title;
            @Expose
            private String info;

            public String getTitle() {
                return title;
            }

            public String getInfo() {
                return info;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setInfo(String info) {
                this.info = info;
            }
        }
    }
}
