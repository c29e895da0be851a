/*
 * Static entry points that the host app calls at each stage of its life: app start, the loading
 * screen, the home screen, privacy consent and the back key. Each call forwards the stage to the
 * ad APIs and to SzRiskManager. Foreground state, the top activity, the channel and the debug flag
 * live in static fields, so all callers share one process-wide state. The expected order is
 * statusStartApp first, then statusStartLoading and statusLoadingProgressCheck on the loading
 * screen, then the home methods. Most methods that take an activity return at once when it is null
 * or destroyed.
 */
package com.meldelor.admodule.outstatus;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.meldelor.admodule.AdManager;
import com.meldelor.admodule.IAdListener;
import com.meldelor.admodule.IAdSparkResult;
import com.meldelor.admodule.IPolicyDialogCallback;
import com.meldelor.admodule.IShowListener;
import com.meldelor.admodule.handler.FullIntlHandler;
import com.meldelor.admodule.outmanager.OutCommProcessor;
import com.meldelor.admodule.outmanager.OutIntAdApi;
import com.meldelor.admodule.outmanager.OutRewardAdApi;
import com.meldelor.admodule.outmanager.OutSplashAdApi;
import com.meldelor.admodule.outmanager.listener.IOutRewardCallback;
import com.meldelor.admodule.outmanager.listener.IStartProgress;
import com.meldelor.admodule.oututils.SPUtils;
import com.meldelor.admodule.oututils.ThreadUtils;
import com.meldelor.admodule.risk.SaveInfoManager;
import com.meldelor.admodule.risk.event.SzTrackEvents;
import com.meldelor.admodule.risk.manager.SzRiskManager;
import com.meldelor.admodule.risk.manager.UmManager;
import com.meldelor.admodule.risk.utils.ReasonUtils;
import com.meldelor.admodule.utils.PolicyDialogHelper;

import java.util.Map;

public class AppStatusProcessor {
    /**
     * Starts as true, so canPopTimerAd returns false until the host calls setBackground(false).
     */
    private static boolean background = true;
    /**
     * These two fields only hold the last value passed to their setters and are read only inside
     * those setters. The getters read the persisted flags from SPUtils instead.
     */
    private static boolean privacyScrollBottom;
    private static boolean privacyScroll;
    /**
     * SPUtils keys for the two persisted privacy flags. The setters only ever write true, so once
     * a key is stored it stays true.
     */
    private static String keyPrivacyBottom = "keyPrivacyBottom";
    private static String keyPrivacyScroll = "keyPrivacyScroll";

    /**
     * Nothing here clears this field, which is why canPopTimerAd also checks isDestroyed.
     */
    private static Activity topActivity;
    private static Application sApp;
    /**
     * Empty until statusStartApp reads it from params. statusStartLoading passes it to
     * AdManager.initAdSpark, so statusStartApp must run first.
     */
    private static String sChannel = "";

    /**
     * Keys looked up in the params map given to statusStartApp.
     */
    public static String paramChannel = "channel";
    public static String paramDebug = "debug";

    private static boolean isDebug = false;
    /**
     * True while the dialog opened by statusHomePrivacy is showing. During that time
     * statusHomePrivacy opens no second dialog and calls dialogCallback.onSure directly.
     */
    private static boolean isShowPrivacy = false;

    //是否在后台
    public static boolean isBackground() {
        return background;
    }

    //是否显示定时广告
    public static boolean canPopTimerAd() {
        // A timer ad needs the app in the foreground and a live top activity. A background state,
        // a null activity or a destroyed activity each give false.
        if (isBackground()) {
            return false;
        }

        return topActivity != null
                && !topActivity.isDestroyed();
    }

    public static void setBackground(boolean background) {
        AppStatusProcessor.background = background;
    }

    //设置当前在前台的界面
    public static void setTopActivity(Activity activity) {
        topActivity = activity;
    }

    //获取当前在前台的界面
    public static Activity getTopActivity() {
        return topActivity;
    }

    //隐私对话框向上滑动
    public static void setPrivacyScroll(boolean scroll) {
        privacyScroll = scroll;
        // The flag is stored and the risk query started only the first time true arrives. For
        // example, the first setPrivacyScroll(true) writes the key and calls justQuerySingleRisk,
        // and a second call does neither. Passing false never clears the stored flag.
        if (!isPrivacyScroll()) {
            if (privacyScroll) {
                SPUtils.getInstance().put(keyPrivacyScroll, true);

                SzRiskManager.justQuerySingleRisk();
            }
        }
    }

    //判断新人后是否可以做开屏苏醒
    public static boolean isNeedAwakeSplash() {
        // When isGMore is true the result is false without consulting AdManager.isUseAdExp.
        if (ReasonUtils.isGMore()) {
            return false;
        }

        return AdManager.isUseAdExp();
    }

    //隐私对话框向上滑动
    public static boolean isPrivacyScroll() {
        return SPUtils.getInstance().getBoolean(keyPrivacyScroll, false);
    }

    //隐私对话框勾选底部隐私
    public static void setPrivacyScrollBottom(boolean bottom) {
        privacyScrollBottom = bottom;
        // Same first-true-only rule as setPrivacyScroll, stored under keyPrivacyBottom.
        if (!isPrivacyScrollBottom()) {
            if (privacyScrollBottom) {
                SPUtils.getInstance().put(keyPrivacyBottom, true);

                SzRiskManager.justQuerySingleRisk();
            }
        }
    }

    //隐私对话框勾选底部隐私
    public static boolean isPrivacyScrollBottom() {
        return SPUtils.getInstance().getBoolean(keyPrivacyBottom, false);
    }

    //是否是调试模式
    public static boolean isDebug() {
        return isDebug;
    }

    //获取渠道
    public static String getChannel() {
        return sChannel;
    }

    public static Application getApp() {
        return sApp;
    }

    /**
     * 快速接入
     * @param app:           系统传递的application
     * @param params        :{key : value} 通用参数
     *
     */
    public static void statusStartApp(Application app, Map<String, Object> params) {
        // A null app leaves sApp, the channel and the debug flag unchanged and skips risk init.
        // params must be non-null, because containsKey is called on it.
        if (app == null) {
            return;
        }

        sApp = app;

        if (params.containsKey(paramChannel)) {
            // A non-String value under this key throws ClassCastException. A null value sets
            // sChannel to null.
            sChannel = (String) params.get(paramChannel);
        }

        if (params.containsKey(paramDebug)) {
            // The cast unboxes the value: a non-Boolean value throws ClassCastException and a null
            // value throws NullPointerException.
            isDebug = (boolean) params.get(paramDebug);
        }

        // 做风控准备
        SzRiskManager.init(app);
    }

    /**
     * 检测是否可以结束加载
     * @param activity: 检测的Activity
     */
    public static boolean preCheckLoading(Activity activity) {
        // A missing or destroyed activity counts as finished. Otherwise loading may end only once
        // SzRiskManager.isGetPreConfig() returns true.
        if (activity == null || activity.isDestroyed()) {
            return true;
        }

        return SzRiskManager.isGetPreConfig();
    }

    /**
     * 加载进度：
     * @param activity: 检测的Activity
     */
    public static void statusStartLoading(Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // 初始化友盟
        UmManager.init();

        // 初始化风控
        SzRiskManager.startRiskTask();

        AdManager.initAdSpark(activity, sChannel, new IAdSparkResult() {
            @Override
            public void onDidResult(String did) {
                // The device id is persisted under the key "did".
                SPUtils.getInstance().put("did", did);
            }

            @Override
            public void onOaidResult(String oaid) {
                // A null or empty OAID is ignored, so the risk task restarts only with a real
                // value.
                if (!TextUtils.isEmpty(oaid)) {
                    SzRiskManager.setOaidAndStartRiskTask(oaid, 3);
                }
            }
        });

        // Clears the interstitial and splash flags so that each loading pass starts from a reset
        // state.
        OutIntAdApi.clearFlag();
        OutSplashAdApi.getInstance().resetAdFlag();
    }

    public static boolean isSplashEnd() {
        return OutSplashAdApi.getInstance().isLoadEnd();
    }

    public static void setSplashEnd() {
        OutSplashAdApi.getInstance().setLoadEnd();
    }

    /**
     * Empty hook, so calling it has no effect.
     */
    public static void statusEndLoading(Activity activity) {
    }

    /**
     * 加载进度
     * @param activity: 检测的Activity
     * @param iStartProgress: 进度条回调
     */
    public static void statusLoadingProgressCheck(Activity activity, ViewGroup adContainer, IStartProgress iStartProgress) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        SzRiskManager.checkHitApp();

        // The listener logs gm_init_success only when the init succeeded and isFirst is false.
        AdManager.checkInit(new IAdListener() {
            @Override
            public void initComplete(boolean isFirst, boolean success) {
                if (!isFirst && success) {
                    SzRiskManager.reportAppLog(SzTrackEvents.gm_init_success);
                }
            }
        });

        // The splash ad check drives the progress callback and shows any ad in adContainer.
        OutSplashAdApi.getInstance().checkSplashAd(activity, adContainer, iStartProgress);
    }

    public static void statusHomeShowAd(Activity activity, IShowListener iShowListener) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // With no interstitials and no reward ads, the listener gets onFinalEnd(false) at once. If
        // iShowListener is null this check fails, so a 0/0 count still falls through to the
        // reward-ad branch below.
        if (SzRiskManager.getHomeIntsCount() == 0
                && SzRiskManager.getHomeRewardCount() == 0
                && iShowListener != null) {
            iShowListener.onFinalEnd(false);
            return;
        }

        // The interstitial count picks the chain. A count of 0 shows the reward ad only and
        // reports false. A count of 1 shows one interstitial, and 2 or more shows showTwoIntAd.
        // Both then show the reward ad and pass on the interstitial's success flag.
        int count = SzRiskManager.getHomeIntsCount();
        if (count == 0) {
            OutRewardAdApi.showHomeRewardAd(activity, "home_page", new IOutRewardCallback() {
                @Override
                public void onRewardEnd() {
                    if (iShowListener != null) {
                        iShowListener.onFinalEnd(false);
                    }
                }
            });
        } else if (count == 1) {
            OutIntAdApi.showSingleIntAd(activity, "home_page", new IShowListener() {
                @Override
                public void onFinalEnd(boolean success) {
                    OutRewardAdApi.showHomeRewardAd(activity, "home_page", new IOutRewardCallback() {
                        @Override
                        public void onRewardEnd() {
                            if (iShowListener != null) {
                                iShowListener.onFinalEnd(success);
                            }
                        }
                    });
                }
            });
        } else {
            OutIntAdApi.showTwoIntAd(activity, "home_page", new IShowListener() {
                @Override
                public void onFinalEnd(boolean success) {
                    OutRewardAdApi.showHomeRewardAd(activity, "home_page", new IOutRewardCallback() {
                        @Override
                        public void onRewardEnd() {
                            if (iShowListener != null) {
                                iShowListener.onFinalEnd(success);
                            }
                        }
                    });
                }
            });
        }
    }

    public static void statusHomePrivacy(Activity activity, IPolicyDialogCallback dialogCallback) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // Earlier agreement, or a dialog already open, skips the dialog and reports onSure
        // straight away.
        if (SaveInfoManager.isAgreePolicy()
                || isShowPrivacy) {
            if (dialogCallback != null) {
                dialogCallback.onSure();
            }
        } else {
            // The flag is set before the dialog shows so that repeat calls cannot stack dialogs.
            // onSure and onCancel clear it, but the link clicks do not, since the dialog stays
            // open.
            isShowPrivacy = true;
            PolicyDialogHelper.showPolicyDialog(activity, new IPolicyDialogCallback() {
                @Override
                public void onSure() {
                    isShowPrivacy = false;

                    // Agreement is saved before the "home_agree" interstitial and before the
                    // caller's onSure, so the caller already sees the policy as accepted.
                    statusAgreePolicy();

                    OutIntAdApi.showSingleIntAd(activity, "home_agree");

                    if (dialogCallback != null) {
                        dialogCallback.onSure();
                    }
                }

                @Override
                public void onCancel() {
                    isShowPrivacy = false;
                    if (dialogCallback != null) {
                        dialogCallback.onCancel();
                    }
                }

                @Override
                public void onClickUserPolicy() {
                    if (dialogCallback != null) {
                        dialogCallback.onClickUserPolicy();
                    }
                }

                @Override
                public void onClickPrivacyPolicy() {
                    if (dialogCallback != null) {
                        dialogCallback.onClickPrivacyPolicy();
                    }
                }
            });
        }
    }

    public static void statusEnterHome() {
        // The main-exists flag is set at once. Cancelling the risk open and the first-entry report
        // run 1000 ms later on the UI thread.
        SaveInfoManager.setMainExist(true);

        ThreadUtils.runOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                SzRiskManager.cancelExecuteRiskOpen();

                // The first-entry flag is reset here, so enter_home_page is logged once.
                // statusAgreePolicy reads the same flag, so agree_privacy is logged only if
                // agreement comes before this delayed task runs.
                if (OutCommProcessor.isFirstEnterApp()) {
                    OutCommProcessor.resetFirstEnterApp();
                    SzRiskManager.reportAppLog(SzTrackEvents.enter_home_page);
                }
            }
        }, 1000);
    }

    public static void statusEndHome() {
        // Counterpart of statusEnterHome, which sets this flag to true.
        SaveInfoManager.setMainExist(false);
    }

    public static void statusStopHome() {
        // Closes any full-screen interstitial that is open when the home screen stops.
        FullIntlHandler.closeAd();
    }

    public static void statusAgreePolicy() {
        SaveInfoManager.doAgreePolicy();

        if (OutCommProcessor.isFirstEnterApp()) {
            SzRiskManager.reportAppLog(SzTrackEvents.agree_privacy);
        }
    }

    public static void statusHomeBackKey(Activity activity) {
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        // The back key shows one interstitial and finishes the activity when it ends, whatever its
        // result.
        OutIntAdApi.showSingleIntAd(activity, "home_back", new IShowListener() {
            @Override
            public void onFinalEnd(boolean result) {
                activity.finish();
            }
        });
    }
}
