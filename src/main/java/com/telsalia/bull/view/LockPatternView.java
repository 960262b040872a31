/*
 * Touch events feed hitPoint, which appends 0-based point indexes to pattern and marks them in
 * selected. onDraw paints from those two plus error, drawing and the finger position. When the
 * finger lifts, finishPattern either flags an error and reports failure, or builds the pattern
 * string and reports success. One clearRunnable wipes the state later, and each place that posts
 * it removes any pending copy first. Point centres are set only in onSizeChanged.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.telsalia.bull.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 九宫格图案解锁。手指依次连过的点按 1~9 编号（从左到右、从上到下）组成图案字符串，
 * 松手时连点不少于 4 个回调 unLockSuccess(图案)，否则回调 unLockFailure(4)。
 * 页面判定图案不对时调用 setError(true)，连线变成错误色，稍后自动清除。
 */
public class LockPatternView extends View {

    /** 图案绘制完成的回调 */
    public interface OnPatternChangeListener {
        /** 绘制完成，pattern 为连过的点的编号串，如 "1235" */
        void unLockSuccess(String pattern);

        /** 连点太少，length 为至少需要的点数 */
        void unLockFailure(int length);
    }

    /**
     * Counted on pattern.size(), so middle points that are filled in automatically count toward
     * the four.
     */
    private static final int MIN_POINTS = 4;
    /**
     * Delays in milliseconds: the short one follows a success, the long one keeps an error
     * visible.
     */
    private static final long CLEAR_DELAY = 300;
    private static final long ERROR_DELAY = 1000;

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path linePath = new Path();
    private final int normalColor;
    private final int selectColor;
    private final int errorColor;

    /**
     * Centres of the nine points in row-major order: index i sits in row i / 3 and column i % 3.
     */
    private final float[] pointX = new float[9];
    private final float[] pointY = new float[9];
    private float radius;
    /**
     * Kept in step with pattern: selected[i] is true exactly when i is in pattern, and hitPoint
     * skips selected points, so pattern has no duplicates.
     */
    private final boolean[] selected = new boolean[9];
    private final List<Integer> pattern = new ArrayList<>();
    private float moveX;
    private float moveY;
    private boolean drawing = false;
    private boolean error = false;
    private OnPatternChangeListener listener;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        normalColor = ContextCompat.getColor(context, R.color.textColorLighter);
        selectColor = ContextCompat.getColor(context, R.color.appStyleColor);
        errorColor = ContextCompat.getColor(context, R.color.orange_red);
        float density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(2 * density);
        dotPaint.setStyle(Paint.Style.FILL);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(4 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setOnPatternChangeListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    /** true：当前图案显示为错误并在稍后清除；false：恢复正常颜色 */
    public void setError(boolean isError) {
        // Removing first keeps at most one clear pending; passing false cancels a pending clear
        // but leaves the pattern on screen in the select colour.
        error = isError;
        removeCallbacks(clearRunnable);
        if (isError) {
            postDelayed(clearRunnable, ERROR_DELAY);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (280 * getResources().getDisplayMetrics().density);
        int width = resolveSize(defaultSize, widthMeasureSpec);
        int height = resolveSize(defaultSize, heightMeasureSpec);
        int size = Math.min(width, height);
        // A dimension that is not EXACTLY takes the smaller side, so the view tends to be square;
        // for example, at density 3 with width EXACTLY 1080 and height AT_MOST 2000, the default
        // is 840 and the result is 1080 by 840.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size,
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? height : size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentW = w - getPaddingLeft() - getPaddingRight();
        float contentH = h - getPaddingTop() - getPaddingBottom();
        // The grid is the largest square inside the padding, centred in the other direction; for a
        // 900 by 900 view with no padding, cell is 300, radius is 75 and point 4 sits at 450, 450.
        float side = Math.min(contentW, contentH);
        float cell = side / 3f;
        float left = getPaddingLeft() + (contentW - side) / 2f;
        float top = getPaddingTop() + (contentH - side) / 2f;
        radius = cell / 4f;
        for (int i = 0; i < 9; i++) {
            pointX[i] = left + cell * (i % 3) + cell / 2f;
            pointY[i] = top + cell * (i / 3) + cell / 2f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture cancels any pending clear and starts from an empty pattern, so an
                // old timer cannot wipe the new drawing.
                removeCallbacks(clearRunnable);
                clearPattern();
                drawing = true;
                moveX = x;
                moveY = y;
                hitPoint(x, y);
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    moveX = x;
                    moveY = y;
                    hitPoint(x, y);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    hitPoint(x, y);
                    finishPattern();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                clearPattern();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void hitPoint(float x, float y) {
        for (int i = 0; i < 9; i++) {
            if (selected[i]) {
                continue;
            }
            float dx = x - pointX[i];
            float dy = y - pointY[i];
            // The hit test compares squared distances, so the touch area reaches about 1.26 radii
            // (the square root of 1.6); with radius 75 that is roughly 95 pixels.
            if (dx * dx + dy * dy <= radius * radius * 1.6f) {
                // 跨过中间未选的点时（如 1 直接到 3），中间点也算连上
                if (!pattern.isEmpty()) {
                    int last = pattern.get(pattern.size() - 1);
                    // Row and column sums are both even only when the two points have a point
                    // exactly between them; going from 0 to 2 gives row 0, column 2 and middle 1,
                    // and from 0 to 8 gives middle 4, while 0 to 1 has an odd column sum and adds
                    // nothing.
                    int row = (last / 3 + i / 3);
                    int col = (last % 3 + i % 3);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int middle = (row / 2) * 3 + col / 2;
                        if (!selected[middle]) {
                            selected[middle] = true;
                            pattern.add(middle);
                        }
                    }
                }
                selected[i] = true;
                pattern.add(i);
            }
        }
    }

    private void finishPattern() {
        // A touch that never reached a point ends silently, with no callback.
        if (pattern.isEmpty()) {
            invalidate();
            return;
        }
        if (pattern.size() < MIN_POINTS) {
            // Set before the callback so the short pattern shows in the error colour and clears
            // after ERROR_DELAY.
            setError(true);
            if (listener != null) {
                listener.unLockFailure(MIN_POINTS);
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int index : pattern) {
            sb.append(index + 1);
        }
        // error is reset before the callback because the listener runs synchronously; if it calls
        // setError(true), the flag is true again below and the longer error clear stays scheduled
        // instead of this short one.
        error = false;
        invalidate();
        if (listener != null) {
            listener.unLockSuccess(sb.toString());
        }
        // 页面未判定为错误时，短暂停留后清除
        if (!error) {
            removeCallbacks(clearRunnable);
            postDelayed(clearRunnable, CLEAR_DELAY);
        }
    }

    private void clearPattern() {
        pattern.clear();
        for (int i = 0; i < 9; i++) {
            selected[i] = false;
        }
        error = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = error ? errorColor : selectColor;

        // 连线
        if (!pattern.isEmpty()) {
            linePath.reset();
            for (int k = 0; k < pattern.size(); k++) {
                int i = pattern.get(k);
                if (k == 0) {
                    linePath.moveTo(pointX[i], pointY[i]);
                } else {
                    linePath.lineTo(pointX[i], pointY[i]);
                }
            }
            if (drawing) {
                linePath.lineTo(moveX, moveY);
            }
            linePaint.setColor(activeColor);
            // setColor also replaces alpha, so the alpha of 160 out of 255 is applied after it.
            linePaint.setAlpha(160);
            canvas.drawPath(linePath, linePaint);
        }

        // 九个点
        for (int i = 0; i < 9; i++) {
            int color = selected[i] ? activeColor : normalColor;
            circlePaint.setColor(color);
            dotPaint.setColor(color);
            canvas.drawCircle(pointX[i], pointY[i], radius, circlePaint);
            // Selected dots are drawn larger: with radius 75 they are 25 pixels instead of 15.
            canvas.drawCircle(pointX[i], pointY[i], selected[i] ? radius / 3f : radius / 5f, dotPaint);
        }
    }
}
