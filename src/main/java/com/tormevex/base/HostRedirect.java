package com.tormevex.base;

public class HostRedirect {
    private String host;

    public String getHost() {
        return host;
    }
}
