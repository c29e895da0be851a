package com.zy.audio.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    private static final int NUM_BARS = 25;
    private float[] amplitudes = new float[NUM_BARS];
    private Paint[] paints = new Paint[NUM_BARS];
    private float barWidth;
    private float barGap; // Adjust this for the visual gap between bars

    private int[] colors = new int[]{
            Color.parseColor("#FF0023"),
            Color.parseColor("#FF0077"),
            Color.parseColor("#FF00C1"),
            Color.parseColor("#FD00FF"),
            Color.parseColor("#D000FF")
    };

    public VisualizerView(Context context) {
        super(context);
        init();
    }

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Apply gradient colors to each bar
        for (int i = 0; i < NUM_BARS; i++) {
            Paint paint = new Paint();
            // Every run of 5 bars shares a color, so the 25 bars use the 5 colors in order.
            int index = i / 5; // One of the five colors for each group of 5
            // With 25 bars and 5 colors the index never goes past 4, so this wrap never runs.
            if (index >= colors.length) {
                index %= colors.length; // Loop back to the beginning if there are more groups than colors
            }
            paint.setColor(colors[index]);
            paints[i] = paint;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barWidth = (float) w / NUM_BARS;
        // The gap is a fixed 10 px and is taken out of each bar's width; bars narrower than 10 px
        // would be drawn inverted.
        barGap = 10; // Set the gap between bars, adjust as necessary
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(amplitudes==null){
            return;
        }
        float maxHeight = getHeight();
        for (int i = 0; i < NUM_BARS; i++) {
            float left = i * barWidth;
            float right = left + barWidth - barGap;
            // A value above 1 is drawn as a full-scale bar.
            if(amplitudes[i]>1){
                amplitudes[i]=1;
            }
            // Bars reach at most 80% of the view height, for amplitudes between 0 and 1.
            float barHeight = amplitudes[i] * maxHeight * 0.8f; // Adjust the max height factor as necessary
            canvas.drawRect(left, maxHeight - barHeight, right, maxHeight, paints[i]);
        }
    }

    public void setAmplitudes(float[] newAmplitudes) {
        // Arrays of any other length are dropped without a redraw; a null array throws here.
        if (newAmplitudes.length != NUM_BARS) {
            return;
        }
        // The values are copied, so the caller can reuse its array afterwards.
        System.arraycopy(newAmplitudes, 0, amplitudes, 0, NUM_BARS);
        invalidate(); // Redraw the view with new amplitudes
    }

    // Simulates updating the view with random amplitudes
    public void updateRandom() {
        float[] randomAmplitudes = new float[NUM_BARS];
        for (int i = 0; i < NUM_BARS; i++) {
            randomAmplitudes[i] = (float) Math.random();
        }
        setAmplitudes(randomAmplitudes);
    }
}
