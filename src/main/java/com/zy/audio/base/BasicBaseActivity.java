/*
 * Gives the app's activities a shared skeleton. onCreate sets the subclass layout when its id is
 * non-zero and makes the status bar transparent through StatusBarUtil. It turns off
 * fitsSystemWindows on the content root, then calls findViews, setListener and initData in that
 * order before requesting an interstitial and a native ad. The class also carries an id-swapping
 * debounce for quick repeated clicks and a LiveData holding a track list. It also holds the
 * media-read permission name for the running Android version and an optional Bluetooth connection
 * receiver that is unregistered in onDestroy.
 */
package com.zy.audio.base;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.meldelor.admodule.outmanager.OutIntAdApi;
import com.meldelor.admodule.outmanager.OutNativeApi;
import com.zy.audio.aa.BluetoothReceiver;
import com.zy.audio.bean.MusicFile;
import com.zy.audio.page.HomeActivity;
import com.zy.audio.page.SplActivity;
import com.zy.audio.page.WebActivity;
import com.zy.audio.utils.SpUtils;
import com.zy.audio.utils.StatusBarUtil;

import java.util.List;

public abstract class BasicBaseActivity extends FragmentActivity implements View.OnClickListener {
    //防止连点时间控制
    protected static final int SPACE_TIME = 600;
    /**
     * oldId, lastClickTime and clickView together remember the last tracked click; an oldId of -1
     * means no click has been seen yet.
     */
    protected int oldId = -1;
    protected long lastClickTime = 0;
    protected FrameLayout adContainer;
    private View clickView;
    public MutableLiveData<List<MusicFile>> dataLiveData = new MutableLiveData<>();

    /**
     * Android 13 (API 33) and later use READ_MEDIA_AUDIO; earlier versions need
     * READ_EXTERNAL_STORAGE.
     */
    public String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ?
            Manifest.permission.READ_MEDIA_AUDIO :
            Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * 防止重复点击
     */
    public void avoidFastClick(View view) {
        // Debounces by swapping view ids. A second click on the same view within SPACE_TIME (600
        // ms) sets its id to 0, so code comparing the id afterwards sees 0. A click on that id-0
        // view more than 600 ms later restores oldId, and a click on another view restores the
        // previous view's id and tracks the new one. For example, clicks at 0 and 300 ms blank the
        // button's id, and a click at 1000 ms gives it back.
        if (oldId == -1) {
            clickView = view;
            lastClickTime = System.currentTimeMillis();
            oldId = view.getId();
        } else {
            if (view.getId() == oldId) {

                if (System.currentTimeMillis() - lastClickTime < SPACE_TIME) {
                    view.setId(0);
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
            } else {
                if (view.getId() == 0) {
                    if (System.currentTimeMillis() - lastClickTime > SPACE_TIME) {
                        lastClickTime = System.currentTimeMillis();
                        view.setId(oldId);
                    }
                } else {
                    lastClickTime = System.currentTimeMillis();
                    clickView.setId(oldId);
                    clickView = view;
                    oldId = clickView.getId();
                }
            }
        }
    }
  
    public void startActivity(Class<?> cls, Bundle data) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (data != null)
            intent.putExtras(data);
        startActivity(intent);
    }


    @Override
    protected void onRestart() {
        super.onRestart();

    }

    private BroadcastReceiver bluetoothReceiver;

    public LiveData<List<MusicFile>> getDataLiveData() {
        return dataLiveData;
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
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only if registerLy actually registered a receiver, because unregistering a
        // receiver that was never registered throws.
        if (bluetoothReceiver != null) {
            unregisterReceiver(bluetoothReceiver);
        }
    }

    public void registerLy() {
        // Registers at most once per activity, and only when the saved lyType is 1 (default 0);
        // the receiver then gets ACL connect and disconnect broadcasts until onDestroy.
        if (bluetoothReceiver == null && SpUtils.getInstance().getInt("lyType", 0) == 1) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            bluetoothReceiver = new BluetoothReceiver();
            registerReceiver(bluetoothReceiver, filter);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A layout id of 0 skips setContentView, and setFitsSystemWindows below reads the content
        // root's first child, so it does nothing until some layout has been set.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
        StatusBarUtil.setTransparentStatusBar(this);
        this.setFitsSystemWindows(this, false);
        StatusBarUtil.changStatusIconCollor(this, false);
        // findViews runs first so that setListener and initData can use the bound views; the ad
        // checks come last.
        findViews();
        setListener();
        initData();
        checkShowIntAd();
        checkShowNativeAd();
    }

    /**
     * 设置全屏布局marginTop
     */
    public void setMarginTop(View view) {
        // The view's params must be LinearLayout.LayoutParams or the cast throws; the status-bar
        // height is added to the existing margin, so a second call doubles the offset.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin += StatusBarUtil.getStatusBarHeight(getApplicationContext());

    }

    /**
     * 设置全屏
     */
    public void setFitsSystemWindows(Activity activity, boolean on) {// 设置全屏
        ViewGroup mContentView = activity.findViewById(Window.ID_ANDROID_CONTENT);
        View mChildView = mContentView.getChildAt(0);
        if (mChildView != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

                mChildView.setFitsSystemWindows(on);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A subclass that overrides onClick gets the id debounce only by calling super.onClick.
        avoidFastClick(view);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void setListener();

    protected abstract void findViews();

    /**
     * 检查并展示插屏广告
     */
    protected void checkShowIntAd() {
        // The splash, home and web screens never request an interstitial; every other subclass
        // asks once per onCreate, keyed by its local class name.
        if (this instanceof SplActivity) return;
        if (this instanceof HomeActivity || this instanceof WebActivity) return;
        OutIntAdApi.showSingleIntAd(this, getLocalClassName());

    }

    /**
     * 检查并展示原生广告
     */
    protected void checkShowNativeAd() {
        // The native ad appears only if the subclass assigned adContainer in findViews,
        // setListener or initData, since those all run before this check.
        if (this instanceof SplActivity) return;
        if (adContainer == null) return;
        OutNativeApi.showNativeAd(this, adContainer, this.getLocalClassName());
    }
}
