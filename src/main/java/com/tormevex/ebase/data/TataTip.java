package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A tip of the discovery page (QueryTataTipHandler). */
public class TataTip implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String landpage;
}
