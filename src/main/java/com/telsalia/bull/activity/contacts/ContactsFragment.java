/*
 * Lists the contacts of one level in a pull-to-refresh list, loading them page by page from the
 * server. The level comes from the fragment's arguments, and page, search and searchUid form the
 * request state that getData sends. Refresh, load-more and getSearchData each adjust that state
 * and then call getData, whose callback hands the parsed list to setAdapter, which replaces or
 * appends rows and toggles the empty view. contactsData and the adapter share one list object, so
 * row clicks read straight from it.
 */
package com.telsalia.bull.activity.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.shop.UserShopActivity;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.UserInfoData;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按级别显示我的下级好友
 */
public class ContactsFragment extends Fragment{
    private Context mContext;
    private ContactsAdapter contactsAdapter;
    /**
     * 1-based page number; load-more raises it and setAdapter lowers it again when a later page
     * comes back empty.
     */
    private int page = 1;
    private String level;
    private SwipeRefreshView swipeRefresh;
    private ListView contactsList;
    private List<UserInfoData> contactsData;
    /**
     * Sent as the text "true" or "false", not as a boolean.
     */
    private String search = "false";
    /**
     * Survives a refresh, so a later refresh still sends it alongside search "false".
     */
    private String searchUid;

    /**
     * Starts a search for uid from the first page.
     */
    public void getSearchData(String uid) {
        page = 1;
        search = "true";
        searchUid = uid;
        getData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View v = View.inflate(mContext, R.layout.fragment_contacts, null);
        contactsList = (ListView) v.findViewById(R.id.contactsList);
        swipeRefresh = (SwipeRefreshView) v.findViewById(R.id.swipeRefresh);
        // Without arguments the fragment falls back to level "1".
        level = getArguments() != null ? getArguments().getString("level") : "1";
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contactsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row with no uid, or uid "0", does nothing when tapped.
                if ((contactsData != null) && contactsData.get(position).getUid() != null && !contactsData.get(position).getUid().equals("0")) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", contactsData.get(position).getUid());
                    startActivity(intent);
                }
            }
        });
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1 and turns search off but leaves searchUid in place.
                page = 1;
                search = "false";
                getData();
            }

            @Override
            public void onLoadMore() {
                // Example: from page 2 this asks for page 3; if page 3 is empty, setAdapter moves
                // page back to 2, so the next load-more asks for page 3 again.
                page++;

                getData();
            }
        });
        // First load, made only after the click and refresh listeners are in place.
        getData();
    }

    public void getData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("m", level);
        params.put("search", search);
        if (searchUid != null && !searchUid.isEmpty()) {
            params.put("searchUid", searchUid);
        }
        // Casts the context to Activity, so the fragment must be hosted by an activity; its "uid"
        // extra, when present, is sent as the uid parameter.
        String uid = ((Activity) mContext).getIntent().getStringExtra("uid");
        if( uid!= null){
            params.put("uid", uid);
        }
        NetUtils.get("http://cat.example/plugin.php?id=yz_user:user&ac=from", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int what) {
                // A failed request still goes through setAdapter with null, which empties page 1
                // or ends a load-more before the error is shown.
                setAdapter(null);
                NetError.showError(mContext, what);
            }

            @Override
            public void onSuccess(String result) {
                // parseArray maps the response JSON array onto a list of UserInfoData.
                List<UserInfoData> contacts = JSON.parseArray(result, UserInfoData.class);
                setAdapter(contacts);
            }
        });
    }

    private void setAdapter(List<UserInfoData> contacts) {
        // The first result, whatever the page, creates and attaches the adapter; contactsData
        // keeps the same list object the adapter holds.
        if (contactsAdapter == null) {
            contactsData = contacts;
            contactsAdapter = new ContactsAdapter(mContext, contactsData,level);
            contactsList.setAdapter(contactsAdapter);
        } else {
            if (contactsList.getAdapter() == null) {
                contactsList.setAdapter(contactsAdapter);
            }

            // Page 1 replaces the rows, turning a null result into an empty list; later pages are
            // appended to the shared list in place before the adapter is notified.
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                contactsData = contacts != null ? contacts : new ArrayList<UserInfoData>();
                contactsAdapter.updateAdapter(contactsData, level);
            } else {
                swipeRefresh.setLoading(false);
                if (contacts != null && contacts.size() > 0) {
                    contactsData.addAll(contacts);
                    contactsAdapter.updateAdapter(contactsData, level);
                } else {
                    swipeRefresh.setLoadEnd();
                    page--;
                }
            }
        }
        // The empty view shows whenever no rows remain after the update.
        if ((contactsData != null) && (contactsData.size() != 0)) {
            swipeRefresh.setEmpty(false);
        } else {
            swipeRefresh.setEmpty(true);
        }
    }
}
