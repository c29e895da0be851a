/*
 * Binds folder rows. Each row shows its group's album name, folder path and song count. Tapping
 * the more icon passes the group's files to a listener.
 */
package com.zy.audio.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zy.audio.R;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;

import java.util.List;

public class WjjAdapter  extends BaseQuickAdapter<GroupMusicInfo, BaseViewHolder> {


    private OnItemMoreClickListener onItemMoreClickListener;

    public WjjAdapter( int layoutResId, List<GroupMusicInfo> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(final BaseViewHolder helper, GroupMusicInfo item) {
        TextView tvTitle = helper.getView(R.id.tvTitle);
        TextView tvPath = helper.getView(R.id.tvPath);
        TextView tvC = helper.getView(R.id.tvC);
        ImageView ivmo = helper.getView(R.id.ivmo);
        // Only the first file is read for labels. A null or empty list leaves the row's texts as
        // they were.
        if (item.getList() != null && !item.getList().isEmpty()) {
            if (!TextUtils.isEmpty(item.getList().get(0).getAlbum())) {
                tvTitle.setText(item.getList().get(0).getAlbum());
            } else {
                tvTitle.setText("未知");
            }
            // The folder path is printed as stored; an empty one shows "未知".
            if (!TextUtils.isEmpty(item.getList().get(0).getWjPath())) {
                tvPath.setText(item.getList().get(0).getWjPath());
            } else {
                tvPath.setText("未知");
            }
            // The count is the group size, so 20 files give "20首歌曲".
            tvC.setText(item.getList().size()+"首歌曲");


        }
        // The listener is read on each tap, so it can be set or replaced after binding.
        ivmo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemMoreClickListener != null) {
                    onItemMoreClickListener.onClick(ivmo, item.getList());
                }
            }
        });


    }

    public void setOnItemMoreClickListener(OnItemMoreClickListener onItemMoreClickListener) {
        this.onItemMoreClickListener = onItemMoreClickListener;
    }

    /**
     * Receives the tapped more icon and the files of that row's group.
     */
    public interface OnItemMoreClickListener {
        void onClick(View view, List<MusicFile> musicFiles);
    }




}
