/*
 * Serializable holder of three integers filled by Gson: code, continuousDays and totalDays. With
 * an Expose-only Gson, a field missing from the JSON stays 0.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ClockSimpleInfo implements Serializable {

    
    @Expose private int code;

    
    @Expose private int continuousDays;

    
    @Expose private int totalDays;

    public int getCode() {
        return code;
    }

    public int getContinuousDays() {
        return continuousDays;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setContinuousDays(int continuousDays) {
        this.continuousDays = continuousDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }
}
