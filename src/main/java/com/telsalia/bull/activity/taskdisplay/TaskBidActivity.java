/*
 * Hosts the bidding screen: three tabs in a ViewPager, each a TaskBidFragment built from its tab
 * title, with an indicator bound to the pager. On creation it requests the bid settings and stores
 * the minimum raise and the rule text. Fragments read the minimum raise through getGap_price when
 * they check a bid. The toolbar menu opens a rules dialog that shows the stored rule. Until the
 * settings request succeeds, gap_price stays 0 and rule stays empty.
 */
package com.telsalia.bull.activity.taskdisplay;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskBidActivity extends AppCompatActivity {

    /**
     * Fragments are added in the same order as the titles, so each pager page index matches the
     * indicator title at that index.
     */
    private final List<Fragment> mFragments = new ArrayList<>();
    private AlertDialog confirmDialog;
    private TextView auditTips;
    private double gap_price = 0d;  // 最小加价幅度
    private String rule = "";       // 竞价加价规则

    @Override
    protected void onCreate(final Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_task_bid);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbarView = findViewById(R.id.toolbar);
        toolbarView.setFitsWindows(true);
        toolbarView.setStyle("white", "");
        toolbarView.setTitle("竞价任务");
        toolbarView.setMenuText("规 则");
        // The menu argument is ignored, so any menu click opens the rules dialog.
        toolbarView.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int path) {
                showConfirmDialog();
            }
        });
        // Each title also serves as the fragment's order key. TaskBidFragment and TaskBidAdapter
        // compare against these exact strings, so changing the text here changes which branches
        // they take.
        List<String> mTitles = Arrays.asList("今日竞价", "昨日竞价", "我的竞价");
        for (String order : mTitles) {
            TaskBidFragment fragment = TaskBidFragment.newInstance(order);
            mFragments.add(fragment);
        }
        ViewPager mViewPager = findViewById(R.id.taskBiddingPager);
        mViewPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        indicator.setTitles(mTitles);
        // The indicator starts on the first tab, index 0.
        indicator.setViewPager(mViewPager, 0);
        // The request is asynchronous. If the menu is opened before it returns, the dialog shows
        // the empty default rule.
        getBidSetting();
    }

    /**
     * TaskBidFragment reads this when it validates a bid. It returns 0 until the settings load,
     * and the fragment then falls back to its own default.
     */
    public double getGap_price() {
        return gap_price;
    }

    private void getBidSetting() {
        NetUtils.get("http://api.service.example/member/common/bidSetting", null, new NetUtils.onDisposeListener() {
            @Override
            public void onFailure(int code) {
                NetError.showError(TaskBidActivity.this, code);
            }

            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                MsgResult result = JSON.parseObject(response, MsgResult.class);
                if (result.getCode() == 200) {
                    // The server sends the value as a string; it is parsed as a float and widened
                    // into the double field.
                    gap_price = Float.parseFloat(result.getData().getGap_price());
                    rule = result.getData().getRule();
                } else {
                    // For a non-200 code the message is shown, and gap_price and rule keep their
                    // previous values.
                    NetError.showError(TaskBidActivity.this, result.getCode(), result.getMsg());
                }
            }
        });
    }

    private void showConfirmDialog() {
        // The dialog is built only on the first call and reused after that.
        if (confirmDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
            // The layout is shared with the task-manage dialog, so the cancel button and the input
            // field are hidden, leaving only the confirm button.
            negativeButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            EditText auditReason = dialogView.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);
            TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("竞价规则");
            auditTips = dialogView.findViewById(R.id.auditTips);
            // Because the dialog is not cancelable, the confirm button is the only way to close
            // it.
            confirmDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        }
        // The text is set on every show, so a rule that arrives after the dialog was first built
        // still appears.
        auditTips.setText(Tools.htmlText(rule));
        Dialog.dialogShowStyle(this, confirmDialog);
    }

}
