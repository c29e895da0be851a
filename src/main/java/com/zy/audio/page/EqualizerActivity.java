/*
 * Drives a five-band equalizer screen with bass, virtualizer, volume and reverb controls, and
 * forwards each bar or list change to the shared AudioPlayerManager instance. findViews binds the
 * views, sets each bar's range and listener through the init methods, and only then restores saved
 * values, so the restore fires those listeners and reaches the player. When the openType flag read
 * from SpUtils is 1, every listener and preset handler also writes its value back, and startup
 * reloads those values. When it is 0, nothing is written and the bars keep their defaults. Preset
 * choices come from a popup list and become band offsets or a reverb type.
 */
package com.zy.audio.page;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zy.audio.R;
import com.zy.audio.adapter.ListStrAdapter;
import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.base.BasicBaseActivity;
import com.zy.audio.utils.SpUtils;
import com.zy.audio.view.ReverbManager;
import com.zy.audio.view.VerticalSeekBar;

import java.util.Arrays;
import java.util.List;

public class EqualizerActivity extends BasicBaseActivity implements View.OnClickListener {

    /**
     * Bar index i drives band i. setupUI fills the array, so any access before setupUI finds
     * nulls.
     */
    private VerticalSeekBar[] seekBars = new VerticalSeekBar[5];
    private final int[] FREQUENCIES = {60, 230, 910, 4000, 14000};

    private AudioPlayerManager playerManager;
    private int audioSessionId;

    private SeekBar sbVirtualizer;
    private SeekBar sbVolume;

    private ImageView ivOpen;
    private SeekBar sbBass;

    private TextView tvHxTx;
    private TextView tvFg;
    private RelativeLayout relyHx;
    private ImageView ivyl;
    private ImageView ivOpenType;
    private RelativeLayout relyFg;
    private ImageView ivl;


    /**
     * A position in this list is the preset number that applyReverbPreset switches on, so the
     * order must match its cases: 0 clears reverb and 1 to 6 pick a type.
     */
    private List<String> reverbPresets = Arrays.asList("关闭","小型房间", "中型房间", "大型房间" ,"中型音乐厅","大型音乐厅","板式混响");

    /**
     * setFgData matches these labels by exact text, so renaming an entry here without changing it
     * there leaves that preset with no effect.
     */
    private List<String> eqPresets = Arrays.asList("普通","古典", "舞曲", "平淡" ,"民谣","重金属","说唱","爵士","流行","摇滚");

    @Override
    protected void findViews() {
        // playerManager must be set before any listener runs, because the restore block below
        // fires them.
        playerManager = AudioPlayerManager.getInstance(this);
        audioSessionId = playerManager.getAudioSessionId();
        sbVirtualizer = findViewById(R.id.sb_virtualizer);
        sbVolume = findViewById(R.id.sb_volume);


        ivOpen = findViewById(R.id.ivOpen);
        sbBass = findViewById(R.id.sb_bass);

        tvHxTx = findViewById(R.id.tvHxTx);
        tvFg = findViewById(R.id.tvFg);
        relyHx = findViewById(R.id.relyHx);
        ivyl = findViewById(R.id.ivyl);
        ivOpenType = findViewById(R.id.ivOpenType);
        relyFg = findViewById(R.id.relyFg);
        ivl = findViewById(R.id.ivl);

        LinearLayout linearT = findViewById(R.id.linearT);
        setMarginTop(linearT);

        // These calls must come before the restore block: they create the band bars, set each
        // bar's max and attach the listeners, so a restored value is both in range and forwarded
        // to the player.
        setupUI();
        initBassBoost();
        initVirtualizer(audioSessionId);
        initVolumeControl();

        // ivOpen is raised above its siblings; it is visible while openType is 0 and hidden while
        // it is 1. Its click reaches onClick, which has no case for its id, so only super.onClick
        // sees it.
        ivOpen.bringToFront();


        // This is the restore path. SeekBar notifies its listener only when the value actually
        // changes, so a saved value equal to the current one, such as a band left at 15, sends
        // nothing to the player here.
        if(SpUtils.getInstance().getInt("openType",0)==1){
            ivOpenType.setBackgroundResource(R.drawable.icon_open);
            ivOpen.setVisibility(View.GONE);
            String fgTxt = SpUtils.getInstance().getString("fgTxt","普通");
            tvFg.setText(fgTxt);

            // The default 15 is the centre of the 0 to 30 band range, which setBandLevel receives
            // as (15 - 15) * 100 = 0.
            seekBars[0].setProgress(SpUtils.getInstance().getInt("fgSeek1",15));
            seekBars[1].setProgress(SpUtils.getInstance().getInt("fgSeek2",15));
            seekBars[2].setProgress(SpUtils.getInstance().getInt("fgSeek3",15));
            seekBars[3].setProgress(SpUtils.getInstance().getInt("fgSeek4",15));
            seekBars[4].setProgress(SpUtils.getInstance().getInt("fgSeek5",15));


            String hxTxt = SpUtils.getInstance().getString("hxTxt","关闭");
            tvHxTx.setText(hxTxt);
            int dyzq = SpUtils.getInstance().getInt("dyzq",0);
            // sbBass already has max 1000 at this point, so a stored 457 is kept as is and its
            // listener passes 457 to setStrength.
            sbBass.setProgress(dyzq);
            int yczq = SpUtils.getInstance().getInt("yczq",0);
            sbVirtualizer.setProgress(yczq);
            // Volume defaults to 100, the full position, the same value initVolumeControl puts on
            // the bar.
            int ylzq = SpUtils.getInstance().getInt("ylzq",100);
            sbVolume.setProgress(ylzq);
        }else{
            ivOpenType.setBackgroundResource(R.drawable.icon_close);
            ivOpen.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_eq;
    }

    @Override
    protected void setListener() {
        relyHx.setOnClickListener(this);
        ivyl.setOnClickListener(this);
        relyFg.setOnClickListener(this);
        ivOpenType.setOnClickListener(this);
        ivOpen.setOnClickListener(this);
        ivl.setOnClickListener(this);
    }

    @Override
    protected void initData() {


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Sets up the five band bars with range 0 to 30, starting at 15. Each bar gets a listener that
     * turns its position into a band level.
     */
    private void setupUI() {
        int[] ids = {
                R.id.sb_band1, R.id.sb_band2, R.id.sb_band3, R.id.sb_band4, R.id.sb_band5
        };
        for (int i = 0; i < 5; i++) {
            seekBars[i] = findViewById(ids[i]);
            seekBars[i].setMax(30);
            seekBars[i].setProgress(15);

            // The anonymous listener gets a final copy of i, because it cannot capture the
            // changing loop variable.
            final int band = i;
            seekBars[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Maps 0..30 onto -1500..1500 around the centre 15: progress 20 gives (20 -
                    // 15) * 100 = 500, and progress 0 gives -1500. This runs for changes made by
                    // code too, since fromUser is not checked.
                    playerManager.setBandLevel((short) band, (short) ((progress - 15) * 100));
                    // Band i is stored under the key fgSeek(i+1), the same keys findViews reads
                    // back.
                    if(SpUtils.getInstance().getInt("openType",0)==1){
                        if(band==0){
                            SpUtils.getInstance().putInt("fgSeek1",progress);
                        }else if(band==1){
                            SpUtils.getInstance().putInt("fgSeek2",progress);
                        }else if(band==2){
                            SpUtils.getInstance().putInt("fgSeek3",progress);
                        }else if(band==3){
                            SpUtils.getInstance().putInt("fgSeek4",progress);
                        }else if(band==4){
                            SpUtils.getInstance().putInt("fgSeek5",progress);
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {}

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        }
    }

    /**
     * Gives the bass bar a 0 to 1000 range whose value goes straight to setStrength. If setting up
     * the bar throws a RuntimeException, the bar is disabled and the message is logged.
     */
    private void initBassBoost() {
        try {

            sbBass.setMax(1000);
            sbBass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(playerManager != null) {
                        playerManager.setStrength( progress);
                        // Used only for the log: 457 gives 0.457 and then 45, because the int cast
                        // truncates.
                        float fraction = progress/1000f;
                        int percent = (int) (fraction*100);
                        Log.e("均衡器", "低音增强"+percent);
                        if(SpUtils.getInstance().getInt("openType",0)==1){
                            // Stores with put rather than putInt; findViews reads this key back
                            // with getInt.
                            SpUtils.getInstance().put("dyzq",progress);
                        }
                    }
                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        } catch (RuntimeException e) {
            sbBass.setEnabled(false);
            Log.e("均衡器", "低音增强不支持");
            Log.e("BassBoost", "Init failed: " + e.getMessage());
        }
    }

    /**
     * Follows the same pattern as initBassBoost: a 0 to 1000 bar whose value goes to
     * setStrengthVirtualizer and, when openType is 1, to the yczq key.
     */
    private void initVirtualizer(int audioSessionId) {
        try {

            sbVirtualizer.setMax(1000);
            sbVirtualizer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    playerManager.setStrengthVirtualizer(progress);
                    if(SpUtils.getInstance().getInt("openType",0)==1){
                        SpUtils.getInstance().put("yczq",progress);
                    }
                    // Used only for the log: 1000 gives 100, and 999 gives 99 after truncation.
                    float fraction = progress/1000f;
                    int percent = (int) (fraction*100);
                    Log.e("均衡器", "音场强度"+percent);
                }

                @Override public void onStartTrackingTouch(SeekBar seekBar) {}
                @Override public void onStopTrackingTouch(SeekBar seekBar) {}
            });
        } catch (RuntimeException e) {
            sbVirtualizer.setEnabled(false);
            Log.e("Virtualizer", "Init failed: " + e.getMessage());
        }
    }

    /**
     * Sets up a volume bar from 0 to 100 that feeds setVolume. When openType is 1, each change is
     * also stored under ylzq, which findViews reads back with a default of 100.
     */
    private void initVolumeControl() {
        sbVolume.setMax(100);
        // The bar starts full. The listener is not set yet, so the player's volume is unchanged.
        sbVolume.setProgress(100);
        sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Scales 0..100 to 0.0..1.0, so 40 becomes 0.4.
                playerManager.setVolume(progress/100f);
                if(SpUtils.getInstance().getInt("openType",0)==1){
                    SpUtils.getInstance().put("ylzq",progress);
                }
                Log.e("均衡器", "媒体音量"+progress);
            }

            @Override public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }


    /**
     * Takes a position in reverbPresets. Position 0 sets NONE and returns at once, which skips the
     * playback steps. Positions 1 to 6 pick the matching type. Any other number sets no type but
     * still reaches the playback steps.
     */
    private void applyReverbPreset(int preset) {

        if(preset==0){
            playerManager.setReverbType(ReverbManager.ReverbType.NONE);
            // 停止混响
            return;
        }else {
            switch (preset) {
                case 1:
                    playerManager.setReverbType(ReverbManager.ReverbType.SMALL_ROOM);
                    break;
                case 2:
                    playerManager.setReverbType(ReverbManager.ReverbType.MEDIUM_ROOM);
                    break;
                case 3:
                    playerManager.setReverbType(ReverbManager.ReverbType.LARGE_ROOM);
                    break;
                case 4:
                    playerManager.setReverbType(ReverbManager.ReverbType.MEDIUM_HALL);
                    break;
                case 5:
                    playerManager.setReverbType(ReverbManager.ReverbType.LARGE_HALL);
                    break;
                case 6:
                    playerManager.setReverbType(ReverbManager.ReverbType.PLATE);
                    break;
            }
        }

        // After a type change, the player is paused, moved to its current position, and then
        // togglePlayback is called, in that order.
        playerManager.pause();
        playerManager.seekTo(playerManager.getCurrentPosition());
        playerManager.togglePlayback();

    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first for every click, including ids that have no case below.
        super.onClick(v);
        switch (v.getId()){
            case R.id.ivOpenType:
                // Toggles the openType flag between 0 and 1 and swaps the icon and ivOpen's
                // visibility. Turning it on does not write the values already on the bars; only
                // later changes are written.
                if(SpUtils.getInstance().getInt("openType",0)==0){
                    SpUtils.getInstance().putInt("openType",1);
                    ivOpenType.setBackgroundResource(R.drawable.icon_open);
                    ivOpen.setVisibility(View.GONE);
                }else{
                    SpUtils.getInstance().putInt("openType",0);
                    ivOpenType.setBackgroundResource(R.drawable.icon_close);
                    ivOpen.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ivl:
                finish();
                break;
            case R.id.ivyl:
                showVolumePanel();
                break;
            case R.id.relyFg:


                // Type 1 selects an EQ preset from eqPresets, and type 0 selects reverb from
                // reverbPresets. The type decides how a row tap is handled.
                showPopupWindow(tvFg,eqPresets,1);
                break;
            case R.id.relyHx:
                showPopupWindow(tvHxTx,reverbPresets,0);
                break;
        }
    }


    /**
     * ADJUST_SAME with FLAG_SHOW_UI shows the system volume panel for the music stream without
     * changing its level. This is separate from sbVolume, which sets the player's own volume.
     */
    private void showVolumePanel() {
        // 显示调节音量的窗口
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Shows the list in a focusable popup just below anchorView and routes a tapped row by type.
     * Type 0 applies a reverb preset and updates tvHxTx; any other value applies an EQ preset by
     * label and updates tvFg. The popup closes after every row tap.
     */
    public void showPopupWindow(View anchorView,List<String> list,int type) {
        // 加载弹窗布局
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_window_list, null);
        // 创建 PopupWindow
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // 设置其他属性（可选）
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 获取 anchorView 的屏幕位置
        int[] location = new int[2];
        // The popup's left edge lines up with the anchor and its top with the anchor's bottom: an
        // anchor at (40, 300) with height 120 puts the popup at (40, 420).
        anchorView.getLocationOnScreen(location);

        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // 显示弹窗在 anchorView 的左下方
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());


        // 初始化 RecyclerView
        RecyclerView recyclerView = popupView.findViewById(R.id.recy);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        final ListStrAdapter listStrAdapter = new ListStrAdapter(R.layout.popup_item_list,list,this);
        recyclerView.setAdapter(listStrAdapter);

        listStrAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For reverb, the row position is passed as the preset number, which depends on
                // the shown list being reverbPresets in its declared order.
                if(type==0){
                    if(SpUtils.getInstance().getInt("openType",0)==1){
                        // The label is saved before the preset is applied, and only when openType
                        // is 1. findViews puts this text back into tvHxTx at startup.
                        SpUtils.getInstance().putString("hxTxt",listStrAdapter.getData().get(position));
                    }
                    applyReverbPreset(position);
                    tvHxTx.setText(listStrAdapter.getData().get(position));
                }else{
                    // setFgData saves fgTxt itself when openType is 1.
                    setFgData(listStrAdapter.getData().get(position));
                    tvFg.setText(listStrAdapter.getData().get(position));
                }
                popupWindow.dismiss();
            }
        });

    }
    /**
     * Matches by exact label text from eqPresets. A string not listed changes neither the bars nor
     * the player, though the text may still be stored as fgTxt.
     */
    private void setFgData(String str){
        if(SpUtils.getInstance().getInt("openType",0)==1){
            SpUtils.getInstance().putString("fgTxt",str);
        }
        // Each branch gives five offsets from the centre, for bands 0 to 4. For example, the entry
        // at index 5 of eqPresets gives 4,1,9,3,2, so the bars move to 19,16,24,18,17 and the
        // player receives 400,100,900,300,200.
        if(str.equals("普通")){
            setProgress(2,0,0,0,2);
        }else if(str.equals("古典")){
            setProgress( 5,3,-2,4,4);
        }else if(str.equals("舞曲")){
           setProgress(6,0,3,4,1);
        }else if(str.equals("平淡")){
            setProgress(0,0,0,0,0);
        }else if(str.equals("民谣")){
            setProgress(3,0,0,3,-1);
        }else if(str.equals("重金属")){
            setProgress(4,1,9,3,2);
        }else if(str.equals("说唱")){
            setProgress( 5,3,0,1,3);
        }else if(str.equals("爵士")){
            setProgress( 4,2,-2,2,5);
        }else if(str.equals("流行")){
            setProgress(-1,2,5,1,-2);
        }else if(str.equals("摇滚")){
            setProgress( 5,3,-1,3,5);
        }

    }

    /**
     * Adds each offset to 15 to get a bar position. The bars hold 0 to 30, so only offsets from
     * -15 to 15 land inside the range. The saved values are written first, then the bars are set,
     * and each bar that changes forwards its new level to the player through its listener.
     */
    private void setProgress(int p1,int p2,int p3,int p4,int p5){
        if(SpUtils.getInstance().getInt("openType",0)==1){
            SpUtils.getInstance().putInt("fgSeek1",15+p1);
            SpUtils.getInstance().putInt("fgSeek2",15+p2);
            SpUtils.getInstance().putInt("fgSeek3",15+p3);
            SpUtils.getInstance().putInt("fgSeek4",15+p4);
            SpUtils.getInstance().putInt("fgSeek5",15+p5);
        }
        seekBars[0].setProgress(15+p1);
        seekBars[1].setProgress(15+p2);
        seekBars[2].setProgress(15+p3);
        seekBars[3].setProgress(15+p4);
        seekBars[4].setProgress(15+p5);
    }
}
