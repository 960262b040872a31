/*
 * Shows the user's dividend screen. It fetches a paged JSON log from the server and parses it into
 * MinerData, then fills the header texts and the amount button, which shows either a countdown or
 * the pending amount. The log entries go to MinerAdapter inside a pull-to-refresh, load-more list.
 * The fields page, minerData and minerLogs are shared by the network callbacks, setData and
 * setAdapter, so page must already hold the wanted page when getData runs. Tapping the amount
 * button posts a claim through getIncomeAction and, on success, reloads from page 1.
 */
package com.telsalia.bull.activity.miner;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.bank.CreditActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MinerActivity extends AppCompatActivity implements View.OnClickListener {

	private TextView bonusMoney, bonusSurplus;
	private LinearLayout doubleBox;
	private TextView minerName, minerNum, ruleMiner, ruleBonus, ruleCredit, getMoney, getMinerOne, getMinerTwo;
	private ListView minerList;
	/**
	 * Once both exist, this is the same list object the adapter displays, and load-more appends to
	 * it in place.
	 */
	private List<MinerData.LogBean> minerLogs;

	private UserProfileData userProfile;

	private MediaPlayer mediaPlayer;

	private SwipeRefreshView swipeRefresh;
	private MinerAdapter minerAdapter;
	/**
	 * Page number sent with the next log request. Refresh resets it to 1, load-more raises it, and
	 * setAdapter lowers it again when that page comes back empty.
	 */
	private int page = 1;

	/**
	 * Latest parsed response. It stays null until the first successful load, and onClick and
	 * showConfirmDialog check for that.
	 */
	private MinerData minerData;

	private AlertDialog confirmDialog;
	private View confirmView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miner);

		Function.setStatusBarColor(this, "FULLSCREEN");

		CommonToolbar ct = (CommonToolbar) findViewById(R.id.toolbar);
		ct.setFitsWindows(true);
		ct.setStyle("white", "#00ffffff");
		ct.setTitle("全民分红");

		//分红
		doubleBox = (LinearLayout) findViewById(R.id.doubleBox);
		doubleBox.setVisibility(View.GONE);

		// Click sound, started in the claim request's onBefore and released in onDestroy.
		mediaPlayer = MediaPlayer.create(this, R.raw.voice_mining_click);

		getMoney = (TextView) findViewById(R.id.getMoney);
		getMinerOne = (TextView) findViewById(R.id.getMinerOne);
		getMinerTwo = (TextView) findViewById(R.id.getMinerTwo);
		getMoney.setOnClickListener(this);
		getMinerOne.setOnClickListener(this);
		getMinerTwo.setOnClickListener(this);

		//分红动画效果

		ScaleAnimation showAction = new ScaleAnimation(0.96f, 1.05f, 0.96f, 1.05f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		showAction.setDuration(700);
		showAction.setRepeatCount(Animation.INFINITE);
		showAction.setRepeatMode(Animation.REVERSE);
		getMoney.startAnimation(showAction);

		minerName = (TextView) findViewById(R.id.minerName);
		minerNum = (TextView) findViewById(R.id.minerNum);
		ruleMiner = (TextView) findViewById(R.id.ruleMiner);
		ruleBonus = (TextView) findViewById(R.id.ruleBonus);
		ruleCredit = (TextView) findViewById(R.id.ruleCredit);
		bonusMoney = (TextView) findViewById(R.id.bonusMoney);
		bonusSurplus = (TextView) findViewById(R.id.bonusSurplus);
		ruleMiner.setOnClickListener(this);
		ruleBonus.setOnClickListener(this);
		ruleCredit.setOnClickListener(this);

		ImageView doubleClose = (ImageView) findViewById(R.id.doubleClose);
		TextView doubleAction = (TextView) findViewById(R.id.doubleAction);
		doubleClose.setOnClickListener(this);
		doubleAction.setOnClickListener(this);


		MyApplication application = (MyApplication) getApplication();
		userProfile = application.getUserProfile();

		minerList = (ListView) findViewById(R.id.minerList);
		swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				page = 1;
				getData(true);
			}
		});

		swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				page++;
				getData(true);
			}
		});

		swipeRefresh.setColorSchemeColors(Color.parseColor("#ff5d00"));

		// The first load runs with page 1 and isDisplay true, so the congratulation text is filled
		// as well.
		getData(true);
		updateCount();
	}

	/**
	 * Requests the count endpoint and only logs the reply, so no field or view changes because of
	 * it.
	 */
	private void updateCount() {
		String url = "http://api.example/plugin.php?id=yz_api:index&ac=count&mobile=2";
		NetUtils.get(url, null, new NetUtils.onDisposeListener() {
			@Override
			public void onBefore(String result) {
			}

			@Override
			public void onSuccess(String result) {
				Log.d("tips", "MinerActivity updateCount: json:"+result);

			}

			@Override
			public void onFailure(int code) {
			}
		});
	}

	private void getData(final boolean isDisplay) {
		String url = "http://api.example/plugin.php?id=yz_miner:index&ac=log&mobile=2&page=" + page;
		NetUtils.get(url, null, new NetUtils.onDisposeListener() {
			@Override
			public void onBefore(String result) {
			}

			@Override
			public void onSuccess(String result) {
				// A response that parses to null leaves the screen and the list state untouched,
				// including any refresh spinner.
				minerData = JSON.parseObject(result, MinerData.class);
				if (minerData != null) {
					setData(isDisplay);
				}
			}

			@Override
			public void onFailure(int code) {
				NetError.showError(MinerActivity.this, code);
				// Passing null sends the failure through setAdapter's normal paths: a first load
				// shows an empty list, a failed refresh stops the spinner and keeps the old rows,
				// and a failed load-more steps page back and marks the end.
				setAdapter(null);
			}
		});
	}

	private void setData(boolean isDisplay) {
		minerName.setText("共拥有" + minerData.getMinerName());
		minerNum.setText(minerData.getMinerCount());
		bonusMoney.setText(minerData.getBonusMoney());
		bonusSurplus.setText(minerData.getBonusSurplus());
		// outputNum must be present here, and "0" means there is nothing to claim, so a countdown
		// is shown instead; for example, timer 5400 gives 5400/3600%60 = 1 hour and 5400/60%60 =
		// 30 minutes.
		if (minerData.getOutputNum().equals("0")) {
			String text = "距离分红时间：<font color='#FF3838'>" + minerData.getTimer() / 3600 % 60 + "</font> 时 <font color='#FF3838'>" + minerData.getTimer() / 60 % 60 + "</font> 分";
			getMoney.setText(Html.fromHtml(text));
		} else {
			getMoney.setText(Html.fromHtml("你有 <font color='#FF3838'><b>" + minerData.getOutputNum() + "</b></font> 元分红待领取"));
		}

		//恭喜获得
		if (isDisplay) {
			TextView doubleText = (TextView) findViewById(R.id.doubleText);
			doubleText.setText(Html.fromHtml("恭喜获得 <font color='#FF3838'><b>" + minerData.getOutputNum() + "</b></font> 元分红"));
		}

		setAdapter(minerData.getLog());
	}

	private void setAdapter(List<MinerData.LogBean> datas) {
		// The first call creates the adapter whatever the page; later calls either replace the
		// rows (page 1) or append to them (later pages).
		if (minerAdapter == null) {
			minerLogs = datas;
			minerAdapter = new MinerAdapter(this, minerLogs);
			minerList.setAdapter(minerAdapter);
		} else {
			//刷新
			if (page == 1) {
				minerLogs = datas;
				minerAdapter.updateAdapter(minerLogs);
				swipeRefresh.setLoadEnd(false);
				swipeRefresh.setRefreshing(false);
			} else { //加载更多
				// An empty or null page means there is no more data: the page counter is undone so
				// the next load-more asks for the same page again, and the view is told loading
				// has ended.
				if (datas != null && datas.size() > 0) {
					// minerLogs is null when the first response had no log; in that case the
					// adapter holds its own empty list, and this page becomes the shared list.
					if (minerLogs == null) {
						minerLogs = datas;
					} else {
						minerLogs.addAll(datas);
					}
					minerAdapter.updateAdapter(minerLogs);
					swipeRefresh.setLoadEnd(false);
				} else {
					page--;
					swipeRefresh.setLoadEnd(true);
				}
				swipeRefresh.setLoading(false);
				swipeRefresh.setRefreshing(false);
			}
		}
	}

	private void showConfirmDialog(String type) {
		// The dialog and its view are built once and reused, and only the title and tips are
		// refreshed on each call.
		if (confirmDialog == null) {
			confirmView = View.inflate(this, R.layout.dialog_miner_tips, null);
			TextView positive = (TextView) confirmView.findViewById(R.id.positive);
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					confirmDialog.dismiss();
				}
			});

			confirmDialog = new AlertDialog.Builder(this)
					.setView(confirmView)
					.setCancelable(false)
					.create();
		}

		TextView title = (TextView) confirmView.findViewById(R.id.title);
		TextView tips = (TextView) confirmView.findViewById(R.id.tips);

		// Without data, the title and tips keep whatever the layout or the previous call set.
		if (minerData != null) {
			// "miner" shows the buy tips, and any other type shows the add tips.
			if (type.equals("miner")) {
				title.setText("规则说明");
				tips.setText(Html.fromHtml(minerData.getBuyTips()));
			} else {
				title.setText("分红说明");
				tips.setText(Html.fromHtml(minerData.getAddTips()));
			}
		}

		confirmDialog.show();
	}

	private void getIncomeAction(boolean isDouble) {
		// A missing profile or a member uid of "0" counts as logged out and goes to the login
		// check instead of posting.
		if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
			Jump.loginVerify(this);
			return;
		}
		Map<String, String> body = new HashMap<>();
		body.put("subGet", "true");
		body.put("formhash", userProfile.getVariables().getFormhash());
		// The double claim adds a sign: the MD5 of the member uid, a fixed constant and
		// Function.getDayTime(), joined in that order.
		if (isDouble) {
			String sign = Function.getMd5(userProfile.getVariables().getMember_uid() + "YOUR_SIGN_SALT" + Function.getDayTime());
			body.put("doubleAction", "true");
			body.put("sign", sign);
		}

		String url = "http://api.example/plugin.php?id=yz_miner:index&ac=get&mobile=2";
		NetUtils.post(url, body, new NetUtils.onDisposeListener() {
			@Override
			public void onBefore(String result) {
				// Plays the click sound as the request starts, before any answer arrives.
				mediaPlayer.start();
			}

			@Override
			public void onSuccess(String result) {
				MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
				if (messageEntity != null) {
					Function.toast(MinerActivity.this, messageEntity.getMessagestr());
					// Only "success" and "login" change state; any other value just shows the
					// server's message.
					switch (messageEntity.getMessageval()) {
						case "success":
							// Reloading from page 1 with isDisplay false refreshes the amounts and
							// the list without rewriting the congratulation text.
							page = 1;
							getData(false);
							break;
						case "login"://未登录
							Jump.login(MinerActivity.this);
							break;
					}
				}
			}

			@Override
			public void onFailure(int code) {
				NetError.showError(MinerActivity.this, code);
			}
		});

	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
			case R.id.getMoney:
				if (minerData != null) {
					// Uses the same branch as setData: a zero amount refreshes the countdown, and
					// a non-zero amount is claimed only while the remaining pool is not "0".
					if (minerData.getOutputNum().equals("0")) {
						String text = "距离分红时间：<font color='#FF3838'>" + minerData.getTimer() / 3600 % 60 + "</font> 时 <font color='#FF3838'>" + minerData.getTimer() / 60 % 60 + "</font> 分";
						getMoney.setText(Html.fromHtml(text));
					} else if (minerData.getBonusSurplus() != null && !minerData.getBonusSurplus().equals("0")) {
						// outputNum is parsed as a float, so it must be numeric here; for example,
						// "0.005" only shows a toast, while "0.5" posts the claim.
						if (Float.valueOf(minerData.getOutputNum()) < 0.01) {
							Function.toast(MinerActivity.this, "金额大于0.01元，才能分红！");
						} else {
							getIncomeAction(false);
						}
					} else {
						Function.toast(MinerActivity.this, "资金已分完，明天请赶早！");
					}
				} else {
					Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
				}
				break;
			// Both controls of the double panel just hide it.
			case R.id.doubleClose://双倍放大点击关闭
			case R.id.doubleAction:
				doubleBox.setVisibility(View.GONE);
				break;
			case R.id.ruleMiner://规则说明
				showConfirmDialog("miner");
				break;
			case R.id.ruleBonus://分红说明
				showConfirmDialog("bonus");
				break;
			case R.id.getMinerOne://全民兼职 跳转任务列表界面
				intent = new Intent(MinerActivity.this, TaskListActivity.class);
				startActivity(intent);
				break;
			case R.id.getMinerTwo:
				Dialog.toast(MinerActivity.this, "功能暂未开放！");
				break;
			case R.id.ruleCredit://诚信通道
				intent = new Intent(MinerActivity.this, CreditActivity.class);
				intent.putExtra("order", "bonus");
				startActivity(intent);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// MediaPlayer.create can return null, so the player is released only when one exists.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		super.onDestroy();
	}
}
