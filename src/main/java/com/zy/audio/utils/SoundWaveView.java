/*
 * Custom view that draws a row of white bars rising from the bottom edge, one per byte of the
 * latest audio data, each with a translucent strip. onSizeChanged decides how many bars fit,
 * updateVisualizer swaps in new data and requests a redraw, and onDraw reads both.
 */
package com.zy.audio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SoundWaveView extends View {

    private Paint mPaint;
    private Paint mReflectPaint;
    private int mWidth;
    private int mHeight;
    private byte[] mAudioData;
    private int mNumBars;
    private int mBarWidth = 5;
    private int mBarSpacing = 1;

    public SoundWaveView(Context context) {
        super(context);
        init();
    }

    public SoundWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SoundWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setColor(Color.WHITE); // 设置音柱颜色为白色
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);

        // 创建倒影的画笔
        mReflectPaint = new Paint();
        mReflectPaint.setColor(Color.argb(80, 255, 255, 255)); // 设置倒影颜色，透明度较低

        // Starts with 256 zero bytes, so the first draw shows zero-height bars.
        mAudioData = new byte[256];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Each bar takes 6 px (5 wide plus 1 gap), so a view 300 px wide fits 50 bars.
        mNumBars = mWidth / (mBarWidth + mBarSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mAudioData == null || mAudioData.length == 0) return;

        // Only as many bars as both fit and have data are drawn; extra bytes are ignored.
        int barCount = Math.min(mNumBars, mAudioData.length);
        for (int i = 0; i < barCount; i++) {
            int xPos = i * (mBarWidth + mBarSpacing);
            // Bytes are signed (-128 to 127), so the magnitude is scaled against 128. With a
            // height of 200, a byte of -64 gives 64*200/128 = 100 px. A byte of -128 gives 200,
            // and the min keeps it within the view.
            int barHeight = Math.min(Math.abs(mAudioData[i]) * mHeight / 128, mHeight);

            // 绘制音柱
            canvas.drawRect(xPos, mHeight - barHeight, xPos + mBarWidth, mHeight, mPaint);

            // 绘制倒影
            canvas.save();
            // With y negated, the rectangle drawn next lands on screen from the bar's top edge to
            // 10 px below it.
            canvas.scale(1, -1);
            canvas.drawRect(xPos, -(mHeight - barHeight), xPos + mBarWidth, -(mHeight - barHeight) - 10, mReflectPaint);
            // Undoes the flip so the next bar is drawn without it.
            canvas.restore();
        }
    }

    public void updateVisualizer(byte[] audioData) {
        // Keeps the caller's array without copying; a null or empty array makes onDraw draw
        // nothing.
        mAudioData = audioData;
        invalidate();
    }

}
