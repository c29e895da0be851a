/*
 * Binds grid or list cards for grouped music, where each group's first file supplies the cover and
 * the labels. The from flag picks the text layout: 1 shows album over artist using the album
 * cover, and any other value shows artist over album using the artist cover. Item type 0 or 1,
 * taken from each group, picks between two card layouts. Taps on the more icon pass the flag and
 * the group's files to one listener.
 */
package com.zy.audio.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zy.audio.R;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.view.MusicScannerUtil;

import java.util.List;
import java.util.Random;

public class HomeistAdapter  extends BaseMultiItemQuickAdapter<GroupMusicInfo, BaseViewHolder> {

    /**
     * 1 selects album groups and any other value artist groups. It is fixed at construction and
     * also handed to the more-icon listener.
     */
    private final int from;
    private final Context context;
    private OnItemMoreClickListener onItemMoreClickListener;

    // 定义一些颜色常量，这些颜色用于随机选择
    private static final int[] COLORS = {R.color.color_21395C, R.color.color_8F5C35, R.color.color_D0453C, R.color.color_6A6B5C, R.color.color_1A6680};

    public HomeistAdapter(List<GroupMusicInfo> data, int from, Context context) {
        super(data);
        this.from =from;
        this.context = context;
        // Type 0 rows inflate item_home1 and type 1 rows item_home2, chosen by each group's
        // getItemType.
        addItemType(0, R.layout.item_home1);
        addItemType(1, R.layout.item_home2);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMusicInfo item) {
        ImageView iv = helper.getView(R.id.ivHome1);
        ImageView ivNull = helper.getView(R.id.ivNull);
        ImageView ivmo = helper.getView(R.id.ivHomeMore);
        TextView tvHome1 = helper.getView(R.id.tvHome1);
        TextView tvHome2 = helper.getView(R.id.tvHome2);
        TextView tvHome3 = helper.getView(R.id.tvHome3);
        CardView card = helper.getView(R.id.card);

        // A group with a null or empty list leaves the card unbound and sets no more-icon
        // listener.
        if (item.getList() != null && !item.getList().isEmpty()) {
            if (from==1){

                // The cover is loaded during binding from the first file's album cover reference.
                // mContext is the base adapter's context and must be an Activity.
                Bitmap bitmap = MusicScannerUtil.getAlbumArt((Activity) mContext, item.getList().get(0).getAlbumCover());
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    ivNull.setVisibility(View.GONE);
                    // Only type 0 cards with art get a tint. The tint is picked anew on every
                    // bind, so the same card can change color when it is rebound.
                    if (item.getItemType()==0){

                        card.setCardBackgroundColor(ContextCompat.getColor(context,getRandomColor()));
                    }
                }else {
                    // Without art, the image is cleared and the placeholder is brought above it on
                    // a dark card.
                    iv.setImageBitmap(null);
                    iv.setBackgroundColor(ContextCompat.getColor(context,R.color.color_373644));
                    ivNull.setVisibility(View.VISIBLE);
                    ivNull.bringToFront(); // 确保 ivNull 在最上层


                    card.setCardBackgroundColor(ContextCompat.getColor(context,R.color.color_25252f));
                }


                if (!TextUtils.isEmpty(item.getList().get(0).getAlbum())) {
                    tvHome1.setText(item.getList().get(0).getAlbum());
                } else {
                    tvHome1.setText("未知");
                }
                if (!TextUtils.isEmpty(item.getList().get(0).getArtist())) {
                    tvHome2.setText(item.getList().get(0).getArtist());
                } else {
                    tvHome2.setText("未知");
                }
                // The count is the number of files in the group, so 12 files show "12首歌曲".
                tvHome3.setText(item.getList().size()+"首歌曲");
            }else {
                // Same as the album branch, but it uses the artist cover and the album and artist
                // labels trade places.
                Bitmap bitmap = MusicScannerUtil.getAlbumArt((Activity) mContext, item.getList().get(0).getArtistCover());
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                    ivNull.setVisibility(View.GONE);
                    if (item.getItemType()==0){

                        card.setCardBackgroundColor(ContextCompat.getColor(context,getRandomColor()));
                    }
                }else {
                    iv.setImageBitmap(null);
                    iv.setBackgroundColor(ContextCompat.getColor(context,R.color.color_373644));
                    ivNull.setVisibility(View.VISIBLE);
                    ivNull.bringToFront(); // 确保 ivNull 在最上层


                    card.setCardBackgroundColor(ContextCompat.getColor(context,R.color.color_25252f));
                }
                if (!TextUtils.isEmpty(item.getList().get(0).getAlbum())) {
                    tvHome2.setText(item.getList().get(0).getAlbum());
                } else {
                    tvHome2.setText("未知");
                }
                if (!TextUtils.isEmpty(item.getList().get(0).getArtist())) {
                    tvHome1.setText(item.getList().get(0).getArtist());
                } else {
                    tvHome1.setText("未知");
                }
                tvHome3.setText(item.getList().size()+"首歌曲");
            }

            ivmo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemMoreClickListener != null) {
                        onItemMoreClickListener.onClick(ivmo, from, item.getList());
                    }
                }
            });
        }

    }


    public void setOnItemMoreClickListener(OnItemMoreClickListener onItemMoreClickListener) {
        this.onItemMoreClickListener = onItemMoreClickListener;
    }

    /**
     * Builds a new Random on each call and returns one of the five resource ids, at index 0 to 4.
     */
    public static int getRandomColor() {
        Random random = new Random();
        int index = random.nextInt(COLORS.length);
        return COLORS[index];
    }

    /**
     * Receives the tapped icon, the adapter's from flag and the group's files.
     */
    public interface OnItemMoreClickListener {
        void onClick(View view,int from, List<MusicFile> musicFiles);
    }


}
