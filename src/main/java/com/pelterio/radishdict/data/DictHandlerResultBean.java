/*
 * Gson-filled result for one looked-up word: phonetics, the word itself, and a dozen lists of
 * DictHandlerResultListItemBean for meanings, examples, synonyms, phrases and word forms. The
 * outer getters return each list as stored, so a list absent from the JSON comes back null. The
 * nested item bean instead replaces any null field with an empty value on first read. The two
 * speech-URL getters build request URLs from the word rather than from stored fields.
 */
package com.pelterio.radishdict.data;

import android.net.Uri;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class DictHandlerResultBean {

    
    /**
     * These list getters have no null guard, so callers must check for null before iterating.
     */
    @Expose private List<DictHandlerResultListItemBean> antonymList;
    
    @Expose private List<DictHandlerResultListItemBean> commonExampleList;
    
    @Expose private List<DictHandlerResultListItemBean> eeExplainList;
    
    @Expose private String enPhonetic;
    
    @Expose private List<DictHandlerResultListItemBean> meaningList;
    
    @Expose private List<DictHandlerResultListItemBean> phraseList;
    
    @Expose private List<DictHandlerResultListItemBean> simpleExamplesList;
    
    @Expose private List<DictHandlerResultListItemBean> synonymList;
    
    @Expose private List<DictHandlerResultListItemBean> synonymMeaningList;
    
    @Expose private String usPhonetic;
    
    @Expose private String word;
    
    @Expose private List<DictHandlerResultListItemBean> wordFormList;

    public List<DictHandlerResultListItemBean> getAntonymList() {
        return antonymList;
    }

    public List<DictHandlerResultListItemBean> getCommonExampleList() {
        return commonExampleList;
    }

    public List<DictHandlerResultListItemBean> getEeExplainList() {
        return eeExplainList;
    }

    public String getEnPhonetic() {
        return enPhonetic;
    }

    /**
     * Appends the URL-encoded word to the speech URL. This differs from getUsSpeakResourceUrl only in
     * type=1 versus type=2.
     */
    public String getEnSpeakResourceUrl() {
        // Uri.encode escapes spaces and non-ASCII characters in the word, so multi-word entries
        // form a single audio parameter.
        return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) + "&type=1";
    }

    public List<DictHandlerResultListItemBean> getMeaningList() {
        return meaningList;
    }

    public List<DictHandlerResultListItemBean> getPhraseList() {
        return phraseList;
    }

    public List<DictHandlerResultListItemBean> getSimpleExamplesList() {
        return simpleExamplesList;
    }

    public List<DictHandlerResultListItemBean> getSynonymList() {
        return synonymList;
    }

    public List<DictHandlerResultListItemBean> getSynonymMeaningList() {
        return synonymMeaningList;
    }

    public String getUsPhonetic() {
        return usPhonetic;
    }

    public String getUsSpeakResourceUrl() {
        return "http://dict.youdao.com/dictvoice?audio=" + Uri.encode(word) + "&type=2";
    }

    public String getWord() {
        return word;
    }

    public List<DictHandlerResultListItemBean> getWordFormList() {
        return wordFormList;
    }

    public void setAntonymList(List<DictHandlerResultListItemBean> antonymList) {
        this.antonymList = antonymList;
    }

    public void setCommonExampleList(List<DictHandlerResultListItemBean> commonExampleList) {
        this.commonExampleList = commonExampleList;
    }

    public void setEeExplainList(List<DictHandlerResultListItemBean> eeExplainList) {
        this.eeExplainList = eeExplainList;
    }

    public void setEnPhonetic(String enPhonetic) {
        this.enPhonetic = enPhonetic;
    }

    public void setMeaningList(List<DictHandlerResultListItemBean> meaningList) {
        this.meaningList = meaningList;
    }

    public void setPhraseList(List<DictHandlerResultListItemBean> phraseList) {
        this.phraseList = phraseList;
    }

    public void setSimpleExamplesList(List<DictHandlerResultListItemBean> simpleExamplesList) {
        this.simpleExamplesList = simpleExamplesList;
    }

    public void setSynonymList(List<DictHandlerResultListItemBean> synonymList) {
        this.synonymList = synonymList;
    }

    public void setSynonymMeaningList(List<DictHandlerResultListItemBean> synonymMeaningList) {
        this.synonymMeaningList = synonymMeaningList;
    }

    public void setUsPhonetic(String usPhonetic) {
        this.usPhonetic = usPhonetic;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void setWordFormList(List<DictHandlerResultListItemBean> wordFormList) {
        this.wordFormList = wordFormList;
    }

    /**
     * Each getter lazily replaces a null field with "" or a new ArrayList and stores it, so later
     * reads return the same object. For example, with means null, getMeans().add("x") followed by
     * getMeans() yields ["x"]. Callers can therefore iterate or read without null checks.
     */
    public static class DictHandlerResultListItemBean {

        
        @Expose private List<String> eeExplain;
        
        @Expose private String explain;
        
        @Expose private List<String> means;
        
        @Expose private String part;
        
        @Expose private String prePhrase;
        
        /**
         * Name kept exactly as spelled, since Gson matches it against the JSON key by field name.
         */
        @Expose private String subPphrase;

        public List<String> getEeExplain() {
            if (eeExplain == null) {
                eeExplain = new ArrayList<>();
            }
            return eeExplain;
        }

        public String getExplain() {
            if (explain == null) {
                explain = "";
            }
            return explain;
        }

        public List<String> getMeans() {
            if (means == null) {
                means = new ArrayList<>();
            }
            return means;
        }

        public String getPart() {
            if (part == null) {
                part = "";
            }
            return part;
        }

        public String getPrePhrase() {
            if (prePhrase == null) {
                prePhrase = "";
            }
            return prePhrase;
        }

        public String getSubPphrase() {
            if (subPphrase == null) {
                subPphrase = "";
            }
            return subPphrase;
        }

        /**
         * Setters accept null. The next getter call then swaps it back for an empty value.
         */
        public void setEeExplain(List<String> eeExplain) {
            this.eeExplain = eeExplain;
        }

        public void setExplain(String explain) {
            this.explain = explain;
        }

        public void setMeans(List<String> means) {
            this.means = means;
        }

        public void setPart(String part) {
            this.part = part;
        }

        public void setPrePhrase(String prePhrase) {
            this.prePhrase = prePhrase;
        }

        public void setSubPphrase(String subPphrase) {
            this.subPphrase = subPphrase;
        }
    }
}
