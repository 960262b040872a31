/*
 * Searches chat groups by keyword and keeps the last four search terms in private
 * SharedPreferences. onCreate binds the views and fills the four history slots once through
 * getSearchHistory. Clicking a slot or the search button goes through onClick to searchGroup,
 * which posts the term and hands the parsed list to setGroupAdapter for the grid. Only the search
 * button writes to history, through setSearchHistory. Because the slots are read only in onCreate,
 * a newly saved term shows up in them the next time the activity is created.
 */
package com.telsalia.bull.activity.chat;

import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.MyGridView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonData commonData;
    /**
     * Stores the history slots under keys t1 (newest) to t4 (oldest); setSearchHistory writes them
     * and getSearchHistory reads them.
     */
    private SharedPreferences sp;
    /**
     * Holds the latest search result, which each successful response replaces rather than merges
     * into.
     */
    private List<GroupData> groupListData;
    /**
     * Created on the first result and reused after that, so the grid keeps a single adapter.
     */
    private GroupListAdapter groupListAdapter;

    private FrameLayout adContainer;
    private EditText searchText;
    private TextView tips;
    private TextView text1;
    private TextView text2;
    private TextView text3;
    private TextView text4;
    private MyGridView groupGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_search);
        Function.setStatusBarColor(this, "#f1f1f1");

        IconFontView goBack = (IconFontView) findViewById(R.id.goBack);
        TextView searchBtn = (TextView) findViewById(R.id.searchBtn);
        goBack.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        sp = getSharedPreferences("SearchGroupHistory_Prefs", MODE_PRIVATE);
        adContainer = findViewById(R.id.adContainer);
        searchText = findViewById(R.id.searchText);
        tips = findViewById(R.id.tips);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);

        // Must run after text1 to text4 are bound above, since it writes into those views.
        getSearchHistory();

        groupGrid = findViewById(R.id.groupGrid);
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    /**
     * IM登录
     */
    public void IMLogin() {
    }

    /**
     * 获取群聊
     */
    private void searchGroup(String text) {
        // The request body carries ac=search and the raw term. Pressing the search button with
        // blank input still sends an empty string, because only the history save skips blank
        // input.
        final Map<String, String> postMap = new HashMap<>();
        postMap.put("ac", "search");
        postMap.put("text", text);

        NetUtils.post("http://api.example/plugin.php?id=yz_base:apigroup&mobile=2", postMap, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String httpUrl) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(GroupSearchActivity.this, code);
            }

            @Override
            public void onSuccess(String response) {
                // fastjson yields null for a null or empty response. The tips view is shown for
                // both a null and an empty list, and a null list is still passed to
                // setGroupAdapter.
                groupListData = JSON.parseArray(response, GroupData.class);
                if (groupListData != null && groupListData.size() > 0) {
                    tips.setVisibility(View.GONE);
                } else {
                    tips.setVisibility(View.VISIBLE);
                }
                setGroupAdapter(groupListData);
            }
        });
    }

    /**
     * 设置群组
     */
    private void setGroupAdapter(List<GroupData> groupListData) {
        // The first result creates the adapter and attaches it to the grid. Later results reuse it
        // through updateAdapter, so the grid is never given a second adapter.
        if (groupListAdapter == null) {
            this.groupListData = groupListData;
            groupListAdapter = new GroupListAdapter(this, groupListData);
            groupGrid.setAdapter(groupListAdapter);
            if (groupListData != null) {
                int len = groupListData.size();
            }
        } else {
            this.groupListData = groupListData;
            groupListAdapter.updateAdapter(groupListData);
            if (groupListData != null) {
                int len = groupListData.size();
            }
        }
    }

    /**
     * 获取历史搜索
     */
    private void getSearchHistory() {
        // Missing keys come back as null, so only saved slots are made visible and filled; the
        // others keep the visibility set in the layout.
        String t1 = sp.getString("t1", null);
        String t2 = sp.getString("t2", null);
        String t3 = sp.getString("t3", null);
        String t4 = sp.getString("t4", null);

        if (t1 != null) {
            text1.setVisibility(View.VISIBLE);
            text1.setText(t1);
        }
        if (t2 != null) {
            text2.setVisibility(View.VISIBLE);
            text2.setText(t2);
        }
        if (t3 != null) {
            text3.setVisibility(View.VISIBLE);
            text3.setText(t3);
        }
        if (t4 != null) {
            text4.setVisibility(View.VISIBLE);
            text4.setText(t4);
        }
    }

    /**
     * 设置历史搜索
     */
    private void setSearchHistory(String text) {
        // Blank input is not recorded, but onClick still runs the search for it.
        if (text == null || text.isEmpty()) {
            return;
        }

        // All three old values are read before any put, so each one moves down one slot. With
        // t1=a, t2=b, t3=c and t4=d, saving e gives t1=e, t2=a, t3=b, t4=c, and d is dropped.
        // Repeated terms are not removed, so searching a again leaves it in two slots.
        String t1 = sp.getString("t1", null);
        String t2 = sp.getString("t2", null);
        String t3 = sp.getString("t3", null);
        SharedPreferences.Editor editor = sp.edit();

        // 历史搜索放入SharedPreferences中
        if (t3 != null) {
            editor.putString("t4", t3);
        }
        if (t2 != null) {
            editor.putString("t3", t2);
        }
        if (t1 != null) {
            editor.putString("t2", t1);
        }
        editor.putString("t1", text);
        // apply writes to disk asynchronously, but later reads from sp already see the new values.
        editor.apply();

    }

    @Override
    public void onClick(View v) {
        // Every click handled here, including back and the history slots, hides the ad container
        // first.
        adContainer.setVisibility(View.GONE);

        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.text1:
                // A history click copies its term into the input box and searches without changing
                // the stored order.
                searchText.setText(text1.getText().toString());
                searchGroup(text1.getText().toString());
                break;
            case R.id.text2:
                searchText.setText(text2.getText().toString());
                searchGroup(text2.getText().toString());
                break;
            case R.id.text3:
                searchText.setText(text3.getText().toString());
                searchGroup(text3.getText().toString());
                break;
            case R.id.text4:
                searchText.setText(text4.getText().toString());
                searchGroup(text4.getText().toString());
                break;
            case R.id.searchBtn:
                // History is saved before the request is sent, so the term is kept even if the
                // search fails.
                setSearchHistory(searchText.getText().toString().trim());
                searchGroup(searchText.getText().toString().trim());
                break;
        }
    }

}
