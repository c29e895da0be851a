/*
 * Lists the scanned tracks grouped by genre, with one row per genre. Each time the host activity's
 * LiveData emits, setList regroups the tracks, stores each genre's album count on its first track
 * and replaces the LpAdapter. Tapping a row opens the download page with that genre's tracks, and
 * the more button opens the inherited popup. getDirectoryPath is a static helper that returns the
 * folder part of a file path.
 */
package com.zy.audio.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zy.audio.R;
import com.zy.audio.adapter.LpAdapter;
import com.zy.audio.base.BaseLazyFragment;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.utils.MusicScanner;

import java.util.List;

public class LpFragment extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView recy;
    private TextView tvEmpty;
    private LpAdapter lpAdapter;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init(View view) {
        recy = view.findViewById(R.id.recy);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        ((BasicBaseActivity) getActivity()).getDataLiveData().observe(getViewLifecycleOwner(), list -> {
            setList(list);
        });
    }

    @Override
    protected void loadData() {

    }

    public void setList(List<MusicFile> list) {
        List<GroupMusicInfo> groupMusicInfos = MusicScanner.groupByProperty(list, MusicFile::getGenre);
        for (int i = 0; i < groupMusicInfos.size(); i++) {
            // The genre groups keep their flat track lists; the album grouping only gives the count.
            int albums = MusicScanner.groupByProperty(groupMusicInfos.get(i).getList(), MusicFile::getAlbum).size();
            // Skips null or empty groups so the get(0) below cannot throw.
            if (groupMusicInfos.get(i).getList() != null && !groupMusicInfos.get(i).getList().isEmpty()) {
                // The count is stored on the group's first track and is the number of albums in
                // the genre. Example: 3 songs from 2 albums gives a count of 2.
                groupMusicInfos.get(i).getList().get(0).setAlbumCount(albums);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A new adapter is built on every emission, so its listeners are attached again below each
        // time.
        recy.setLayoutManager(layoutManager);
        lpAdapter = new LpAdapter(R.layout.item_wjj, groupMusicInfos);
        recy.setAdapter(lpAdapter);
        tvEmpty.setVisibility(groupMusicInfos.isEmpty() ? View.VISIBLE : View.GONE);
        recy.setVisibility(groupMusicInfos.isEmpty() ? View.GONE : View.VISIBLE);
        lpAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Guards against a position past the end of the adapter's current data.
                if (position < lpAdapter.getData().size()) {
                    List<MusicFile> musicFileList = lpAdapter.getData().get(position).getList();
                    JumpUtils.jumpDlPage(getActivity(), musicFileList);
                }
            }
        });
        lpAdapter.setOnItemMoreClickListener(new LpAdapter.OnItemMoreClickListener() {
            @Override
            public void onClick(View anchorView, List<MusicFile> musicFileList) {
                showPopupWindow(anchorView, musicFileList);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Keeps everything up to and including the last '/', so "/sdcard/Music/a.mp3" gives
     * "/sdcard/Music/" and "a.mp3" gives "". A null path throws from lastIndexOf.
     */
    public static String getDirectoryPath(String path) {
        int lastIndex = path.lastIndexOf('/');

        // 检查是否找到了 '/'
        if (lastIndex != -1) {
            return path.substring(0, lastIndex + 1); // 包括最后一个 '/'
        } else {
            return ""; // 如果没有找到 '/', 返回空字符串
        }
    }
}
