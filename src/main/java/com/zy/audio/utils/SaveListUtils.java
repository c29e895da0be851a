/*
 * Appends tracks to one of two persisted lists in SpUtils, stored under "listlb" and "listdl", and
 * shows a toast after each save.
 */
package com.zy.audio.utils;

import android.app.Activity;
import android.widget.Toast;

import com.zy.audio.bean.MusicFile;

import java.util.List;

public class SaveListUtils {
    /**保存查询到的播放列表*/
    public static void saveLbList(Activity context, List<MusicFile> trackList) {
        List<MusicFile>list = SpUtils.getInstance().getList("listlb");
        // Read, append and write back: duplicates are not filtered, so saving the same track twice
        // stores it twice. getList gives an empty list when nothing is stored yet.
        list.addAll(trackList);
        SpUtils.getInstance().putList("listlb",list);
        Toast.makeText(context, "添加到播放列表", Toast.LENGTH_SHORT).show();
    }
    /**保存查询到的播放队列*/
    public static void saveDlList(Activity context, List<MusicFile> trackList) {
        List<MusicFile>list=SpUtils.getInstance().getList("listdl");
        list.addAll(trackList);
        SpUtils.getInstance().putList("listdl",list);
        Toast.makeText(context, "添加到播放队列", Toast.LENGTH_SHORT).show();
    }
}
