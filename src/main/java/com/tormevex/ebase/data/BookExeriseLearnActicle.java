/*
 * Holds one exercise question, tied to a chapter by chapterId. It stores the question text,
 * analysis and type, the correct answer, the answer options and the user's chosen answer. Every
 * field is exposed to Gson, and the outer and nested classes are Java-serializable. It only stores
 * and returns values; no method compares the user answer with the correct one.
 */
package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class BookExeriseLearnActicle implements Serializable {
    @Expose
    private Long id;

    @Expose
    private Long chapterId;

    @Expose
    private String questionInfo;

    @Expose
    private String questionAnalysis;

    @Expose
    private String questionType;

    @Expose
    private String answer;

    /**
     * Starts at -1 whenever the field initializer runs. Gson also uses a no-argument constructor
     * when one exists, so a JSON object without userAnswer keeps -1 until setUserAnswer changes
     * it.
     */
    @Expose
    private Integer userAnswer = -1;

    @Expose
    private String answerInfo;



    /**
     * Answer options as separate objects, each wrapping one answer string.
     */
    @Expose
    private List<AnswerInfoList> answerInfoLists;

    public Long getId() {
        return id;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public String getQuestionInfo() {
        return questionInfo;
    }

    public String getQuestionAnalysis() {
        return questionAnalysis;
    }

    public String getQuestionType() {
        return questionType;
    }



    public String getAnswer() {
        return answer;
    }

    public String getAnswerInfo() {
        return answerInfo;
    }

    public Integer getUserAnswer() {
        return userAnswer;
    }

    public List<AnswerInfoList> getAnswerInfoLists() {
        return answerInfoLists;
    }


    public void setId(Long id) {
        this.id = id;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public void setQuestionInfo(String questionInfo) {
        this.questionInfo = questionInfo;
    }

    public void setQuestionAnalysis(String questionAnalysis) {
        this.questionAnalysis = questionAnalysis;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }


    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setUserAnswer(Integer userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setAnswerInfo(String answerInfo) {
        this.answerInfo = answerInfo;
    }

    public void setAnswerInfoLists(List<AnswerInfoList> answerInfoLists) {
        this.answerInfoLists = answerInfoLists;
    }



    /**
     * A one-field wrapper, so every option in the list is a JSON object holding an answer string
     * rather than a bare string.
     */
    public static class AnswerInfoList implements Serializable{
        @Expose
        private String answer;

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }
    }
}
