/*
 * Shows task records as swipeable tabs, one TaskAuditLogFragment per title, with a
 * ViewPagerIndicator bound to the pager. The "action" extra picks the tab set: "finish" gives a
 * single completed-list tab, and anything else gives three tabs for in-progress, passed and
 * failed. The "page" extra then picks the starting tab. Deposit is cached at creation, while the
 * risk user is read from the intent on each call.
 */
package com.telsalia.bull.activity.taskmanage;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskAuditLogActivity extends AppCompatActivity {

    /**
     * Filled in onCreate in title order; setUpPager must run afterwards because the adapter is
     * built from this list.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private String riskUser;
    private String deposit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit_log);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar mToolbar = (CommonToolbar) findViewById(R.id.toolbar);
        mToolbar.setFitsWindows(true);
        mToolbar.setStyle("white", "");
        mToolbar.setTitle("任务记录");
        ViewPager auditLogPager = (ViewPager) findViewById(R.id.auditLogPager);
        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);

        deposit = getIntent().getStringExtra("deposit");
        String action = getIntent().getStringExtra("action");
        List<String> mTitles;
        if (action != null && action.equals("finish")) {
            mTitles = Arrays.asList("完成列表");
        } else {
            mTitles = Arrays.asList("进行中", "已通过", "未通过");
        }
        for (String mTitle : mTitles) {
            TaskAuditLogFragment fragment = TaskAuditLogFragment.newInstance(mTitle);
            mFragments.add(fragment);
        }
        setUpPager(mTitles, auditLogPager, indicator);
    }

    private void setUpPager(List<String> mTitles, ViewPager auditLogPager, ViewPagerIndicator indicator) {
        AddFragmentAdapter viewPagerAdapter = new AddFragmentAdapter(getSupportFragmentManager(), mFragments);
        auditLogPager.setAdapter(viewPagerAdapter);
        indicator.setTitles(mTitles);
        // "pass" opens index 1 and "fail" opens index 2; null or any other value opens index 0.
        String page = getIntent().getStringExtra("page");
        if (page == null) {
            indicator.setViewPager(auditLogPager, 0);
        } else {
            switch (page) {
                case "pass":
                    indicator.setViewPager(auditLogPager, 1);
                    break;
                case "fail":
                    indicator.setViewPager(auditLogPager, 2);
                    break;
                default:
                    indicator.setViewPager(auditLogPager, 0);
                    break;
            }
        }
    }

    /**
     * Reads the intent on every call instead of returning a value cached in onCreate the way
     * deposit is.
     */
    public String getRiskUser() {
        return getIntent().getStringExtra("riskUser");
    }

    public String getDeposit() {
        return deposit;
    }
}
