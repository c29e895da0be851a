/*
 * Groups scanned tracks for display and compares track lists by path. groupByProperty buckets
 * tracks by a key the caller supplies. groupEachTrack wraps every track in its own group and flags
 * the one the shared AudioPlayerManager is playing. isSamePathList matches two lists position by
 * position on getPath. getMetadata reads a retriever field and falls back to a default.
 */
package com.zy.audio.utils;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public class MusicScanner {
    /**
     * A missing key (null) and an empty string both yield defaultValue.
     */
    private static String getMetadata(MediaMetadataRetriever retriever, int key, String defaultValue) {
        String value = retriever.extractMetadata(key);
        return value != null && !value.isEmpty() ? value : defaultValue;
    }
    public static List<GroupMusicInfo> groupByProperty(List<MusicFile> trackList, Function<MusicFile, String> keyExtractor) {
        // 使用 Stream API 进行分组 和 转换
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.N) {
            Map<String, List<MusicFile>> groupMap = trackList.stream()
                    .collect(Collectors.groupingBy(keyExtractor));
            return groupMap.entrySet()
                    .stream()
                    .map(entry -> new GroupMusicInfo(entry.getKey(), entry.getValue()))
                    .collect(Collectors.toList());
        }else {
            // Below API 24 nothing is grouped: every track goes into one group keyed "1".
            List<GroupMusicInfo> list=new ArrayList<>();
            list.add(new GroupMusicInfo("1",trackList));
            return list;
        }

    }

    public static List<GroupMusicInfo> groupEachTrack(Activity context, List<MusicFile> trackList) {
        // 每首歌单独成组，并标记当前正在播放的那一首
        List<GroupMusicInfo> list=new ArrayList<>();
        for (int i = 0; i < trackList.size(); i++) {
            List<MusicFile> singleTrack=new ArrayList<>();
            MusicFile musicFile=trackList.get(i);
            // Changes the caller's MusicFile so that its group key equals its index. For example,
            // the third track gets "2", which matches its group's key.
            musicFile.setGroupKey(i+"");
            singleTrack.add(musicFile);
            GroupMusicInfo inf=new GroupMusicInfo(i+"", singleTrack);
            // The flag is set only when a current track exists, its path equals this track's path,
            // and the player reports playback. A paused match stays unflagged.
            inf.setPlay(AudioPlayerManager.getInstance(context).getCurrentTrack()!=null&&AudioPlayerManager.getInstance(context).getCurrentTrack().getPath().equals(musicFile.getPath())&& AudioPlayerManager.getInstance(context).isPlaying());
            list.add(inf);
        }
        return list;
    }

    /**
     * 比较两个列表：任一为null返回true；长度不同返回false；长度相同时返回每一项的路径是否都相同
     * */
    public static boolean isSamePathList(List<MusicFile> oldList, List<MusicFile> newList){

        // Either list being null gives true, as the doc comment says.
        if (oldList==null||newList==null){
            return true;
        }else{
            boolean isEquals = true;
            if (oldList.size()!=newList.size()){
                return false;
            }else{
                // The first differing pair ends the loop; two empty lists give true.
                for(int i=0;i<oldList.size();i++){
                    // Compares paths at the same index, so order matters; a null path in oldList
                    // throws NullPointerException.
                    isEquals=oldList.get(i).getPath().equals(newList.get(i).getPath());
                    if (!isEquals) break;
                }
                return isEquals;
            }
        }

    }

}
