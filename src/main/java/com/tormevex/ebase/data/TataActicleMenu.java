package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A titled group of feed items, as the index handlers send it. */
public class TataActicleMenu implements Serializable {
    @Expose
    private String code;
    @Expose
    private String label;
    @Expose
    private List<TataActicle> acticles = new ArrayList<TataActicle>();

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public List<TataActicle> getActicles() {
        return acticles;
    }
}
