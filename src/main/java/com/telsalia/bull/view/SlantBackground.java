/*
 * Draws a rectangle split by one slanted line into two filled regions, each with its own color.
 * The builder collects the two edge percentages and both colors, and the constructor clamps the
 * percentages to 0..100. On every call, draw rebuilds both paths from the current bounds, so the
 * shape follows any bounds change without extra bookkeeping. Alpha from setAlpha and the filter
 * from setColorFilter are held on the two shared paints and take effect on the next draw.
 */
package com.telsalia.bull.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 斜切的双色背景（Drawable，用 view.setBackground(...) 设置）。
 * 一条斜线把区域分成上下两块：斜线在左边缘位于高度的 left%，在右边缘位于高度的 right%，
 * 线上方填 topColor，下方填 bottomColor。
 * 用法：SlantBackground.builder().left(61).right(25).topColor(c1).bottomColor(c2).build()
 */
public class SlantBackground extends Drawable {

    /**
     * Height of the slant on the left edge, as a percent of the bounds height, already clamped to
     * 0..100.
     */
    private final int leftPercent;
    private final int rightPercent;
    private final Paint topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path topPath = new Path();
    private final Path bottomPath = new Path();
    private final int topColor;
    private final int bottomColor;
    /**
     * Drawable-level alpha as passed to setAlpha, 255 meaning opaque; paintFor combines it with
     * each color's own alpha.
     */
    private int alpha = 255;

    private SlantBackground(Builder builder) {
        leftPercent = clamp(builder.left);
        rightPercent = clamp(builder.right);
        topColor = builder.topColor;
        bottomColor = builder.bottomColor;
        topPaint.setStyle(Paint.Style.FILL);
        bottomPaint.setStyle(Paint.Style.FILL);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        // Example: bounds top 0 and height 200 with leftPercent 61 give leftY = 12200 / 100f =
        // 122; rightPercent 25 gives rightY = 50.
        float leftY = b.top + b.height() * leftPercent / 100f;
        float rightY = b.top + b.height() * rightPercent / 100f;

        // The paths are reused fields, so they must be reset before each rebuild or segments from
        // earlier draws would pile up.
        topPath.reset();
        topPath.moveTo(b.left, b.top);
        topPath.lineTo(b.right, b.top);
        topPath.lineTo(b.right, rightY);
        topPath.lineTo(b.left, leftY);
        topPath.close();

        bottomPath.reset();
        bottomPath.moveTo(b.left, leftY);
        bottomPath.lineTo(b.right, rightY);
        bottomPath.lineTo(b.right, b.bottom);
        bottomPath.lineTo(b.left, b.bottom);
        bottomPath.close();

        // The bottom region is painted first and the top region over it, so the top color is drawn
        // last along the shared slanted edge.
        canvas.drawPath(bottomPath, paintFor(bottomPaint, bottomColor));
        canvas.drawPath(topPath, paintFor(topPaint, topColor));
    }

    /** 颜色自带的透明度再乘以 setAlpha 的值 */
    private Paint paintFor(Paint paint, int color) {
        paint.setColor(color);
        // setColor must come first because it overwrites the paint's alpha. Example: a color with
        // alpha 128 and setAlpha(128) gives round(128 * 128 / 255f) = 64.
        paint.setAlpha(Math.round(((color >>> 24) * alpha) / 255f));
        return paint;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        topPaint.setColorFilter(colorFilter);
        bottomPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because either color or the drawable alpha may be partly
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    public static class Builder {
        /**
         * Defaults split the area horizontally at mid-height; colors default to 0, which is fully
         * transparent ARGB.
         */
        private int left = 50;
        private int right = 50;
        private int topColor;
        private int bottomColor;

        /** 斜线在左边缘的位置（高度百分比） */
        public Builder left(int percent) {
            left = percent;
            return this;
        }

        /** 斜线在右边缘的位置（高度百分比） */
        public Builder right(int percent) {
            right = percent;
            return this;
        }

        public Builder topColor(int color) {
            topColor = color;
            return this;
        }

        public Builder bottomColor(int color) {
            bottomColor = color;
            return this;
        }

        public SlantBackground build() {
            return new SlantBackground(this);
        }
    }
}
