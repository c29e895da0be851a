/*
 * Shows the tracks saved under the key "listlb" as rows the user can play or remove, and marks the
 * row now playing. init attaches an empty DlAdapter, loads the saved list, gives the raw list to
 * the host LbActivity, then shows grouped rows, or an empty message and a native ad when nothing
 * is saved. Row clicks and the menu's play item both go through startPlay. The adapter's row list
 * is the shared state: removal edits it in place and saves each remaining row's first track under
 * the same key, and onCallBack sets each row's play flag.
 */
package com.zy.audio.lb;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meldelor.admodule.outmanager.OutNativeApi;
import com.zy.audio.R;
import com.zy.audio.adapter.DlAdapter;
import com.zy.audio.base.BaseLazyFragment;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.LbActivity;
import com.zy.audio.utils.MusicScanner;
import com.zy.audio.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表
 */
public class LBFragment1 extends BaseLazyFragment implements View.OnClickListener {

    private RecyclerView recy;
    private TextView tvEmpty;
    /**
     * Holds the row list that startPlay, the remove action and onCallBack read or change in place;
     * it is null until init runs, which onCallBack checks.
     */
    private DlAdapter dlAdapter;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lb;
    }

    /**
     * With false, this fragment places its own ad, and only when the saved list is empty.
     */
    @Override
    protected boolean useDefaultNativeAd() {
        return false;
    }

    @Override
    protected void init(View view) {
        recy = view.findViewById(R.id.recy);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        adContainer = view.findViewById(R.id.ad_container);
        List<GroupMusicInfo> groupMusicInfoList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recy.setLayoutManager(linearLayoutManager);
        // The adapter is attached with an empty list in both branches; setNewData replaces that
        // list only when there are saved tracks.
        dlAdapter = new DlAdapter(R.layout.item_wjj, groupMusicInfoList, getActivity());
        recy.setAdapter(dlAdapter);

        tvEmpty.setText("没有检测到播放列表\n播放列表可以基于专辑，艺术家或流派创建");

        List<MusicFile> audioList = SpUtils.getInstance().getList("listlb");
        // With saved tracks, the activity gets the ungrouped list while the adapter gets grouped
        // rows; otherwise the recycler is hidden and an ad is requested with "lb1".
        if (!audioList.isEmpty()) {
            setActivityData(audioList);
            List<GroupMusicInfo> dataList = MusicScanner.groupEachTrack(getActivity(), audioList);
            dlAdapter.setNewData(dataList);
            recy.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);
            OutNativeApi.showNativeAd(getActivity(), adContainer, "lb1");
        }

        // Both handlers ignore dataList and work only from the row index, reading tracks from the
        // adapter's current data.
        dlAdapter.setOnItemPlayClickListener(new DlAdapter.OnItemPlayClickListener() {
            @Override
            public void onClick(View view, List<MusicFile> dataList, int pos) {
                startPlay(pos);
            }
        });
        dlAdapter.setOnItemMoreClickListener(new DlAdapter.OnItemMoreClickListener() {
            @Override
            public void onClick(View view, List<MusicFile> dataList, int pos) {
                showLbPopupWindow(view, pos);
            }
        });
    }

    /**
     * The cast needs the host to be LbActivity; any other host throws ClassCastException.
     */
    private void setActivityData(List<MusicFile> audioList) {
        ((LbActivity) getActivity()).setData(audioList);
    }

    /**
     * Joins every row's tracks in row order and passes the row index unchanged as the start index:
     * with single-track rows [A], [B], [C] and pos 1 the list is [A, B, C] and index 1 picks B.
     */
    private void startPlay(int pos) {
        List<MusicFile> musicFileList = new ArrayList<>();
        List<GroupMusicInfo> groupMusicInfoList = dlAdapter.getData();
        for (int i = 0; i < groupMusicInfoList.size(); i++) {
            musicFileList.addAll(groupMusicInfoList.get(i).getList());
        }
        ((LbActivity) getActivity()).startPlay(musicFileList, pos);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void loadData() {

    }

    public void showLbPopupWindow(View anchorView, int pos) {
        // 加载自定义布局
        View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_window_dl, null);

        // 创建 PopupWindow
        PopupWindow popupWindow = new PopupWindow(
                popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // 点击外部关闭
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // 定位在锚点下方
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // Coordinates are absolute screen values with no gravity: an anchor at (40, 300) with
        // height 60 puts the menu's top-left at (40, 360), just under the anchor.
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());


        LinearLayout bfLayout = popupView.findViewById(R.id.linearPop1);
        LinearLayout addToPlaylistLayout = popupView.findViewById(R.id.linearPop2);
        LinearLayout removeLayout = popupView.findViewById(R.id.linearPop3);
        addToPlaylistLayout.setVisibility(View.GONE);

        bfLayout.setOnClickListener(v -> {
            popupWindow.dismiss();
            startPlay(pos);
        });

        removeLayout.setOnClickListener(v -> {
            popupWindow.dismiss();

            List<GroupMusicInfo> groupMusicInfoList = dlAdapter.getData();
            // pos was captured when the menu opened, so the size check skips the removal if the
            // list has since shrunk to pos or fewer rows.
            if (groupMusicInfoList != null && pos < groupMusicInfoList.size()) {
                groupMusicInfoList.remove(pos);
                dlAdapter.notifyDataSetChanged();
                // The saved list is rebuilt from each remaining row's first track, in row order,
                // and overwrites the old value under the same key.
                List<MusicFile> musicFileList = new ArrayList<>();
                for (int i = 0; i < groupMusicInfoList.size(); i++) {
                    musicFileList.add(groupMusicInfoList.get(i).getList().get(0));
                }
                SpUtils.getInstance().putList("listlb", musicFileList);
            }

        });



    }


    /**
     * This syncs the play indicator with the player. A row is marked playing only when its first
     * track has the same path and group key as playingFile and isPlaying is true. Every other row
     * is cleared, and a null playingFile changes nothing.
     */
    public void onCallBack(MusicFile playingFile, boolean isPlaying) {
        if (dlAdapter != null && dlAdapter.getData() != null && !dlAdapter.getData().isEmpty()) {
            List<GroupMusicInfo> groupMusicInfoList = dlAdapter.getData();
            if (playingFile != null) {
                for (int j = 0; j < groupMusicInfoList.size(); j++) {
                    // The key compared is the GroupMusicInfo's own group key, while the path comes
                    // from the row's first track; when isPlaying is false every row is cleared.
                    if (groupMusicInfoList.get(j).getList() != null &&
                            groupMusicInfoList.get(j).getList().get(0).getPath().equals(playingFile.getPath())
                            && isPlaying && groupMusicInfoList.get(j).getGroupKey().equals(playingFile.getGroupKey())) {
                        groupMusicInfoList.get(j).setPlay(true);
                    } else {
                        groupMusicInfoList.get(j).setPlay(false);
                    }
                }
                dlAdapter.notifyDataSetChanged();
            }
        }
    }

}
