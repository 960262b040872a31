/*
 * Builds a bidding screen with three swipeable pages, one TaskBiddingFragment per title, plus a
 * rules dialog opened from the toolbar menu. onCreate makes the fragments from a title list, hands
 * them to a ViewPager through AddFragmentAdapter, and gives the same titles to a
 * ViewPagerIndicator starting at page 0. The rules dialog is built on first request and kept in a
 * field for reuse.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.app.AlertDialog;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskBiddingActivity extends AppCompatActivity {
    private AlertDialog confirmDialog;
    /**
     * Filled in onCreate in title order, so page index i shows the fragment made from title i.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_bidding);
        Function.setStatusBarColor(this, "FULLSCREEN"); // 设置状态栏

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true); // 实现全屏目的
        toolbar.setStyle("white", "");
        toolbar.setTitle("竞价任务");
        toolbar.setMenuText("规 则");
        // The menu item id is ignored, so any menu tap opens the rules dialog.
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int menuItem) {
                showConfirmDialog();
            }
        });

        // One list feeds both the fragments and the indicator, so adding or reordering a title
        // changes tab labels and pages together.
        List<String> strings = Arrays.asList("今日竞价", "昨日竞价", "我的竞价");
        for (String string : strings) {
            TaskBiddingFragment fragment = TaskBiddingFragment.newInstance(string);
            mFragments.add(fragment);
        }

        ViewPager viewPager = (ViewPager) findViewById(R.id.taskBiddingPager);
        viewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        ViewPagerIndicator indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        indicator.setTitles(strings);
        indicator.setViewPager(viewPager, 0);
    }

    /**
     * 显示竞价规则
     */
    private void showConfirmDialog() {
        // The null check makes the dialog get built once and reused on later calls.
        if (confirmDialog == null) {
            /* 初始化自定义 Dialog */
            View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) dialogView.findViewById(R.id.positiveButton);
            // Hiding the negative button and the reason field leaves a single acknowledge button.
            negativeButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is already assigned when a click can happen, because the dialog is
                    // created below before it is shown.
                    confirmDialog.dismiss();
                }
            });
            EditText auditEditext = (EditText) dialogView.findViewById(R.id.auditReason);
            auditEditext.setVisibility(View.GONE);

            TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("竞价规则");
            TextView auditTips = (TextView) dialogView.findViewById(R.id.auditTips);
            // Html.fromHtml turns each <br> into a line break so the rules show as separate
            // paragraphs.
            auditTips.setText(Html.fromHtml("竞价时间：每日凌晨0点至晚上22点。<br><br>竞价金额：出价时即扣除相应金额。如果竞价失败，竞价结束后返还竞价资金。<br><br>竞价任务：当天竞价成功者，第二天将在对应的广告位上展示任务1天。中途可更换，点击我的竞价进行操作即可！"));

            // Not cancelable, so back presses and outside taps don't close it and the positive
            // button is the only way out.
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }

        Dialog.dialogShowStyle(this, confirmDialog);
    }
}
