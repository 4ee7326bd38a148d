/*
 * Holds one OCR response: the recognized text lines in words_result, each with a bounding box and
 * per-character boxes, plus a direction value and a line count. paresSentence walks the lines in
 * order and merges vertically close ones into SentenceBean paragraphs whose rectangles grow as
 * lines join. createWordBeans splits one line into WordBean entries and gives each a rectangle by
 * consuming that line's chars list from the front, so the words must be built in text order.
 * Fields marked @Expose carry the parsed response, while sentenceBeans and wordsList are filled
 * locally.
 */
package com.telviria.ocr.util;

import android.graphics.Rect;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ResultObject{


    @Expose
    private int direction;
    @Expose
    private int words_result_num;

    @Expose
    private List<WordsResultBean> words_result;

    /**
     * Built only by paresSentence and null until it runs; each entry's Rect is edited in place as
     * lines are merged.
     */
    private List<SentenceBean> sentenceBeans;

    public int getDirection() {
        return direction;
    }

    public List<SentenceBean> getSentenceBeans() {
        return sentenceBeans;
    }

    public List<WordsResultBean> getWords_result() {
        return words_result;
    }

    public int getWords_result_num() {
        return words_result_num;
    }

    //将每个数据的每一行整合成段落
    public void paresSentence(){
        // A fresh list is made on each call, so running it again rebuilds the paragraphs instead
        // of appending to the old ones.
        sentenceBeans = new ArrayList<>();
        if(words_result.size()==0){
            return;
        }
        SentenceBean firstSb = new SentenceBean();
        WordsResultBean firstWb = words_result.get(0);
        firstSb.setSentence(firstWb.getWords());
        WordsResultBean.LocationBean location = firstWb.getLocation();
        // The location gives left and top plus width and height, so right and bottom are computed;
        // e.g. left 10, top 100, width 200, height 40 gives Rect(10, 100, 210, 140).
        Rect rect = new Rect(location.getLeft(),location.getTop(),location.getLeft()+location.getWidth(),location.getTop()+location.getHeight());
        firstSb.setSentenceRect(rect);
        sentenceBeans.add(firstSb);
        for(int i=1;i<words_result.size();i++){
            WordsResultBean wordRb = words_result.get(i);
            // Each line is compared only with the latest paragraph, so lines must arrive in
            // top-to-bottom order for the grouping to follow the page.
            SentenceBean lastBean = sentenceBeans.get(sentenceBeans.size()-1);
            int top = wordRb.getLocation().getTop();
            int lastBeanBottom = lastBean.getSentenceRect().bottom;
            // The gap is this line's top minus the paragraph's current bottom; with a bottom of
            // 140, a line at top 180 (gap 40) joins and one at top 220 (gap 80) starts a new
            // paragraph. Overlapping lines give a negative gap and always join.
            if(top-lastBeanBottom<60){//Y间隔小于60px则并入上一段，否则另起一段
                lastBean.setSentence(lastBean.getSentence()+" "+wordRb.getWords());
                //为了方便判定，直接采用矩形合集实现
                lastBean.getSentenceRect().left = Math.min(lastBean.getSentenceRect().left,wordRb.getLocation().getLeft());
                // Left and right take the widest extent of all merged lines, while top stays that
                // of the paragraph's first line.
                lastBean.getSentenceRect().right  = Math.max(lastBean.getSentenceRect().right
                        ,wordRb.getLocation().getLeft()+wordRb.getLocation().getWidth());
                // Bottom is set to the new line's bottom rather than a maximum, so the next gap is
                // measured from the line just added; e.g. top 180 and height 40 make it 220.
                lastBean.getSentenceRect().bottom = wordRb.getLocation().getTop()+wordRb.getLocation().getHeight();
            }else{
                SentenceBean sb = new SentenceBean();
                sb.setSentence(wordRb.getWords());
                WordsResultBean.LocationBean locationBean = wordRb.getLocation();
                Rect rectr = new Rect(locationBean.getLeft(),locationBean.getTop(),locationBean.getLeft()+locationBean.getWidth(),locationBean.getTop()+locationBean.getHeight());
                sb.setSentenceRect(rectr);
                sentenceBeans.add(sb);
            }
        }

    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSentenceBeans(List<SentenceBean> sentenceBeans) {
        this.sentenceBeans = sentenceBeans;
    }

    public void setWords_result(List<WordsResultBean> words_result) {
        this.words_result = words_result;
    }

    public void setWords_result_num(int words_result_num) {
        this.words_result_num = words_result_num;
    }

    public class WordsResultBean{
        @Expose
        private LocationBean location;
        @Expose
        private String words;
        //字的位置信息
        @Expose
        private List<CharsBean> chars;

        /**
         * Per-word entries appended by createWordBeans; the constructor starts it empty, and if
         * setWordsList sets it to null, createWordBeans makes a new list.
         */
        private List<WordBean> wordsList;

        public WordsResultBean() {
            wordsList = new ArrayList<>();
        }

        public List<CharsBean> getChars() {
            return chars;
        }

        public List<WordBean> getWordBeansList(){
            return wordsList;
        }

        public void setCreated(boolean isBeanCreated) {
            this.mIsCreated = isBeanCreated;
        }

        public boolean isCreated() {
            return mIsCreated;
        }

        /**
         * Stored and returned only through setCreated and isCreated; nothing in this class
         * consults it.
         */
        private boolean mIsCreated;

        public void createWordBeans(){
            //紧跟著的就是新添加的内容，进行更新入wordBeans中
            if(wordsList==null){
                wordsList = new ArrayList<>();
            }
            // Splits on runs of spaces, so "a  b" gives two words; a leading space yields an empty
            // first word, which gets an empty Rect.
            String[] wordStr = words.split(" +");  //按照空格进行切分
            for(String s:wordStr){
                // The same chars list goes to every WordBean and each removes the characters it
                // matches, so later words start matching where earlier ones stopped; calling this
                // again appends new entries and finds those characters already gone.
                wordsList.add(new WordBean(s,chars));
            }
        }

        public LocationBean getLocation() {
            return location;
        }

        public String getWords() {
            return words;
        }

        public List<WordBean> getWordsList() {
            return wordsList;
        }


        public void setChars(List<CharsBean> chars) {
            this.chars = chars;
        }

        public void setLocation(LocationBean location) {
            this.location = location;
        }

        public void setWords(String words) {
            this.words = words;
        }
        public void setWordsList(List<WordBean> wordsList) {
            this.wordsList = wordsList;
        }

        /**
         * Pairs one word with a rectangle taken from the character boxes at the head of the shared
         * list.
         */
        public class WordBean{//将word和rect进行组合
            String word;
            Rect wordRect;

            WordBean(String word, List<CharsBean> charList){
                this.word=word;
                parseCharsBeans(charList);
            }

            //得到 单词的矩阵，如果矩形的内容，和charList中的内容相等，则获取该矩形，并把队列头那部分删除
            private void parseCharsBeans(List<CharsBean> charsBeans) {
                //1. 得到charList ,对比word 中的位置，获取该矩阵信息
                wordRect = new Rect();
                // For each character only the head of the list is tested: a match uses its box and
                // removes it, a mismatch leaves the list as is. For "Hi" with H at 10..18 and i at
                // 20..24, the rect starts as H's box and its right becomes 24, giving 10..24.
                for(int i=0;i<word.length();i++){
                    if(charsBeans.size()>0&&charsBeans.get(0).getCharX().length()>0&&word.charAt(i)==charsBeans.get(0).getCharX().charAt(0)){
                        Rect charRect = charsBeans.get(0).getLocation().getCharRect();
                        // Only the first character sets left, top and bottom, so if it does not
                        // match they stay 0; a one-character word takes this branch and gets its
                        // right edge here too.
                        if(i==0){// 第一个是left top bottom
                            wordRect.left = charRect.left;
                            wordRect.top = charRect.top;
                            wordRect.bottom = charRect.bottom;
                            wordRect.right = charRect.right;
                        }else if(i==word.length()-1){//最后一个是right
                            wordRect.right = charRect.right;
                        }
                        charsBeans.remove(0);
                    }else if(charsBeans.size()>0&&charsBeans.get(0).getCharX().length()<1){
                        Log.d("jdoe", "parseCharsBeans: 出现异常");
                    }
                }
            }
            public Rect getWordRect(){
                return wordRect;
            }
            public String getWord(){
                return word;
            }
        }


        public class CharsBean{
            @Expose
            @SerializedName("char")
            private String charX;

            public LocationBean getLocation() {
                return location;
            }

            @Expose
            private LocationBean location;

            public String getCharX() {
                return charX;
            }

            public void setCharX(String charX) {
                this.charX = charX;
            }

            public void setLocation(LocationBean location) {
                this.location = location;
            }

            public class LocationBean{
                @Expose
                private int width;
                @Expose
                private int top;
                @Expose
                private int height;
                @Expose
                private int left;

                public int getHeight() {
                    return height;
                }

                public int getLeft() {
                    return left;
                }

                public int getTop() {
                    return top;
                }

                public int getWidth() {
                    return width;
                }

                public void setHeight(int height) {
                    this.height = height;
                }

                public void setLeft(int left) {
                    this.left = left;
                }

                public void setTop(int top) {
                    this.top = top;
                }

                public void setWidth(int width) {
                    this.width = width;
                }

                /**
                 * Converts width and height into right and bottom edges, e.g. left 5, top 8, width
                 * 12, height 20 gives Rect(5, 8, 17, 28).
                 */
                public Rect getCharRect(){
                    return new Rect(left,top,left+width,top+height);
                }
            }
        }

        /**
         * Line-level box from the response; unlike the character LocationBean it has no Rect
         * helper, so paresSentence builds Rects from it by hand.
         */
        public class LocationBean{
            @Expose
            private int width;
            @Expose
            private int top;
            @Expose
            private int height;
            @Expose
            private int left;

            public int getHeight() {
                return height;
            }

            public int getLeft() {
                return left;
            }

            public int getTop() {
                return top;
            }

            public int getWidth() {
                return width;
            }

            public void setHeight(int height) {
                this.height = height;
            }

            public void setLeft(int left) {
                this.left = left;
            }

            public void setTop(int top) {
                this.top = top;
            }

            public void setWidth(int width) {
                this.width = width;
            }
        }
    }

    /**
     * Static, so it is created without an outer instance; its sentence is the merged lines joined
     * by single spaces.
     */
    public static class SentenceBean{
        private String sentence;
        private Rect sentenceRect;

        public String getSentence() {
            return sentence;
        }

        public Rect getSentenceRect() {
            return sentenceRect;
        }

        public void setSentence(String sentence) {
            this.sentence = sentence;
        }

        public void setSentenceRect(Rect sentenceRect) {
            this.sentenceRect = sentenceRect;
        }
    }
}
