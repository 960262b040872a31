/*
 * Hosts a ViewPager of ManageTaskFragment lists and works in one of two modes chosen by the "mode"
 * intent extra. With no mode it is a management screen: four status tabs, a post button, a rules
 * menu and a tip header. With any mode it shows a single list for picking a task or a template.
 * The public methods let other code set the tip text and switch or reload a tab. toSelectTask
 * turns a picked task's JSON into a result intent for the caller and then closes the screen.
 */
package com.telsalia.bull.activity.taskpost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.activity.taskrefresh.AutoRefreshPostActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ManageTaskActivity extends AppCompatActivity {

    /**
     * Filled only in onCreate, before the adapter is built. Its order matches the indicator
     * titles, so page index i is fragment i, the index that toPage uses.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private ViewPager taskManagePager;
    private TextView headerTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_task);
        Function.setStatusBarColor(this, "FULLSCREEN");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        ImageView taskPost = findViewById(R.id.taskPost);
        headerTips = findViewById(R.id.headerTips);
        // Hidden by default; only the management branch below shows it.
        headerTips.setVisibility(View.GONE);
        List<String> titles = Arrays.asList("进行中", "待审核", "已暂停", "已结束");
        indicator.setTitles(titles);

        // A null mode means management. "selectTask" gives the "select" list, and any other
        // non-null value gives the "all" (template) list.
        String intentMode = getIntent().getStringExtra("mode");
        if (intentMode == null) {
            toolbar.setTitle("放单管理");
            taskPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ManageTaskActivity.this, PostTaskTypeActivity.class);
                    startActivity(intent);
                    // Finishing here means going back from the post-type screen does not return to
                    // this one.
                    finish();
                }
            });

            headerTips.setVisibility(View.VISIBLE);
            // Read once at creation and may be null. The listener therefore checks it on every tap
            // and shows a loading toast instead of opening a page.
            final CommonData.DataBean commonData = ((MyApplication) getApplication()).getCommonData();
            final List<String> menuList = Arrays.asList("发布规则", "接单规则", "信誉规则");
            toolbar.setMenuIcon(0, menuList);
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    if (commonData != null) {
                        String url = "";
                        // Positions 0 to 2 follow menuList order, so each opened page is titled
                        // with its own menu text.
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
                        Jump.browser(ManageTaskActivity.this, menuList.get(position), url, null);
                    } else {
                        Toast.makeText(ManageTaskActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Same order as titles: run, examine, stop, end map to tabs 0 to 3.
            mFragments.add(ManageTaskFragment.newInstance("run"));
            mFragments.add(ManageTaskFragment.newInstance("examine"));
            mFragments.add(ManageTaskFragment.newInstance("stop"));
            mFragments.add(ManageTaskFragment.newInstance("end"));
        } else {
            // Pick modes hold a single fragment, so tabs and the post button would have no use.
            indicator.setVisibility(View.GONE);
            taskPost.setVisibility(View.GONE);
            if (intentMode.equals("selectTask")) {
                toolbar.setTitle("选择任务");
                mFragments.add(ManageTaskFragment.newInstance("select"));
            } else {
                toolbar.setTitle("选择模板");
                mFragments.add(ManageTaskFragment.newInstance("all"));
            }
        }

        taskManagePager = findViewById(R.id.taskManagePager);
        taskManagePager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        // "audit" opens page 1, the second tab; anything else, including a missing extra, opens
        // page 0.
        String intentPage = getIntent().getStringExtra("page");
        if (intentPage != null && intentPage.equals("audit")) {
            indicator.setViewPager(taskManagePager, 1);
        } else {
            indicator.setViewPager(taskManagePager, 0);
        }
    }

    /**
     * headerTips is only set in onCreate, so this must not be called before then.
     */
    public void setHeaderTips(String headerTips) {
        this.headerTips.setText(headerTips);
    }

    /**
     * position must be a valid index into mFragments. With refresh, the fragment at that index is
     * cast and told to reload. For example, toPage(1, true) shows the "examine" list and fetches
     * it again.
     */
    public void toPage(int position, boolean refresh) {
        taskManagePager.setCurrentItem(position);
        if (refresh) {
            ((ManageTaskFragment) mFragments.get(position)).getData();
        }
    }

    /**
     * data is the JSON of a TaskListData.ListBean. With no "from" extra, nothing is returned and
     * the screen stays open.
     */
    public void toSelectTask(String data) {
        String from = getIntent().getStringExtra("from");
        if (from != null) {
            // These callers get the raw JSON string back (and the older bidding screen its extras).
            if (from.equals("post") || from.equals("bidding")) {
                Intent intent = new Intent(this, PostTaskBaseActivity.class);
                intent.putExtra("taskJson", data);
                // 旧竞价页（taskdisplay/TaskBiddingFragment）读这几项
                TaskListData.ListBean task = JSON.parseObject(data, TaskListData.ListBean.class);
                intent.putExtra("taskID", task.getTask_id());
                intent.putExtra("taskType", task.getTask_type_name());
                intent.putExtra("taskTitle", task.getTitle());
                intent.putExtra("className", task.getTask_platform_name());
                setResult(RESULT_OK, intent);
            } else {
                // A null parse result sets no result, but the activity still finishes below.
                TaskListData.ListBean taskData = JSON.parseObject(data, TaskListData.ListBean.class);
                if (taskData != null) {
                    if (from.equals("chat")) {
                        // Builds HTML text: the title, a line break, then the reward in a coloured
                        // font with the 元 suffix. For example, title "A" and reward "5" give
                        // "A<br><font color='#ff5941'>悬赏金额: 5元</font>".
                        String content = taskData.getTitle() + "<br><font color='#ff5941'>悬赏金额: " + taskData.getReward() + "元</font>";
                        Intent intent = new Intent(this, ChatActivity.class);
                        intent.putExtra("icon", taskData.getUid());
                        intent.putExtra("title", content);
                        intent.putExtra("tid", taskData.getTask_id());
                        setResult(RESULT_OK, intent);
                    } else if (from.equals("browse") && !taskData.getBrowse_id().equals("0")) {
                        Toast.makeText(this, "该悬赏已经发过浏览曝光了！", Toast.LENGTH_SHORT).show();
                    } else {
                        // Reached for any other "from" value, and for "browse" when browse_id is
                        // "0".
                        Intent intent = new Intent(this, AutoRefreshPostActivity.class);
                        intent.putExtra("platform", taskData.getTask_platform_name());
                        intent.putExtra("taskType", taskData.getTask_type_name());
                        intent.putExtra("taskTitle", taskData.getTitle());
                        intent.putExtra("taskID", taskData.getTask_id());
                        intent.putExtra("className", taskData.getTask_platform_name());
                        setResult(RESULT_OK, intent);
                    }
                }
            }
            // Runs for every non-null "from", whether or not a result was set.
            finish();
        }
    }
}
