/*
 * Builds the join-task management screen: a toolbar whose menu opens rule pages in a browser, a
 * four-tab pager of JoinTaskFragment pages keyed by status, and a history button that starts
 * TaskHistoryActivity. Rule URLs come from the application's shared common data, read once in
 * onCreate. The fragment list and the indicator titles are matched by position, so fragment i is
 * shown under title i.
 */
package com.telsalia.bull.activity.taskjoin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.ChangeFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.union.Platform;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JoinTaskActivity extends AppCompatActivity {

    /**
     * Filled once in onCreate; its order must match the indicator titles because the adapter pages
     * through it by index.
     */
    private final  List<Fragment>                mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups find no
        // views.
        setContentView(R.layout.activity_join_task);
        // 初始化 - 状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");
        // 初始化 - 工具栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("接单管理");
        // 常用数据
        CommonData.DataBean commonData = ((MyApplication) getApplication()).getCommonData();
        // 菜单
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        // Menu positions 0 to 2 follow menuList's order, and the switch below maps each position
        // to its rule URL.
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // commonData is read only once, when the activity is created, so if it was null
                // then, every menu click shows the loading toast until the activity is recreated.
                if (commonData != null) {
                    String url = "";
                    switch (position) {
                        case 0:
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleGroup();
                            break;
                    }
                    // The clicked menu text doubles as the browser page title.
                    Jump.browser(JoinTaskActivity.this, menuList.get(position), url, null);
                } else {
                    Toast.makeText(JoinTaskActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 初始化 - TAB标签
        mFragments.add(JoinTaskFragment.newInstance("refer"));
        // The status keys follow the order refer, examine, passed, failed, matching the four
        // titles set on the indicator.
        mFragments.add(JoinTaskFragment.newInstance("examine"));
        mFragments.add(JoinTaskFragment.newInstance("passed"));
        mFragments.add(JoinTaskFragment.newInstance("failed"));

        ViewPager pager = findViewById(R.id.taskMinePager);
        pager.setAdapter(new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments));

        List<String> titles = Arrays.asList("待提交", "待审核", "已通过", "已失效");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        indicator.setViewPager(pager, 0);

        // 任务记录
        LinearLayout history = findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JoinTaskActivity.this, TaskHistoryActivity.class);
                startActivity(intent);
            }
        });
        // 按平台选择背景
        if ("niubang".equals(Platform.bull.getValue())) {
            history.setBackgroundResource(R.drawable.button_admin_center_bull);
        } else {
            history.setBackgroundResource(R.drawable.button_admin_center);
        }
    }

}
