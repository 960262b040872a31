/*
 * Shows the groups returned for ac=mine. What a tap does depends on the share argument: without it
 * the tapped group's settings open, and with it the user is asked to forward that share payload to
 * the group. The whole list reloads on the first view, on pull-to-refresh and whenever getTeamList
 * is called from outside, with no paging. A confirmed forward posts ac=share with the group tid
 * and the stored share string, and a success reply closes the host activity.
 */
package com.telsalia.bull.activity.chatgroup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.chat.GroupData;
import com.telsalia.bull.activity.chat.GroupListAdapter;
import com.telsalia.bull.activity.chat.GroupSettingActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的群：我创建和加入的群
 * plugin.php?id=yz_base:apigroup {ac:mine} → GroupData 数组。
 * 带 share（任务 JSON，来自任务详情“转悬赏群”）时，点一个群把任务转发到该群 {ac:share, tid, share}。
 */
public class GroupMineFragment extends Fragment {

    /**
     * One endpoint serves both the list and the forward request, and the ac parameter selects
     * which.
     */
    private static final String GROUP_URL = "http://api.example/plugin.php?id=yz_base:apigroup&mobile=2";

    private Context mContext;
    /**
     * Null means normal browsing. Any non-null value turns taps into forwards.
     */
    private String share;
    private ListView groupList;
    private SwipeRefreshView swipeRefresh;
    private GroupListAdapter groupListAdapter;
    private List<GroupData> groupData;

    public static GroupMineFragment newInstance(String share) {
        Bundle args = new Bundle();
        args.putString("share", share);
        GroupMineFragment fragment = new GroupMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        share = getArguments() != null ? getArguments().getString("share") : null;
        View view = View.inflate(mContext, R.layout.fragment_group_list, null);
        groupList = view.findViewById(R.id.groupList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // groupData is the same list the adapter draws, so the position picks the tapped
                // group.
                final GroupData group = groupData.get(position);
                if (share != null) {
                    Dialog.showConfirmDialog(mContext, "确认转发悬赏到「" + group.getTname() + "」？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Dialog.hideConfirmDialog();
                            shareToGroup(group.getTid());
                        }
                    });
                } else {
                    Intent intent = new Intent(mContext, GroupSettingActivity.class);
                    intent.putExtra("teamID", group.getTid());
                    startActivity(intent);
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTeamList();
            }
        });
        getTeamList();
    }

    /**
     * 获取我的群（创建群成功后 GroupListActivity.toPage 也调用）
     */
    public void getTeamList() {
        // groupList is set only in onCreateView, so a call made before the view exists returns
        // without sending a request.
        if (groupList == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("ac", "mine");
        NetUtils.post(GROUP_URL, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                setAdapter(JSON.parseArray(response, GroupData.class));
            }

            @Override
            public void onFailure(int code) {
                // A failure empties the list and shows the empty state as well as the error.
                if (!isAdded()) return;
                setAdapter(null);
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<GroupData> listData) {
        // Runs for every response, so it also ends the pull-to-refresh spinner.
        swipeRefresh.setRefreshing(false);
        // Replaced as a whole each time. After a failed load it is null, and the adapter falls
        // back to an empty list, so no rows can be tapped.
        groupData = listData;
        if (groupListAdapter == null) {
            groupListAdapter = new GroupListAdapter(mContext, groupData);
            groupList.setAdapter(groupListAdapter);
        } else {
            groupListAdapter.updateAdapter(groupData);
        }
        swipeRefresh.setEmpty(groupData == null || groupData.size() == 0);
    }

    /**
     * 转发任务到群
     */
    private void shareToGroup(String tid) {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "share");
        params.put("tid", tid);
        params.put("share", share);
        NetUtils.post(GROUP_URL, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                if (!isAdded()) return;
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                // A reply that parses to null is dropped without any message.
                if (entity == null) return;
                // messageval decides the outcome. "login" sends the user to log in. "success"
                // toasts messagestr and closes the host activity. Any other value is shown through
                // NetError.showMsg.
                if ("login".equals(entity.getMessageval())) {
                    Jump.login(mContext);
                } else if ("success".equals(entity.getMessageval())) {
                    Dialog.toast(mContext, entity.getMessagestr());
                    Activity activity = getActivity();
                    // getActivity can return null here, so finish is called only when an activity
                    // is present.
                    if (activity != null) activity.finish();
                } else {
                    NetError.showMsg(mContext, entity.getMessageval(), entity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                if (!isAdded()) return;
                NetError.showError(mContext, code);
            }
        });
    }
}
