/*
 * Shows the activity's scanned tracks grouped by album or by artist, chosen by the "type"
 * argument, as poster grid cells or list rows. init reads the argument and subscribes to the host
 * activity's LiveData. Each emission goes to setList, which regroups the tracks, picks a layout
 * manager from the stored MOBETYPE preference and builds a new HomeistAdapter. mobeType() later
 * switches that adapter between grid and list without regrouping. Tapping a group opens the
 * download page with its tracks, and the more button opens the inherited popup for them.
 */
package com.zy.audio.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zy.audio.R;
import com.zy.audio.adapter.HomeistAdapter;
import com.zy.audio.base.BaseLazyFragment;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.utils.MusicScanner;
import com.zy.audio.utils.SpUtils;

import java.util.List;

public class HomeFragment extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView recy;
    private TextView tvEmpty;
    private HomeistAdapter homeistAdapter;
    /**
     * 0 groups by album and any other value groups by artist; it stays 0 when the fragment has no
     * arguments.
     */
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


    public void setList(List<MusicFile> list) {
        // setList is public and may run before init has found the views; this check skips the work
        // in that case.
        if (recy != null) {
            // 0, which is also the default when nothing is stored, selects the grid; any other
            // value selects the list.
            int mobeType = SpUtils.getInstance().getInt(SpUtils.MOBETYPE, 0);
            if (type == 0) {
                List<GroupMusicInfo> groupMusicInfos = MusicScanner.groupByProperty(list, MusicFile::getAlbum);
                new GroupMusicInfo("全部", list).setItemType(2);
                if (mobeType == 0) {
                    //这里用线性宫格显示 类似于post造型
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                    //第2项占满一行，其余各占1格
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Position 1 needs all 3 spans, so it cannot sit beside position 0:
                            // row one holds only position 0, row two holds position 1, and
                            // positions 2, 3 and 4 then share row three.
                            if (position == 1) {
                                return 3;
                            } else {
                                return 1;
                            }
                        }
                    });
                    recy.setLayoutManager(layoutManager);

                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recy.setLayoutManager(layoutManager);
                }

                //遍历 确定宫格还是 普通列表
                for (int i = 0; i < groupMusicInfos.size(); i++) {
                    // Item type 0 is the grid cell and 1 is the list row, so the view the adapter
                    // picks matches the layout manager set above.
                    groupMusicInfos.get(i).setItemType(mobeType == 0 ? 0 : 1);
                }
                // The 1 marks these as album groups; the artist branch passes 2.
                homeistAdapter = new HomeistAdapter(groupMusicInfos, 1, getActivity());
                recy.setAdapter(homeistAdapter);
                // An empty track list yields no groups, so the empty text is shown in place of the
                // list.
                tvEmpty.setVisibility(groupMusicInfos.isEmpty() ? View.VISIBLE : View.GONE);
                recy.setVisibility(groupMusicInfos.isEmpty() ? View.GONE : View.VISIBLE);

            } else {

                List<GroupMusicInfo> groupMusicInfos = MusicScanner.groupByProperty(list, MusicFile::getArtist);
                if (mobeType == 0) {
                    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

                    recy.setLayoutManager(layoutManager);

                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    recy.setLayoutManager(layoutManager);
                }
                //遍历 确定宫格还是 普通列表
                for (int i = 0; i < groupMusicInfos.size(); i++) {
                    groupMusicInfos.get(i).setItemType(mobeType == 0 ? 0 : 1);
                }
                homeistAdapter = new HomeistAdapter(groupMusicInfos, 2, getActivity());
                recy.setAdapter(homeistAdapter);
                tvEmpty.setVisibility(groupMusicInfos.isEmpty() ? View.VISIBLE : View.GONE);
                recy.setVisibility(groupMusicInfos.isEmpty() ? View.GONE : View.VISIBLE);
            }
            if (homeistAdapter != null) {
                homeistAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                        // Compares against the current data so get is not called out of range.
                        if (position < homeistAdapter.getData().size()) {
                            List<MusicFile> musicFileList = homeistAdapter.getData().get(position).getList();
                            JumpUtils.jumpDlPage((Activity) getContext(),musicFileList);
                        }
                    }
                });
                homeistAdapter.setOnItemMoreClickListener(new HomeistAdapter.OnItemMoreClickListener() {
                    @Override
                    public void onClick(View anchorView, int position, List<MusicFile> musicFileList) {
                        showPopupWindow(anchorView, musicFileList);

                    }
                });
            }
        }


    }

    @Override
    protected void loadData() {

    }


    /**
     * Reapplies the stored MOBETYPE preference to the existing adapter, and does nothing before
     * setList has created one. The grid built here sets no span lookup, so every item takes one of
     * the 3 cells. Item types are rewritten in place on the adapter's data, and
     * notifyDataSetChanged then rebinds every row.
     */
    public void mobeType() {
        int mobeType = SpUtils.getInstance().getInt(SpUtils.MOBETYPE, 0);
        if (homeistAdapter != null) {
            if (mobeType == 0) {
                //海报宫格体
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                recy.setLayoutManager(layoutManager);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                recy.setLayoutManager(layoutManager);
            }
            List<GroupMusicInfo> groupMusicInfos = homeistAdapter.getData();
            for (int i = 0; i < groupMusicInfos.size(); i++) {
                groupMusicInfos.get(i).setItemType(mobeType == 0 ? 0 : 1);
            }
            homeistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {

    }
}
