/*
 * Hosts a two-page pager, a deposit page and a task-list page, under a toolbar whose single menu
 * action depends on which page is showing. The page-change listener writes the selected index into
 * currentPosition and swaps the menu label. The menu click reads that index to pick the screen to
 * open, so label and action stay in step only through that listener. Page order is fixed by the
 * order fragments are added to mFragments, and it must match the two indicator titles.
 */
package com.telsalia.bull.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.editor.PostOrderActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListFragment;
import com.telsalia.bull.adapter.ChangeFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 理财中心
 */

public class BankActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    /**
     * Starts at 0 to match the page passed to indicator.setViewPager. Only the indicator's page
     * listener changes it afterwards.
     */
    private int currentPosition = 0;//当前显示页面
    private List<Fragment> mFragments = new ArrayList<>();//页面集合

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        Function.setStatusBarColor(this, "FULLSCREEN");

        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("牛帮理财");
        toolbar.setMenuText("取 款");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // Page 0 opens the deposit log screen. Any other index, which with two pages can
                // only be 1, opens the order-posting screen.
                if (currentPosition == 0) {
                    Intent intent = new Intent(BankActivity.this, BankLogActivity.class);                //取款
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(BankActivity.this, PostOrderActivity.class);              //提现
                    startActivity(intent);
                }
            }
        });

        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        ViewPager pager = findViewById(R.id.bankPager);

        BankFragment bf = BankFragment.newInstance("存 款");
        TaskListFragment tlf = TaskListFragment.newInstance("提 现");

        // The adding order sets the page indices: BankFragment is page 0 and TaskListFragment is
        // page 1. Both the menu branch and the page listener rely on this.
        mFragments.add(bf);
        mFragments.add(tlf);

        pager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));
        indicator.setTitles(Arrays.asList("存款任务", "转账任务"));
        // Opening on page 0 agrees with the initial currentPosition and the initial menu text set
        // above.
        indicator.setViewPager(pager, 0);
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The page is recorded first so the next menu click picks the matching screen, and
                // then the menu is relabelled to match.
                currentPosition = position;
                if (position == 1) {
                    toolbar.setMenuText("提 现");
                } else {
                    toolbar.setMenuText("取 款");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
}
