/*
 * Auto-advancing ViewPager for a looping carousel: the adapter is expected to repeat the data
 * expCount times, and setAdapter jumps to the first page of the middle repeat so the user can
 * swipe both ways. A main-thread Handler posts slideRunnable every INTERVAL ms, and each run
 * advances one page and posts itself again. Finger down, detach and start(false) cancel the
 * pending post. A page-change listener recolors one dot per data item in the optional indicator
 * layout. setDataSize should come before setIndicator and setAdapter, since both read dataSize.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;

/**
 * 自动轮播的 ViewPager（首页图片轮播）。
 * 适配器页数为 数据条数 × expCount（循环轮播），从中间一轮开始；每隔几秒翻到下一页，
 * 手指按住时暂停。setIndicator 传入的 LinearLayout 里按数据条数画小圆点，跟随当前页高亮。
 */
public class SliderViewPager extends ViewPager {
    /**
     * Delay between automatic page turns, in milliseconds.
     */
    private static final long INTERVAL = 4000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int dataSize = 0;
    private int expCount = 0;
    private LinearLayout indicator;
    private boolean autoPlay = false;

    /**
     * Posts itself again after each slide, forming the repeating loop; schedule decides whether
     * the next post actually happens.
     */
    private final Runnable slideRunnable = new Runnable() {
        @Override
        public void run() {
            slideNext();
            schedule();
        }
    };

    public SliderViewPager(@NonNull Context context) {
        this(context, null);
    }

    public SliderViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    /** 数据条数和适配器的倍数（与 HomeAdapterSlider 的 count 相同） */
    public void setDataSize(int size, int exp) {
        dataSize = Math.max(0, size);
        expCount = Math.max(0, exp);
    }

    /** 轮播小圆点的容器 */
    public void setIndicator(LinearLayout dots) {
        indicator = dots;
        if (indicator == null) {
            return;
        }
        // Dots are rebuilt from scratch, one 6dp view per data item, so calling again after a data
        // change leaves no stale dots.
        indicator.removeAllViews();
        int size = dp(6);
        for (int i = 0; i < dataSize; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicator.addView(dot, lp);
        }
        updateDots(getCurrentItem());
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
        // Example: 3 items repeated 5 times give 15 pages and start = 3 * (5 / 2) = 6, the first
        // item of the middle repeat. The bounds check skips the jump when start is 0 or not below
        // the page count.
        int start = startPosition();
        if (adapter != null && start > 0 && start < adapter.getCount()) {
            setCurrentItem(start, false);
        }
        updateDots(getCurrentItem());
    }

    /** 开始（true）/ 停止（false）自动轮播 */
    public void start(boolean play) {
        autoPlay = play;
        // Removing any pending post first means repeated start(true) calls never leave two
        // runnables queued.
        handler.removeCallbacks(slideRunnable);
        if (play) {
            schedule();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Pausing on finger down keeps an automatic slide from fighting a drag; on up or
                // cancel the timer restarts from a full interval.
                handler.removeCallbacks(slideRunnable);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (autoPlay) {
                    handler.removeCallbacks(slideRunnable);
                    schedule();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoPlay) {
            handler.removeCallbacks(slideRunnable);
            schedule();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the loop while detached; onAttachedToWindow restarts it if autoPlay is still on.
        handler.removeCallbacks(slideRunnable);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        // With one data item or one page nothing is posted, which also ends the loop inside
        // slideRunnable.
        if (autoPlay && getAdapter() != null && getAdapter().getCount() > 1 && dataSize > 1) {
            handler.postDelayed(slideRunnable, INTERVAL);
        }
    }

    private void slideNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() <= 1) {
            return;
        }
        int next = getCurrentItem() + 1;
        // Example: with 3 items × 5 repeats, moving past page 14 (item 2) jumps without animation
        // to page 6, which shows item 0, the item that would come next.
        if (next >= adapter.getCount()) {
            // 转到头后回到中间一轮的同一张（第一张）
            int start = startPosition();
            setCurrentItem(start < adapter.getCount() ? start : 0, false);
        } else {
            setCurrentItem(next, true);
        }
    }

    /** 中间一轮的第一张 */
    private int startPosition() {
        // With one repeat or none there is no middle repeat, so page 0 is used; expCount / 2 is
        // integer division, so 4 repeats start at repeat index 2.
        if (dataSize <= 0 || expCount <= 1) {
            return 0;
        }
        return dataSize * (expCount / 2);
    }

    private void updateDots(int position) {
        if (indicator == null || dataSize <= 0) {
            return;
        }
        // Maps a looped page back to its data index; page 7 with 3 items lights dot 1.
        int current = position % dataSize;
        int selectColor = ContextCompat.getColor(getContext(), R.color.whiteColor);
        // Unselected dots keep the RGB of the selected color with alpha forced to 0x80, about half
        // opacity.
        int normalColor = (selectColor & 0x00ffffff) | 0x80000000;
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? selectColor : normalColor);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
