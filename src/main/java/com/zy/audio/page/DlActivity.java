/*
 * Shows tracks grouped by title, with a player bar. initData takes the serialized "list" extra, or
 * the saved "listdl" queue when that extra is absent, groups it through
 * MusicScanner.groupByProperty, and binds it to QmAdapter. Tapping a row flattens every shown
 * group and plays from that row's first track. The player's list is replaced only when its
 * contents differ. Each row's more button opens a popup with three actions: play all, save the row
 * with SaveListUtils, or remove the row from "listdl". Removal rebuilds groupedList in place (the
 * list given to the adapter) and then notifies it.
 */
package com.zy.audio.page;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zy.audio.R;
import com.zy.audio.adapter.QmAdapter;
import com.zy.audio.audio.AudioPlayerViewHome;
import com.zy.audio.base.BasePlayerActivity;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.MusicScanner;
import com.zy.audio.utils.SaveListUtils;
import com.zy.audio.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Track list / queue: the tracks passed as "list", or the saved queue "listdl", grouped by title.
 */
public class DlActivity extends BasePlayerActivity implements View.OnClickListener {

    private RecyclerView recy;

    private TextView tvEmpty;

    private QmAdapter qmAdapter;

    /**
     * The same list object given to QmAdapter, so it is rebuilt in place rather than reassigned.
     */
    private List<GroupMusicInfo> groupedList;

    public AudioPlayerViewHome audioPlayerView;

    @Override
    protected int getLayoutId() {
        return R.layout.ac_dl;
    }

    @Override
    protected void findViews() {
        audioPlayerView = findViewById(R.id.audioPlayerView);
        RelativeLayout relyT = findViewById(R.id.relyT);
        ImageView ivl = findViewById(R.id.ivl);
        recy = findViewById(R.id.recy);
        tvEmpty = findViewById(R.id.tvEmpty);

        setMarginTop(relyT);

        ivl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void initData() {
        // Unchecked cast: the extra is assumed to be a serialized List<MusicFile>. Drawer launches
        // carry no "list" extra, so they fall through to the saved queue.
        List<MusicFile> list = (List<MusicFile>) getIntent().getSerializableExtra("list");
        if (list == null) {
            list = SpUtils.getInstance().getList("listdl");
        }
        // Tracks with equal titles collapse into one row; a row holds more than one track only
        // when titles repeat.
        groupedList = MusicScanner.groupByProperty(list, MusicFile::getTitle);
        recy.setLayoutManager(new LinearLayoutManager(this));
        qmAdapter = new QmAdapter(R.layout.item_wjj, groupedList);
        recy.setAdapter(qmAdapter);
        // Keeps the empty text and the list mutually exclusive; the remove action repeats the same
        // pair.
        tvEmpty.setVisibility(groupedList.isEmpty() ? View.VISIBLE : View.GONE);
        recy.setVisibility(groupedList.isEmpty() ? View.GONE : View.VISIBLE);
        qmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Skips clicks whose position is past the adapter's current data.
                if (position < qmAdapter.getData().size()) {
                    startPlay(position);
                }
            }
        });
        qmAdapter.setOnItemMoreClickListener(new QmAdapter.OnItemMoreClickListener() {
            @Override
            public void onClick(View anchorView, List<MusicFile> musicFileList, int position) {
                showPopupWindow(anchorView, musicFileList, position);
            }
        });
        // The bar shows once the player holds a list, as in onPlaybackStateChanged.
        if (!audioPlayerView.getList().isEmpty()) {
            audioPlayerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void setListener() {

    }

    /**
     * Plays the shown tracks, flattened in group order, from the first track of the given row.
     */
    public void startPlay(int position) {
        // Flattens in group order, e.g. rows [t1] and [t3] give [t1, t3].
        List<MusicFile> musicFileList = new ArrayList<>();
        List<GroupMusicInfo> groupList = qmAdapter.getData();
        for (int i = 0; i < groupList.size(); i++) {
            musicFileList.addAll(groupList.get(i).getList());
        }
        // The row's first track is the start point, so a row of several same-titled tracks always
        // starts from its first.
        MusicFile musicFile = groupList.get(position).getList().get(0);
        // Two-way containsAll compares the lists as sets of paths, ignoring order and duplicates.
        // If the player holds [t3, t1] and the page shows t1 and t3, the player's list and order
        // are kept.
        if (!musicFileList.containsAll(audioPlayerView.getList()) || !audioPlayerView.getList().containsAll(musicFileList)){
            //不是当前播放列表位置，刷新更新列表
            audioPlayerView.clean();
            audioPlayerView.setPlayList(musicFileList, musicFileList.indexOf(musicFile));
        }
        // The index is looked up in the player's list, not the flattened list, because a kept list
        // may have another order. If the list was kept, it contains every shown track, so indexOf
        // finds this one.
        audioPlayerView.startPlayByPosition(audioPlayerView.getList().indexOf(musicFile));
        audioPlayerView.startPlay();
    }

    /**
     * list holds the tapped row's tracks, and position is that row's index.
     */
    public void showPopupWindow(View anchorView, List<MusicFile> list, int position) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.popup_window_dl, null);

        // 创建PopupWindow对象
        PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        // 设置PopupWindow外部单击时消失
        popupWindow.setOutsideTouchable(true);
        // A background is set so outside taps can dismiss the popup; older platform versions
        // ignore outside touches on a PopupWindow without one.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 计算PopupWindow位置并显示在anchorView的底部
        int[] location = new int[2];
        // Places the popup at the anchor's left edge, just below it. An anchor at screen (600,
        // 900) that is 120 px tall puts the popup at (600, 1020).
        anchorView.getLocationOnScreen(location);
        // 应用动画效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0], location[1] + anchorView.getHeight());

        LinearLayout linearPop1 = popupView.findViewById(R.id.linearPop1);
        LinearLayout linearPop2 = popupView.findViewById(R.id.linearPop2);
        LinearLayout linearPop3 = popupView.findViewById(R.id.linearPop3);

        linearPop1.setOnClickListener(v -> {
            //播放全部
            popupWindow.dismiss();
            // Flattens all shown rows, as startPlay does.
            List<MusicFile> musicFiles = new ArrayList<>();
            List<GroupMusicInfo> groupList = qmAdapter.getData();
            for (int i = 0; i < groupList.size(); i++) {
                musicFiles.addAll(groupList.get(i).getList());
            }

            // Unlike startPlay, the player's list is replaced only when it is empty or holds a
            // track not shown here. A player list that is a subset of the page is kept. The row
            // index becomes the start index into the flattened list.
            if (!musicFiles.containsAll(audioPlayerView.getList()) || audioPlayerView.getList().isEmpty()){
                //不是当前播放列表位置，刷新更新列表
                audioPlayerView.clean();
                audioPlayerView.setPlayList(musicFiles, position);
            }

            audioPlayerView.startPlay();
        });

        linearPop2.setOnClickListener(v -> {
            //添加到播放列表
            popupWindow.dismiss();
            // Saves only the tapped row's tracks, not the whole page.
            SaveListUtils.saveLbList(this, list);
        });

        linearPop3.setOnClickListener(v -> {
            //从列表移除
            popupWindow.dismiss();
            // Removal always edits the saved "listdl" queue, even when the page came from a "list"
            // extra. It acts only when every track of the row is in that queue.
            List<MusicFile> musicFileList = SpUtils.getInstance().getList("listdl");
            if (musicFileList != null && !musicFileList.isEmpty() && musicFileList.containsAll(list)){
                // removeAll matches by path, so every queue entry with one of those paths goes,
                // duplicates included.
                musicFileList.removeAll(list);
                SpUtils.getInstance().putList("listdl", musicFileList);
                // The player's list becomes the remaining queue, starting at index 0.
                audioPlayerView.setPlayList(musicFileList, 0);
                groupedList.clear();
                // Regrouped from the shortened queue, then copied into groupedList so the
                // adapter's list object stays the same.
                List<GroupMusicInfo> groups = MusicScanner.groupByProperty(musicFileList, MusicFile::getTitle);
                groupedList.addAll(groups);
                qmAdapter.notifyDataSetChanged();
                tvEmpty.setVisibility(groupedList.isEmpty() ? View.VISIBLE : View.GONE);
                recy.setVisibility(groupedList.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });


    }

    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Any state change reveals the bar; nothing in this class hides it again.
        if (audioPlayerView != null){
            audioPlayerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTrackChanged(MusicFile musicFile) {

    }

    @Override
    public void onProgressUpdated(long currentPosition, long duration) {

    }
}
