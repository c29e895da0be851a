/*
 * Turns a standard horizontal seek bar into a vertical one. Measurement and size callbacks swap
 * width and height, and drawing rotates the canvas a quarter turn. Touches map the vertical
 * position to progress, with the top as the maximum.
 */
package com.zy.audio.aa;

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

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.save();
        // Rotating -90 degrees and then shifting by the view height puts the horizontally laid-out
        // track into the tall view, with its start at the bottom.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
        canvas.restore();
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs swapped, then swaps the result back, so the parent sees a tall
        // view.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Progress grows upward. With max 100, height 400 and a touch at y 100, i is 25
                // and progress becomes 75.
                int i = (int) (getMax() * event.getY() / getHeight());
                setProgress(getMax() - i);
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Hands the parent swapped sizes so the track and thumb are laid out along the long axis.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the size pass after each change moves the thumb to the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (getProgressDrawable() != null) {
            getProgressDrawable().setState(getDrawableState());
        }
        if (getThumb() != null) {
            getThumb().setState(getDrawableState());
            invalidate();
        }
    }
}
