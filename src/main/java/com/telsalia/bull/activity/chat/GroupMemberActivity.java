/*
 * Lists the members of the group whose id arrives as the teamID extra. The list is fetched with
 * ac=member and shown through EntryAddressAdapter. onCreate wires up the list and pull-to-refresh
 * and then loads once, and each refresh repeats the same request. Each response replaces
 * memberData, which the row click reads to open a member's page by uid, and the toolbar title
 * gains the member count.
 */
package com.telsalia.bull.activity.chat;

import com.telsalia.bull.activity.chatuser.ChatData;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群成员（GroupSettingActivity 传 teamID）
 * plugin.php?id=yz_base:apigroup {ac:member, tid} → 成员数组（uid、account、nickname、face），点成员进入其主页
 */
public class GroupMemberActivity extends AppCompatActivity {

    private String teamId;
    private CommonToolbar toolbar;
    private ListView memberList;
    private SwipeRefreshView swipeRefresh;
    private EntryAddressAdapter memberAdapter;
    /**
     * Replaced by every successful load and handed to the adapter as the same object, so a click
     * position indexes the list that is on screen.
     */
    private List<ChatData.UserBean> memberData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "");
        toolbar.setTitle("群成员");

        teamId = getIntent().getStringExtra("teamID");
        // Without a team id there is nothing to request, so the screen closes. The return stops
        // onCreate from wiring views on an activity that is finishing.
        if (teamId == null) {
            Dialog.toast(this, "群ID获取失败，返回重试！");
            finish();
            return;
        }

        memberList = findViewById(R.id.memberList);
        memberAdapter = new EntryAddressAdapter(this, memberData);
        memberList.setAdapter(memberAdapter);
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Jump.shop(GroupMemberActivity.this, memberData.get(position).getUid());
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMemberList();
            }
        });

        // First load. Later loads come only from the refresh gesture.
        getMemberList();
    }

    /**
     * 获取群成员
     */
    private void getMemberList() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "member");
        params.put("tid", teamId);
        NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // Stops the spinner, whether the load came from a pull or from onCreate.
                swipeRefresh.setRefreshing(false);
                List<ChatData.UserBean> list = JSON.parseArray(response, ChatData.UserBean.class);
                // A null parse result becomes an empty list, so the size checks and clicks never
                // see null. For example, 12 members give the title 群成员(12), and none shows the
                // empty state.
                memberData = list != null ? list : new ArrayList<ChatData.UserBean>();
                memberAdapter.updateAdapter(memberData);
                toolbar.setTitle("群成员(" + memberData.size() + ")");
                swipeRefresh.setEmpty(memberData.size() == 0);
            }

            @Override
            public void onFailure(int code) {
                // On failure the previous list stays on screen. Only the spinner stops and the
                // error is shown.
                swipeRefresh.setRefreshing(false);
                NetError.showError(GroupMemberActivity.this, code);
            }
        });
    }
}
