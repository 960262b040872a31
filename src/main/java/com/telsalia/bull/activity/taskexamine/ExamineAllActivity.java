/*
 * Shows the paged list of submitted tasks waiting for review, fetched from the examineAll endpoint
 * using the signed-in member's uid and the current page number. Pull-to-refresh resets page to 1
 * and load-more increments it. Both reload through getExamineData, whose result goes to setAdapter
 * to either replace or extend examineData. Tapping a row serializes that entry to JSON and opens
 * ExamineViewActivity with it. With no member or token, the login screen opens instead of a
 * request.
 */
package com.telsalia.bull.activity.taskexamine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.telsalia.bull.R;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskLogsData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 任务审核界面
 * */
public class ExamineAllActivity extends AppCompatActivity {

	private ListView examineList;
	private ExamineAllAdapter examineAllAdapter;
	private SwipeRefreshView swipeRefresh;
	/**
	 * The same list object the adapter was built or last updated with; load-more appends into it
	 * in place, so it must stay the list the adapter shows.
	 */
	private List<TaskLogsData.LogsBean> examineData;
	private int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_examine_all);
		/* 状态栏 */
		ImmersionBar.with(this)
				.fitsSystemWindows(true)
				.statusBarColor(R.color.appStyleColor)
				.navigationBarColor(R.color.whiteColor)
				.init();
		CommonToolbar toolbar = findViewById(R.id.toolbar);
		toolbar.setStyle("white", "");
		toolbar.setTitle("任务审核");
		/* 任务列表 */
		examineList = findViewById(R.id.examineList);
		examineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes examineData directly, so it relies on the adapter showing
				// that list in the same order.
				String mTaskLogsJson = JSON.toJSONString(examineData.get(position));
				Intent intent = new Intent(ExamineAllActivity.this, ExamineViewActivity.class);
				intent.putExtra("taskLogsJson", mTaskLogsJson);
				startActivity(intent);
			}
		});
		/* 下拉刷新 */
		swipeRefresh = findViewById(R.id.swipeRefresh);
		swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getExamineData();
			}
			@Override
			public void onLoadMore() {
				// The page is raised before the request; setAdapter lowers it again when that page
				// comes back empty, so a failed end-of-list load does not skip pages.
				page ++;
				getExamineData();
			}
		});
		getExamineData();
	}
	
	/**
	 * 获取审核任务数据
	 */
	private void getExamineData() {
		// 获取用户信息
		MemberData.MemberBean member = Function.getMemberData(this);
		// A missing token counts as not logged in; no request is sent and the refresh or load
		// indicator is not cleared here.
		if (member != null && member.getToken() != null) {
			Map<String, String> map = new HashMap<>();
			map.put("uid", member.getUid());
			map.put("page", String.valueOf(page));
			NetUtils.post(
					"http://api.jobboard.example/api/task/examineAll",
					Function.setTaskSign(map),
					new NetUtils.onDisposeListener() {
						@Override
						public void onBefore(String url) {
						
						}
						@Override
						public void onFailure(int error) {
							// Null on failure clears the list on page 1, and on a later page it is
							// treated as end of data with the page rolled back.
							setAdapter(null);
							NetError.showError(ExamineAllActivity.this, error);
						}
						@Override
						public void onSuccess(String response) {
							TaskLogsData result = JSON.parseObject(
                                    response,
									TaskLogsData.class
							);
							if (result.getCode() == 200) {
								setAdapter(result.getData());
							} else {
								setAdapter(null);
								NetError.showError(ExamineAllActivity.this, result.getCode(), result.getMsg());
							}
						}
					}
			);
		} else {
			Jump.login(this);
		}
	}
	
	/**
	 * 设置任务审核列表
	 */
	private void setAdapter(List<TaskLogsData.LogsBean> data) {
		// The first response only builds the adapter, even when data is null; no refresh or load
		// indicator is reset on this path.
		if (examineAllAdapter == null) {
			examineData = data;
			examineAllAdapter = new ExamineAllAdapter(this, examineData);
			examineList.setAdapter(examineAllAdapter);
		} else {
			if (page == 1) {
				// 刷新时隐藏刷新控件，更新适配器
				swipeRefresh.setRefreshing(false);
				examineData = data;
				examineAllAdapter.updateAdapter(examineData);
			} else {
				// 加载更多时隐藏加载控件
				swipeRefresh.setLoading(false);
				// For example, if page 3 returns nothing, the footer shows the end state and page
				// returns to 2, so the next load-more asks for page 3 again.
				if (data == null || data.size() <= 0) {
					// 底部提示数据加载完毕
					swipeRefresh.setLoadEnd();
					page --;
				} else {
					// 加载更多数据
					examineData.addAll(data);
					examineAllAdapter.updateAdapter(examineData);
				}
			}
		}
		// Runs after every branch so the empty view matches the final list, including a null list
		// from a failed first load.
		swipeRefresh.setEmpty(examineData == null || examineData.size() == 0);
	}
	
}
