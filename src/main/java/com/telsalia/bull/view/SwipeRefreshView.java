/*
 * Adds load-more to a pull-to-refresh layout. findTarget locates the first list among the
 * descendants and, once only, attaches a scroll listener to it and, for a ListView, a status
 * footer. Load-more then starts when a finger lifts after an upward drag, or when scrolling
 * settles. In both cases canLoadMore must see a listener, no load or refresh running, enough rows
 * and the list at its bottom. The caller drives the footer through setLoading, setLoadEnd and
 * setEmpty. After each load the caller must call setLoading(false): loading stays true until then
 * and blocks further loads. A refresh clears the end flag before the page's listener is called.
 */
package com.telsalia.bull.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telsalia.bull.R;

/**
 * 下拉刷新 + 上拉加载更多。
 * 子控件（可以包在别的布局里）中的第一个 ListView / RecyclerView 为列表：用户把列表拉到底部
 * 再往上拉（或滑动停在底部）时回调加载更多。ListView 底部加一个页脚，显示“正在加载”、
 * 加载完毕的提示或空数据提示。
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /** 刷新和加载更多一起的监听 */
    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    /** 只加载更多（刷新用 setOnRefreshListener） */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** 点击列表页脚 */
    public interface OnFooterClickListener {
        void onFooterClick();
    }

    /**
     * Minimum upward travel, in pixels, for a drag to count as a pull-up.
     */
    private final int touchSlop;
    private float downY;
    private float lastY;

    /**
     * At most one of listView and recyclerView is set; once either is found, findTarget does not
     * search again.
     */
    private AbsListView listView;
    private RecyclerView recyclerView;
    /**
     * Ensures the scroll listener and footer are attached only once, although findTarget runs on
     * every layout and several setters.
     */
    private boolean scrollWatched = false;
    /**
     * Shared by both scroll listeners, so a load fires only on the change into idle, not on
     * repeated idle reports.
     */
    private int lastScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    private int footerBackground = Color.TRANSPARENT;
    private String footerEmptyTips = "没有更多数据了";

    /**
     * updateFooter checks these in order: loading, then empty, then loadEnd; with none set the
     * footer collapses to zero height.
     */
    private boolean loading = false;
    private boolean loadEnd = false;
    private boolean empty = false;
    /** 列表条数达到该值（第一页满）才允许加载更多，0 为不限 */
    private int itemCount = 0;

    private OnRefreshListener refreshListener;
    private OnLoadListener loadListener;
    private OnLoadMoreListener loadMoreListener;
    private OnFooterClickListener footerClickListener;

    public SwipeRefreshView(@NonNull Context context) {
        this(context, null);
    }

    public SwipeRefreshView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setColorSchemeColors(ContextCompat.getColor(context, R.color.appStyleColor));
        // 下拉时先把“已到底”复位，再交给页面刷新
        super.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEnd = false;
                updateFooter();
                // An OnLoadListener takes precedence; the plain refresh listener is called only
                // when none is set.
                if (loadListener != null) {
                    loadListener.onRefresh();
                } else if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Searching after inflation and again after every layout catches lists added later; once a
        // list is found and hooked the call does almost nothing.
        findTarget();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        findTarget();
    }

    @Override
    public void setOnRefreshListener(@Nullable OnRefreshListener listener) {
        // Only stores the page's listener; the internal listener installed in the constructor
        // stays in place and forwards to it.
        refreshListener = listener;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        loadListener = listener;
        // Searching here hooks the list even if this setter runs before the first layout.
        findTarget();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        findTarget();
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        footerClickListener = listener;
        findTarget();
        if (footerView != null) {
            // The handler reads the field at click time, so later listener changes take effect;
            // null removes the click handler. addFooter calls this again if the footer is created
            // later.
            footerView.setOnClickListener(listener == null ? null : new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (footerClickListener != null) {
                        footerClickListener.onFooterClick();
                    }
                }
            });
        }
    }

    /** 加载更多结束（false）或开始（true）：页脚随之显示/隐藏“正在加载” */
    public void setLoading(boolean isLoading) {
        // startLoadMore sets this flag itself; passing false here is what lets load-more fire
        // again.
        loading = isLoading;
        updateFooter();
    }

    /** 没有更多数据了 */
    public void setLoadEnd() {
        setLoadEnd(true);
    }

    /** true：页脚显示加载完毕的提示；false：还有更多 */
    public void setLoadEnd(boolean end) {
        loadEnd = end;
        updateFooter();
    }

    /** 列表无数据时显示空页面提示 */
    public void setEmpty(boolean isEmpty) {
        empty = isEmpty;
        updateFooter();
    }

    /** 页脚背景色，如 "#ffffff" */
    public void setFooterBackground(String color) {
        try {
            // A color string that cannot be parsed, or null, falls back to transparent instead of
            // throwing.
            footerBackground = Color.parseColor(color);
        } catch (IllegalArgumentException | NullPointerException e) {
            footerBackground = Color.TRANSPARENT;
        }
        updateFooter();
    }

    /** 加载完毕时页脚显示的提示 */
    public void setFooterEmptyTips(String tips) {
        footerEmptyTips = tips;
        updateFooter();
    }

    /** 每页条数：列表不足一页时不再加载更多 */
    public void setItemCount(int count) {
        // Only canLoadMore reads this value, on its next check.
        itemCount = count;
    }

    @Override
    public boolean canChildScrollUp() {
        // Asks the found list directly whether it can scroll up, so refresh starts only at its top
        // even when the list is nested inside other layouts.
        if (listView != null) {
            return listView.canScrollVertically(-1);
        }
        if (recyclerView != null) {
            return recyclerView.canScrollVertically(-1);
        }
        return super.canChildScrollUp();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only vertical positions are tracked; downY - lastY is positive when the finger
                // moved up.
                downY = ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                lastY = ev.getY();
                // 手指上拉超过最小滑动距离，且列表已在底部
                if (downY - lastY >= touchSlop && canLoadMore()) {
                    // Example: with a touch slop of 24 px, pressing at y = 800 and lifting at y =
                    // 770 travels 30 px and qualifies.
                    startLoadMore();
                }
                break;
            default:
                break;
        }
        // The event is always passed on, so this tracking never consumes touches.
        return super.dispatchTouchEvent(ev);
    }

    /** 找到列表控件，给 ListView 加页脚并监听滑动 */
    private void findTarget() {
        if (listView == null && recyclerView == null) {
            View target = findList(this);
            // AbsListView covers ListView and other adapter lists, but only a ListView gets a
            // footer below.
            if (target instanceof AbsListView) {
                listView = (AbsListView) target;
            } else if (target instanceof RecyclerView) {
                recyclerView = (RecyclerView) target;
            }
        }
        if (scrollWatched) {
            return;
        }
        if (listView != null) {
            scrollWatched = true;
            if (listView instanceof ListView) {
                // Other list types get no footer, so updateFooter stays a no-op for them.
                addFooter((ListView) listView);
            }
            // setOnScrollListener replaces any scroll listener the page had set on this
            // AbsListView, while the RecyclerView branch adds its listener next to any others.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 用户滑动或惯性滑动停在底部
                    if (scrollState == SCROLL_STATE_IDLE && lastScrollState != SCROLL_STATE_IDLE
                            && canLoadMore()) {
                        startLoadMore();
                    }
                    // Recorded after the check so the next callback can tell a fresh stop from a
                    // repeated idle state.
                    lastScrollState = scrollState;
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        } else if (recyclerView != null) {
            scrollWatched = true;
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastScrollState != RecyclerView.SCROLL_STATE_IDLE
                            && canLoadMore()) {
                        startLoadMore();
                    }
                    lastScrollState = newState;
                }
            });
        }
    }

    /**
     * Checks all direct children first, then searches each child group in order, depth first; a
     * list that is a later direct child wins over one nested inside the first child.
     */
    private static View findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof AbsListView || child instanceof RecyclerView) {
                return child;
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                View found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void addFooter(ListView list) {
        Context context = getContext();
        footerView = new LinearLayout(context);
        footerView.setOrientation(LinearLayout.HORIZONTAL);
        footerView.setGravity(Gravity.CENTER);
        footerView.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(dp(16), dp(16));
        progressParams.setMarginEnd(dp(8));
        footerView.addView(footerProgress, progressParams);

        footerText = new TextView(context);
        footerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        footerText.setTextColor(ContextCompat.getColor(context, R.color.textColorLighter));
        footerText.setGravity(Gravity.CENTER);
        footerView.addView(footerText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Added as not selectable and with no data object; it still counts in getCount and
        // getFooterViewsCount, which getDataCount and isAtBottom subtract.
        list.addFooterView(footerView, null, false);
        // A click listener set before the footer existed is attached now.
        if (footerClickListener != null) {
            setOnFooterClickListener(footerClickListener);
        }
        updateFooter();
    }

    private void updateFooter() {
        // Setters may run before the list is found, so one more search is tried; with no ListView
        // footer the call does nothing.
        if (footerView == null) {
            findTarget();
            if (footerView == null) {
                return;
            }
        }
        footerView.setBackgroundColor(footerBackground);
        if (loading) {
            show(true, "正在加载...", dp(12));
        } else if (empty) {
            show(false, "暂无数据", dp(80));
        } else if (loadEnd) {
            show(false, footerEmptyTips, dp(14));
        } else {
            // 隐藏内容，页脚高度为 0
            footerProgress.setVisibility(GONE);
            footerText.setVisibility(GONE);
            footerView.setPadding(0, 0, 0, 0);
        }
    }

    private void show(boolean progress, String text, int padding) {
        footerProgress.setVisibility(progress ? VISIBLE : GONE);
        footerText.setVisibility(VISIBLE);
        footerText.setText(text);
        footerView.setPadding(0, padding, 0, padding);
    }

    private boolean canLoadMore() {
        // No listener at all, a load already running or a refresh in progress each block
        // load-more.
        if ((loadListener == null && loadMoreListener == null) || loading || isRefreshing()) {
            return false;
        }
        int dataCount = getDataCount();
        // With itemCount 20 and only 12 rows loaded, the first page was short, so no more pages
        // are requested; itemCount 0 skips this check.
        if (dataCount <= 0 || (itemCount > 0 && dataCount < itemCount)) {
            return false;
        }
        return isAtBottom();
    }

    private int getDataCount() {
        if (listView != null) {
            if (listView.getAdapter() == null) {
                return 0;
            }
            // getCount includes a ListView's header and footer rows; 22 rows with 1 header and 1
            // footer leave 20 data rows.
            int count = listView.getCount();
            if (listView instanceof ListView) {
                ListView list = (ListView) listView;
                count -= list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
            return count;
        }
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            return recyclerView.getAdapter().getItemCount();
        }
        return 0;
    }

    private boolean isAtBottom() {
        if (listView != null) {
            int footers = listView instanceof ListView ? ((ListView) listView).getFooterViewsCount() : 0;
            int lastItem = listView.getCount() - 1 - footers;
            // At bottom when the last data row is visible, even if the footer is still hidden, or
            // when the list cannot scroll further down; 21 rows with 1 footer make row 19 the last
            // data row.
            return listView.getLastVisiblePosition() >= lastItem || !listView.canScrollVertically(1);
        }
        if (recyclerView != null) {
            // A RecyclerView counts as at bottom only when it cannot scroll further down.
            return !recyclerView.canScrollVertically(1);
        }
        return false;
    }

    private void startLoadMore() {
        // Setting the flag first makes every later touch and scroll check refuse until
        // setLoading(false); the footer shows its loading row before the listener runs.
        loading = true;
        updateFooter();
        if (loadListener != null) {
            // OnLoadListener wins when both listeners are set, matching the refresh path.
            loadListener.onLoadMore();
        } else if (loadMoreListener != null) {
            loadMoreListener.onLoadMore();
        }
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
