/*
 * Home screen of an audio player: a pager of file-list pages with a tab row, a side drawer of
 * shortcuts and a bottom player view. The list of MusicFile entries is kept in SpUtils under
 * "list". It is loaded when the views are built, reloaded when CheckActivity returns, or rebuilt
 * by a media scan in checkFile. Each of these paths ends in setListData, which switches between
 * the empty-state layout and the pager and posts the list to the inherited dataLiveData for the
 * fragments. Fragments call back into setFragmentMusicList, setNextMusic and setDelete to drive
 * audioPlayerView, while lifecycle callbacks report home-screen status and request ads at fixed
 * points.
 */
package com.zy.audio.page;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.meldelor.admodule.IPolicyDialogCallback;
import com.meldelor.admodule.IShowListener;
import com.meldelor.admodule.outmanager.OutIntAdApi;
import com.meldelor.admodule.outmanager.OutNativeApi;
import com.meldelor.admodule.outstatus.AppStatusProcessor;
import com.zy.audio.R;
import com.zy.audio.adapter.FragAdapter;
import com.zy.audio.audio.AudioPlayerManager;
import com.zy.audio.audio.AudioPlayerViewHome;
import com.zy.audio.base.BasePlayerActivity;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.dialog.TimeDialog;
import com.zy.audio.fragment.HomeFragment;
import com.zy.audio.fragment.LpFragment;
import com.zy.audio.fragment.QmFragment;
import com.zy.audio.fragment.WJJFragment;
import com.zy.audio.utils.FileUtils;
import com.zy.audio.utils.JumpUtils;
import com.zy.audio.utils.SpUtils;
import com.zy.audio.view.MusicScannerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is also the click listener for the five tab containers and the menu icon; onClick
 * maps each of them to a pager index.
 */
public class HomeActivity extends BasePlayerActivity implements View.OnClickListener {
    private RelativeLayout relyNull;
    private LinearLayout linearZJ, linearYSJ, linearWJJ, linearLP, linearQM;
    private ViewPager viewPager;
    private ImageView img1;
    private List<TextView> textViews;
    private List<View> views;
    private ArrayList<Fragment> fragments;
    /**
     * Working copy of the audio list; findViews, onActivityResult and the scan callback each
     * replace or refill it, and setDelete removes from it.
     */
    List<MusicFile> listFile = new ArrayList<>();
    private FrameLayout adNullContainer;
    public AudioPlayerViewHome audioPlayerView;
    /**
     * Last page index that triggered a tab interstitial; it starts at 0 because the pager opens on
     * page 0.
     */
    private int currentPage = 0;
    private NavigationView navigationView;
    private DrawerLayout mDrawerL;
    /**
     * Created on first use in the menu popup and then reused, so each later tap shows the same
     * dialog instance.
     */
    private TimeDialog timeDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void findViews() {
        ImageView ivM = findViewById(R.id.ivM);
        View relyH = findViewById(R.id.relyH);
        img1 = findViewById(R.id.img1);
        adNullContainer = findViewById(R.id.ad_null_container);
        navigationView = findViewById(R.id.navigation_view);
        mDrawerL = findViewById(R.id.drawer_layout);
        linearZJ = findViewById(R.id.linearZJ);
        linearYSJ = findViewById(R.id.linearYSJ);
        linearWJJ = findViewById(R.id.linearWJJ);
        linearLP = findViewById(R.id.linearLP);
        linearQM = findViewById(R.id.linearQM);
        viewPager = findViewById(R.id.viewPager);
        audioPlayerView = findViewById(R.id.audioPlayerView);
        relyNull = findViewById(R.id.relyNull);
        LinearLayout linearNull = findViewById(R.id.linearNull);

        // The header view is given a top margin by the base class before any other layout work.
        setMarginTop(relyH);

        // Labels and underline views are added in the same order as the pages (0 to 4), so setView
        // can use one index for both lists and the pager.
        textViews = new ArrayList<>();
        textViews.add(findViewById(R.id.tvZJ));
        textViews.add(findViewById(R.id.tvYSJ));
        textViews.add(findViewById(R.id.tvWJJ));
        textViews.add(findViewById(R.id.tvLP));
        textViews.add(findViewById(R.id.tvQM));

        views = new ArrayList<>();
        views.add(findViewById(R.id.viewZJ));
        views.add(findViewById(R.id.viewYSJ));
        views.add(findViewById(R.id.viewWJJ));
        views.add(findViewById(R.id.viewLP));
        views.add(findViewById(R.id.viewQM));

        fragments = new ArrayList<>();

        // Six pages are built but there are only five tabs. Indexes 2, 3 and 4 get their own
        // fragment types, and 0, 1 and 5 get a HomeFragment whose "type" argument is its index.
        // Page 5 has no tab, so when it is selected setView highlights none of them.
        for (int i = 0; i < 6; i++) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            if (i == 2) {
                WJJFragment wjjFragment = new WJJFragment();
                fragments.add(wjjFragment);
            } else if (i == 3) {
                LpFragment lpFragment = new LpFragment();
                fragments.add(lpFragment);
            } else if (i == 4) {
                QmFragment qmFragment = new QmFragment();
                fragments.add(qmFragment);
            } else {
                HomeFragment fragment = new HomeFragment();
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }

        }

        FragAdapter adapter = new FragAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit equal to the page count keeps every fragment alive. The mode switch in
        // showDisplayModePopup relies on this, since it calls mobeType() on all HomeFragment
        // instances, including ones not on screen.
        viewPager.setOffscreenPageLimit(fragments.size());

        navigationView.setItemIconTintList(null);
        ivM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerL.isDrawerOpen(Gravity.LEFT)) {
                    mDrawerL.closeDrawer(Gravity.LEFT);
                } else {
                    mDrawerL.openDrawer(Gravity.LEFT);
                }

            }
        });

        // The stored list decides the first screen: an empty list shows the empty-state layout,
        // and a non-empty one is pushed to the fragments through setListData.
        listFile = SpUtils.getInstance().getList("list");

        // Tapping the empty-state area opens CheckActivity, the same action as the rescan entry in
        // the menu popup.
        linearNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();

            }
        });

        if (listFile.isEmpty()) {
            relyNull.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        } else {
            setListData();
            relyNull.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Asks for the inherited permission with request code 1111 when it is missing;
     * onRequestPermissionsResult calls back into this method once it is granted. With the
     * permission, it scans and rebuilds listFile from the scanned files.
     */
    private void checkFile() {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, 1111);
        } else {
            new MusicScannerUtil().loadMusicFiles(HomeActivity.this, new MusicScannerUtil.OnCallBackListener() {
                @Override
                public void onCallBack(List<MusicFile> scannedFiles) {
                    listFile.clear();
                    // keep files longer than 30 s or larger than 50 KB
                    for (int i = 0; i < scannedFiles.size(); i++) {
                        // Each file is tested twice and can reach addData twice. For example, a 40
                        // s, 200 KB file passes both tests but is stored once, while a 20 s, 80 KB
                        // file passes only the size test and is still kept.
                        if (scannedFiles.get(i).getDuration() / 1000 > 30) {
                            addData(scannedFiles.get(i));
                        }
                        if (FileUtils.getFileSizeInKB(scannedFiles.get(i).getPath()) > 50) {
                            addData(scannedFiles.get(i));
                        }
                    }
                    // Only a non-empty scan result is written to preferences, so a scan that finds
                    // nothing leaves the previously stored list in place.
                    if (listFile.isEmpty()) {
                        relyNull.setVisibility(View.VISIBLE);
                        viewPager.setVisibility(View.GONE);
                        Toast.makeText(HomeActivity.this, "没扫描到音频文件", Toast.LENGTH_SHORT).show();
                    } else {
                        relyNull.setVisibility(View.GONE);
                        viewPager.setVisibility(View.VISIBLE);
                        Toast.makeText(HomeActivity.this, "扫描到" + listFile.size() + "个音频文件", Toast.LENGTH_SHORT).show();
                        SpUtils.getInstance().putList("list", listFile);
                    }
                    setListData();
                }
            });
        }
    }

    /**
     * Skips files already in the list, using the list's contains check; this keeps a file that
     * passes both scan filters from being added twice.
     */
    public void addData(MusicFile musicFile) {
        if (!listFile.contains(musicFile)) {
            listFile.add(musicFile);
        }
    }


    /**
     * Keeps the empty-state layout and the pager in step with listFile. Only a non-empty list is
     * posted to dataLiveData, so fragments keep their last list when the list becomes empty.
     */
    private void setListData() {
        if (!listFile.isEmpty()) {
            relyNull.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            dataLiveData.postValue(listFile);
        } else {
            relyNull.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array is treated as a denial. The settings hint appears only when
        // the platform says no rationale should be shown, which is the case after a permanent
        // denial.
        if (requestCode == 1111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkFile();
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Toast.makeText(this, "请到设置里面开启权限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Request code 2222 lets onActivityResult recognise the return from CheckActivity.
     */
    private void start() {
        Intent intent = new Intent(HomeActivity.this, CheckActivity.class);
        startActivityForResult(intent, 2222);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The list is reloaded from preferences only when CheckActivity returns result code 3333;
        // any other result leaves listFile as it was.
        if (requestCode == 2222 && resultCode == 3333) {
            //处理刚才在第二个页面点击按钮我所想要做的事情。
            listFile = SpUtils.getInstance().getList("list");
            setListData();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The native ad is requested on every resume, but only while the empty-state layout is
        // showing.
        registerLy();
        if (relyNull.getVisibility() == View.VISIBLE) {
            OutNativeApi.showNativeAd(this, adNullContainer, "page_home");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void setListener() {
        linearZJ.setOnClickListener(this);
        linearYSJ.setOnClickListener(this);
        linearWJJ.setOnClickListener(this);
        linearLP.setOnClickListener(this);
        linearQM.setOnClickListener(this);
        img1.setOnClickListener(this);

        // Selecting a page always updates the tab highlight. The interstitial for "tab_N" is shown
        // only when the index differs from the last one, so swiping from page 0 to 3 shows "tab_3"
        // once.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setView(position);

                if (position != currentPage) {
                    currentPage = position;
                    OutIntAdApi.showSingleIntAd(HomeActivity.this, "tab_" + currentPage);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // The item is unchecked and made uncheckable, and the listener returns false, so
                // the drawer never shows an item as selected.
                item.setChecked(false);
                item.setCheckable(false);
                switch (item.getItemId()) {

                    // Entries that open another screen close the drawer first and start the screen
                    // 500 ms later. Tab-switching entries call setView directly, and only the home
                    // entry also closes the drawer.
                    case R.id.navigation_item_about: {
                        mDrawerL.closeDrawers();
                        mDrawerL.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(HomeActivity.this, LbActivity.class);
                                startActivity(intent);
                            }
                        }, 500);

                        break;
                    }
                    case R.id.navigation_item_blog: {
                        setView(2);

                        break;
                    }
                    case R.id.navigation_item_ganhuo: {
                        setView(1);

                        break;
                    }

                    case R.id.navigation_item_custom_view: {
                        setView(3);

                        break;
                    }

                    case R.id.navigation_item_snackbar: {
                        setView(4);
                        break;
                    }

                    case R.id.navigation_item_switch_theme: {
                        mDrawerL.closeDrawers();
                        mDrawerL.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                JumpUtils.jumpDlPage(HomeActivity.this, null);

                            }
                        }, 500);

                        break;
                    }

                    case R.id.navigation_item_home: {
                        setView(0);
                        mDrawerL.closeDrawer(Gravity.LEFT);

                        break;
                    }

                    case R.id.navigation_item_jhq: {
                        mDrawerL.closeDrawers();
                        mDrawerL.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(HomeActivity.this, EqualizerActivity.class);
                                startActivity(intent);
                            }
                        }, 500);

                        break;
                    }


                    case R.id.navigation_item_se: {
                        Intent intent = new Intent(HomeActivity.this, SettActivity.class);
                        startActivity(intent);

                        break;
                    }

                    case R.id.navigation_item_yhx: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        // Type 0 opens the user-agreement page and type 1 opens the privacy page;
                        // initData's policy dialog uses the same values.
                        startActivity(WebActivity.class, bundle);

                        break;
                    }

                    case R.id.navigation_item_yh: {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        startActivity(WebActivity.class, bundle);
                        break;
                    }

                    case R.id.navigation_item_yhfk: {
                        Intent intent = new Intent(HomeActivity.this, FkActivity.class);
                        startActivity(intent);
                        break;
                    }


                }
                return false;
            }
        });


    }

    /**
     * The home-screen ad runs first. When it reports its final end, whatever the result, the
     * privacy dialog is shown. Cancelling that dialog finishes the activity.
     */
    @Override
    protected void initData() {
        AppStatusProcessor.statusEnterHome();
        // Setting the flag here stops onNewIntent from showing its interstitial until the first
        // onStop clears it.
        isFromInit = true;
        AppStatusProcessor.statusHomeShowAd(this, new IShowListener() {
            @Override
            public void onFinalEnd(boolean result) {
                AppStatusProcessor.statusHomePrivacy(HomeActivity.this, new IPolicyDialogCallback() {
                    @Override
                    public void onCancel() {
                        finish();
                    }

                    @Override
                    public void onClickUserPolicy() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 0);
                        startActivity(WebActivity.class, bundle);
                    }

                    @Override
                    public void onClickPrivacyPolicy() {
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        startActivity(WebActivity.class, bundle);
                    }
                });
            }
        });

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppStatusProcessor.statusStopHome();
        // After the screen has been stopped once, a later onNewIntent shows the "home_page"
        // interstitial.
        isFromInit = false;
    }

    private boolean isFromInit = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (!isFromInit) {
            OutIntAdApi.showTwoIntAd(this, "home_page");
        }
    }


    @Override
    public void onClick(View v) {
        // The base class gets the click first; this method then handles only the tab containers
        // and the menu icon.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img1:
                showMenuPopup(img1);
                break;
            case R.id.linearLP:
                setView(3);
                break;
            case R.id.linearQM:
                setView(4);
                break;
            case R.id.linearWJJ:
                setView(2);
                break;
            case R.id.linearYSJ:
                setView(1);
                break;
            case R.id.linearZJ:
                setView(0);
                break;
        }
    }


    /**
     * Menu anchored under the given view, offering the display-mode (grid/list) chooser, a timer
     * dialog and a rescan.
     */
    private void showMenuPopup(View anchorView) {
        // The popup is focusable and has a transparent background drawable, so a touch outside it
        // dismisses it.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window, null);

        PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 在按钮正下方显示PopupWindow
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        // The popup's top-left corner is placed at the anchor's left edge and its bottom edge on
        // screen. For example, an anchor at (900, 120) that is 48 px tall puts the popup at (900,
        // 168).
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());

        // 设置点击事件
        LinearLayout linearPop2 = contentView.findViewById(R.id.linearPop2);
        LinearLayout linearPop3 = contentView.findViewById(R.id.linearPop3);
        LinearLayout linearPop4 = contentView.findViewById(R.id.linearPop4);
        linearPop2.setOnClickListener(view -> {
            popupWindow.dismiss();
            // The display-mode chooser is anchored to the same menu icon, so it opens where this
            // popup was.
            showDisplayModePopup(img1);
        });

        linearPop3.setOnClickListener(view -> {
            popupWindow.dismiss();
            if (timeDialog == null) {
                timeDialog = new TimeDialog(HomeActivity.this, new TimeDialog.OnTimeFilishListener() {
                    @Override
                    public void onFilish(int millisecond) {

                    }
                });
            }
            timeDialog.show();
        });

        linearPop4.setOnClickListener(view -> {
            popupWindow.dismiss();
            start();
        });
    }


    /**
     * Display-mode (grid/list) chooser. MOBETYPE 0 marks the first option; any other stored value
     * marks the second.
     */
    private void showDisplayModePopup(View anchorView) {
        // Built and placed like the menu popup, with its own layout.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_window1, null);

        PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 在按钮正下方显示PopupWindow
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getHeight());

        // 设置点击事件
        ConstraintLayout linearPselect1 = contentView.findViewById(R.id.linearPselect1);
        ConstraintLayout linearPselect2 = contentView.findViewById(R.id.linearPselect2);
        ImageView ivP11 = contentView.findViewById(R.id.ivP11);
        ImageView ivP22 = contentView.findViewById(R.id.ivP22);

        // The check mark shows the stored mode before any tap, and a missing value counts as mode
        // 0.
        int type = SpUtils.getInstance().getInt(SpUtils.MOBETYPE, 0);
        if (type == 0) {
            ivP11.setVisibility(View.VISIBLE);
            ivP22.setVisibility(View.GONE);
        } else {
            ivP22.setVisibility(View.VISIBLE);
            ivP11.setVisibility(View.GONE);
        }

        // Each option stores its mode and then asks every HomeFragment (pages 0, 1 and 5) to
        // reapply it. The fragments read the new value, so the write must come before the loop.
        linearPselect1.setOnClickListener(view -> {
            popupWindow.dismiss();
            SpUtils.getInstance().putInt(SpUtils.MOBETYPE, 0);
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof HomeFragment) {
                        HomeFragment homeFragment = (HomeFragment) fragments.get(i);
                        homeFragment.mobeType();
                    }
                }
            }

        });

        linearPselect2.setOnClickListener(view -> {
            popupWindow.dismiss();
            SpUtils.getInstance().putInt(SpUtils.MOBETYPE, 1);
            if (fragments != null) {
                for (int i = 0; i < fragments.size(); i++) {
                    if (fragments.get(i) instanceof HomeFragment) {
                        HomeFragment homeFragment = (HomeFragment) fragments.get(i);
                        homeFragment.mobeType();
                    }
                }
            }

        });


    }


    /**
     * Highlights the label and shows the underline for the given index only, and moves the pager
     * there. INVISIBLE keeps the space of the other underlines, so the tab row does not shift.
     */
    private void setView(int position) {
        for (int i = 0; i < textViews.size(); i++) {
            textViews.get(i).setTextColor(ContextCompat.getColor(this, i == position ? R.color.color_ff5760 : R.color.color_ffffff));
            views.get(i).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
        }
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onProgressUpdated(long currentTime, long totalTime) {

    }

    @Override
    public void onTrackChanged(MusicFile track) {
    }

    /**
     * Replaces the player's list, starts from index 0 and begins playing; a null or empty list is
     * ignored.
     */
    public void setFragmentMusicList(List<MusicFile> list) {
        if (list != null && !list.isEmpty()) {
            audioPlayerView.setPlayList(list, 0);
            audioPlayerView.startPlay();
        }
    }

    /**
     * Loads the list at index 0 and then calls next() before playing. Lists with fewer than two
     * files are ignored.
     */
    public void setNextMusic(List<MusicFile> list) {
        if (list != null && list.size() > 1) {
            audioPlayerView.setPlayList(list, 0);
            audioPlayerView.next();
            audioPlayerView.startPlay();
        }
    }


    /**
     * Removes the given files from the home list. If the player is holding an equal list (same
     * files in the same order), it is paused and hidden. setListData then shows the empty state if
     * nothing is left.
     */
    public void setDelete(List<MusicFile> list) {
        if (list != null && !list.isEmpty()) {
            listFile.removeAll(list);
            if (audioPlayerView.getList() != null && audioPlayerView.getList().equals(list)) {
                audioPlayerView.setVisibility(View.GONE);
                audioPlayerView.pause();
            }
            setListData();

        }
    }

    @Override
    public void onPlaybackStateChanged(boolean isPlaying) {

    }

    /**
     * A playback state change makes the player view visible again, undoing the hide done in
     * setDelete.
     */
    @Override
    public void onPlaybackStateChanged(int type) {
        if (audioPlayerView != null) {
            audioPlayerView.setVisibility(View.VISIBLE);
            audioPlayerView.onPlaybackStateChanged(type);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player manager is released when this screen is destroyed, but not when it is
        // recreated for a configuration change (rotation).
        if (!isChangingConfigurations() && AudioPlayerManager.getInstance(this) != null) {
            AudioPlayerManager.getInstance(this).release();
        }
        // The end-of-home status is reported on every destroy, including recreation for a
        // configuration change.
        AppStatusProcessor.statusEndHome();
    }

    @Override
    public void onBackPressed() {
        // The back key is handed to the status processor; super is not called, so this method does
        // not run the default finish.
        AppStatusProcessor.statusHomeBackKey(this);
    }

}
