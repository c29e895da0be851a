/*
 * Draws a vertical ruler of 31 evenly spaced tick marks, with longer ticks on every fifth value,
 * on the left edge, the right edge or both. Tick lengths, thicknesses, side and colour come from
 * XML attributes over dp defaults converted in init; each thickness becomes a paint's stroke
 * width, while the lengths drive both onMeasure and onDraw. The setters change those values and
 * request a new layout where the width can change, or only a redraw for colour.
 */
package com.zy.audio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.zy.audio.R;

public class VerticalScaleView extends View {
    // 刻度位置常量
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int BOTH = 2;

    // 默认参数（单位：dp）
    private static final float DEFAULT_MAJOR_WIDTH_DP = 10f;    // 长刻度宽度
    private static final float DEFAULT_MAJOR_HEIGHT_DP = 1f;    // 长刻度高度（线段粗细）
    private static final float DEFAULT_MINOR_WIDTH_DP = 5f;     // 短刻度宽度
    private static final float DEFAULT_MINOR_HEIGHT_DP = 1f;    // 短刻度高度（线段粗细）
    private static final int DEFAULT_SCALE_COLOR = 0xFF000000;  // 默认刻度颜色

    // 实际像素值（px）
    private int majorTickWidth;   // 长刻度宽度(px)
    private int majorTickHeight;  // 长刻度高度(px)
    private int minorTickWidth;    // 短刻度宽度(px)
    private int minorTickHeight;  // 短刻度高度(px)

    private int scalePosition;     // 刻度位置（左、右或两侧）
    private int scaleColor;        // 刻度颜色
    private Paint majorPaint;     // 长刻度画笔
    private Paint minorPaint;     // 短刻度画笔

    public VerticalScaleView(Context context) {
        super(context);
        // The side is set before init so it stays BOTH when there are no attributes; with
        // attributes, init reads it again from XML.
        scalePosition = BOTH;
        init(context, null);
    }

    public VerticalScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalePosition = BOTH;
        init(context, attrs);
    }

    // 初始化：读取属性并将dp转换为px
    private void init(Context context, AttributeSet attrs) {
        // 转换默认dp值为px
        majorTickWidth = dpToPx(context, DEFAULT_MAJOR_WIDTH_DP);
        majorTickHeight = dpToPx(context, DEFAULT_MAJOR_HEIGHT_DP);
        minorTickWidth = dpToPx(context, DEFAULT_MINOR_WIDTH_DP);
        minorTickHeight = dpToPx(context, DEFAULT_MINOR_HEIGHT_DP);
        scaleColor = DEFAULT_SCALE_COLOR;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.VerticalScaleView);

            // 读取dp值并转换为px（注意：使用dimensionPixelSize会自动处理单位转换）
            majorTickWidth = a.getDimensionPixelSize(R.styleable.VerticalScaleView_majorTickWidth, majorTickWidth);
            majorTickHeight = a.getDimensionPixelSize(R.styleable.VerticalScaleView_majorTickHeight, majorTickHeight);
            minorTickWidth = a.getDimensionPixelSize(R.styleable.VerticalScaleView_minorTickWidth, minorTickWidth);
            minorTickHeight = a.getDimensionPixelSize(R.styleable.VerticalScaleView_minorTickHeight, minorTickHeight);

            // Read as a plain int, with BOTH when the attribute is unset.
            scalePosition = a.getInt(R.styleable.VerticalScaleView_scalePosition, BOTH);
            scaleColor = a.getColor(R.styleable.VerticalScaleView_scaleColor, scaleColor);

            a.recycle();
        }

        majorPaint = createPaint(majorTickHeight, scaleColor);
        minorPaint = createPaint(minorTickHeight, scaleColor);
    }

    private Paint createPaint(int strokeWidth, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    // dp转px工具方法（带日志打印）
    private int dpToPx(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: at density 1.5, 1dp gives 2px
        // and 5dp gives 8px.
        int px = (int)(dp * scale + 0.5f);
        // 打印转换结果
        Log.d("ScaleView", "Converted " + dp + "dp to " + px + "px");
        return px;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 宽度计算：最大刻度宽度乘以显示侧数量
        int multiple = scalePosition == BOTH ? 2 : 1;
        // With 10dp major ticks at density 2 (20px), BOTH, and 4px padding on each side, the
        // content width is 20*2+8 = 48px.
        int contentWidth = Math.max(majorTickWidth, minorTickWidth) * multiple + getPaddingLeft() + getPaddingRight();
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int resolveWidth;
        switch (widthMode) {
            case MeasureSpec.EXACTLY: // 父布局指定了精确宽度（如100dp）
                resolveWidth = widthSize; // 使用父布局指定的宽度
                break;
            case MeasureSpec.AT_MOST: // 父布局限制了最大宽度（如wrap_content）
                // Under AT_MOST the view asks for its content width but never more than the
                // parent's limit.
                resolveWidth = Math.min(contentWidth, widthSize); // 取内容宽度与限制最小值
                break;
            case MeasureSpec.UNSPECIFIED: // 父布局不限制宽度（如ListView的item）
            default:
                resolveWidth = contentWidth; // 使用自身内容需要的宽度
                break;
        }

        // 高度：不限制时使用建议最小高度，否则使用父布局给定的高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Height never depends on the ticks: EXACTLY and AT_MOST both take the parent size, and
        // UNSPECIFIED falls back to the suggested minimum.
        int resolveHeight = heightMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumHeight() : heightSize;

        setMeasuredDimension(resolveWidth, resolveHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 计算内容区域（排除padding）
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        float availableHeight = contentHeight; // 可用高度（内容区域高度）
        // Dividing by 30 gives 31 positions spanning the whole content height, the first at the
        // top padding and the last at the bottom padding; a 300px content height gives a 10px
        // step.
        float step = availableHeight / 30; // 每个单位刻度的实际占用高度
        float startY = getPaddingTop(); // 起始Y坐标

        // 遍历绘制31个刻度（从15到-15）
        for (int i = 0; i < 31; i++) {
            // 计算当前刻度的y坐标
            float y = startY + i * step;

            int actualValue = 15 - i;
            // Java's remainder is 0 for negative multiples too, so 15, 10, 5, 0, -5, -10 and -15
            // are major: seven long ticks and 24 short ones.
            boolean isMajor = (actualValue % 5 == 0);

            // 绘制刻度线
            int currentWidth = isMajor ? majorTickWidth : minorTickWidth;
            Paint paint = isMajor ? majorPaint : minorPaint;

            // 左侧刻度
            if (scalePosition == LEFT || scalePosition == BOTH) {
                float left = getPaddingLeft();
                // Left ticks start at the left padding and extend rightward by the tick width.
                canvas.drawLine(left, y, left + currentWidth, y, paint);
            }
            // 右侧刻度
            if (scalePosition == RIGHT || scalePosition == BOTH) {
                float right = getWidth() - getPaddingRight();
                // Right ticks end at the right padding edge and extend leftward, so ticks on both
                // sides grow inward.
                canvas.drawLine(right - currentWidth, y, right, y, paint);
            }
        }
    }

    /**
     * 设置刻度显示侧
     */
    public void setScalePosition(int position) {
        // Out-of-range and unchanged values return without a relayout or redraw.
        if (position < LEFT || position > BOTH) return;
        if (this.scalePosition == position) return;
        this.scalePosition = position;
        // 触发重新测量（因为显示侧变化会影响宽度）
        requestLayout();
        // 触发重新绘制
        invalidate();
    }

    /**
     * 设置长刻度尺寸
     */
    public void setMajorTickSize(int widthPx, int heightPx) {
        // The new thickness goes straight to the paint; the majorTickHeight field keeps its
        // earlier value.
        this.majorTickWidth = widthPx;
        majorPaint.setStrokeWidth(heightPx); // 更新线段粗细
        requestLayout(); // 宽度变化需重新测量
        invalidate();
    }

    /**
     * 设置短刻度尺寸
     */
    public void setMinorTickSize(int widthPx, int heightPx) {
        this.minorTickWidth = widthPx;
        minorPaint.setStrokeWidth(heightPx); // 更新线段粗细
        requestLayout(); // 宽度变化需重新测量
        invalidate();
    }

    /**
     * 设置刻度颜色
     */
    public void setScaleColor(int color) {
        this.scaleColor = color;
        majorPaint.setColor(color);
        minorPaint.setColor(color);
        invalidate(); // 颜色变化只需重绘，无需重新测量
    }
}
