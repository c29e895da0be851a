/*
 * Lists the scanned tracks grouped by the folder that holds them. setList first takes each track's
 * folder from its path with getDirectoryPath and writes it into the track's wjPath field. It then
 * groups on that field and builds a fresh WjjAdapter. Row taps open the download page with that
 * folder's tracks, and the more button opens the inherited popup. init feeds every emission of the
 * host activity's LiveData into setList.
 */
package com.zy.audio.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zy.audio.R;
import com.zy.audio.adapter.WjjAdapter;
import com.zy.audio.base.BaseLazyFragment;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.utils.MusicScanner;

import java.util.List;

public class WJJFragment extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView recy;
    private TextView tvEmpty;
    private WjjAdapter wjjAdapter;
    private int type;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void init(View view) {
        recy = view.findViewById(R.id.recy);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
        ((BasicBaseActivity) getActivity()).getDataLiveData().observe(getViewLifecycleOwner(), list -> {
            setList(list);
        });
    }

    @Override
    protected void loadData() {

    }

    public void setList(List<MusicFile> list) {
        // The folder is written onto the MusicFile objects the LiveData delivered, so it stays on
        // them after this call. This loop must run before grouping, because groupByProperty reads
        // getWjPath.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setWjPath(getDirectoryPath(list.get(i).getPath()));
        }
        // "/a/b/x.mp3" and "/a/b/y.mp3" both map to "/a/b/" and form one group; every path without
        // a '/' falls into the shared "" group.
        List<GroupMusicInfo> groupMusicInfos = MusicScanner.groupByProperty(list, MusicFile::getWjPath);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recy.setLayoutManager(layoutManager);
        wjjAdapter = new WjjAdapter(R.layout.item_wjj, groupMusicInfos);
        recy.setAdapter(wjjAdapter);
        tvEmpty.setVisibility(groupMusicInfos.isEmpty() ? View.VISIBLE : View.GONE);
        recy.setVisibility(groupMusicInfos.isEmpty() ? View.GONE : View.VISIBLE);
        wjjAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Guards against a position past the end of the adapter's current data.
                if (position < wjjAdapter.getData().size()) {
                    List<MusicFile> musicFileList = wjjAdapter.getData().get(position).getList();
                    JumpUtils.jumpDlPage(getActivity(), musicFileList);
                }
            }
        });
        wjjAdapter.setOnItemMoreClickListener(new WjjAdapter.OnItemMoreClickListener() {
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
     * Cuts the path after its last '/' and keeps that slash, so every non-empty folder key ends in
     * '/'. A null path throws from lastIndexOf.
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
