/*
 * Hosts a two-page pager with the deposit page (BankFragment) at index 0 and the task list
 * (TaskListFragment) at index 1, plus a tab indicator bound to the pager. The toolbar has a single
 * menu item whose meaning follows the visible page. The indicator's page listener records the page
 * in currentPosition and swaps the menu label to match. The menu click reads currentPosition: page
 * 0 opens BankLogsActivity and any other page opens PostOrderActivity. Fragment order, indicator
 * titles and the position checks must stay in step.
 */
package com.telsalia.bull.activity.account;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskdisplay.TaskListFragment;
import com.telsalia.bull.activity.editor.PostOrderActivity;
import com.telsalia.bull.adapter.ChangeFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BankActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    /**
     * Mirrors the selected page. It starts at 0 because the indicator is bound at page 0, and only
     * the page listener changes it.
     */
    private int currentPosition = 0;

    /**
     * List order defines the page indices: index 0 is the deposit page and index 1 the task list.
     * The checks in the menu click and page listener rely on this order.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank);
        Function.setStatusBarColor(BankActivity.this, "FULLSCREEN");

        toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("牛帮理财");
        toolbar.setMenuText("取 款");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int menuItemId) {
                // Page 0 leads to the deposit records. Any other page leads to the withdrawal
                // order screen.
                if (currentPosition == 0) {
                    // 进入理财列表
                    Intent intent = new Intent(BankActivity.this, BankLogsActivity.class);
                    startActivity(intent);
                } else {
                    // 进入提现
                    Intent intent = new Intent(BankActivity.this, PostOrderActivity.class);
                    startActivity(intent);
                }
            }
        });

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.bankPager);

        BankFragment bankFragment = BankFragment.newInstance("存 款");
        TaskListFragment taskFragment = TaskListFragment.newInstance("提 现");
        mFragments.add(bankFragment);
        mFragments.add(taskFragment);

        ChangeFragmentAdapter mAdapter = new ChangeFragmentAdapter(getSupportFragmentManager(),mFragments);
        mViewPager.setAdapter(mAdapter);

        // One title per fragment, in the same order as mFragments.
        indicator.setTitles(Arrays.asList("存款任务", "转账任务"));
        indicator.setViewPager(mViewPager, 0);

        // Page changes reported here keep currentPosition and the menu label matching the visible
        // page.
        indicator.setOnPageChangeListener(new ViewPagerIndicator.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Only position 1 gets the withdrawal label. Every other position gets the same
                // label set when the toolbar is first built.
                if (position == 1) {
                    toolbar.setMenuText("提 现");
                } else {
                    toolbar.setMenuText("取 款");
                }
            }
        });
    }

}
