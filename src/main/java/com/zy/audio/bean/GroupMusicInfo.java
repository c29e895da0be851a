/*
 * Holds one group of tracks under a shared key, plus a play flag and a view type. A multi-type
 * BaseQuickAdapter reads the view type through getItemType to choose the row layout.
 */
package com.zy.audio.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * Tracks sharing one key, shown as one row.
 */
public class GroupMusicInfo implements MultiItemEntity {
    private final String groupKey;
    private final List<MusicFile> list;
    private boolean play;
    /**
     * Stays 0 until setItemType is called, so groups that are never set all report type 0.
     */
    private int itemType;
    private boolean adContainer;

    public GroupMusicInfo(String groupKey, List<MusicFile> list) {
        this.groupKey = groupKey;
        // The caller's list is stored as given, and getList returns that same list.
        this.list = list;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public List<MusicFile> getList() {
        return list;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public boolean isAdContainer() {
        return adContainer;
    }
}
