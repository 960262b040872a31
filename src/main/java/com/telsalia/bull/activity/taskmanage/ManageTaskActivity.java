/*
 * Hosts the task management screen as a ViewPager of TaskManageFragment tabs with a matching title
 * indicator. In mode "selectTask" it shows one tab, "可选择", and hides the post button. Otherwise it
 * shows three tabs (running, paused, finished), and the button opens the task-type editor. toPage
 * switches tabs and reloads one, and toSelectTask hands a chosen task back to the caller named by
 * the "from" extra. The toolbar menu opens rule pages in the in-app browser, using addresses from
 * the application's shared CommonData.
 */
package com.telsalia.bull.activity.taskmanage;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.activity.editor.PostTaskRefreshActivity;
import com.telsalia.bull.activity.editor.PostTaskTypeActivity;
import com.telsalia.bull.activity.tool.WebBrowserActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 任务后台-任务管理主界面
 */

public class ManageTaskActivity extends AppCompatActivity {

    private ViewPager taskManagePager;
    /**
     * Filled in the same order as the tab titles, so index i here is the fragment behind tab i.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        // CommonData is read once, here. If it was null at creation, every menu tap on this screen
        // shows the loading toast instead of reading it again.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenuIcon(0, menuList);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int item) {
                if (commonData != null) {
                    String url = "";
                    switch (item) {
                        case 0:
                            // Menu index follows menuList: 0 is post rules, 1 is join rules, 2 is
                            // credit rules. The browser title comes from the same index.
                            url = commonData.getRuleUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getRuleUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getRuleUrl().getRuleCredit();
                            break;
                    }
                    Intent intent = new Intent(ManageTaskActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuList.get(item));
                    // The rule value is used as a path and appended to the site root.
                    intent.putExtra("browserAddress", "http://task.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(ManageTaskActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        taskManagePager = (ViewPager) findViewById(R.id.taskManagePager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        ImageView taskPost = (ImageView) findViewById(R.id.taskPost);

        String mode = getIntent().getStringExtra("mode");
        List<String> pager;
        if (mode != null && mode.equals("selectTask")) {
            toolbar.setTitle("选择任务");
            pager = Arrays.asList("可选择");
            taskPost.setVisibility(View.GONE);
        } else {
            toolbar.setTitle("放单管理");
            pager = Arrays.asList("进行中", "已暂停", "已结束");
            taskPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ManageTaskActivity.this, PostTaskTypeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }

        for (String temp : pager) {
            TaskManageFragment fragment = TaskManageFragment.newInstance(temp);
            mFragments.add(fragment);
        }

        AddFragmentAdapter fragmentAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        taskManagePager.setAdapter(fragmentAdapter);
        indicator.setTitles(pager);
        indicator.setViewPager(taskManagePager, 0);

        String taskPage = getIntent().getStringExtra("page");
        // "待审核" opens the second tab, index 1.
        if (taskPage != null && taskPage.equals("待审核")) {
            taskManagePager.setCurrentItem(1);
        }

        // When the shared data has a store entry, the post button is hidden and the title becomes
        // "帖子管理", overriding either title chosen above.
        if (commonData != null && commonData.getStore() != null) {
            taskPost.setVisibility(View.GONE);
            toolbar.setTitle("帖子管理");
        }
    }

    /**
     * Moves to tab i, then reloads the fragment at index 1, which is the second tab whatever i is.
     */
    public void toPage(int i) {
        taskManagePager.setCurrentItem(i);
        TaskManageFragment fragment = ((TaskManageFragment) mFragments.get(1));
        fragment.getData();
    }

    public void toSelectTask(String data) {

        // Without a "from" extra, or if the JSON does not parse, the method returns and the screen
        // stays open.
        String from = getIntent().getStringExtra("from");
        if (from == null) {
            return;
        }

        TaskRewardData rewardData = JSON.parseObject(data, TaskRewardData.class);
        if (rewardData == null) {
            return;
        }

        // For chat, the result carries an HTML title with the task name on one line and the reward
        // in red on the next, plus the uid as the icon and the tid.
        if (from.equals("chat")) {
            StringBuilder builder = new StringBuilder();
            builder.append(rewardData.getTitle() + "<br>");
            builder.append("<font color='#ff5941'>悬赏金额: ");
            builder.append(rewardData.getReward() + "元</font>");

            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("icon", rewardData.getUid());
            intent.putExtra("title", builder.toString());
            intent.putExtra("tid", rewardData.getTid());
            setResult(RESULT_OK, intent);

        } else if (from.equals("refresh") && rewardData.getIsRefresh().equals("1")) {
            Toast.makeText(this, "该任务已经处于自动刷新列表！", Toast.LENGTH_SHORT).show();
        } else if (from.equals("browse") && !rewardData.getBrowseCount().equals("0")) {
            Toast.makeText(this, "该悬赏已经发过浏览曝光了！", Toast.LENGTH_SHORT).show();
        } else {
            // Every other case, including refresh or browse callers with an eligible task, returns
            // the class name, type, title and id. setResult only delivers this intent back to the
            // caller's onActivityResult; the named class is not started.
            Intent intent = new Intent(this, PostTaskRefreshActivity.class);
            intent.putExtra("className", rewardData.getClassName());
            intent.putExtra("taskType", rewardData.getType());
            intent.putExtra("taskTitle", rewardData.getTitle());
            intent.putExtra("taskID", rewardData.getTid());
            setResult(RESULT_OK, intent);
        }

        Log.d("tag", "toSelectTask: name: " + rewardData.getClassName());
        Log.d("tag", "toSelectTask: icon: " + rewardData.getUid());
        Log.d("tag", "toSelectTask: title: " + rewardData.getTitle());
        Log.d("tag", "toSelectTask: tid: " + rewardData.getTid());

        // Reached on every path past the two early returns, so the screen closes after either a
        // result or a rejection toast.
        finish();
    }
}
