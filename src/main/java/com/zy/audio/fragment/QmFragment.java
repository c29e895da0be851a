/*
 * Lists the scanned tracks grouped by title, so tracks that share a title fall into one row. init
 * subscribes to the host activity's LiveData, and every emission rebuilds the QmAdapter through
 * setList. Tapping a row opens the download page with that row's tracks, and the more button opens
 * the inherited popup.
 */
package com.zy.audio.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zy.audio.R;
import com.zy.audio.adapter.QmAdapter;
import com.zy.audio.base.BaseLazyFragment;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.utils.MusicScanner;

import java.util.List;

public class QmFragment extends BaseLazyFragment implements View.OnClickListener {
    private RecyclerView recy;
    private TextView tvEmpty;
    private QmAdapter qmAdapter;
    /**
     * Read from the "type" argument in init; it stays 0 when the fragment has no arguments.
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

    @Override
    protected void loadData() {

    }

    public void setList(List<MusicFile> list) {
        List<GroupMusicInfo> groupMusicInfo = MusicScanner.groupByProperty(list, MusicFile::getTitle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // A new layout manager and adapter replace the old ones on each emission, and the previous
        // listeners go with the old adapter.
        recy.setLayoutManager(layoutManager);
        qmAdapter = new QmAdapter(R.layout.item_wjj, groupMusicInfo);
        recy.setAdapter(qmAdapter);
        // With no groups the empty text shows and the list hides; otherwise the list shows and the
        // text hides.
        tvEmpty.setVisibility(groupMusicInfo.isEmpty() ? View.VISIBLE : View.GONE);
        recy.setVisibility(groupMusicInfo.isEmpty() ? View.GONE : View.VISIBLE);
        qmAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // Checks the position against the current data before calling get.
                if (position < qmAdapter.getData().size()) {
                    List<MusicFile> musicFileList = qmAdapter.getData().get(position).getList();
                    JumpUtils.jumpDlPage((Activity) getContext(), musicFileList);
                }
            }
        });
        qmAdapter.setOnItemMoreClickListener(new QmAdapter.OnItemMoreClickListener() {
            @Override
            public void onClick(View anchorView, List<MusicFile> musicFileList, int position) {
                showPopupWindow(anchorView, musicFileList);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
