/*
 * Shows a searchable, pageable list of store entries under a header grid, and keeps the last four
 * search terms. onCreate wires the views, fills the history chips from preferences, and loads page
 * 1 with an empty term. The search button, history chips, pull-to-refresh and load-more all lead
 * into getSearchData, which requests the current page and passes the parsed reply to
 * setHeaderAdapter and setAdapter. The shared page field is set before each request and read again
 * when the reply arrives, so each reply is handled against whatever value page holds at that
 * moment. Tapping a row opens a screen chosen by that entry's action string.
 */
package com.telsalia.bull.activity.store;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.food.GoodsActivity;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Game;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.UnionApi;
import com.telsalia.bull.view.IconFontView;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAppActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Search history stored under keys t1 to t4, with the newest term in t1.
	 */
	private SharedPreferences sp;
	private EditText searchText;
	private TextView text1, text2, text3, text4;
	/**
	 * 1-based page of the current query: reset to 1 by new searches and refresh, raised by
	 * load-more, and stepped back by setAdapter when a later page comes back empty.
	 */
	private int page = 1;
	private String OAID = "";
	private SwipeRefreshView swipeRefresh;
	private ListView appList;
	private StoreAdapter storeAdapter;
	/**
	 * The same list object the adapter holds after the first load; later pages are appended to it
	 * in place, so indexes here match the rows shown.
	 */
	private List<StoreData.DataBean> allData;
	/**
	 * Index into allData of the last tapped row.
	 */
	private int realPosition;
	private RecyclerView headerRecycle;
	private StoreAdapterHeader storeAdapterHeader;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_app);
		Function.setStatusBarColor(this, "#f1f1f1");

		IconFontView goBack = findViewById(R.id.goBack);
		TextView searchBtn = findViewById(R.id.searchBtn);
		goBack.setOnClickListener(this);
		searchBtn.setOnClickListener(this);

		sp = getSharedPreferences("SearchAppHistory_Prefs", MODE_PRIVATE);
		searchText = findViewById(R.id.searchText);
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		text3 = findViewById(R.id.text3);
		text4 = findViewById(R.id.text4);
		text1.setOnClickListener(this);
		text2.setOnClickListener(this);
		text3.setOnClickListener(this);
		text4.setOnClickListener(this);
		getSearchHistory();

		OAID = Function.getDeviceId(this);
		Log.d("tips", "SearchAppActivity: OAID" + "=" + OAID);

		View headerView = View.inflate(this, R.layout.list_header_store, null);
		headerRecycle = headerView.findViewById(R.id.headerRecycle);
		headerRecycle.setLayoutManager(new GridLayoutManager(this, 1));

		appList = findViewById(R.id.appList);
		// The header is added as not selectable, so its rows do not fire the item listener, but it
		// still shifts every data row's position by one.
		appList.addHeaderView(headerView, null, false);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the list has one header view before the data rows
				realPosition = position - 1;
				// The first action string opens GoodsActivity, and the second passes the entry's
				// download URL to Game; any other action opens AppActivity with the whole entry
				// serialized to JSON.
				if ("alimama".equals(allData.get(realPosition).getAction())) {
					Intent intent = new Intent(SearchAppActivity.this, GoodsActivity.class);
					startActivity(intent);
				} else if ("xianwan".equals(allData.get(realPosition).getAction())) {
					Game.getInstance(SearchAppActivity.this).xwGameView(SearchAppActivity.this, allData.get(realPosition).getDownUrl());
				} else {
					Intent intent = new Intent(SearchAppActivity.this, AppActivity.class);
					intent.putExtra("appJson", JSON.toJSONString(allData.get(realPosition)));
					startActivity(intent);
				}
			}
		});

		swipeRefresh = findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh restarts at page 1 with the box text as typed, without the trim that the
				// search button applies.
				page = 1;
				getSearchData(searchText.getText().toString());
			}
		});
		swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The page is raised before the request, and setAdapter lowers it again if that
				// page returns no rows.
				page++;
				getSearchData(searchText.getText().toString());
			}
		});
		swipeRefresh.setFooterBackground("#f1f1f1");
		
		// The first load uses an empty term, which also selects the dots footer text.
		getSearchData("");
	}


	public void getSearchData(String text) {
		// The footer shows dots for an empty term and a "no more data" message otherwise; text
		// must be non-null, and every caller passes an EditText or TextView string.
		if (text.equals("")) {
			swipeRefresh.setFooterEmptyTips(". . .");
		} else {
			swipeRefresh.setFooterEmptyTips("没有更多数据了");
		}
		Map<String, String> params = new HashMap<>();
		params.put("page", String.valueOf(page));
		params.put("mode", "search");
		params.put("text", text);
		// The request is asynchronous. On failure, setAdapter(null) empties the list on page 1, or
		// on a later page undoes the page increment and marks the end.
		NetUtils.get(UnionApi.STORE_LIST, params, new NetUtils.onDisposeListener() {
			@Override
			public void onBefore(String info) {}
			@Override
			public void onSuccess(String info) {
				StoreData storeData = JSON.parseObject(info, StoreData.class);
				// Only a reply that parses updates the header and the list.
				if (storeData != null) {
					setHeaderAdapter(storeData);
					setAdapter(storeData.getList());
				}
			}
			@Override
			public void onFailure(int error) {
				NetError.showError(SearchAppActivity.this, error);
				setAdapter(null);
			}
		});
	}

	private void setHeaderAdapter(StoreData storeData) {
		// The header is built once from the first reply; after that it is replaced only by page-1
		// replies, so load-more pages leave it unchanged.
		if (storeAdapterHeader == null) {
			storeAdapterHeader = new StoreAdapterHeader(this, storeData, "search");
			headerRecycle.setAdapter(storeAdapterHeader);
		} else {
			if (page == 1) {
				storeAdapterHeader.updateRecycler(storeData);
			}
		}
	}

	private void setAdapter(List<StoreData.DataBean> appData) {
		if (storeAdapter == null) {
			// On the first reply the list becomes the adapter's data directly, and a null or empty
			// result marks loading as ended.
			allData = appData;
			storeAdapter = new StoreAdapter(this, allData);
			appList.setAdapter(storeAdapter);

			if (appData == null || appData.size() == 0) {
				swipeRefresh.setLoadEnd(true);
			}
		} else {
			// Page 1 replaces the whole list, turns load-more back on only if rows came back, and
			// stops the refresh spinner.
			if (page == 1) {
				allData = appData;
				storeAdapter.updateAdapter(allData);
				if (appData != null && appData.size() > 0) {
					swipeRefresh.setLoadEnd(false);
				} else {
					swipeRefresh.setLoadEnd(true);
				}
				swipeRefresh.setRefreshing(false);
			} else {
				// A later page with rows is appended. An empty page undoes the increment: if page
				// 3 is empty, page returns to 2 and the next load-more asks for 3 again.
				if (appData != null && appData.size() > 0) {
					allData.addAll(appData);
					storeAdapter.updateAdapter(allData);
					swipeRefresh.setLoadEnd(false);
				} else {
					page--;
					swipeRefresh.setLoadEnd(true);
				}
				swipeRefresh.setLoading(false);
			}
		}
	}

	/**
	 * Only chips that have a stored term are made visible and filled; the others keep their layout
	 * visibility.
	 */
	private void getSearchHistory() {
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
	 * Shifts history down one slot (t3 to t4, t2 to t3, t1 to t2) and writes the new term to t1,
	 * so the old t4 value is dropped. Repeats are not removed: searching "a" twice leaves "a" in
	 * both t1 and t2. Empty terms are skipped. The chips on screen stay unchanged until
	 * getSearchHistory runs again.
	 */
	private void setSearchHistory(String text) {
		if (text != null && !text.isEmpty()) {
			String t1 = sp.getString("t1", null);
			String t2 = sp.getString("t2", null);
			String t3 = sp.getString("t3", null);
			SharedPreferences.Editor editor = sp.edit();
			if (t3 != null) editor.putString("t4", t3);
			if (t2 != null) editor.putString("t3", t2);
			if (t1 != null) editor.putString("t2", t1);
			editor.putString("t1", text);
			editor.apply();
		}
	}


	@Override
	public void onClick(View v) {
		// Every click resets page to 1, including back.
		page = 1;
		switch (v.getId()) {
			case R.id.text1:
				// A history chip searches with its own text and does not record it again.
				searchText.setText(text1.getText().toString());
				getSearchData(text1.getText().toString());
				break;
			case R.id.text2:
				searchText.setText(text2.getText().toString());
				getSearchData(text2.getText().toString());
				break;
			case R.id.text3:
				searchText.setText(text3.getText().toString());
				getSearchData(text3.getText().toString());
				break;
			case R.id.text4:
				searchText.setText(text4.getText().toString());
				getSearchData(text4.getText().toString());
				break;
			case R.id.searchBtn:
				// Only the search button records history, and the same trimmed text is used for
				// both the history and the query.
				setSearchHistory(searchText.getText().toString().trim());
				getSearchData(searchText.getText().toString().trim());
				break;
			case R.id.goBack:
				finish();
				break;
		}
	}




}
