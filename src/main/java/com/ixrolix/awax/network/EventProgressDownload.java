package com.ixrolix.awax.network;

/**
 * Posted on EventBus by ProgressBody while a response body is read.
 */
public class EventProgressDownload {

    public final long currentBytes;
    public final long totalBytes;
    public final boolean isDone;

    public EventProgressDownload(long currentBytes, long totalBytes, boolean isDone) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
        this.isDone = isDone;
    }
}
