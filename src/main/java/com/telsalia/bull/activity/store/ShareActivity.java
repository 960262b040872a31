/*
 * Shows the user's team page. A summary request fills the invite count, the earnings and the
 * personal invite link, while a paged request fills the list of invited users below. Both requests
 * run on open and on pull-to-refresh, and load-more asks only for the next team page. The page
 * field is shared by refresh, load-more and setAdapter. setAdapter uses it to choose between
 * replacing and appending rows, and steps it back when a later page comes back empty.
 */
package com.telsalia.bull.activity.store;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.share.ShareData;
import com.telsalia.bull.activity.user.UserFromData;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.ImageTool;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的团队（应用市场“我的” → 我的团队）。
 * 上方：邀请人数、邀请收入和我的邀请链接（member/share/index）；
 * 下方：我邀请的人，分页（member/share/pageList {page}），点击进入对方店铺。需要登录。
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String SHARE_URL = "https://api.store.example/member/share/index";
    private static final String TEAM_URL = "https://api.store.example/member/share/pageList";

    /**
     * Read once in onCreate. Its uid is appended to the link base from the summary reply.
     */
    private MemberData.MemberBean memberData;
    private TextView shareCount, shareMoney, shareLink;
    /**
     * Null until the summary reply brings a link. The copy button checks it and shows a waiting
     * toast until then.
     */
    private String link;

    private SwipeRefreshView swipeRefresh;
    /**
     * The rows TeamAdapter draws. setAdapter is the only method that changes its contents.
     */
    private List<UserFromData.DataBean> teamData = new ArrayList<>();
    private TeamAdapter teamAdapter;
    /**
     * The 1-based number of the most recent team page requested.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_share);

        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.appBackground)
                .navigationBarColor(R.color.appBackground)
                .init();

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setDarkFont(true);
        toolbar.setBackground(R.color.appBackground);
        toolbar.setTitleBold();
        toolbar.setTitle("我的团队");

        memberData = Tools.getMemberData(this);
        // With no stored member or no token, the user is sent to login and this screen closes
        // before any view is bound or request sent.
        if (memberData == null || memberData.getToken() == null) {
            Jump.login(this);
            finish();
            return;
        }

        shareCount = findViewById(R.id.shareCount);
        shareMoney = findViewById(R.id.shareMoney);
        shareLink = findViewById(R.id.shareLink);
        TextView shareCopy = findViewById(R.id.shareCopy);
        shareCopy.setOnClickListener(this);

        ListView teamList = findViewById(R.id.teamList);
        teamAdapter = new TeamAdapter();
        teamList.setAdapter(teamAdapter);
        teamList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the loaded rows are ignored. A row opens that user's shop by
                // uid.
                if (position >= 0 && position < teamData.size()) {
                    Jump.shop(ShareActivity.this, teamData.get(position).getUid(), null);
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.storeColor));
        swipeRefresh.setFooterEmptyTips("—— 快去邀请好友吧 ——");
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts at page 1, so setAdapter will replace rows rather than append,
                // and it reloads the summary as well.
                page = 1;
                getShareData();
                getTeamData();
            }

            @Override
            public void onLoadMore() {
                // Incremented before the request. setAdapter undoes this if that page brings no
                // rows, so the next load-more asks for the same page again.
                page++;
                getTeamData();
            }
        });

        getShareData();
        getTeamData();
    }

    /** 邀请统计与邀请链接 */
    private void getShareData() {
        // Sends no parameters, only the fixed summary address.
        NetUtils.post(SHARE_URL, null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                ShareData shareData = JSON.parseObject(response, ShareData.class);
                if (shareData != null && shareData.getCode() == 200 && shareData.getData() != null) {
                    ShareData.ShareBean bean = shareData.getData();
                    // Missing counts show "0" rather than leaving the earlier text in place.
                    shareCount.setText(bean.getShare_Count() != null ? bean.getShare_Count() : "0");
                    shareMoney.setText(bean.getShare_Money() != null ? bean.getShare_Money() : "0");
                    if (bean.getLink() != null) {
                        // The link is the server's base text followed directly by the uid; for
                        // example, base "B" and uid "42" give "B42".
                        link = bean.getLink() + memberData.getUid();
                        shareLink.setText(link);
                    }
                } else if (shareData != null) {
                    NetError.showError(ShareActivity.this, shareData.getCode(), shareData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShareActivity.this, code);
            }
        });
    }

    /** 我邀请的人 */
    private void getTeamData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        NetUtils.post(TEAM_URL, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                UserFromData data = JSON.parseObject(response, UserFromData.class);
                if (data != null && data.getCode() == 200) {
                    // The list may be null, and setAdapter treats that like an empty page.
                    setAdapter(data.getData());
                } else {
                    // Failures still go through setAdapter(null) so the refresh or load spinner
                    // stops.
                    setAdapter(null);
                    if (data != null) NetError.showError(ShareActivity.this, data.getCode(), data.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(ShareActivity.this, code);
                // Same as a bad reply: the spinner stops, and on a later page the page number
                // steps back.
                setAdapter(null);
            }
        });
    }

    /**
     * Merges one team page into teamData. On page 1 it stops the refresh spinner, replaces all
     * rows and marks the end when the page is null or empty, so a failed refresh leaves the list
     * empty. On later pages it stops the load spinner and either appends the rows or, for a null
     * or empty page, steps page back and marks the end; for example, an empty page 3 sets page to
     * 2 and ends loading. It then redraws the list and shows the empty view when no rows remain.
     */
    private void setAdapter(List<UserFromData.DataBean> list) {
        if (page == 1) {
            swipeRefresh.setRefreshing(false);
            teamData.clear();
            if (list != null) teamData.addAll(list);
            swipeRefresh.setLoadEnd(list == null || list.isEmpty());
        } else {
            swipeRefresh.setLoading(false);
            if (list != null && list.size() > 0) {
                teamData.addAll(list);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
        }
        teamAdapter.notifyDataSetChanged();
        swipeRefresh.setEmpty(teamData.isEmpty());
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.shareCopy) {
            // link is still null while the summary request is pending or if its reply had no link.
            if (link == null) {
                Dialog.toast(this, "数据请求中...");
            } else {
                Tools.copyData(this, link);
            }
        }
    }

    private class TeamAdapter extends BaseAdapter {
        @Override
        public int getCount() { return teamData.size(); }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(ShareActivity.this, R.layout.item_store_team, null);
            }
            ImageView avatar = convertView.findViewById(R.id.avatar);
            TextView nickname = convertView.findViewById(R.id.nickname);
            TextView uid = convertView.findViewById(R.id.uid);
            TextView date = convertView.findViewById(R.id.date);
            UserFromData.DataBean item = teamData.get(position);
            // Rows are recycled, so the placeholder goes in first to keep a previous user's avatar
            // from showing while this one loads.
            avatar.setImageResource(R.drawable.empty_avatar);
            ImageTool.setPicasso(ShareActivity.this, item.getFace(), avatar);
            // An empty or null nickname falls back to the label plus the uid; for example, uid 42
            // shows "用户42".
            nickname.setText(item.getNickname() != null && !item.getNickname().isEmpty() ? item.getNickname() : "用户" + item.getUid());
            uid.setText("UID: " + item.getUid());
            date.setText(item.getCreate_time());
            return convertView;
        }
    }
}
