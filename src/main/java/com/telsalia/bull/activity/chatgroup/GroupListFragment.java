/*
 * Paged group list. The official argument and the current page are posted with ac=list, and
 * setAdapter merges each response. Page 1, from the first load or pull-to-refresh, replaces the
 * list. Later pages from load-more are appended, and an empty later page marks the end and rolls
 * the page back. Once groupData is non-null it is the same list object the adapter holds, so a
 * tapped position maps to the right group, and that group's tid opens GroupSettingActivity.
 */
package com.telsalia.bull.activity.chatgroup;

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

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.chat.GroupData;
import com.telsalia.bull.activity.chat.GroupListAdapter;
import com.telsalia.bull.activity.chat.GroupSettingActivity;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群大厅：全部群（official=false）或官方群（official=true），置顶的在前
 * plugin.php?id=yz_base:apigroup {ac:list, official, page} → GroupData 数组
 */
public class GroupListFragment extends Fragment {

    private Context mContext;
    /**
     * Sent to the server as the string given to newInstance. Falls back to "false" when the
     * fragment has no arguments.
     */
    private String official;
    /**
     * One-based page of the latest request. Load-more raises it before requesting, and a failure
     * or an empty page steps it back.
     */
    private int page = 1;
    private ListView groupList;
    private SwipeRefreshView swipeRefresh;
    private GroupListAdapter groupListAdapter;
    private List<GroupData> groupData;

    public static GroupListFragment newInstance(String official) {
        Bundle args = new Bundle();
        args.putString("official", official);
        GroupListFragment fragment = new GroupListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        official = getArguments() != null ? getArguments().getString("official") : "false";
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
                Intent intent = new Intent(mContext, GroupSettingActivity.class);
                intent.putExtra("teamID", groupData.get(position).getTid());
                startActivity(intent);
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getGroupList();
            }

            @Override
            public void onLoadMore() {
                page++;
                getGroupList();
            }
        });
        getGroupList();
    }

    /**
     * 获取群列表
     */
    private void getGroupList() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "list");
        params.put("official", official);
        params.put("page", String.valueOf(page));
        NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                // Drops responses that arrive after the fragment is no longer added, so no view or
                // context of a detached fragment is touched.
                if (!isAdded()) return;
                setAdapter(JSON.parseArray(response, GroupData.class));
            }

            @Override
            public void onFailure(int code) {
                if (!isAdded()) return;
                // A failed load-more keeps the shown rows and undoes the page bump. For example,
                // if page 3 fails the page goes back to 2, so the next load-more asks for 3 again.
                // A failed first page or refresh clears the list.
                if (page > 1 && groupListAdapter != null) {
                    swipeRefresh.setLoading(false);
                    page--;
                } else {
                    setAdapter(null);
                }
                NetError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(List<GroupData> listData) {
        // The first response creates the adapter. This branch does not touch the refresh or
        // loading indicator.
        if (groupListAdapter == null) {
            groupData = listData;
            groupListAdapter = new GroupListAdapter(mContext, groupData);
            groupList.setAdapter(groupListAdapter);
        } else if (page == 1) {
            swipeRefresh.setRefreshing(false);
            groupData = listData;
            groupListAdapter.updateAdapter(groupData);
        } else {
            swipeRefresh.setLoading(false);
            if (listData != null && listData.size() > 0) {
                // groupData is still null if the first page failed, and then the new page becomes
                // the list. Otherwise addAll changes the list the adapter already holds, and
                // updateAdapter redraws it.
                if (groupData == null) groupData = listData;
                else groupData.addAll(listData);
                groupListAdapter.updateAdapter(groupData);
            } else {
                // An empty later page marks the end and undoes the bump. For example, an empty
                // page 4 sets page back to 3.
                swipeRefresh.setLoadEnd();
                page--;
            }
        }
        // The empty state follows the merged list and shows for both null and zero rows.
        swipeRefresh.setEmpty(groupData == null || groupData.size() == 0);
    }
}
