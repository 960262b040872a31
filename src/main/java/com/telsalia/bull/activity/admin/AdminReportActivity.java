/*
 * Shows a paged list of report records fetched from the server and lets the user open one for
 * handling. onCreate connects the list's pull-to-refresh and load-more callbacks to getData.
 * getData posts a form built from the launching intent's extras, then either replaces or appends
 * to adminReportData before setAdapter renders it. The shared page counter decides which page is
 * requested. realPosition remembers the tapped row so onActivityResult can update that row, or
 * reload everything, when the detail screen returns.
 */
package com.telsalia.bull.activity.admin;

import com.telsalia.bull.activity.taskadmin.AdminViewActivity;

import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.taskreport.TaskReportAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.TaskRewardData;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class AdminReportActivity extends AppCompatActivity {

    private MyListView adminReportList;
    private List<TaskRewardData> adminReportData;
    private TaskReportAdapter adminReportAdapter;
    private UserProfileData userProfileData;

    /**
     * One-based page index sent with each request. It is reset to 1 on refresh and incremented
     * before a load-more request.
     */
    private int page = 1;
    /**
     * Index into adminReportData of the row last opened, kept so the result from the detail screen
     * is applied to that same record.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("纠纷现场");

        adminReportList = (MyListView) findViewById(R.id.adminReportList);

        adminReportList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Refresh restarts from the first page, and the fetched data replaces the rows
                // instead of being appended.
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });

        adminReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one higher than adminReportData indices, so tapping position
                // 3 reads element 2.
                realPosition = position - 1;

                Intent intent = new Intent(AdminReportActivity.this, AdminViewActivity.class);
                intent.putExtra("openType", "report");
                intent.putExtra("reason", adminReportData.get(realPosition).getReason());
                intent.putExtra("tid", adminReportData.get(realPosition).getTid());
                intent.putExtra("lid", adminReportData.get(realPosition).getLid());
                // Request code 0 is what onActivityResult checks to recognise the return from this
                // screen.
                startActivityForResult(intent, 0);
            }
        });

        getData(false);
    }

    public void getData(final boolean isLoading) {
        FormBody body;
        // When launched with a "mode" extra, the request filters by that mode and the "who" extra.
        // Otherwise it asks for every report with mode "all".
        String mode = getIntent().getStringExtra("mode");
        if (mode != null) {
            String who = getIntent().getStringExtra("who");
            body = new FormBody.Builder()
                    .add("mode", mode)
                    .add("who", who)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("mode", "all")
                    .build();
        }

        Request request = new Request.Builder()
                .url("http://host.example/plugin.php?id=yz_task:index&ac=reports&mobile=2&page=" + page)
                .post(body)
                .build();
        NetUtils.onRequest(request, new NetUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed load-more rolls the page counter back so the next attempt asks for the
                // same page; page 3 failing leaves page at 2.
                if (isLoading) {
                    page--;
                }
                // setAdapter still runs on failure so the list's refreshing or loading indicator
                // is ended even though no data arrived.
                setAdapter(isLoading);
                Toast.makeText(AdminReportActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // Load-more appends the parsed page to the existing rows; a refresh replaces the
                // whole list with the freshly parsed one.
                if (isLoading) {
                    List<TaskRewardData> newData = JSON.parseArray(json, TaskRewardData.class);
                    adminReportData.addAll(newData);
                } else {
                    adminReportData = JSON.parseArray(json, TaskRewardData.class);
                }
                setAdapter(isLoading);
            }
        });
    }

    private void setAdapter(boolean isLoading) {
        // The profile is read again on every call so the adapter always receives the current
        // user's data.
        userProfileData = ((MyApplication) getApplication()).getUserProfile();
        // The first call creates the adapter and the empty placeholder. Later calls only push the
        // new data and end the matching refresh or load indicator.
        if (adminReportAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ViewGroup viewGroup = (ViewGroup) adminReportList.getParent();
            // The empty placeholder is added beside the list in its parent, so the list can show
            // it when there are no rows.
            viewGroup.addView(emptyView, layoutParams);
            adminReportList.setEmptyView(emptyView);

            adminReportAdapter = new TaskReportAdapter(this, adminReportData, userProfileData, "all");
            adminReportList.setAdapter(adminReportAdapter);
        } else {
            adminReportAdapter.updateAdapter(adminReportData, userProfileData, "all");
            if (isLoading) {
                adminReportList.setLoadComplete();
            } else {
                adminReportList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A "refresh" value of "close" reloads from page 1. Any other non-null value becomes the
        // service value of the row at realPosition, and the adapter is updated in place without a
        // reload.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String action = data.getStringExtra("refresh");
            if (action != null) {
                if (action.equals("close")) {
                    page = 1;
                    getData(false);
                } else if (adminReportData != null) {
                    adminReportData.get(realPosition).setService(action);
                    adminReportAdapter.updateAdapter(adminReportData, userProfileData, "all");
                }
            }
        }
    }
}
