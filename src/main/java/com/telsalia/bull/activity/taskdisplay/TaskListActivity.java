/*
 * Hosts one TaskListFragment per sort order in a ViewPager, with a tab strip for the four fixed
 * orders or a single tabless page for any other order. onCreate builds pageOrders, the tabs and
 * the fragments, keeps every page alive and selects the starting page. Page changes update
 * currentPage, restyle the tabs and call loadPage. loadPage starts a fragment's first fetch only
 * for orders not in SELF_LOADING, and only once that fragment's view exists. toPage is public so a
 * fragment can switch tabs, or open a new TaskListActivity when this one has no such tab.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.ChangeFragmentAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 任务大厅：按排序分页显示 TaskListFragment。
 * extra "order"：打开哪个排序（default 综合 / first 首发新单 / fast 极速审核 / simple 简单任务），
 * 不传为 default；其它排序（如 bank）单独显示一个列表，不带分类标签。
 */
public class TaskListActivity extends AppCompatActivity {

    // 标签顺序固定：TaskListFragment 信誉不足时调用 toPage(3) 切到“简单任务”
    private static final List<String> ORDERS = Arrays.asList("default", "first", "fast", "simple");
    /**
     * Index-aligned with ORDERS, so tab i shows the title for order i.
     */
    private static final List<String> TITLES = Arrays.asList("综合", "首发新单", "极速审核", "简单任务");
    // TaskListFragment 自己会加载的排序，其它排序在切换到该页时由这里加载
    private static final List<String> SELF_LOADING = Arrays.asList("default", "first", "fast", "bank");

    private final List<Fragment> mFragments = new ArrayList<>();
    /**
     * Parallel to mFragments: entry i is the order of the fragment at page i.
     */
    private final List<String> pageOrders = new ArrayList<>();
    private final List<TextView> tabViews = new ArrayList<>();
    /**
     * Pages already loaded by loadPage, so swiping back to a page does not fetch it again.
     */
    private final Set<Integer> loadedPages = new HashSet<>();
    private ViewPager pager;
    private int currentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        TextView title = findViewById(R.id.taskListTitle);
        title.setText("任务大厅");
        findViewById(R.id.taskListBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String order = getIntent().getStringExtra("order");
        // A missing or empty extra opens the tabbed view on its first page.
        if (order == null || order.isEmpty()) {
            order = "default";
        }

        LinearLayout tabBox = findViewById(R.id.taskListTabs);
        if (ORDERS.contains(order)) {
            pageOrders.addAll(ORDERS);
            // Example: order "fast" starts on page 2.
            currentPage = ORDERS.indexOf(order);
            for (int i = 0; i < TITLES.size(); i++) {
                final int index = i;
                TextView tab = new TextView(this);
                tab.setText(TITLES.get(i));
                tab.setGravity(Gravity.CENTER);
                // Zero width with weight 1 splits the strip evenly among the four tabs.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                tab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toPage(index);
                    }
                });
                tabBox.addView(tab);
                tabViews.add(tab);
            }
        } else {
            // 单一排序（如 bank），不显示标签
            pageOrders.add(order);
            // tabViews stays empty in this mode, so setTabStyle has nothing to style.
            tabBox.setVisibility(View.GONE);
        }
        for (String pageOrder : pageOrders) {
            mFragments.add(TaskListFragment.newInstance(pageOrder));
        }

        pager = findViewById(R.id.taskListPager);
        // 所有页面一次建好，切换时不用重建
        pager.setOffscreenPageLimit(Math.max(1, mFragments.size() - 1));
        pager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setTabStyle();
                loadPage(position);
            }
        });
        // Fragment views may not exist yet at this point, which is why the first load is also
        // posted below.
        pager.setCurrentItem(currentPage, false);
        setTabStyle();
        // 页面建好后加载首个显示页（若该排序不会自己加载）
        pager.post(new Runnable() {
            @Override
            public void run() {
                // If the fragment view is still missing, loadPage does nothing and leaves the page
                // unmarked, so a later selection can load it.
                loadPage(currentPage);
            }
        });
    }

    /**
     * 切换到第 index 页；没有该页（单一排序时）则打开“简单任务”列表
     */
    public void toPage(int index) {
        // Switches in place only in tabbed mode with an index in range. Otherwise a new activity
        // opens, with the index clamped to ORDERS: -1 opens default and 9 opens simple.
        if (index >= 0 && index < mFragments.size() && pageOrders.size() > 1) {
            pager.setCurrentItem(index);
        } else {
            Intent intent = new Intent(this, TaskListActivity.class);
            intent.putExtra("order", ORDERS.get(Math.min(Math.max(index, 0), ORDERS.size() - 1)));
            startActivity(intent);
        }
    }

    // 不会自己加载的排序，首次显示时加载
    private void loadPage(int position) {
        if (position < 0 || position >= mFragments.size()) {
            return;
        }
        // Self-loading orders and pages already fetched are skipped.
        if (SELF_LOADING.contains(pageOrders.get(position)) || loadedPages.contains(position)) {
            return;
        }
        TaskListFragment fragment = (TaskListFragment) mFragments.get(position);
        // Without a view the page is not marked as loaded, so a later call can retry it.
        if (fragment.getView() != null) {
            loadedPages.add(position);
            fragment.getListData("");
        }
    }

    /**
     * Highlights the tab at currentPage with the app colour and fake bold and resets the others;
     * invalidate is needed because changing the Paint alone does not redraw the view.
     */
    private void setTabStyle() {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tab = tabViews.get(i);
            if (i == currentPage) {
                tab.setTextColor(ContextCompat.getColor(this, R.color.appStyleColor));
                tab.getPaint().setFakeBoldText(true);
            } else {
                tab.setTextColor(ContextCompat.getColor(this, R.color.textColorNormal));
                tab.getPaint().setFakeBoldText(false);
            }
            tab.invalidate();
        }
    }
}
