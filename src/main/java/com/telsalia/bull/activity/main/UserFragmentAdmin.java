/*
 * Shows the admin menu of six buttons and sends each tap to an admin screen. onCreateView inflates
 * the layout and caches the buttons. onViewCreated then sets this fragment as the shared click
 * listener for all six, so the fields must already be bound when that second callback runs. Search
 * and reward act without any check. Pay, audit, report and close open their screens only while
 * NetUtils.getAdminToken() returns a value; otherwise the admin login opens instead.
 */
package com.telsalia.bull.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.bank.ExtractLogActivity;
import com.telsalia.bull.activity.admin.AdminReportActivity;
import com.telsalia.bull.activity.admin.AdminWordActivity;
import com.telsalia.bull.activity.admin.AuditTaskActivity;
import com.telsalia.bull.activity.admin.RewardAuditActivity;
import com.telsalia.bull.activity.admin.TaskCloseActivity;
import com.telsalia.bull.base.AppSign;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetUtils;

public class UserFragmentAdmin extends Fragment implements android.view.View.OnClickListener {


    /**
     * Set from getActivity() in onCreateView and used as the context for every Intent, toast and
     * jump this fragment starts.
     */
    private Context mContext;

    /**
     * Bound in onCreateView and given listeners in onViewCreated; all six share the single onClick
     * below.
     */
    private LinearLayout
        btnSearch,
        btnPay,
        btnReward,
        btnAudit,
        btnReport,
        btnClose;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mContext = getActivity();

        // The view is inflated with a null parent, so container is not used here.
        View v = View.inflate(getActivity(), R.layout.fragment_user_admin, null);

        btnSearch = (LinearLayout) v.findViewById(R.id.btnSearch);
        btnPay = (LinearLayout) v.findViewById(R.id.btnPay);
        btnReward = (LinearLayout) v.findViewById(R.id.btnReward);
        btnAudit = (LinearLayout) v.findViewById(R.id.btnAudit);
        btnReport = (LinearLayout) v.findViewById(R.id.btnReport);
        btnClose = (LinearLayout) v.findViewById(R.id.btnClose);

        return v;
    }

       @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnSearch.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnReward.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Asks AppSign for the signing info under the names MD5 and then SHA1, each time the view
        // is created.
        AppSign.getSignInfo(mContext, "MD5");
        AppSign.getSignInfo(mContext, "SHA1");
    }

    @Override
    public void onClick(View v) {
        // The outer switch handles the two buttons that need no admin token; every other id falls
        // to default, where the token is checked first.
        switch (v.getId()) {
            case R.id.btnSearch:
                Intent intentSearch = new Intent(mContext, AdminWordActivity.class);
                intentSearch.putExtra("type", "search");
                startActivity(intentSearch);
                break;
            case R.id.btnReward:
                Intent reward = new Intent(mContext, RewardAuditActivity.class);
                // Reward only shows a "not yet available" toast and opens no screen.
                Dialog.toast(mContext, "暂未开通！");
                break;
            default:
                // A missing admin token sends any of pay, audit, report or close to the admin
                // login. An id matching none of the inner cases does nothing.
                if (NetUtils.getAdminToken() != null) {
                    switch (v.getId()) {
                        // 付款
                        case R.id.btnPay:
                            Intent pay = new Intent(mContext, ExtractLogActivity.class);
                            // The "audit" mode tells the withdrawal log screen to open in its
                            // review mode.
                            pay.putExtra("mode", "audit");
                            startActivity(pay);
                            break;
                        // 任务审核
                        case R.id.btnAudit:
                            Intent audit = new Intent(mContext, AuditTaskActivity.class);
                            startActivity(audit);
                            break;
                        // 查看举报
                        case R.id.btnReport:
                            Intent report = new Intent(mContext, AdminReportActivity.class);
                            startActivity(report);
                            break;
                        // 关闭任务
                        case R.id.btnClose:
                            Intent close = new Intent(mContext, TaskCloseActivity.class);
                            startActivity(close);
                            break;
                    }
                } else {
                    Jump.adminLogin(mContext);
                }
                break;
        }
    }
}
