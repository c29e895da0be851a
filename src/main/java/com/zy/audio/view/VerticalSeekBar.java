/*
 * Turns the standard horizontal seek bar into a vertical one whose progress grows upward.
 * Measurement swaps width and height around the superclass, drawing rotates the canvas so the
 * superclass paints its horizontal track from bottom to top, and touch handling maps the finger's
 * height above the bottom padding to a progress value.
 */
package com.zy.audio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // 逆时针旋转90度
        canvas.rotate(-90);
        // 平移画布，因为旋转后原点(0,0)位置改变
        canvas.translate(-getHeight(), 0);
        // 调用默认绘制
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures as if horizontal with the specs exchanged, and the result is
        // swapped back, so its track length follows the view's height.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        //交换父类测量后的宽和高
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        float y = event.getY();

        // 计算从底部开始的Y坐标（因为进度从底部开始）
        float inverseY = getHeight() - y;

        // 确保Y坐标在有效范围内
        int trackHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        inverseY = inverseY - getPaddingBottom();
        // Clamping turns touches above or below the track into max or 0. Example: height 200 with
        // 10px top and bottom padding, a touch at y = 100 gives 90 of a 180px track, so with max
        // 100 the progress is 50.
        inverseY = Math.max(0, Math.min(inverseY, trackHeight));

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // 按位置比例计算进度
                int progress = (int) (getMax() * inverseY / trackHeight);

                setProgress(progress);

                if (getParent() != null) {
                    // Stops parents such as scroll containers from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }

        // Every event is consumed while enabled; other actions, such as cancel, leave progress
        // unchanged.
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Sizes are passed swapped so the superclass lays out its drawables for the rotated,
        // horizontal frame.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running size handling after each change makes the superclass recompute its drawables
        // for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    private int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        if (getProgressDrawable() != null) {
            getProgressDrawable().setState(getDrawableState());
        }

        if (getThumb() != null) {
            getThumb().setState(getDrawableState());
            // Redraws only when a thumb exists, so its new state appears.
            invalidate();
        }
    }
}
