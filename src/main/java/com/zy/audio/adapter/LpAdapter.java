/*
 * Binds genre rows. Each row takes the genre, the album count and the song count from its group
 * and shows a fixed genre icon. Tapping the more icon passes the group's files to a listener.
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

public class LpAdapter  extends BaseQuickAdapter<GroupMusicInfo, BaseViewHolder> {


    private OnItemMoreClickListener onItemMoreClickListener;

    public LpAdapter( int layoutResId, List<GroupMusicInfo> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(final BaseViewHolder helper, GroupMusicInfo item) {
        TextView tvTitle = helper.getView(R.id.tvTitle);
        TextView tvPath = helper.getView(R.id.tvPath);
        TextView tvC = helper.getView(R.id.tvC);
        ImageView ivmo = helper.getView(R.id.ivmo);
        ImageView iv = helper.getView(R.id.iv);
        // The icon is set before the empty check, so every row gets it.
        iv.setBackgroundResource(R.drawable.icon_hlp);
        if (item.getList() != null && !item.getList().isEmpty()) {

            // Labels come from the group's first file only.
            if (!TextUtils.isEmpty(item.getList().get(0).getGenre())) {
                tvTitle.setText(item.getList().get(0).getGenre());
            } else {
                tvTitle.setText("未知");
            }
            if (!TextUtils.isEmpty(item.getList().get(0).getWjPath())) {
                // Shown as the album count followed by "张专辑", so 3 becomes "3张专辑". This happens
                // only when the first file's path is not empty.
                tvPath.setText(item.getList().get(0).getAlbumCount()+"张专辑");
            } else {
                tvPath.setText("未知");
            }
            // Song count is the size of the group, so 8 files read "8首歌曲".
            tvC.setText(item.getList().size()+"首歌曲");


        }
        // The listener is looked up at tap time, so setting it after binding still takes effect.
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

    public interface OnItemMoreClickListener {
        void onClick(View view, List<MusicFile> musicFiles);
    }




}
