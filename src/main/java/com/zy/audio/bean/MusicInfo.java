/*
 * Pairs a file path with a playback position and a duration through plain getters and setters.
 * There is no equals override, so two instances for the same path stay distinct in collections.
 */
package com.zy.audio.bean;

/**
 * A saved resume position of one file.
 */
public class MusicInfo {
    private String path;
    private long currentPosition;
    private long duration;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(long currentPosition) {
        this.currentPosition = currentPosition;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
