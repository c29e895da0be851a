/*
 * Shows one track from a list passed in the launching intent, with its album text, artist, cover
 * background and an embedded player that takes the whole list. Taps on the icons toggle the track
 * in the favourites list stored under "listsc", share its file, open a menu that saves the play
 * list, or swap the cover card for a live waveform display. The waveform needs the RECORD_AUDIO
 * permission. A Visualizer bound to the player's audio session feeds processWaveform, which
 * reduces each capture to 25 bar heights. When the player moves to another track, onTrackChanged
 * refreshes the shown details through setFile.
 */
package com.zy.audio.page;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.Visualizer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zy.audio.R;
import com.zy.audio.audio.AudioPlayerViewInfo;
import com.zy.audio.base.BasePlayerActivity;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.utils.SaveListUtils;
import com.zy.audio.utils.SpUtils;
import com.zy.audio.utils.VisualizerView;
import com.zy.audio.view.MusicScannerUtil;

import java.io.File;
import java.util.List;

public class InfoActivity extends BasePlayerActivity implements View.OnClickListener{

    private ImageView ivInfoSc, ivInfomr, ivInfoSr, ivInfojh, ivT, ivBg;

    private TextView tvInfo1, tvInfo2;

    /**
     * Track shown on screen and the one the favourite icon toggles; it is set only through
     * setFile.
     */
    private MusicFile musicFile;

    private AudioPlayerViewInfo audioPlayerView;

    /**
     * Overlay shown while the system permission dialog is pending.
     */
    private ViewGroup layerPermission;

    /**
     * Created on the first start of the waveform and reused for later opens; released in
     * onDestroy.
     */
    private Visualizer visualizer;

    /**
     * True from the tap that opens the waveform panel until it is closed or the permission is
     * refused; it tells the next tap whether to open or close.
     */
    private boolean isOpen = false;

    private CardView cardT;

    private VisualizerView visualizerView;


    @Override
    protected void findViews() {
        RelativeLayout relyT = findViewById(R.id.relyT);
        ivBg = findViewById(R.id.ivBg);
        visualizerView = findViewById(R.id.visualizerView);
        ImageView ivBack = findViewById(R.id.ivl);
        ivInfoSc = findViewById(R.id.ivInfoSc);
        tvInfo1 = findViewById(R.id.tvInfo1);
        tvInfo2 = findViewById(R.id.tvInfo2);
        ivInfomr = findViewById(R.id.ivInfomr);
        ivInfoSr = findViewById(R.id.ivInfoSr);
        ivInfojh = findViewById(R.id.ivInfojh);
        ivT = findViewById(R.id.ivT);
        cardT = findViewById(R.id.cardT);
        layerPermission = findViewById(R.id.layer_permission);
        audioPlayerView = findViewById(R.id.audioPlayerView);

        setMarginTop(relyT);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //接收数据
        Intent intent = getIntent();
        // The list arrives as a Serializable extra, and the position is read as a long that
        // defaults to 0 when absent.
        List<MusicFile> musicFileList = (List<MusicFile>) intent.getSerializableExtra("list");
        long clickedPosition = intent.getLongExtra("position", 0);

        if (musicFileList != null && !musicFileList.isEmpty()){
            int position = 0;
            // An out-of-range position leaves the player without a list, but the first entry is
            // still shown: with a list of size 3 and position 5, item 0 is displayed.
            if (clickedPosition < musicFileList.size()){
                position = (int) clickedPosition;
                audioPlayerView.setShowData(musicFileList.get(position));
                audioPlayerView.setPlayList(musicFileList, position);
            }
            setFile(musicFileList.get(position));
        }
    }

    private void setFile(MusicFile musicFile) {
        this.musicFile = musicFile;
        // Favourite state is decided by List.contains, so it depends on MusicFile equality rather
        // than on object identity.
        List<MusicFile> musicFileList = SpUtils.getInstance().getList("listsc");
        if (musicFileList != null && musicFileList.contains(musicFile)){
            ivInfoSc.setImageResource(R.drawable.icon_sc1);
        }else{
            ivInfoSc.setImageResource(R.drawable.icon_sc);
        }

        if (!TextUtils.isEmpty(musicFile.getAlbum())){
            tvInfo1.setText(musicFile.getAlbum());
        }else{
            if (!TextUtils.isEmpty(musicFile.getAlbum())){
                tvInfo1.setText(musicFile.getAlbum());
            }
        }

        if (!TextUtils.isEmpty(musicFile.getArtist())){
            tvInfo2.setText(musicFile.getArtist());
        }

        Bitmap albumArt = MusicScannerUtil.getAlbumArt(this, musicFile.getAlbumCover());
        Bitmap artistArt = MusicScannerUtil.getAlbumArt(this, musicFile.getArtistCover());
        // The image is cleared first so that a track with neither cover does not keep the previous
        // track's image. When both covers exist, the album cover wins over the artist cover.
        ivBg.setImageBitmap(null);
        if (albumArt != null){
            ivBg.setImageBitmap(albumArt);
        }else{
            if (artistArt != null){
                ivBg.setImageBitmap(artistArt);
            }
        }
    }

    @Override
    protected void setListener() {
        ivInfoSc.setOnClickListener(this);
        ivInfomr.setOnClickListener(this);
        ivInfoSr.setOnClickListener(this);
        ivInfojh.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.ivInfojh:
                //动画页
                if (!isOpen){
                    // Set before the permission request so that a second tap while the dialog is
                    // pending takes the close branch; onRequestPermissionsResult resets it on
                    // refusal.
                    isOpen = true;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        layerPermission.setVisibility(View.VISIBLE);
                        ActivityCompat.requestPermissions(this, new String[]{
                                Manifest.permission.RECORD_AUDIO
                        }, 1111);
                    } else {
                        layerPermission.setVisibility(View.GONE);
                        toggleVisualizer();
                    }
                }else{
                    // Closing swaps the views back and stops the capture until the next open.
                    isOpen = false;
                    if (visualizer != null) {
                        visualizer.setEnabled(false);
                    }
                    visualizerView.setVisibility(View.GONE);
                    ivT.setVisibility(View.VISIBLE);
                    cardT.setVisibility(View.VISIBLE);
                }

                break;

            case R.id.ivInfoSr:
                //分享
                if (audioPlayerView.getMusicFile() != null && !TextUtils.isEmpty(audioPlayerView.getMusicFile().getPath())){
                    shareMusicFile(audioPlayerView.getMusicFile().getPath());
                }
                break;

            case R.id.ivInfoSc:
                //收藏
            {
                List<MusicFile> musicFileList = SpUtils.getInstance().getList("listsc");
                // When no list is stored under this key yet, the tap has no effect.
                if (musicFile != null && musicFileList != null){
                    if (musicFileList.contains(musicFile)){
                        musicFileList.remove(musicFile);
                        // The whole list is written back after each change, and the icon is
                        // switched to match the new state.
                        SpUtils.getInstance().putList("listsc", musicFileList);
                        Toast.makeText(this, "取消收藏", Toast.LENGTH_SHORT).show();
                        ivInfoSc.setImageResource(R.drawable.icon_sc);
                    }else{
                        musicFileList.add(musicFile);
                        SpUtils.getInstance().putList("listsc", musicFileList);
                        Toast.makeText(this, "添加收藏", Toast.LENGTH_SHORT).show();
                        ivInfoSc.setImageResource(R.drawable.icon_sc1);
                    }
                }
            }
                break;

            case R.id.ivInfomr:
                //展开
                if (audioPlayerView.getList() != null){
                    showPopupWindow(v, audioPlayerView.getList());

                }
                break;
        }
    }


    public void showPopupWindow(View anchorView, List<MusicFile> list) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated with no parent, so the popup window alone sizes the view.
        View popupView = inflater.inflate(R.layout.popup_window_info, null);

        // 创建PopupWindow对象
        PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        // 设置PopupWindow外部单击时消失
        popupWindow.setOutsideTouchable(true);
        // A non-null background together with outside-touchable lets a tap outside the window
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 计算PopupWindow位置并显示在anchorView的底部
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // 应用动画效果
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The window is placed by screen coordinates at the anchor's left edge, just under its
        // bottom: an anchor at (40, 300) with height 60 puts the window's top-left at (40, 360).
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY,
                location[0], location[1] + anchorView.getHeight());

        LinearLayout linearPop1 = popupView.findViewById(R.id.linearPop1);
        LinearLayout linearPop2 = popupView.findViewById(R.id.linearPop2);

        linearPop1.setOnClickListener(v -> {
            //加到列表
            popupWindow.dismiss();
            // Saves the list passed in, which is the player's whole play list rather than only the
            // shown track.
            SaveListUtils.saveLbList(this, list);
        });

        linearPop2.setOnClickListener(v -> {
            //添加到队列
            popupWindow.dismiss();
            SaveListUtils.saveDlList(this, list);
        });


    }


    /**
     * Switches between the waveform and the cover card according to the waveform view's current
     * visibility. Capture starts only if the player is playing at the moment of opening; when
     * paused, nothing is started.
     */
    private void toggleVisualizer() {
         if (visualizerView.getVisibility() == View.VISIBLE){
             visualizerView.setVisibility(View.GONE);
             ivT.setVisibility(View.VISIBLE);
             cardT.setVisibility(View.VISIBLE);
        }else{
             visualizerView.setVisibility(View.VISIBLE);
             ivT.setVisibility(View.GONE);
             cardT.setVisibility(View.GONE);

             if (audioPlayerView.isPlay()){
                 startAnima();
             }
        }
    }

    private void startAnima() {
        // The session id is read on every call but is used only when the Visualizer is first
        // built, so later opens stay on the first session.
        int audioSessionId = audioPlayerView.getAudioSessionId();
        if (visualizer == null) {
            visualizer = new Visualizer(audioSessionId);
            // A Visualizer must be disabled while its capture size changes; the largest size in
            // the supported range is chosen.
            visualizer.setEnabled(false);
            visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        }
        // The listener is set again on each open, replacing the previous one. Waveform capture is
        // on and FFT capture is off, at the maximum rate.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                processWaveform(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate(), true, false);
        visualizer.setEnabled(true);
    }

    /**
     * Turns one waveform capture into 25 bar heights by averaging each slice's distance from the
     * centre value and hands them to the view.
     */
    private void processWaveform(byte[] waveform) {
        int numBars = 25;
        int numWaveFormElements = waveform.length;
        // Integer division drops the tail: 1024 samples give 40 per bar, covering 1000 samples and
        // ignoring the last 24.
        int numWaveFormElementsPerBar = numWaveFormElements / numBars;

        float[] amplitudes = new float[numBars];
        for (int i = 0; i < numBars; i++) {
            int sum = 0;
            for (int j = 0; j < numWaveFormElementsPerBar; j++) {
                int index = i * numWaveFormElementsPerBar + j;
                if (index >= numWaveFormElements) {
                    break;
                }
                // Samples are unsigned 8-bit, centred at 128 for silence.
                sum += Math.abs((waveform[index] & 0xFF) - 128);
            }
            // The summed distance is reduced to a mean by integer division, then scaled by 128 to
            // roughly 0 to 1: a sum of 2000 over 40 samples gives 50, then about 0.39.
            amplitudes[i] = sum / numWaveFormElementsPerBar / 128.0f;
        }

        // 更新可视化视图
        visualizerView.setAmplitudes(amplitudes);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (visualizer != null) {
            // Frees the audio effect held by the Visualizer.
            visualizer.release();
        }
    }

    private void shareMusicFile(String filePath) {
        File file = new File(filePath);
        // The authority must match a FileProvider declared for this package, and the file must lie
        // in one of that provider's configured paths, or getUriForFile throws.
        Uri fileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        // Lets the receiving app the user picks read the content URI.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // 启动分享选择器
        startActivity(Intent.createChooser(shareIntent, "分享音乐"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1111 matches the request made from the waveform tap.
        if (requestCode == 1111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //权限许可
                toggleVisualizer();
            } else {
                // 权限被拒绝，检查是否需要引导用户去设置页面
                if (permissions.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    // 引导用户去设置页面
                    Toast.makeText(this, "请到设置里面开启权限", Toast.LENGTH_SHORT).show();
                }
                // Not opened, so the next tap asks again.
                isOpen = false;
            }
            // The overlay is hidden whatever the result.
            layerPermission.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {

    }

    @Override
    public void onPlaybackStateChanged(int state) {

    }

    @Override
    public void onTrackChanged(MusicFile musicFile) {
        // Keeps the shown details and the favourite icon in step with the player's track.
        setFile(musicFile);
    }

    @Override
    public void onProgressUpdated(long currentPosition, long duration) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_info;
    }

    @Override
    protected void initData() {

    }
}
