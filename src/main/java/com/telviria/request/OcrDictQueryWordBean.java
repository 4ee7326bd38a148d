package com.telviria.request;

import com.google.gson.annotations.Expose;

import java.util.List;

public class OcrDictQueryWordBean {

    /**
     * enPhonetic : ˈsenər
     * meaningList : [{"means":["晚于…出生[来到]","（美国）高级的人，资深的人"],"part":"adj"},{"means":["高级成员；上级； 家长，长者； 较大的孬子"],"part":"noun"},{"means":["高级学校，高等院校"],"part":"noun"}]
     * phraseList : [{"prePhrase":"two years senior","subPphrase":"比…年长两岁"},{"prePhrase":"senior to","subPphrase":"比…更老的， 比…级高的； 比…更优秀的"},{"prePhrase":"senior partner","subPphrase":"主管合伙人"},{"prePhrase":"senior citizen","subPphrase":"（尤指有社会保障的）老人"},{"prePhrase":"senior school","subPphrase":"中等学校"}]
     * simpleExamplesList : [{"prePhrase":"He was appointed a senior partner in the firm .","subPphrase":"他被任命为这家公司的高级合伙人。"},{"prePhrase":"I am senior to you.","subPphrase":"我比你年长。"},{"prePhrase":"My brother is two years senior to me in age.(or to me in age)","subPphrase":"我哥哥的年纪比我大两岁。(或我哥哥比我大两岁)"},{"prePhrase":"He was senior to other children before he was three.","subPphrase":"他在两岁时就已经比别的孩子懂事些。"},{"prePhrase":"Jones is senior to me in this firm.","subPphrase":"琼斯在这家公司里的资历比我老。"},{"prePhrase":"the bank's head of senior management","subPphrase":"该银行的高层管理主管"},{"prePhrase":"Is there anyone senior to me for there to defer to?","subPphrase":"有没有一个比我高级的人值得尊敬的呢?"},{"prePhrase":"He was a very senior policeman in his day.","subPphrase":"那时他是高级警官。"},{"prePhrase":"M senior to other people . Which of the following","subPphrase":"肉比别人结实。请选择以下的："},{"prePhrase":"Which of them is Mr Jones senior to ?","subPphrase":"他们中间哪一个比琼斯先生更有经验？"},{"prePhrase":"He is four years senior to me ( or senior to me by four years )","subPphrase":"我比他年长四岁。"},{"prePhrase":"He was a senior official in the Ministry of Defence.","subPphrase":"他原是国防部的一名高级官员。"},{"prePhrase":"He is senior to me in the firm.","subPphrase":"他在这家公司里的职位比我的高。"},{"prePhrase":"He was much senior to me in age.","subPphrase":"他比我大得多。"},{"prePhrase":"Contract negotiations were carried on with the senior management of the company.","subPphrase":"合同商谈是跟该公司的高级管理人员进行的。"},{"prePhrase":"To1day I meet with so many respectful young ladies.I feel like I am an elder,a senior.","subPphrase":"今天见了这么多恭恭敬敬的少女，我觉得自己年纪很大，像老古董。"},{"prePhrase":"Mrs . Curie is senior to Madame Curie.","subPphrase":"居里夫人比居里夫人年长。"},{"prePhrase":"As the senior surviving member of the family , he enjoyed respect.","subPphrase":"作为家族中最年长的男性成员，他获得大家的尊重。"},{"prePhrase":"This foot stand in the way of my promotion to a senior status.","subPphrase":"这就成了阻止我职位得到提升的障碍。"},{"prePhrase":"The most senior mandarin enjoy great honor and wealth . .","subPphrase":"最高级的地位显赫的大官享有极大的荣誉和财富。"},{"prePhrase":"Four farmers are chosen as the senior mediators in the village.","subPphrase":"四个农民被选为该村的高级调解员。"}]
     * synonymList : [{"prePhrase":"high ranking","subPphrase":"高级的;上级的"},{"prePhrase":"upper","subPphrase":"较高级的;上级的;较早的"},{"prePhrase":"superior","subPphrase":"上级的;优越的;极好的"},{"prePhrase":"prior","subPphrase":"优先的;在先的;前者;先决条件"},{"prePhrase":"elder","subPphrase":"年长的;资格老的;较老的人;族长"}]
     * usPhonetic : ˈsinjər
     * word : senior
     */
    @Expose
    private String usPhonetic;
    /**
     * The phonetics and word are never passed through EncryptUtil.decode and stay exactly as
     * received.
     */
    @Expose
    private String enPhonetic;
    @Expose
    private String word;
    /**
     * Any list missing from the JSON stays null, and getOnlineDictResult iterates all four lists
     * without a null check.
     */
    @Expose
    private List<MeaningListBean> meaningList;
    @Expose
    private List<SynonymListBean> synonymList;
    @Expose
    private List<PhraseListBean> phraseList;
    @Expose
    private List<SimpleExamplesListBean> simpleExamplesList;

    public String getEnPhonetic() {
        return enPhonetic;
    }

    public List<MeaningListBean> getMeaningList() {
        return meaningList;
    }

    public List<PhraseListBean> getPhraseList() {
        return phraseList;
    }

    public List<SimpleExamplesListBean> getSimpleExamplesList() {
        return simpleExamplesList;
    }

    public List<SynonymListBean> getSynonymList() {
        return synonymList;
    }

    public String getUsPhonetic() {
        return usPhonetic;
    }

    public String getWord() {
        return word;
    }

    public void setEnPhonetic(String enPhonetic) {
        this.enPhonetic = enPhonetic;
    }

    public void setMeaningList(List<MeaningListBean> meaningList) {
        this.meaningList = meaningList;
    }

    public void setPhraseList(List<PhraseListBean> phraseList) {
        this.phraseList = phraseList;
    }

    public void setSimpleExamplesList(List<SimpleExamplesListBean> simpleExamplesList) {
        this.simpleExamplesList = simpleExamplesList;
    }

    public void setSynonymList(List<SynonymListBean> synonymList) {
        this.synonymList = synonymList;
    }

    public void setUsPhonetic(String usPhonetic) {
        this.usPhonetic = usPhonetic;
    }

    public void setWord(String word) {
        this.word = word;
    }

    /**
     * One part of speech and its meanings. Both part and the whole means list are replaced by
     * decoded values.
     */
    public static class MeaningListBean {
        /**
         * means : ["晚于…出生[来到]","（美国）高级的人，资深的人"]
         * part : adj
         */
        @Expose
        private String part;
        @Expose
        private List<String> means;

        public List<String> getMeans() {
            return means;
        }

        public String getPart() {
            return part;
        }

        public void setMeans(List<String> means) {
            this.means = means;
        }

        public void setPart(String part) {
            this.part = part;
        }
    }

    /**
     * prePhrase is the source-language phrase and subPphrase its translation, as in the sample
     * above. Both are decoded after parsing.
     */
    public static class SynonymListBean {
        /**
         * prePhrase : high ranking
         * subPphrase : 高级的;上级的
         */
        @Expose
        private String prePhrase;
        @Expose
        private String subPphrase;

        public String getPrePhrase() {
            return prePhrase;
        }

        public String getSubPphrase() {
            return subPphrase;
        }

        public void setPrePhrase(String prePhrase) {
            this.prePhrase = prePhrase;
        }

        public void setSubPphrase(String subPphrase) {
            this.subPphrase = subPphrase;
        }
    }

    /**
     * Same prePhrase/subPphrase layout as SynonymListBean. Gson maps it by field name, so the two
     * JSON shapes must stay identical.
     */
    public static class PhraseListBean {
        /**
         * prePhrase : two years senior
         * subPphrase : 比…年长两岁
         */
        @Expose
        private String prePhrase;
        @Expose
        private String subPphrase;

        public String getPrePhrase() {
            return prePhrase;
        }

        public String getSubPphrase() {
            return subPphrase;
        }

        public void setPrePhrase(String prePhrase) {
            this.prePhrase = prePhrase;
        }

        public void setSubPphrase(String subPphrase) {
            this.subPphrase = subPphrase;
        }
    }

    /**
     * An example sentence paired with its translation, decoded the same way as the phrase lists.
     */
    public static class SimpleExamplesListBean {
        /**
         * prePhrase : He was appointed a senior partner in the firm .
         * subPphrase : 他被任命为这家公司的高级合伙人。
         */
        @Expose
        private String prePhrase;
        @Expose
        private String subPphrase;

        public String getPrePhrase() {
            return prePhrase;
        }

        public String getSubPphrase() {
            return subPphrase;
        }

        public void setPrePhrase(String prePhrase) {
            this.prePhrase = prePhrase;
        }

        public void setSubPphrase(String subPphrase) {
            this.subPphrase = subPphrase;
        }
    }
}
