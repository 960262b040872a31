/*
 * Hosts the user's accepted-task screens. It sets up a toolbar with three rule links, three
 * TaskMineFragment pages in a ViewPager that differ only in their mineType argument, and a button
 * to the history screen. Rule links come from the application's shared CommonData at click time,
 * so the menu navigates only once that data has loaded.
 */
package com.telsalia.bull.activity.taskmine;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskjoin.TaskHistoryActivity;
import com.telsalia.bull.activity.app.WebBrowserActivity;
import com.telsalia.bull.adapter.ChangeFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskMineActivity extends AppCompatActivity {
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_mine);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("接单管理");
        // Menu positions 0 to 2 follow this list, which also supplies the browser title for the
        // chosen rule.
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int pos) {
                // CommonData is read on each click rather than at creation, so data that loads
                // after the screen opens is still picked up.
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    String link;
                    // Each menu position selects one rule path, which is appended to the site's
                    // base address below.
                    switch (pos) {
                        case 0:
                            link = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            link = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            link = commonData.getRuleUrl().getRuleCredit();
                            break;
                        default:
                            link = "";
                            break;
                    }
                    Intent intent = new Intent(TaskMineActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuList.get(pos));
                    intent.putExtra("browserAddress", "http://app.example/" + link);
                    startActivity(intent);
                } else {
                    // Shown instead of navigating while CommonData is still null.
                    Toast.makeText(TaskMineActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        Bundle bundle0 = new Bundle();
        Bundle bundle1 = new Bundle();
        Bundle bundle2 = new Bundle();
        // Page order must match the indicator titles below: the pages at index 0, 1 and 2 request
        // ING, YES and NO in that order.
        bundle0.putString("mineType", "ING");
        bundle1.putString("mineType", "YES");
        bundle2.putString("mineType", "NO");
        mFragments.add(Fragment.instantiate(this, TaskMineFragment.class.getName(), bundle0));
        mFragments.add(Fragment.instantiate(this, TaskMineFragment.class.getName(), bundle1));
        mFragments.add(Fragment.instantiate(this, TaskMineFragment.class.getName(), bundle2));

        ViewPager taskMinePager = findViewById(R.id.taskMinePager);
        ChangeFragmentAdapter changeFragmentAdapter = new ChangeFragmentAdapter(getSupportFragmentManager(), mFragments);
        taskMinePager.setAdapter(changeFragmentAdapter);

        List<String> titles = Arrays.asList("进行中", "已通过", "未通过");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(titles);
        // The indicator is bound to the pager and starts on the first page.
        indicator.setViewPager(taskMinePager, 0);

        LinearLayout history = findViewById(R.id.history);
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskMineActivity.this, TaskHistoryActivity.class);
                startActivity(intent);
            }
        });
    }
}
