/*
 * Binds a list of song rows, some of which are native ad slots. Ad rows load an ad into their
 * container and hide themselves if it fails. Song rows show the first file's title, artist and
 * duration, plus a play or pause icon that follows the item's play flag. Taps on the more and play
 * icons are forwarded to listeners set from outside.
 */
package com.zy.audio.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.meldelor.admodule.IShowListener;
import com.meldelor.admodule.outmanager.OutNativeApi;
import com.zy.audio.R;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class DlAdapter extends BaseQuickAdapter<GroupMusicInfo, BaseViewHolder> {

    private OnItemMoreClickListener onItemMoreClickListener;
    private OnItemPlayClickListener onItemPlayClickListener;
    /**
     * Must be an Activity, since ad rows cast it to one.
     */
    private final Context context;

    public DlAdapter(int layoutResId, List<GroupMusicInfo> data, Context context) {
        super(layoutResId, data);

        this.context = context;
    }

    @Override
    protected void convert(final BaseViewHolder helper, GroupMusicInfo item) {
        FrameLayout adContainer = helper.getView(R.id.ad_container);
        TextView tvTitle = helper.getView(R.id.tvTitle);
        TextView tvPath = helper.getView(R.id.tvPath);
        TextView tvC = helper.getView(R.id.tvC);
        ImageView ivmo = helper.getView(R.id.ivmo);
        ImageView iv = helper.getView(R.id.iv);

        if (item.isAdContainer()) {
            OutNativeApi.showNativeAd((Activity) context, adContainer, "list", new IShowListener() {
                @Override
                public void onFinalEnd(boolean success) {
                    if (!success) {
                        // A failed ad hides the whole row, not just the container, so no blank
                        // slot remains in the list.
                        helper.itemView.setVisibility(View.GONE);
                    }
                }
            });
            // Ad rows stop here, so they get no click listeners.
            return;
        } else {
            // A recycled row that held an empty ad is shown again.
            helper.itemView.setVisibility(View.VISIBLE);
            // Only the first file of the group fills the row. A null or empty list leaves the
            // previous texts and icon in place.
            if (item.getList() != null && !item.getList().isEmpty()) {
                // An empty title or artist shows "未知", not a recycled row's text.
                iv.setBackgroundResource(item.isPlay() ? R.drawable.icon_pause : R.drawable.icon_start);
                if (!TextUtils.isEmpty(item.getList().get(0).getTitle())) {
                    tvTitle.setText(item.getList().get(0).getTitle());
                } else {
                    tvTitle.setText("未知");
                }
                if (!TextUtils.isEmpty(item.getList().get(0).getArtist())) {
                    tvPath.setText(item.getList().get(0).getArtist());
                } else {
                    tvPath.setText("未知");
                }
                tvC.setText(formatTime(item.getList().get(0).getDuration()));

            }
        }


        // Listener fields are read at tap time, so they may be set after binding. The position is
        // also read at tap time, so it stays right after rows move.
        ivmo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemMoreClickListener != null) {
                    onItemMoreClickListener.onClick(ivmo, item.getList(), helper.getLayoutPosition());
                }
            }
        });
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemPlayClickListener != null) {
                    onItemPlayClickListener.onClick(ivmo, item.getList(), helper.getLayoutPosition());
                }
            }
        });

    }


    /**
     * Minutes are not wrapped into hours. For example, 185000 ms gives 3 and 5, shown as "03:05",
     * and 3725000 ms gives "62:05".
     */
    private String formatTime(long durationMs) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs) % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    public void setOnItemMoreClickListener(OnItemMoreClickListener onItemMoreClickListener) {
        this.onItemMoreClickListener = onItemMoreClickListener;
    }

    public void setOnItemPlayClickListener(OnItemPlayClickListener onItemPlayClickListener) {
        this.onItemPlayClickListener = onItemPlayClickListener;
    }



    /**
     * Receives the tapped icon, the group's files and the row's current layout position.
     */
    public interface OnItemMoreClickListener {
        void onClick(View view, List<MusicFile> musicFiles, int position);
    }

    public interface OnItemPlayClickListener {
        void onClick(View view, List<MusicFile> musicFiles, int position);
    }


}
