/*
 * Holds one audio file's metadata as a Serializable bean, so it can travel in Intent extras such
 * as DlActivity's "list". equals and hashCode read only path. That makes containsAll, indexOf and
 * removeAll over MusicFile lists work by path: two objects with the same path but different titles
 * count as one track.
 */
package com.zy.audio.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * One scanned audio file; two files are equal when their paths are equal.
 */
public class MusicFile implements Serializable {
    private String path;
    private String title;
    private String artist;
    private String album;
    private long duration;
    private String genre;
    private long albumCover;
    private long artistCover;
    private String groupKey;
    private String wjPath;
    private int albumCount;
    private boolean play;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public long getAlbumCover() {
        return albumCover;
    }

    public void setAlbumCover(long albumCover) {
        this.albumCover = albumCover;
    }

    public long getArtistCover() {
        return artistCover;
    }

    public void setArtistCover(long artistCover) {
        this.artistCover = artistCover;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getWjPath() {
        return wjPath;
    }

    public void setWjPath(String wjPath) {
        this.wjPath = wjPath;
    }

    public int getAlbumCount() {
        return albumCount;
    }

    public void setAlbumCount(int albumCount) {
        this.albumCount = albumCount;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    @Override
    public boolean equals(Object o) {
        // A same-instance check is a shortcut only. The instanceof test also returns false for
        // null.
        if (this == o) return true;
        if (!(o instanceof MusicFile)) return false;
        // Objects.equals treats two null paths as equal, so files without a path all match each
        // other.
        return Objects.equals(path, ((MusicFile) o).path);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only path. Objects.hashCode gives 0 for a null path, so all
        // path-less files land in one bucket.
        return Objects.hashCode(path);
    }
}
