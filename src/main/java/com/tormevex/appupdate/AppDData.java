package com.tormevex.appupdate;

/** One APK download of AppDownload: where from, the file's title, its length and its state. */
public class AppDData {
    private static final int WAITING = 0;
    private static final int DOWNLOADING = 1;
    private static final int COMPLETED = 2;
    private static final int EXCEPTION = 3;

    private final String url;
    private final String title;
    private int contentLength;
    private volatile int state = WAITING;

    public AppDData(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getResolvedUrl() {
        return url;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public boolean isDownloading() {
        return state == DOWNLOADING;
    }

    public boolean isException() {
        return state == EXCEPTION;
    }

    public void changeDownloading() {
        state = DOWNLOADING;
    }

    public void changeCompleted() {
        state = COMPLETED;
    }

    public void changeException() {
        state = EXCEPTION;
    }

    public void changeWaiting() {
        state = WAITING;
    }
}
