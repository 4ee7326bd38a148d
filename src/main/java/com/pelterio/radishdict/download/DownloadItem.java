/*
 * Holds one download's URL, display name, target file path, downloaded and total counts and retry
 * count. Its state moves among idle, running, paused and finished through pause, start, finish and
 * reset. The counts and state are volatile so that values written on one thread are visible to
 * readers on others. No transition is checked, so any state can follow any other.
 */
package com.pelterio.radishdict.download;

public class DownloadItem {
    /**
     * These are instance constants rather than static ones, so they are read through an object.
     */
    public final int stateIdle = 0;
    public final int stateRunning = 1;
    public final int statePaused = 2;
    public final int stateFinished = 3;

    private boolean ready;
    private String name;

    public final int maxRetries = 10;

    private volatile int retryCount;
    private final String url;
    private volatile int downloadedCount = 0;
    private volatile int maxCount = 0;
    private String filePath;
    private volatile int state = stateIdle;

    public DownloadItem(String url, String name) {
        this.url = url;
        this.name = name;
    }

    public void pause() {
        this.state = statePaused;
    }

    public void start() {
        this.state = stateRunning;
    }

    public void finish(){
        this.state = stateFinished;
    }

    public void reset() {
        this.state = stateIdle;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getDownloadedCount() {
        return downloadedCount;
    }

    public String getUrl() {
        return url;
    }

    public int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void incrementRetry() {
        retryCount++;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isStopped() {
        // Also true once a known total has been reached; a maxCount of 0 means the total is
        // unknown and is ignored. For example, maxCount 500 with downloadedCount 500 counts as
        // stopped even in the running state.
        return statePaused == state || maxCount != 0 && maxCount <= downloadedCount;
    }

    public boolean isDownloading() {
        return stateRunning == state;
    }

    public boolean isFinished() {
        return stateFinished == state;
    }

    public boolean isIdle() {
        return state == stateIdle;
    }

    public boolean canRetry() {
        // The check is inclusive: with maxRetries 10, it stays true for counts 0 through 10 and
        // turns false after the eleventh incrementRetry.
        return retryCount <= maxRetries;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDownloadedCount(int downloadedCount) {
        this.downloadedCount = downloadedCount;
    }
}
