/*
 * Shows the single most frequent track in the history saved under "listmore" and lets the user
 * play it or remove it from that history. init passes the full history to the host LbActivity, and
 * findMostFrequent returns all tracks tied at the top count. init keeps only the first of these,
 * groups it by title and sets that track's group key to its row index. Removal deletes every
 * occurrence of the row's tracks from the saved history. onCallBack marks the row by its first
 * track's path and group key.
 */
package com.zy.audio.lb;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.OptionalLong;
import java.util.function.Function;
import java.util.stream.Collectors;

public class LBFragment3 extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView recy;
    private TextView tvEmpty;
    private DlAdapter dlAdapter;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lb;
    }

    @Override
    protected boolean useDefaultNativeAd() {
        return false;
    }

    @Override
    protected void init(View view) {
        recy = view.findViewById(R.id.recy);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        // adContainer is inherited; it must be set before the empty branch hands it to the ad call
        // with "lb3".
        adContainer = view.findViewById(R.id.ad_container);

        tvEmpty.setText("没有检测到播放列表\n播放列表可以基于专辑，艺术家或流派创建");

        List<GroupMusicInfo> groupMusicInfoList = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recy.setLayoutManager(linearLayoutManager);
        dlAdapter = new DlAdapter(R.layout.item_wjj, groupMusicInfoList, getActivity());
        recy.setAdapter(dlAdapter);

        List<MusicFile> audioList = SpUtils.getInstance().getList("listmore");
        // Runs before the emptiness check, so the activity gets the history even when it is empty.
        setActivityData(audioList);


        // For a history [A, B, A, C, A] the counts are A=3, B=1, C=1, so this returns [A]; an
        // empty history returns an empty list and takes the else branch.
        List<MusicFile> mostFrequent = findMostFrequent(audioList);
        if (mostFrequent != null && !mostFrequent.isEmpty()) {
            // subList(0, 1) keeps one track even when several tie; their order follows the map's
            // iteration order, which groupingBy does not tie to the history order, so which tied
            // track shows is not fixed.
            List<GroupMusicInfo> groups = MusicScanner.groupByProperty(mostFrequent.subList(0, 1), MusicFile::getTitle);
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getList() != null && !groups.get(i).getList().isEmpty()) {
                    // Each row's first track gets its index as a string key, so the single row's
                    // track gets "0"; onCallBack matches against this key.
                    groups.get(i).getList().get(0).setGroupKey(i + "");
                }
            }
            dlAdapter.setNewData(groups);
            recy.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            recy.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
            OutNativeApi.showNativeAd(getActivity(), adContainer, "lb3");
        }

        dlAdapter.setOnItemPlayClickListener(new DlAdapter.OnItemPlayClickListener() {
            @Override
            public void onClick(View v, List<MusicFile> dataList, int pos) {
                startPlay(pos);
            }
        });
        dlAdapter.setOnItemMoreClickListener(new DlAdapter.OnItemMoreClickListener() {
            @Override
            public void onClick(View v, List<MusicFile> dataList, int pos) {
                showLbPopupWindow(v, pos);
            }
        });
    }


    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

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
        // The menu appears at the anchor's bottom-left in absolute screen coordinates, e.g. an
        // anchor at (20, 100) with height 50 gives (20, 150).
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
            if (groupMusicInfoList != null && pos < groupMusicInfoList.size()) {
                // Only the row is removed; the most frequent track is not recomputed here, so the
                // next one appears only when init runs again.
                GroupMusicInfo removed = groupMusicInfoList.remove(pos);
                dlAdapter.notifyDataSetChanged();
                // Every play of the deleted track leaves the "listmore" history; other tracks stay.
                List<MusicFile> musicFileList = SpUtils.getInstance().getList("listmore");
                // removeAll matches by MusicFile equality, the same equality findMostFrequent
                // counted with.
                musicFileList.removeAll(removed.getList());
                SpUtils.getInstance().putList("listmore", musicFileList);
            }

        });



    }

    private void setActivityData(List<MusicFile> audioList) {
        ((LbActivity) getActivity()).setData(audioList);
    }

    /**
     * Joins all rows' tracks in row order and starts at the row index; with the single row built
     * in init, pos 0 starts at its first track.
     */
    private void startPlay(int pos) {
        List<MusicFile> musicFileList = new ArrayList<>();
        List<GroupMusicInfo> groupMusicInfoList = dlAdapter.getData();
        for (int i = 0; i < groupMusicInfoList.size(); i++) {
            musicFileList.addAll(groupMusicInfoList.get(i).getList());
        }
        ((LbActivity) getActivity()).startPlay(musicFileList, pos);
    }

    /**
     * Returns every element that shares the highest count, not just one: [a, b, a, b, c] gives a
     * and b, in map iteration order.
     */
    public static <T> List<T> findMostFrequent(List<T> list) {
        if (list == null || list.isEmpty()) return Collections.emptyList();

        // Counting relies on equals and hashCode of T; groupingBy rejects a null element with
        // NullPointerException.
        Map<T, Long> frequencyMap = list.stream()
                .collect(Collectors.groupingBy(
                        Function.identity(),
                        Collectors.counting()
                ));

        OptionalLong maxOpt = frequencyMap.values().stream()
                .mapToLong(Long::longValue)
                .max();

        // The list is non-empty here, so the map holds at least one count and max is present; the
        // version check only keeps isEmpty from running below TIRAMISU.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && maxOpt.isEmpty()) {
            return Collections.emptyList();
        }
        long maxFrequency = maxOpt.getAsLong();

        // The Long value is unboxed before == because maxFrequency is a primitive, so counts
        // compare by value.
        return frequencyMap.entrySet().stream()
                .filter(entry -> entry.getValue() == maxFrequency)
                .map(Map.Entry::getKey)
                .collect(Collectors.toList());
    }

    /**
     * A row is marked playing only when isPlaying is true, its first track has playingFile's path
     * and the row's own group key equals playingFile's. All other rows are cleared.
     */
    public void onCallBack(MusicFile playingFile, boolean isPlaying) {
        if (dlAdapter != null && dlAdapter.getData() != null && !dlAdapter.getData().isEmpty()) {
            List<GroupMusicInfo> groupMusicInfoList = dlAdapter.getData();
            if (playingFile != null) {
                for (int j = 0; j < groupMusicInfoList.size(); j++) {
                    // Here the key compared is the first track's own group key, which init set to
                    // the row index, not the GroupMusicInfo's key.
                    if (groupMusicInfoList.get(j).getList() != null &&
                            groupMusicInfoList.get(j).getList().get(0).getPath().equals(playingFile.getPath())
                            && isPlaying && groupMusicInfoList.get(j).getList().get(0).getGroupKey().equals(playingFile.getGroupKey())) {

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
