/*
 * Touch handling in onTouchEvent moves headerState through setHeaderState, which also sets the
 * header's top padding to hide it, reveal it partly or show it whole. Load-more starts from two
 * places: an upward swipe when the finger lifts, and the scroll coming to rest. Both pass
 * canLoadMore before startLoading. The loading flag and the REFRESHING state block repeats until
 * the page calls the matching complete method. Every event still reaches ListView's own handling.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telsalia.bull.R;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 构造时加入一个刷新头（所以条目点击的 position 要减 1）和一个“正在加载”页脚。
 * 列表在顶部时下拉超过刷新头高度再松手回调 setRefreshing()，滑到底部回调 setLoading()；
 * 页面取完数据后调用 setRefreshComplete() / setLoadComplete() 收起。
 * 放在 ScrollView 里（高度不受限）时展开全部条目。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    /** 刷新 / 加载更多的回调 */
    public interface OnRefreshListener {
        /** 下拉刷新 */
        void setRefreshing();

        /** 加载更多 */
        void setLoading();
    }

    /**
     * NONE hides the header with negative top padding, PULL and RELEASE follow the finger, and
     * REFRESHING shows the header at zero padding.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_PULL = 1;
    private static final int STATE_RELEASE = 2;
    private static final int STATE_REFRESHING = 3;

    private final int touchSlop;
    private final LinearLayout headerView;
    private final TextView headerText;
    private final ProgressBar headerProgress;
    private final int headerHeight;
    private final LinearLayout footerView;
    private final ProgressBar footerProgress;
    private final TextView footerText;

    private OnRefreshListener refreshListener;
    private int headerState = STATE_NONE;
    private boolean loading = false;
    /**
     * Whether the current gesture counts toward pulling the header; it only becomes true while the
     * list is at its top.
     */
    private boolean tracking = false;
    /**
     * startY is the baseline for the pull distance; downY is the down position, used to detect an
     * upward swipe.
     */
    private float startY;
    private float downY;
    /**
     * Previous scroll state, so onScrollStateChanged can tell when scrolling comes to rest.
     */
    private int scrollState = SCROLL_STATE_IDLE;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        int textColor = ContextCompat.getColor(context, R.color.textColorLighter);

        // 刷新头
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(dp(16), dp(16));
        hp.setMarginEnd(dp(8));
        headerView.addView(headerProgress, hp);
        headerText = new TextView(context);
        headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        headerText.setTextColor(textColor);
        // The header's content is this 48dp text line, so a top padding of minus headerHeight
        // hides it completely.
        headerHeight = dp(48);
        headerText.setGravity(Gravity.CENTER_VERTICAL);
        headerText.setHeight(headerHeight);
        headerView.addView(headerText);
        // The header starts hidden; the false argument adds it as a non-selectable row.
        setHeaderState(STATE_NONE);
        addHeaderView(headerView, null, false);

        // 加载更多页脚
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams fp = new LinearLayout.LayoutParams(dp(16), dp(16));
        fp.setMarginEnd(dp(8));
        footerView.addView(footerProgress, fp);
        footerText = new TextView(context);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setTextColor(textColor);
        footerText.setText("正在加载...");
        footerView.addView(footerText);
        // The footer stays in the list at all times; hiding it only makes its children GONE and
        // removes its padding.
        showFooter(false);
        addFooterView(footerView, null, false);

        setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /** 下拉刷新结束，收起刷新头 */
    public void setRefreshComplete() {
        setHeaderState(STATE_NONE);
    }

    /** 加载更多结束，收起页脚 */
    public void setLoadComplete() {
        loading = false;
        showFooter(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A large AT_MOST limit makes ListView add up all rows instead of sizing to one.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // 在 ScrollView 中：展开全部条目
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                // Only a gesture that begins at the top can pull the header right away.
                tracking = isAtTop();
                startY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // If the list scrolls up to its top during the gesture, tracking starts there with
                // a fresh baseline, so the pull begins at zero.
                if (!tracking && isAtTop()) {
                    tracking = true;
                    startY = ev.getY();
                }
                if (tracking && headerState != STATE_REFRESHING && refreshListener != null) {
                    // Pull is half the finger distance; at density 3, headerHeight is 144, so 200
                    // pixels of travel gives pull 100, padding -44 and PULL, while 300 pixels
                    // gives pull 150, padding 6 and RELEASE.
                    int pull = (int) ((ev.getY() - startY) / 2);
                    if (pull > 0) {
                        headerView.setPadding(0, pull - headerHeight, 0, 0);
                        setHeaderState(pull >= headerHeight ? STATE_RELEASE : STATE_PULL);
                    } else if (headerState != STATE_NONE) {
                        setHeaderState(STATE_NONE);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (headerState == STATE_RELEASE) {
                    setHeaderState(STATE_REFRESHING);
                    refreshListener.setRefreshing();
                } else if (headerState == STATE_PULL) {
                    setHeaderState(STATE_NONE);
                } else if (downY - ev.getY() >= touchSlop && canLoadMore()) {
                    // 列表不满一屏时上拉也能加载
                    startLoading();
                }
                tracking = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                // A refresh that is already running is left alone.
                if (headerState == STATE_PULL || headerState == STATE_RELEASE) {
                    setHeaderState(STATE_NONE);
                }
                tracking = false;
                break;
            default:
                break;
        }
        // Always defers to ListView, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        // 用户滑动停在底部时加载更多
        if (state == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE && canLoadMore()) {
            startLoading();
        }
        scrollState = state;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private boolean isAtTop() {
        // At top means position 0, the header, is first and its top is not above the top padding;
        // an empty list counts as at top.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private boolean canLoadMore() {
        if (refreshListener == null || loading || headerState == STATE_REFRESHING || getAdapter() == null) {
            return false;
        }
        // Counts only data rows; with one header, one footer and 10 items, getCount is 12 and
        // dataCount is 10, and loading needs position 10, the last data row, to be visible.
        int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
        if (dataCount <= 0) {
            return false;
        }
        return getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount();
    }

    private void startLoading() {
        // Set first so that canLoadMore refuses further triggers until setLoadComplete.
        loading = true;
        showFooter(true);
        // Jumps to the last row, the footer, so the spinner is on screen.
        setSelection(getCount() - 1);
        refreshListener.setLoading();
    }

    private void showFooter(boolean show) {
        int visibility = show ? VISIBLE : GONE;
        footerProgress.setVisibility(visibility);
        footerText.setVisibility(visibility);
        footerView.setPadding(0, show ? dp(12) : 0, 0, show ? dp(12) : 0);
    }

    private void setHeaderState(int state) {
        headerState = state;
        switch (state) {
            case STATE_PULL:
                headerProgress.setVisibility(GONE);
                headerText.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                headerProgress.setVisibility(GONE);
                headerText.setText("松开立即刷新");
                break;
            case STATE_REFRESHING:
                headerProgress.setVisibility(VISIBLE);
                headerText.setText("正在刷新...");
                headerView.setPadding(0, 0, 0, 0);
                break;
            default:
                headerProgress.setVisibility(GONE);
                headerText.setText("下拉刷新");
                headerView.setPadding(0, -headerHeight, 0, 0);
                break;
        }
    }

    private int dp(float value) {
        // Adding 0.5 rounds to the nearest pixel: 12dp at density 2.625 is 31.5, which becomes 32.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
