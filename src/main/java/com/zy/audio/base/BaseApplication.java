/*
 * Sets up app-wide services at process start and tracks activity visibility so that a return from
 * the background goes through the splash screen. onCreate stores the Application in a static field
 * and initialises the toast helper. It also starts the ad module with a fixed channel and debug
 * turned off, configures screen-size adaptation, and resets the saved TIMETYPE value to 0. A
 * lifecycle callback counts started minus stopped activities. When that count reaches zero outside
 * a configuration change, the app is flagged as in the background both here and in the ad module.
 */
package com.zy.audio.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.toast.Toaster;
import com.meldelor.admodule.outstatus.AppStatusProcessor;
import com.zy.audio.page.SplActivity;
import com.zy.audio.utils.SpUtils;

import java.util.HashMap;
import java.util.Map;

import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.onAdaptListener;

public class BaseApplication extends Application {
    /**
     * Assigned to the Application itself in onCreate, so it stays valid for the life of the
     * process but is null before that point.
     */
    public static Context context;
    private static int activityCount = 0; // 统计当前可见的Activity数量
    private static boolean isBackground = false; // 是否进入后台

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        Toaster.init(this);
        Map<String, Object> adConfig = new HashMap<>();
        adConfig.put(AppStatusProcessor.paramChannel, "baidu");
        adConfig.put(AppStatusProcessor.paramDebug, false);
        // 启动APP时使用广告功能
        AppStatusProcessor.statusStartApp(this, adConfig);
        AutoSizeConfig.getInstance()
                .setCustomFragment(true)
                .setExcludeFontScale(true)
                .setOnAdaptListener(new onAdaptListener() {
                    @Override
                    public void onAdaptBefore(Object target, Activity activity) {

                    }

                    @Override
                    public void onAdaptAfter(Object target, Activity activity) {

                    }
                });
        // Runs on every process start, so TIMETYPE goes back to 0 each time the app is launched
        // fresh.
        SpUtils.getInstance().putInt(SpUtils.TIMETYPE, 0);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activityCount++;
                // On the first start after a move to the background, any activity except
                // SplActivity opens SplActivity on top with isFromAwake set and no transition. A
                // start of SplActivity itself is excluded, which keeps the redirect from
                // repeating.
                if (isBackground && !(activity instanceof SplActivity)) {
                    // 仅跳转SplActivity，禁用动画避免过渡效果
                    Intent intent = new Intent(activity, SplActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("isFromAwake", true); // 标识来源
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0); // 禁用过渡动画
                }
                // The flag is cleared only when a BasicBaseActivity starts, and after the redirect
                // check, so the activity that triggers the redirect still sees isBackground as
                // true.
                if (activity instanceof BasicBaseActivity) {
                    isBackground = false;
                    AppStatusProcessor.setBackground(false);
                }
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {
                // The ad module is told the top activity only for BasicBaseActivity subclasses;
                // other activities never replace it.
                if (activity instanceof BasicBaseActivity) {
                    AppStatusProcessor.setTopActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                activityCount--;
                // The count is clamped to 0 so an unmatched stop cannot push it negative and delay
                // the next background detection. A stop for a configuration change (rotation) is
                // followed by the new activity's start, so it is not a move to the background.
                if (activityCount <= 0 && !activity.isChangingConfigurations()) {
                    isBackground = true;
                    activityCount = 0; // 防止负数
                    AppStatusProcessor.setBackground(true);
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {

            }
        });
    }




}
