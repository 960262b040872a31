/*
 * Builds a row of equal-width text tabs and draws a short underline beneath the current one. The
 * line's place is held in linePosition and lineOffset: scroll stores them and dispatchDraw turns
 * them into pixels, so with a bound ViewPager the line slides along with each onPageScrolled call.
 * A tab click switches the pager when the index is in range, and always highlights the tab, moves
 * the line and notifies the click listener. Page events from the pager are also forwarded to an
 * optional listener. Tabs are matched to pages by child index, so tab i corresponds to page i.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;

import java.util.List;

/**
 * 标签栏：每个标题平分宽度，当前标签文字高亮，下方一条指示线随 ViewPager 滑动。
 * 绑定 ViewPager 后点击标签切换页面；不绑定时只高亮并回调点击。
 */
public class ViewPagerIndicator extends LinearLayout {

    /** 标签点击 */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /** 绑定的 ViewPager 翻页时转发 */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * The line is drawn in the selected text color.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectColor;
    private final int lineHeight;

    private ViewPager viewPager;
    private OnItemClickListener itemClickListener;
    private OnPageChangeListener pageChangeListener;
    /**
     * Tab index the line starts from; lineOffset, from 0 to 1, is how far it has moved toward the
     * next tab.
     */
    private int linePosition = 0;
    private float lineOffset = 0f;

    /**
     * setViewPager registers this on the bound pager and removes it from any pager bound before,
     * so one pager at a time drives the bar.
     */
    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Called repeatedly during a swipe; position 1 with offset 0.5 puts the line halfway
            // between tab 1 and tab 2.
            scroll(position, positionOffset);
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            setTextColorSelect(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        normalColor = ContextCompat.getColor(context, R.color.textColorNormal);
        selectColor = ContextCompat.getColor(context, R.color.appStyleColor);
        lineHeight = dp(3);
        linePaint.setColor(selectColor);
        linePaint.setStyle(Paint.Style.FILL);
        // Falls back to a 44dp height only when the layout set no minimum height.
        if (getMinimumHeight() == 0) {
            setMinimumHeight(dp(44));
        }
    }

    /** 标签标题 */
    public void setTitles(List<String> titles) {
        // Old tabs are dropped first, so calling again replaces them; a null list leaves the bar
        // empty.
        removeAllViews();
        if (titles == null) {
            return;
        }
        for (int i = 0; i < titles.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(normalColor);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTabClick(index);
                }
            });
            // Zero width with weight 1 splits the available width equally among the tabs.
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            addView(tab, lp);
        }
        // A line position past the new tab count is reset; going from 5 tabs at index 4 to 3 tabs
        // restarts at tab 0.
        if (linePosition >= titles.size()) {
            linePosition = 0;
            lineOffset = 0f;
        }
        setTextColorSelect(linePosition);
    }

    /** 绑定 ViewPager 并切到第 position 页 */
    public void setViewPager(ViewPager pager, int position) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(pagerListener);
        viewPager.setCurrentItem(position, false);
        // Highlight and line are set directly after switching, so they are correct even if the
        // pager raises no page event.
        setTextColorSelect(position);
        scroll(position, 0);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** 指示线移到第 position 个标签，offset 为向下一个标签滑过的比例（0~1） */
    public void scroll(int position, float offset) {
        linePosition = position;
        lineOffset = offset;
        invalidate();
    }

    /** 高亮第 position 个标签的文字 */
    public void setTextColorSelect(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == position ? selectColor : normalColor);
            }
        }
    }

    private void onTabClick(int position) {
        // The range check keeps clicks on tabs beyond the pager's page count from moving the
        // pager; the tab is still highlighted and reported.
        if (viewPager != null && viewPager.getAdapter() != null
                && position < viewPager.getAdapter().getCount()) {
            // 翻页回调里会高亮并移动指示线
            viewPager.setCurrentItem(position);
        }
        // Updating here as well makes the bar respond at once, and lets it work with no pager
        // bound.
        setTextColorSelect(position);
        scroll(position, 0);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        // Example: width 1080 with no padding and 3 tabs give tabWidth 360 and a 144 px line;
        // linePosition 1 with offset 0.5 starts the line at 1.5 × 360 + 108 = 648.
        float tabWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float lineWidth = tabWidth * 0.4f;
        float left = getPaddingLeft() + (linePosition + lineOffset) * tabWidth + (tabWidth - lineWidth) / 2f;
        // The line sits on the inner edge of the bottom padding and is lineHeight pixels tall.
        float bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, bottom - lineHeight, left + lineWidth, bottom, linePaint);
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to the nearest pixel.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
