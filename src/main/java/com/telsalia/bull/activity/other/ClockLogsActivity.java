/*
 * Shows the signed-in user's clock-in record: a list whose non-selectable header holds totals,
 * with the log rows below it. onCreate builds the header and an empty adapter before calling
 * getData. getData's success callback reads both headerView and logAdapter, so they must exist
 * before the request is sent. On a "success" reply the callback fills the header's text fields and
 * passes the log rows to the adapter. Any other reply code is shown through NetError, and a
 * network failure is reported through NetError.showError.
 */
package com.telsalia.bull.activity.other;

import android.graphics.Color;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.adapter.ClockLogsAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.ClockData;
import com.telsalia.bull.data.UserProfileData;

import java.util.HashMap;
import java.util.Map;

public class ClockLogsActivity extends AppCompatActivity {

    private View headerView;
    private ClockLogsAdapter logAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_log);

        Function.setStatusBarColor(this, "#115d7b");
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#115d7b"));
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("我的战绩");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Inflated with no parent and kept in a field, because the network callback later looks up
        // its child views to fill in the totals.
        headerView = View.inflate(this, R.layout.list_header_clock_log, null);
        // Starts with null data; rows arrive only through updateAdapter after a successful
        // response.
        logAdapter = new ClockLogsAdapter(this, null, null);
        ListView logList = (ListView) findViewById(R.id.logList);
        // The false flag makes the header row not selectable, so taps on the totals area are not
        // treated as list items.
        logList.addHeaderView(headerView, null, false);
        logList.setAdapter(logAdapter);

        getData();
    }

    private void getData() {
        Map<String, String> data = new HashMap<>();

        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        // The uid is sent only when a profile exists and its member uid is not "0"; otherwise the
        // request goes out with no uid parameter.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            data.put("uid", userProfileData.getVariables().getMember_uid());
        }

        String url = "http://app-server.example/plugin.php?id=yz_clock:index&ac=logs&appid=2&mobile=2";
        NetUtils.get(url, data, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int i) {
                NetError.showError(ClockLogsActivity.this, i);
            }

            @Override
            public void onSuccess(String responseStr) {
                ClockData clockData = JSON.parseObject(responseStr, ClockData.class);
                if (clockData.getCode().equals("success")) {
                    // A success reply with no data returns quietly, leaving the header fields and
                    // the list as they were.
                    if (clockData.getData() == null) return;
                    TextView investCount = (TextView) headerView.findViewById(R.id.investCount);
                    TextView incomeCount = (TextView) headerView.findViewById(R.id.incomeCount);
                    TextView clockCount = (TextView) headerView.findViewById(R.id.clockCount);
                    TextView clockCountTitle = (TextView) headerView.findViewById(R.id.clockCountTitle);
                    TextView bonusTime = (TextView) headerView.findViewById(R.id.bonusTime);
                    investCount.setText(clockData.getData().getInvestCount());
                    incomeCount.setText(clockData.getData().getIncomeCount());
                    clockCount.setText(clockData.getData().getClockCount());
                    // The label wraps the server's clockAction text, so a clockAction of X
                    // produces "成功X(次)".
                    clockCountTitle.setText("成功" + clockData.getData().getClockAction() + "(次)");
                    // Made visible only here, once the end time needed for its text is known.
                    bonusTime.setVisibility(View.VISIBLE);
                    bonusTime.setText("每天" + clockData.getData().getEndTime() + "成功打卡后来此页面查看领奖");
                    // clockAction goes with the rows so the adapter gets the same action text used
                    // in the header label.
                    logAdapter.updateAdapter(clockData.getData().getClockLogs(), clockData.getData().getClockAction());
                } else {
                    NetError.showMsg(ClockLogsActivity.this, clockData.getCode(), clockData.getMsg());
                }
            }
        });
    }
}
