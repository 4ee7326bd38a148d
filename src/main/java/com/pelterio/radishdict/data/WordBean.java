/*
 * Another word model, filled by Gson: an id, a list of translations, two phonetic strings and a
 * level code. getTransStr flattens the translations into one display string. getWordTypeStr maps
 * the level code to a Chinese label, while getWordType only substitutes "OTHER" for a missing
 * code.
 */
package com.pelterio.radishdict.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;

public class WordBean implements Serializable{

    @Expose
    private int id;
    @Expose
    private ArrayList<String> trans;
    @Expose
    private String uksm;
    @Expose
    private String ussm;
    @Expose
    private String word;
    @Expose
    private String wordType;

    public int getId() {
        return id;
    }

    public ArrayList<String> getTrans() {
        return trans;
    }

    /**
     * Each translation is followed by a semicolon, including the last: ["n. cat", "v. hit"] gives
     * "n. cat;v. hit;". A null or empty list gives "".
     */
    public String getTransStr(){
        String all = "";
        if(trans == null || trans.size() == 0){
            return all;
        }
        for(int i = 0 ;i< trans.size(); i++){
            all += trans.get(i) + ";";
        }

        return all;
    }

    public String getUksm() {
        return uksm;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTrans(ArrayList<String> trans) {
        this.trans = trans;
    }

    public void setUksm(String uksm) {
        this.uksm = uksm;
    }

    public String getUssm() {
        return ussm;
    }

    public void setUssm(String ussm) {
        this.ussm = ussm;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordType() {
        // Null and "" both count as empty here and yield "OTHER".
        if(TextUtils.isEmpty(wordType)){
            return "OTHER";
        }
        return wordType;
    }

    public String getWordTypeStr(){
        //PRIMARY=小学, JUNTOR=初中, SENIOR=高中, CET4, CET6, TOEFL, IELTS
        if("PRIMARY".equals(wordType)){
            return "小学";
        }else if("JUNTOR".equals(wordType)){
            return "初中";
        }else if("SENIOR".equals(wordType)){
            return "高中";
        }else if("CET4".equals(wordType)){
            return "四级";
        }else if("CET6".equals(wordType)){
            return "六级";
        }else if("TOEFL".equals(wordType)){
            return "托福";
        }else if("IELTS".equals(wordType)){
            return "雅思";
        }

        return "其他";
    }

    public void setWordType(String wordType) {
        this.wordType = wordType;
    }
}
