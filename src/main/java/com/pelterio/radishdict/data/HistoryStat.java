/*
 * Serializable entry of an id, a long time and an int dura. The fields are public and also wrapped
 * by getters and setters.
 */
package com.pelterio.radishdict.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class HistoryStat implements Serializable{

   @Expose  public String id;
   @Expose  public long time;
   @Expose  public int dura;

    /**
     * The no-argument constructor lets reflective creators such as Gson instantiate it, alongside
     * the three-argument constructor below.
     */
    public HistoryStat() {
    }


    public int getDura() {
        return dura;
    }

    public String getId() {
        return id;
    }

    public long getTime() {
        return time;
    }

    public void setDura(int dura) {
        this.dura = dura;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public HistoryStat(String id, long time, int dura) {
        this.id = id;
        this.time = time;
        this.dura = dura;
    }
}
