package com.tormevex.base;

import java.util.List;

public class HostRedirects {
    private int code;
    private List<HostRedirect> datas;

    public int getCode() {
        return code;
    }

    public List<HostRedirect> getDatas() {
        return datas;
    }
}
