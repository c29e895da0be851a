/*
 * Binds song rows. Each row shows its group's first file title, artist and duration over a fixed
 * song icon. Taps on the more icon report the group's files and the row's position.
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
import java.util.concurrent.TimeUnit;

public class QmAdapter  extends BaseQuickAdapter<GroupMusicInfo, BaseViewHolder> {


    private OnItemMoreClickListener onItemMoreClickListener;

    public QmAdapter( int layoutResId, List<GroupMusicInfo> data) {
        super(layoutResId, data);

    }

    @Override
    protected void convert(final BaseViewHolder helper, GroupMusicInfo item) {
        TextView tvTitle = helper.getView(R.id.tvTitle);
        TextView tvPath = helper.getView(R.id.tvPath);
        TextView tvC = helper.getView(R.id.tvC);
        ImageView ivmo = helper.getView(R.id.ivmo);
        ImageView iv = helper.getView(R.id.iv);
        iv.setBackgroundResource(R.drawable.icon_qm);
        if (item.getList() != null && !item.getList().isEmpty()) {


            // An empty title or artist writes nothing, so the view keeps whatever text the layout
            // or a previous bind put there.
            if (!TextUtils.isEmpty(item.getList().get(0).getTitle())) {
                tvTitle.setText(item.getList().get(0).getTitle());
            }
            if (!TextUtils.isEmpty(item.getList().get(0).getArtist())) {
                tvPath.setText(item.getList().get(0).getArtist());
            }
            // Duration is read as milliseconds and shown as minutes and seconds.
            tvC.setText(formatTime(item.getList().get(0).getDuration()));

        }
        ivmo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemMoreClickListener != null) {
                    // The position is read when tapped, so it matches the row's place at that
                    // moment.
                    onItemMoreClickListener.onClick(ivmo, item.getList(),helper.getLayoutPosition());
                }
            }
        });



    }


    /**
     * Minutes keep counting past an hour: 59000 ms gives "00:59" and 3725000 ms gives "62:05".
     */
    private String formatTime(long durationMs) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public void setOnItemMoreClickListener(OnItemMoreClickListener onItemMoreClickListener) {
        this.onItemMoreClickListener = onItemMoreClickListener;
    }


    /**
     * Receives the more icon, the group's files and the row's layout position.
     */
    public interface OnItemMoreClickListener {
        void onClick(View view, List<MusicFile> musicFiles, int position);
    }




}
