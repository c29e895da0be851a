/*
 * Shows the stored recently played files as rows of grouped files, lets the user play from a row
 * or remove it, and keeps a playing indicator in step with the host activity. init loads the saved
 * list, hands the raw files to the activity, groups them by title and tags each group's first file
 * with its row index. startPlay and the remove action both rebuild a flat list from the adapter's
 * groups, so the adapter data is what they share. onCallBack uses the row tag to pick the playing
 * row, and findMostFrequent is a static helper that touches no fragment state.
 */
package com.zy.audio.lb;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

//最近播放
public class LBFragment4 extends BaseLazyFragment implements View.OnClickListener {
    /**
     * Recently played tab. Each row is a group of stored files sharing one title, and the hosting
     * activity must be an LbActivity, because it is cast to one for data and playback.
     */
    private DlAdapter dlAdapter;
    private TextView tvEmpty;
    private RecyclerView recy;

    @Override
    protected boolean useDefaultNativeAd() {
        // init shows a native ad itself, and only when the stored list is empty.
        return false;
    }

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lb;
    }

    @Override
    protected void init(View view) {
        recy = view.findViewById(R.id.recy);
        tvEmpty = view.findViewById(R.id.tvEmpty);
        // adContainer is inherited and must be set before showNativeAd uses it below.
        adContainer = view.findViewById(R.id.ad_container);
        tvEmpty.setText("没有检测到播放列表\n" +
                "播放列表可以基于专辑，艺术家或流派创建");

        List<GroupMusicInfo> list = new ArrayList<>();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recy.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list so it exists before data is read; setNewData
        // replaces that list once the groups are built.
        dlAdapter = new DlAdapter(R.layout.item_wjj, list, getActivity());
        recy.setAdapter(dlAdapter);

        List<MusicFile> listzj = SpUtils.getInstance().getList("listzj");
        // The activity receives the ungrouped stored files, even when the list is empty.
        setActivityData(listzj);
        if (listzj.isEmpty()) {
            tvEmpty.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);
            OutNativeApi.showNativeAd(getActivity(), adContainer, "lb4");
        } else {
            List<GroupMusicInfo> groups = MusicScanner.groupByProperty(listzj, MusicFile::getTitle);
            // Only the first file of each non-empty group gets a key, the row index as text: the
            // third group's first file gets "2". onCallBack compares this key with the playing
            // file's key to pick the row.
            for (int j = 0; j < groups.size(); j++) {
                if (groups.get(j).getList() != null) {
                    if (!groups.get(j).getList().isEmpty()) {
                        groups.get(j).getList().get(0).setGroupKey("" + j);
                    }
                }
            }
            dlAdapter.setNewData(groups);
            recy.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        }

        // Only the row index is used; startPlay rebuilds the queue from the adapter, not from
        // datas.
        dlAdapter.setOnItemPlayClickListener(new DlAdapter.OnItemPlayClickListener() {
            @Override
            public void onClick(View view, List<MusicFile> datas, int i) {
                startPlay(i);
            }
        });

        dlAdapter.setOnItemMoreClickListener(new DlAdapter.OnItemMoreClickListener() {
            @Override
            public void onClick(View view, List<MusicFile> datas, int i) {
                showLbPopupWindow(view, i);
            }
        });
    }


    /**
     * Opens a focusable popup just below the tapped view, offering play and remove, with the
     * middle option hidden; pos is the adapter row captured when the popup opens.
     */
    public void showLbPopupWindow(View view, int pos) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View popupView = inflater.inflate(R.layout.popup_window_dl, null);

        PopupWindow popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // A non-null background lets a touch outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 获取View在屏幕上的位置
        int[] location = new int[2];
        // The popup is placed at the view's screen x and just under its bottom edge: a view at
        // (40, 300) with height 56 opens it at (40, 356).
        view.getLocationOnScreen(location);

        // 设置弹出和消失动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 显示PopupWindow
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1] + view.getHeight());

        LinearLayout linearPop1 = popupView.findViewById(R.id.linearPop1);
        LinearLayout linearPop2 = popupView.findViewById(R.id.linearPop2);
        LinearLayout linearPop3 = popupView.findViewById(R.id.linearPop3);

        linearPop2.setVisibility(View.GONE);

        linearPop1.setOnClickListener(v -> {
            popupWindow.dismiss();
            startPlay(pos);
        });

        linearPop3.setOnClickListener(v -> {
            popupWindow.dismiss();
            List<GroupMusicInfo> data = dlAdapter.getData();
            // The bounds check covers a list that has shrunk since this popup was opened.
            if (data != null && pos < data.size()) {
                // After a group is removed, the stored list is rewritten with every file of each
                // remaining group.
                data.remove(pos);
                dlAdapter.notifyDataSetChanged();
                List<MusicFile> remainingFiles = new ArrayList<>();
                for (int i = 0; i < data.size(); i++) {
                    // The saved list becomes the groups' files joined in row order, which can
                    // differ from the order it was stored in.
                    remainingFiles.addAll(data.get(i).getList());
                }
                SpUtils.getInstance().putList("listzj", remainingFiles);

            }
        });

    }

    private void setActivityData(List<MusicFile> audioList) {
        ((LbActivity) getActivity()).setData(audioList);
    }

    /**
     * Builds one flat queue from every group's files, in group order, and asks the activity to
     * play it from the first file of row pos.
     */
    private void startPlay(int pos) {
        // Rows holding 2 and 3 files with pos 1 give a five-file queue started at index 2, unless
        // an equal file comes earlier, since indexOf returns the first match by equals.
        List<MusicFile> list = new ArrayList<>();
        List<GroupMusicInfo> datas = dlAdapter.getData();
        for (int i = 0; i < datas.size(); i++) {
            list.addAll(datas.get(i).getList());
        }
        ((LbActivity) getActivity()).startPlay(list, list.indexOf(datas.get(pos).getList().get(0)));
    }

    /**
     * Nothing is loaded lazily; all data is read in init.
     */
    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns every element tied for the highest count: for [a, b, a, c, b] the counts are a=2,
     * b=2, c=1, so a and b come back in the grouping map's unspecified order. Null or empty input
     * gives an empty immutable list.
     */
    public static <T> List<T> findMostFrequent(List<T> list) {
        // 如果列表为空或 null，返回空列表
        if (list == null || list.isEmpty()) {
            return Collections.emptyList();
        }

        // 统计每个元素的出现次数
        Map<T, Long> countMap = list.stream()
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // 查找出现次数最高的元素
        OptionalLong maxCount = countMap.values().stream()
                .mapToLong(Long::longValue)
                .max();

        // 如果最大值为空，返回空列表
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && maxCount.isEmpty()) {
            return Collections.emptyList();
        }

        // 获取出现次数最多的元素列表
        long maxCountValue = maxCount.getAsLong();
        // maxCount is always present here because the list is non-empty, so getAsLong cannot fail
        // on any API level.
        return countMap.entrySet().stream()
                .filter(entry -> entry.getValue() == maxCountValue)
                .map(Map.Entry::getKey) // 只获取键列表
                .collect(Collectors.toList());
    }

    /**
     * Marks as playing only the group whose first file has the same path as playingFile and whose
     * own group key equals playingFile's, and only when isPlaying is true. Every other group is
     * cleared. A null playingFile or empty data leaves all
     * flags untouched.
     */
    public void onCallBack(MusicFile playingFile, boolean isPlaying) {

        if (dlAdapter != null) {

            if (dlAdapter.getData() != null && !dlAdapter.getData().isEmpty()) {
                List<GroupMusicInfo> data = dlAdapter.getData();
                if (playingFile != null) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getList() != null && data.get(i).getList().get(0).getPath().equals(playingFile.getPath()) && isPlaying && data.get(i).getList().get(0).getGroupKey().equals(playingFile.getGroupKey())) {
                            data.get(i).setPlay(true);
                        } else {
                            data.get(i).setPlay(false);
                        }
                    }
                    // The whole list is redrawn on every callback, even when no flag changed.
                    dlAdapter.notifyDataSetChanged();
                }
            }
        }

    }
}
