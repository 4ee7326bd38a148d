package com.tormevex.ebase.data;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/** A listening item; kept in the history as the feed item it came from. */
public class ListenActicle implements Serializable {
    @Expose
    private Long id;
    @Expose
    private String title;
    @Expose
    private String subtitle;
    @Expose
    private String imgUrl;

    public TataActicle toTataActicle() {
        TataActicle tata = new TataActicle();
        tata.setId(id);
        tata.setTitle(title);
        tata.setSubtitle(subtitle);
        tata.setImgUrl(imgUrl);
        tata.setTarget(this);
        tata.setType("listen");
        return tata;
    }
}
