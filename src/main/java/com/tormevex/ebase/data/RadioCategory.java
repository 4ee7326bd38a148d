package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A category of radio programmes (RadioDataMan). */
public class RadioCategory implements Serializable {
    @Expose
    private String code;
    @Expose
    private String name;
}
