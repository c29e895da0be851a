/*
 * Shows the tracks saved under the key "listsc" as rows to play or remove, with the row now
 * playing marked. init attaches an empty DlAdapter, loads the saved list, passes it ungrouped to
 * the host LbActivity and shows grouped rows, or an empty message and a native ad. Play from a row
 * or from the menu flattens all rows through startPlay. Removal edits the adapter's list in place
 * and saves each remaining row's first track back under the same key.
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
 * 收藏
 */
public class LBFragment2 extends BaseLazyFragment implements View.OnClickListener {

    private RecyclerView recy;
    private TextView tvEmpty;
    /**
     * Owns the row list shared by startPlay, the remove action and onCallBack; it stays null until
     * init, which onCallBack guards against.
     */
    private DlAdapter dlAdapter;

    @Override
    protected int setLayoutId() {
        return R.layout.fragment_lb;
    }

    /**
     * Returning false leaves ad placement to init, which requests one only for an empty saved
     * list.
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
        // Attached with an empty list so the recycler has an adapter in both branches; only the
        // non-empty branch fills it.
        dlAdapter = new DlAdapter(R.layout.item_wjj, groupMusicInfoList, getActivity());
        recy.setAdapter(dlAdapter);

        // The key read here is the same one the remove action writes, and it is read only in init,
        // so the rows show the saved state as of init.
        List<MusicFile> audioList = SpUtils.getInstance().getList("listsc");
        if (!audioList.isEmpty()) {
            setActivityData(audioList);
            List<GroupMusicInfo> dataList = MusicScanner.groupEachTrack(getActivity(), audioList);
            dlAdapter.setNewData(dataList);
            recy.setVisibility(View.VISIBLE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            // The message is written only in this branch; with saved tracks tvEmpty is just
            // hidden.
            tvEmpty.setText("没有检测到收藏列表");
            tvEmpty.setVisibility(View.VISIBLE);
            recy.setVisibility(View.GONE);

            OutNativeApi.showNativeAd(getActivity(), adContainer, "lb2");
        }

        // The dataList argument goes unused; the row index alone drives playback and the menu.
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
        // Absolute screen coordinates with no gravity put the menu's top-left at the anchor's
        // bottom-left corner: an anchor at (0, 500) with height 80 gives (0, 580).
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
            // The size check covers a pos captured before the list shrank, e.g. pos 2 after two of
            // three rows were removed.
            if (groupMusicInfoList != null && pos < groupMusicInfoList.size()) {
                groupMusicInfoList.remove(pos);
                dlAdapter.notifyDataSetChanged();
                // Rows are written back as their first tracks only, in current row order,
                // replacing the stored list.
                List<MusicFile> musicFileList = new ArrayList<>();
                for (int i = 0; i < groupMusicInfoList.size(); i++) {
                    musicFileList.add(groupMusicInfoList.get(i).getList().get(0));
                }
                SpUtils.getInstance().putList("listsc", musicFileList);
            }

        });



    }

    /**
     * Requires the host to be LbActivity; the cast throws ClassCastException otherwise.
     */
    private void setActivityData(List<MusicFile> audioList) {
        ((LbActivity) getActivity()).setData(audioList);
    }

    /**
     * Flattens all rows into one list in row order and gives the activity the row index as the
     * start; with single-track rows [X], [Y] and pos 0, playback starts at X.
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
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * At most the rows whose first track matches playingFile by path and group key are marked
     * while playing. All others are reset, and a null playingFile leaves the list as is.
     */
    public void onCallBack(MusicFile playingFile, boolean isPlaying) {
        if (dlAdapter != null && dlAdapter.getData() != null && !dlAdapter.getData().isEmpty()) {
            List<GroupMusicInfo> groupMusicInfoList = dlAdapter.getData();
            if (playingFile != null) {
                for (int j = 0; j < groupMusicInfoList.size(); j++) {
                    // The path is taken from the row's first track but the key from the
                    // GroupMusicInfo itself; a false isPlaying clears every row.
                    if (groupMusicInfoList.get(j).getList() != null &&
                            groupMusicInfoList.get(j).getList().get(0).getPath().equals(playingFile.getPath())
                            && isPlaying && groupMusicInfoList.get(j).getGroupKey().equals(playingFile.getGroupKey())) {
                        groupMusicInfoList.get(j).setPlay(true);
                    } else {
                        groupMusicInfoList.get(j).setPlay(false);
                    }
                }
                // Only reached with a non-null playingFile, so a null one triggers no redraw.
                dlAdapter.notifyDataSetChanged();
            }
        }
    }


}
