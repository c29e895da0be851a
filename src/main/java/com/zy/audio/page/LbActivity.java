/*
 * Hosts four list pages in a ViewPager with a matching row of tab labels and underline views, plus
 * a shared bottom player. Pages reach the player through the public field and startPlay. The
 * activity forwards every play or pause change, together with the current track, to each page. A
 * menu on one icon either empties the queue stored under "listdl" or saves that queue as a play
 * list through SaveListUtils.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zy.audio.R;
import com.zy.audio.adapter.FragAdapter;
import com.zy.audio.adapter.QmAdapter;
import com.zy.audio.audio.AudioPlayerViewHome;
import com.zy.audio.base.BasePlayerActivity;
import com.zy.audio.bean.GroupMusicInfo;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.lb.LBFragment1;
import com.zy.audio.lb.LBFragment2;
import com.zy.audio.lb.LBFragment3;
import com.zy.audio.lb.LBFragment4;
import com.zy.audio.utils.MusicScanner;
import com.zy.audio.utils.SaveListUtils;
import com.zy.audio.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class LbActivity extends BasePlayerActivity implements View.OnClickListener {

    private ViewPager viewPager;

    private ArrayList<Fragment> fragments;

    /**
     * Tab labels; index i belongs to page i, so this list must stay in the same order as views and
     * fragments.
     */
    private List<TextView> textViews;

    /**
     * Underline views, indexed the same way as textViews.
     */
    private List<View> views;

    private QmAdapter qmAdapter;

    private List<GroupMusicInfo> groupedList;

    /**
     * Public, so the player can be reached from outside the activity.
     */
    public AudioPlayerViewHome audioPlayerView;

    @Override
    protected void findViews() {
        audioPlayerView = findViewById(R.id.audioPlayerView);
        RelativeLayout relyH = findViewById(R.id.relyH);
        ImageView ivM = findViewById(R.id.ivM);
        ImageView img1 = findViewById(R.id.img1);
        viewPager = findViewById(R.id.viewPager);

        setMarginTop(relyH);

        textViews = new ArrayList<>();
        textViews.add(findViewById(R.id.tvTab1));
        textViews.add(findViewById(R.id.tvTab2));
        textViews.add(findViewById(R.id.tvTab3));
        textViews.add(findViewById(R.id.tvTab4));

        views = new ArrayList<>();
        views.add(findViewById(R.id.viewTab1));
        views.add(findViewById(R.id.viewTab2));
        views.add(findViewById(R.id.viewTab3));
        views.add(findViewById(R.id.viewTab4));

        img1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQueueMenuPopup(view);
            }
        });

        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setOnClickListener(this);
        }

        ivM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        fragments = new ArrayList<>();
        LBFragment1 mainFragment1 = new LBFragment1();
        LBFragment2 mainFragment2 = new LBFragment2();
        LBFragment3 mainFragment3 = new LBFragment3();
        LBFragment4 mainFragment4 = new LBFragment4();
        fragments.add(mainFragment1);
        fragments.add(mainFragment2);
        fragments.add(mainFragment3);
        fragments.add(mainFragment4);
        FragAdapter fragAdapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragAdapter);
        // A limit equal to the page count keeps all four fragments, so none is destroyed when it
        // leaves the screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        // Highlights the first tab before the listener is attached; tab taps and swipes both end
        // in setView.
        setView(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //设置颜色
                setView(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void startPlay(List<MusicFile> musicFileList, int position){
        // The play list is rebuilt unless it already holds this list's tracks in this order, so the
        // position always means the tapped row.
        if (!musicFileList.equals(audioPlayerView.getList()) || audioPlayerView.getList().isEmpty()){
            //不是当前播放列表位置，刷新更新列表
            audioPlayerView.clean();
            audioPlayerView.setPlayList(musicFileList, position);
        }
        // Runs in both cases, so tapping a row of the current list jumps within it without
        // rebuilding the list.
        audioPlayerView.startPlayByPosition(position);
        audioPlayerView.startPlay();
    }

    /**
     * Gives the tab at position the highlight colour and a visible underline and resets every
     * other tab. The pager move this triggers calls back through onPageSelected with the same
     * index.
     */
    private void setView(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(ContextCompat.getColor(this,
                    position == i ? R.color.color_ff5760 : R.color.color_ffffff));
            views.get(i).setVisibility(position == i ? View.VISIBLE : View.INVISIBLE);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvTab1:
                setView(0);
                break;

            case R.id.tvTab2:
                setView(1);
                break;

            case R.id.tvTab3:
                setView(2);
                break;

            case R.id.tvTab4:
                setView(3);
                break;
        }
    }

    public void showQueueMenuPopup(View anchorView) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupView = inflater.inflate(R.layout.popup_window_dl1, null);

        // 创建PopupWindow对象
        PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        // 设置PopupWindow外部单击时消失
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 计算PopupWindow位置并显示在anchorView的底部
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // 应用动画效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0], location[1] + anchorView.getHeight());

        LinearLayout linearPop1 = popupView.findViewById(R.id.linearPop1);
        LinearLayout linearPop2 = popupView.findViewById(R.id.linearPop2);

        linearPop1.setOnClickListener(v -> {
            //清空列表
            popupWindow.dismiss();

            // Clears the queue by storing an empty list under the key rather than removing it.
            List<MusicFile> musicFileList = new ArrayList<>();
            SpUtils.getInstance().putList("listdl",musicFileList);
        });

        linearPop2.setOnClickListener(v -> {
            //保存为播放列表
            popupWindow.dismiss();
            // Saves whatever queue is stored at the moment of the tap.
            SaveListUtils.saveLbList(this, SpUtils.getInstance().getList("listdl"));
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {

        // The pages share no common type here, so each page class is matched and called separately
        // with the player's current track.
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof LBFragment1){
                ((LBFragment1) fragments.get(i)).onCallBack(audioPlayerView.getMusicFile(), isPlaying);
            }else if(fragments.get(i) instanceof LBFragment2){
                ((LBFragment2) fragments.get(i)).onCallBack(audioPlayerView.getMusicFile(), isPlaying);
            }else if(fragments.get(i) instanceof LBFragment3){
                ((LBFragment3) fragments.get(i)).onCallBack(audioPlayerView.getMusicFile(), isPlaying);
            }else if(fragments.get(i) instanceof LBFragment4){
                ((LBFragment4) fragments.get(i)).onCallBack(audioPlayerView.getMusicFile(), isPlaying);
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // Any state change reveals the player bar.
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

    @Override
    protected int getLayoutId() {
        return R.layout.ac_lb;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    /**
     * When the player's list already holds every given track, shows the player and sets that same
     * list again at position 0; otherwise nothing changes. For example, a play list of A, B, C and
     * input B, C shows the bar and resets to A.
     */
    public void setData(List<MusicFile> list) {
        List<MusicFile> playList = audioPlayerView.getList();
        if (playList.containsAll(list)){
            audioPlayerView.setVisibility(View.VISIBLE);
            audioPlayerView.setPlayList(playList, 0);
        }

    }
}
