/*
 * A Gson model of a voice listing for one headword: attributes carry the headword and a total, and
 * items group voice entries by language. Each Item names its language in two forms (lang and
 * langCh) and holds its Voice entries. Each Voice gives a country in two forms, sex, votes and two
 * voice-id forms. The classes hold data only, and no field is given a default.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.util.List;

public class WorldVoiceBean {

    @Expose
    private Attributes attributes;
    /**
     * This is null when the JSON has no items key; unlike WordBook.getWordList, nothing here
     * substitutes an empty list.
     */
    @Expose
    private List<Item> items;

    public Attributes getAttributes() {
        return attributes;
    }

    public List<Item> getItems() {
        return items;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    /**
     * The class is static nested so Gson can create it without an enclosing WorldVoiceBean
     * instance.
     */
    public static class Item{
        @Expose
        private String lang;
        @Expose
        private String langCh;
        @Expose
        private List<Voice> voices;

        public String getLang() {
            return lang;
        }

        public String getLangCh() {
            return langCh;
        }

        public List<Voice> getVoices() {
            return voices;
        }

        public void setLang(String lang) {
            this.lang = lang;
        }

        public void setLangCh(String langCh) {
            this.langCh = langCh;
        }

        public void setVoices(List<Voice> voices) {
            this.voices = voices;
        }
    }

    public static class Voice{
        @Expose
        private String country;
        @Expose
        private String country_zh;
        @Expose
        private Long id;
        @Expose
        private String sex;
        /**
         * voiceId is a Long and voiceId_str a String, and each is mapped on its own, so nothing
         * here keeps them consistent.
         */
        @Expose
        private Long voiceId;
        @Expose
        private String voiceId_str;
        /**
         * An Integer rather than an int, so a missing count is null instead of 0; callers must
         * check it before arithmetic, since unboxing null throws.
         */
        @Expose
        private Integer votes;

        public String getCountry() {
            return country;
        }

        public String getCountry_zh() {
            return country_zh;
        }

        public Long getId() {
            return id;
        }

        public String getSex() {
            return sex;
        }

        public Long getVoiceId() {
            return voiceId;
        }

        public String getVoiceId_str() {
            return voiceId_str;
        }

        public Integer getVotes() {
            return votes;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountry_zh(String country_zh) {
            this.country_zh = country_zh;
        }

        public void setId(Long id) {
            this.id = id;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public void setVoiceId(Long voiceId) {
            this.voiceId = voiceId;
        }

        public void setVoiceId_str(String voiceId_str) {
            this.voiceId_str = voiceId_str;
        }

        public void setVotes(Integer votes) {
            this.votes = votes;
        }
    }

    public static class Attributes {
        @Expose
        private String headword;
        /**
         * This is nullable as well, and it is stored separately rather than derived from the size
         * of items.
         */
        @Expose
        private Integer total;

        public String getHeadword() {
            return headword;
        }

        public Integer getTotal() {
            return total;
        }

        public void setHeadword(String headword) {
            this.headword = headword;
        }

        public void setTotal(Integer total) {
            this.total = total;
        }
    }
}
