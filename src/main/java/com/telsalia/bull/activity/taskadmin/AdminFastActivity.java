/*
 * Serves two roles chosen by the "type" extra: an audit screen where an admin writes or picks a
 * reason and confirms it, and a quick-tools screen with ID searches and canned replies. onCreate
 * hides both the search and action boxes, then reveals the one for the current type. getFastData
 * loads the phrases for that type into fastList. Tapping a phrase either fills the audit reason or
 * returns it to the caller without its first four characters. In onClick, the buttons either open
 * other admin screens or return the audit reason through setResult.
 */
package com.telsalia.bull.activity.taskadmin;

import com.telsalia.bull.activity.admin.TaskCloseActivity;
import com.telsalia.bull.activity.admin.AdminReportActivity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.chat.ChatActivity;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdminFastActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Defaults to "audit" when no "type" extra is given; any other value selects the quick-tools
     * layout.
     */
    private String openType = "audit";
    /**
     * userID, taskID and logsID are only looked up in quick-tools mode, and auditReason is only
     * shown in audit mode. The fields belonging to the other mode go unused.
     */
    private EditText auditReason, userID, taskID, logsID;
    /**
     * Phrases from the server. Positions match fastList rows because the adapter is built from
     * this list in the same order.
     */
    private List<String> fastData;
    private ListView fastList;
    private SimpleAdapter fastAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_fast);

        if (getIntent().getStringExtra("type") != null) {
            openType = getIntent().getStringExtra("type");
        }

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");

        LinearLayout searchBox = (LinearLayout) findViewById(R.id.searchBox);
        LinearLayout actionBox = (LinearLayout) findViewById(R.id.actionBox);
        // Both boxes and the reason field start hidden, so the branch below decides which single
        // set of controls appears.
        searchBox.setVisibility(View.GONE);
        actionBox.setVisibility(View.GONE);
        auditReason = (EditText) findViewById(R.id.auditReason);
        auditReason.setVisibility(View.GONE);
        if (openType.equals("audit")) {
            toolbar.setTitle("审核管理");
            actionBox.setVisibility(View.VISIBLE);
            auditReason.setVisibility(View.VISIBLE);
            TextView negative = (TextView) findViewById(R.id.negative);
            TextView positive = (TextView) findViewById(R.id.positive);
            negative.setOnClickListener(this);
            positive.setOnClickListener(this);
        } else {
            toolbar.setTitle("快捷管理");
            searchBox.setVisibility(View.VISIBLE);
            userID = (EditText) findViewById(R.id.userID);
            taskID = (EditText) findViewById(R.id.taskID);
            logsID = (EditText) findViewById(R.id.logsID);
            // A "preID" extra fills all three search fields with the same value, so whichever
            // search is pressed can use it.
            String preID = getIntent().getStringExtra("preID");
            if (preID != null) {
                userID.setText(preID);
                taskID.setText(preID);
                logsID.setText(preID);
            }
            TextView btnUser = (TextView) findViewById(R.id.btnUser);
            TextView btnTask = (TextView) findViewById(R.id.btnTask);
            TextView btnReport = (TextView) findViewById(R.id.btnReport);
            btnUser.setOnClickListener(this);
            btnTask.setOnClickListener(this);
            btnReport.setOnClickListener(this);
        }

        fastList = (ListView) findViewById(R.id.fastList);
        fastList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only phrases longer than four characters react to a tap. In quick-tools mode the
                // first four characters are dropped, so a 10-character phrase returns characters 4
                // to 9 as "fastReply".
                if (fastData.get(position).length() > 4) {
                    if (openType.equals("audit")) {
                        auditReason.setText(fastData.get(position));
                    } else {
                        Intent intent = new Intent(AdminFastActivity.this, ChatActivity.class);
                        intent.putExtra("fastReply", fastData.get(position).substring(4));
                        // Only the extras matter, since this intent goes back to the calling
                        // screen through setResult rather than starting an activity.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });

        getFastData();

    }

    private void getFastData() {
        Map<String, String> params = new HashMap<>();
        // The type is sent so the server returns phrases for the current mode.
        params.put("type", openType);

        NetUtils.get("http://host.example/plugin.php?id=yz_task:admin&ac=fast", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String json) {
                AdminFastData adminFastData = JSON.parseObject(json, AdminFastData.class);
                // If the response carries no phrase list, fastData stays null and the list is left
                // without an adapter.
                fastData = adminFastData.getFastReply();

                if (fastData != null) {
                    // SimpleAdapter needs one map per row. Each phrase is stored under the key
                    // "word", which binds it to the R.id.word view.
                    List<Map<String, String>> listData = new ArrayList<>();
                    for (int i = 0; i < fastData.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        map.put("word", fastData.get(i));
                        listData.add(map);
                    }
                    fastAdapter = new SimpleAdapter(AdminFastActivity.this, listData,
                            R.layout.item_admin_fast, new String[]{"word"}, new int[]{R.id.word});
                    fastList.setAdapter(fastAdapter);
                }
            }

            @Override
            public void onFailure(int error) {
                NetError.showError(AdminFastActivity.this, error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUser:
                Intent btnUserIntent = new Intent(this, UserShopActivity.class);
                btnUserIntent.putExtra("touid", userID.getText().toString());
                startActivity(btnUserIntent);
                break;
            case R.id.btnTask:
                Intent btnTaskIntent = new Intent(this, TaskCloseActivity.class);
                // A "riskUser" extra given to this screen is passed on unchanged to the task
                // screen.
                String preUser = getIntent().getStringExtra("riskUser");
                if (preUser != null) {
                    btnTaskIntent.putExtra("riskUser", preUser);
                }
                btnTaskIntent.putExtra("taskID", taskID.getText().toString());
                startActivity(btnTaskIntent);
                break;
            case R.id.btnReport:
                // With an empty report ID, the search falls back to the "sessionId" extra and
                // lists reports by user with mode "byUid". A filled report ID lists reports with
                // mode "byRid". With neither, an error is shown on the field.
                if (logsID.getText().toString().isEmpty()) {
                    String sessionId = getIntent().getStringExtra("sessionId");
                    if (sessionId != null) {
                        Intent intent = new Intent(this, AdminReportActivity.class);
                        intent.putExtra("mode", "byUid");
                        intent.putExtra("who", sessionId);
                        startActivity(intent);
                    } else {
                        logsID.setError("举报ID不能为空");
                        logsID.requestFocus();
                    }
                } else {
                    Intent intent = new Intent(this, AdminReportActivity.class);
                    intent.putExtra("mode", "byRid");
                    intent.putExtra("who", logsID.getText().toString());
                    startActivity(intent);
                }
                break;
            case R.id.negative:
                finish();
                break;
            case R.id.positive:
                // Clears any earlier error before validating again.
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("审核原因不能为空");
                    auditReason.requestFocus();
                } else {
                    // The confirmed reason goes back to the caller with RESULT_OK; as with fast
                    // replies, only this intent's extras are delivered.
                    Intent intent = new Intent(this, AdminViewActivity.class);
                    intent.putExtra("reason", auditReason.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
