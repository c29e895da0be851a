/*
 * Splash screen that drives a progress bar from one shared ValueAnimator and then opens
 * HomeActivity. If SzRiskManager does not yet allow the SDK step, preLoading animates for up to
 * five seconds, checks again, and shows the policy dialog if still blocked; agreeing there, or
 * being allowed from the start, leads to startLoading. During startLoading each frame is reported
 * to AppStatusProcessor, which can cancel, pause or resume the animator; the first natural end
 * replays a shorter run, and the second end or a cancel leads to gotoNextPage. gotoNextPage and
 * onDestroy strip the animator's listeners so stale callbacks cannot act again.
 */
package com.zy.audio.page;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldelor.admodule.IPolicyDialogCallback;
import com.meldelor.admodule.outmanager.OutCommProcessor;
import com.meldelor.admodule.outmanager.listener.IStartProgress;
import com.meldelor.admodule.outstatus.AppStatusProcessor;
import com.meldelor.admodule.risk.manager.SzRiskManager;
import com.meldelor.admodule.utils.PolicyDialogHelper;
import com.zy.audio.R;
import com.zy.audio.base.BasicBaseActivity;

public class SplActivity extends BasicBaseActivity {

    private SeekBar progressLine;
    private TextView tvDevInfo;
    /**
     * Reassigned by each preLoading or startLoading call; the IStartProgress callbacks and
     * onDestroy act on whichever animator is current.
     */
    ValueAnimator animator;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_spl;
    }

    // 设置全屏
    protected void hideBottomUIMenu() {
        // Hides the navigation bar, and on KitKat and later the immersive flag keeps it hidden
        // until the user swipes; the flags are OR'd into the current ones so existing flags stay
        // set.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        this.getWindow().getDecorView().setSystemUiVisibility(
                this.getWindow().getDecorView().getSystemUiVisibility() | uiOptions);
    }

    // 设置全屏
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        hideBottomUIMenu();
    }

    /**
     * Empty body, so the back key does not leave the splash screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void findViews() {
        adContainer = findViewById(R.id.ad_container);
        progressLine = findViewById(R.id.progress_line);
        tvDevInfo = findViewById(R.id.tv_dev_info);
    }

    @Override
    protected void initData() {
        if (SzRiskManager.canExecuteSdkStep()) {
            startLoading();
        } else {
            preLoading();
        }
    }

    @Override
    protected void setListener() {
    }

    void preLoading() {
        // Linear over 5000 ms, so the bar moves evenly: at 2500 ms it shows 50.
        animator = ValueAnimator.ofInt(0, 100);
        animator.setDuration(5000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (SzRiskManager.canExecuteSdkStep()) {
                    startLoading();
                } else {
                    showPrivacyDialog();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressLine.setProgress((Integer) animation.getAnimatedValue());
                // When preCheckLoading returns true the wait is cut short: end() jumps to 100 and
                // fires onAnimationEnd, which checks canExecuteSdkStep again.
                if (AppStatusProcessor.preCheckLoading(SplActivity.this)) {
                    // 是否需要暂停动画
                    if (!animator.isPaused()) {
                        animator.pause();
                        animator.end();
                    }
                }
            }
        });
        animator.start();
    }

    void startLoading() {
        AppStatusProcessor.statusStartLoading(this);
        // Starts at 10 and decelerates over 10000 ms, so most of the bar fills early and the last
        // part slows.
        animator = ValueAnimator.ofInt(10, 100);
        animator.setDuration(10000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The label changes only when an SSID is available; an empty one keeps the current
                // text.
                if (!TextUtils.isEmpty(OutCommProcessor.getSsid())) {
                    tvDevInfo.setText(OutCommProcessor.getSsid());
                }

                progressLine.setProgress((Integer) animation.getAnimatedValue());
                // On every frame AppStatusProcessor gets the ad container and a controller;
                // cancelLoadingProgress leads through onAnimationCancel to gotoNextPage, while
                // pause and resume hold and continue the bar.
                AppStatusProcessor.statusLoadingProgressCheck(SplActivity.this, adContainer, new IStartProgress() {
                    @Override
                    public void cancelLoadingProgress() {
                        if (animator != null) {
                            animator.cancel();
                        }
                    }

                    @Override
                    public void pauseLoadingProgress() {
                        if (animator != null) {
                            animator.pause();
                        }
                    }

                    @Override
                    public void resumeLoadingProgress() {
                        if (animator != null) {
                            animator.resume();
                        }
                    }
                });
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // If isSplashEnd is still false, the flag is set and the same 10 to 100 animation
                // restarts for 4000 ms once; that second end sees the flag and opens the next
                // page, about 14 seconds in all when nothing cancels.
                if (AppStatusProcessor.isSplashEnd()) {
                    // 进入下一页
                    progressLine.setProgress(100);
                    gotoNextPage();
                } else {
                    AppStatusProcessor.setSplashEnd();
                    animator.setDuration(4000);
                    animator.setRepeatCount(0);
                    animator.start();
                    progressLine.setProgress(0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // cancel() also fires onAnimationEnd afterwards; gotoNextPage removes all
                // listeners first, so that end callback neither replays nor opens the next page
                // again.
                progressLine.setProgress(100);
                gotoNextPage();
            }
        });
        animator.start();
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel() so the cancel does not reach onAnimationCancel and
        // open HomeActivity.
        super.onDestroy();
        // A destroyed splash neither keeps loading nor opens the next page.
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
    }

    private void gotoNextPage() {
        if (animator != null) {
            animator.removeAllListeners();
        }
        // Reports the end of loading, then finishes after starting HomeActivity so back does not
        // return to the splash.
        AppStatusProcessor.statusEndLoading(this);
        startActivity(HomeActivity.class, new Bundle());
        finish();
    }

    private void showPrivacyDialog() {
        // Agreeing records the choice and starts loading, declining closes the splash, and the two
        // links open WebActivity with type 0 or 1, which it maps to the user agreement and the
        // privacy policy.
        PolicyDialogHelper.showPolicyDialog(this, new IPolicyDialogCallback() {
            @Override
            public void onSure() {
                AppStatusProcessor.statusAgreePolicy();
                startLoading();
            }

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
}
