/*
 * Draws a horizontal rounded bar whose filled share grows from left to right, and drives that
 * share with a two-second linear animation. Colours and corner radius come from XML attributes or
 * fixed defaults in init. onDraw reads the progress fraction that setProgress clamps, and the
 * animator calls setProgress on every frame. Attaching to a window starts the animation, detaching
 * cancels it, and animator lifecycle events are forwarded to one optional listener held in a
 * field.
 */
package com.zy.audio.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;

import com.zy.audio.R;

public class LoadingProgressView extends View {
    private Paint bgPaint;
    private Paint progressPaint;
    /**
     * Fraction of the width that is filled, kept within 0 to 1 by setProgress.
     */
    private float progress = 0f;
    private float cornerRadius;
    private ValueAnimator progressAnimator;
    private Path clipPath = new Path();
    private RectF rect = new RectF();
    private static final int DEFAULT_BG_COLOR = 0xFFD0D0D0;
    private static final int DEFAULT_PROGRESS_COLOR = 0xFF15BF73;
    private static final float DEFAULT_CORNER_RADIUS_DP = 4f;
    private static final int DEFAULT_HEIGHT_DP = 40;

    public LoadingProgressView(Context context) {
        super(context);
        init(context, null);
    }

    public LoadingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;
        // The dp default becomes pixels here so it is the fallback when the XML sets no radius; at
        // density 2 the 4dp default gives 8px.
        cornerRadius = DEFAULT_CORNER_RADIUS_DP * density;

        int bgColor = DEFAULT_BG_COLOR;
        int progressColor = DEFAULT_PROGRESS_COLOR;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingProgressView);
            bgColor = a.getColor(R.styleable.LoadingProgressView_lpvBgColor, DEFAULT_BG_COLOR);
            progressColor = a.getColor(R.styleable.LoadingProgressView_lpvProgressColor, DEFAULT_PROGRESS_COLOR);
            cornerRadius = a.getDimension(R.styleable.LoadingProgressView_lpvCornerRadius, cornerRadius);
            a.recycle();
        }

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height falls back to 40dp (80px at density 2) when the parent allows it; width takes the
        // parent size, or the suggested minimum under UNSPECIFIED.
        int defaultHeight = (int) (DEFAULT_HEIGHT_DP * getResources().getDisplayMetrics().density);
        int height = resolveSize(defaultHeight, heightMeasureSpec);
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 背景（圆角）
        rect.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The rounded clip stays in force for the rest of the draw, so the later progress clip
        // intersects with it and the fill never spills past the background corners.
        canvas.clipPath(clipPath);
        canvas.drawRect(rect, bgPaint);

        // 前景（圆角）
        float progressWidth = getWidth() * progress;
        if (progressWidth > 0) {
            rect.set(0, 0, progressWidth, getHeight());
            clipPath.reset();
            // Rounding the fill rectangle too gives its right end rounded corners while it is
            // still short of the full width.
            clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            canvas.clipPath(clipPath);
            canvas.drawRect(rect, progressPaint);
        }
    }

    public void setProgress(float progress) {
        // Clamps before storing, so 1.3 becomes 1 and -0.2 becomes 0, then schedules a redraw.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /**
     * 启动加载中动画（进度从0到1）
     */
    public void startLoadingAnimation() {
        // A second call while the animation runs is ignored; otherwise a fresh animator replaces
        // the previous, ended or cancelled one, and progress restarts from 0.
        if (progressAnimator != null && progressAnimator.isRunning()) {
            return;
        }
        progressAnimator = ValueAnimator.ofFloat(0f, 1f);
        progressAnimator.setDuration(2000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // The listener field is read when each event fires, so a listener set after the animation
        // started still receives later events.
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animator);
                }
            }

            @Override
            public void onAnimationEnd(@NonNull Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(animator);
                }
            }

            @Override
            public void onAnimationCancel(@NonNull Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationCancel(animator);
                }
            }

            @Override
            public void onAnimationRepeat(@NonNull Animator animator) {
                if (animatorListener != null) {
                    animatorListener.onAnimationRepeat(animator);
                }
            }
        });
        // Each frame pushes the animated value into setProgress, which clamps it and redraws the
        // bar.
        progressAnimator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            setProgress(value);
        });
        progressAnimator.start();
    }

    private Animator.AnimatorListener animatorListener;

    public void setAnimatorListener(Animator.AnimatorListener animatorListenere) {
        this.animatorListener = animatorListenere;
    }

    /**
     * 停止加载中动画
     */
    public void stopLoadingAnimation() {
        if (progressAnimator != null) {
            // Cancelling leaves progress at whatever value the last frame set; the bar is not
            // reset.
            progressAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation begins on every attach, so a view that is detached and re-attached starts
        // again from zero.
        startLoadingAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoadingAnimation();
        super.onDetachedFromWindow();
    }
}
