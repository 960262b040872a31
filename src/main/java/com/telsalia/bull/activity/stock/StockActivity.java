/*
 * Shows the user's dividend ("bonus") panel and a paged task list on one screen. On create it
 * loads member data and fires two independent requests. getBonusData fills stockData and renders
 * the panel through setBonusData, and getTaskData feeds setAdapter, which swipe refresh and
 * load-more call again through the page field. Claiming a dividend or signing in first launches a
 * reward video through videoLauncher, whose callback reads launchMode to pick getIncomeAction or
 * getSignStock. Both of those re-run getBonusData on success, and the shared MediaPlayer plays a
 * click sound until onDestroy releases it.
 */
package com.telsalia.bull.activity.stock;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListActivity;
import com.telsalia.bull.activity.taskdisplay.TaskListAdapter;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.welcome.RewardVideoActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.union.TaskListData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView bonusLogs;
    private TextView getMoney;
    private TextView stockName;
    private TextView stockNum;
    private TextView allBonus;
    private LinearLayout adBox;
    private ListView bonusList;
    private TextView getStockSign;
    private AlertDialog confirmDialog;
    private View confirmView;
    /**
     * Last panel data from the server; null until getBonusData succeeds, and the click handlers
     * check for that before using it. It is replaced on each successful reload.
     */
    private StockData.DataBean stockData;
    private MemberData.MemberBean memberData;
    private MediaPlayer mediaPlayer;
    private TaskListAdapter taskListAdapter;
    /**
     * Backing list for the task ListView, indexed by item clicks; setAdapter replaces it for page
     * 1 and appends to it for later pages.
     */
    private List<TaskListData.ListBean> taskData;
    private ActivityResultLauncher<Intent> videoLauncher;
    private SwipeRefreshView swipeRefresh;
    /**
     * One-based page of the task list to request next; refresh resets it to 1, load-more
     * increments it, and setAdapter steps it back when a later page comes back empty.
     */
    private int page = 1;
    /**
     * Selects what the video callback requests: "bonus" runs getIncomeAction, and any other value
     * runs getSignStock. The getMoney and getStockSign clicks set it, while the adAction click
     * leaves it at its previous value.
     */
    private String launchMode = "bonus";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);

        this.memberData = Tools.getMemberData(this);
        // The ad SDK permission prompt is only requested for a logged-in member with a token.
        if (memberData != null && memberData.getToken() != null) {
            TTAdSdk.getAdManager().requestPermissionIfNecessary(this);
        }
        // The reward is requested after the video closes, whatever its result code
        videoLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (launchMode.equals("bonus")) {
                            getIncomeAction();
                        } else {
                            getSignStock();
                        }
                    }
                });


        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("全民分红");
        toolbar.setMenuText("规则说明");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override public void menuItemClick(int itemId) {
                showConfirmDialog();
            }
        });


        ImageView adClose = findViewById(R.id.adClose);
        TextView adAction = findViewById(R.id.adAction);
        adClose.setOnClickListener(this);
        adAction.setOnClickListener(this);

        adBox = findViewById(R.id.adBox);
        adBox.setVisibility(View.GONE);

        mediaPlayer = MediaPlayer.create(this, R.raw.voice_mining_click);

        getMoney = findViewById(R.id.getMoney);
        getMoney.setOnClickListener(this);

        getStockSign = findViewById(R.id.getStockSign);
        getStockSign.setOnClickListener(this);
        // Hidden until setBonusData knows whether today's sign-in is still open.
        getStockSign.setVisibility(View.GONE);

        bonusLogs = findViewById(R.id.bonusLogs);
        bonusLogs.setOnClickListener(this);

        // Pulses the claim text between 96% and 105% of its size around its centre, 700 ms each
        // way, reversing forever.
        ScaleAnimation a = new ScaleAnimation(0.96f, 1.05f, 0.96f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        a.setDuration(700);
        a.setRepeatCount(Animation.INFINITE);
        a.setRepeatMode(Animation.REVERSE);
        getMoney.startAnimation(a);

        stockName = findViewById(R.id.stockName);
        stockNum  = findViewById(R.id.stockNum);
        allBonus  = findViewById(R.id.allBonus);

        bonusList = findViewById(R.id.bonusList);
        bonusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hands the tapped task to the detail screen as a JSON string under "taskJson";
                // position indexes taskData directly, so taskData must match what the adapter
                // shows.
                String taskJson = JSON.toJSONString(taskData.get(position));
                Intent intent = new Intent(StockActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivity(intent);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnLoadListener(new SwipeRefreshView.OnLoadListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh always restarts from page 1, which makes setAdapter replace the
                // list instead of appending to it.
                page = 1;
                getTaskData();
            }

            @Override
            public void onLoadMore() {
                page += 1;
                getTaskData();
            }
        });
        swipeRefresh.setColorSchemeColors(Color.parseColor("#ff5d00"));

        // The two requests are independent, so the panel and the list fill in whichever order
        // their responses arrive.
        getBonusData();
        getTaskData();
    }


    /**
     * Requests the panel data for the logged-in member; without a member token it opens login and
     * closes this screen. It is also called after a successful claim or sign-in to refresh the
     * panel.
     */
    private void getBonusData() {
        this.memberData = Tools.getMemberData(this);
        if (memberData != null && memberData.getToken() != null) {
            NetUtils.post("https://task.app.example/member/user/getBonus", null, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String tag) { }
                @Override
                public void onFailure(int code) {
                    NetError.showError(StockActivity.this, code);
                }
                @Override
                public void onSuccess(String result) {
                    StockData data = JSON.parseObject(result, StockData.class);
                    if (data.getCode() == 200) {
                        stockData = data.getData();
                        if (stockData != null) {
                            // A 200 reply without data leaves the previous stockData and panel
                            // untouched.
                            setBonusData(false);
                        }
                    } else {
                        NetError.showError(StockActivity.this, data.getCode(), data.getMsg());
                    }
                }
            });
        } else {
            Jump.login(this);
            finish();
        }
    }


    public void getTaskData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("sort", "reward");
        // uid is only added when member data exists, so the list can still load without a
        // logged-in member.
        memberData = Tools.getMemberData(this);
        if (memberData != null) {
            params.put("uid", memberData.getUid());
        }
        NetUtils.post("https://api.list.example/api/task/pageList", Function.setTaskSign(params),new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) { }
            @Override
            public void onFailure(int code) {
                NetError.showError(StockActivity.this, code);
                // Passing null still runs setAdapter, so the refresh or loading indicator stops
                // and the empty state is updated.
                setAdapter(null);
            }
            @Override
            public void onSuccess(String result) {
                TaskListData data = JSON.parseObject(result, TaskListData.class);
                if (data.getCode() == 200) {
                    setAdapter(data.getData());
                } else {
                    NetError.showError(StockActivity.this, data.getCode(), data.getMsg());
                }
            }
        });
    }


    /**
     * Renders stockData into the panel; showAdText also writes the claimed amount into the adText
     * view.
     */
    private void setBonusData(boolean showAdText) {
        getStockSign.setVisibility(View.VISIBLE);
        // "1" means today's sign-in is still available; any other value shows the button as
        // already signed.
        if (stockData.getIs_sign().equals("1")) {
            getStockSign.setBackgroundResource(R.drawable.yellow_radius20);
            getStockSign.setText("签到获取");
        } else {
            getStockSign.setBackgroundResource(R.drawable.transparent_black_radius_20);
            getStockSign.setText("已经签到");
        }

        stockName.setText("我的" + stockData.getStock_name());
        stockNum.setText(stockData.getStock_num());
        allBonus.setText(stockData.getStock_bonus());
        // With a positive pending bonus, the larger of bonus_num and ad_num is shown. For example,
        // bonus_num "0.50" with ad_num "1.20" displays 1.20, while "2.00" with "1.20" displays
        // 2.00. Both strings must parse as numbers or parseDouble throws.
        if (Double.parseDouble(stockData.getBonus_num()) > 0) {
            if (Double.parseDouble(stockData.getBonus_num()) > Double.parseDouble(stockData.getAd_num())) {
                getMoney.setText(Tools.htmlText("你有 <font color='#FF3838'><b>" + stockData.getBonus_num() + "</b></font> 元分红待领取"));
            } else {
                getMoney.setText(Tools.htmlText("你有 <font color='#FF3838'><b>" + stockData.getAd_num() + "</b></font> 元分红待领取"));
            }
        } else {
            // With nothing pending, next_time is shown as a countdown in hours and minutes; 5400
            // gives 5400/3600 % 60 = 1 hour and 5400/60 % 60 = 30 minutes. Zero or less shows the
            // "too low" text instead.
            if (stockData.getNext_time() > 0) {
                int hour = stockData.getNext_time() / 3600 % 60;
                int minute = stockData.getNext_time() / 60 % 60;
                String text = "距离分红时间：<font color='#FF3838'>"+hour+"</font> 时 <font color='#FF3838'>"+minute+"</font> 分";
                getMoney.setText(Tools.htmlText(text));
            } else {
                getMoney.setText(stockData.getStock_name() + "太低，请努力赚取吧");
            }
        }

        if (showAdText) {
            TextView adText = findViewById(R.id.adText);
            adText.setText(Tools.htmlText("恭喜获得 <font color='#FF3838'><b>"+stockData.getBonus_num()+"</b></font> 元分红"));
        }
    }


    /**
     * Merges a page of tasks into the list. The first call creates the adapter whatever the page;
     * later calls for page 1 replace the data and end the refresh, and later pages append and end
     * loading.
     */
    private void setAdapter(List<TaskListData.ListBean> taskBeans) {
        if (taskListAdapter == null) {
            taskData = taskBeans;
            taskListAdapter = new TaskListAdapter(this, taskData, "bonus");
            bonusList.setAdapter(taskListAdapter);
        } else {
            if (page == 1) {
                swipeRefresh.setRefreshing(false);
                taskData = taskBeans;
                taskListAdapter.updateAdapter(taskBeans);
            } else {
                swipeRefresh.setLoading(false);
                if (taskBeans != null && taskBeans.size() > 0) {
                    taskData.addAll(taskBeans);
                    taskListAdapter.updateAdapter(taskData);
                } else {
                    // An empty or failed later page marks the end and steps page back. For
                    // example, a failed page 3 leaves page at 2, so the next load-more asks for
                    // page 3 again.
                    swipeRefresh.setLoadEnd();
                    page -= 1;
                }
            }
        }
        // The empty view follows taskData, so a null first page shows the empty state.
        swipeRefresh.setEmpty(taskData == null || taskData.size() == 0);
    }


    /**
     * Shows the rules dialog. The dialog and its view are built once and reused, and the title and
     * the HTML rule text are rewritten on each call; while stockData is still null, the tips view
     * keeps what it showed before.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.dialog_stock_tips, null);
            TextView positive = confirmView.findViewById(R.id.positive);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            // Not cancelable, so only the positive button closes it.
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView).setCancelable(false).create();
        }

        TextView title = confirmView.findViewById(R.id.title);
        title.setText("规则说明");
        if (stockData != null) {
            TextView tips = confirmView.findViewById(R.id.tips);
            String ruleText = stockData.getRule();
            tips.setText(Tools.htmlText(ruleText));
        }

        Dialog.dialogShowStyle(this, confirmDialog);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Watching the ad from the ad box runs the video callback with the current launchMode.
            case R.id.adAction:
                adBox.setVisibility(View.GONE);
                Intent intent1 = new Intent(this, RewardVideoActivity.class);
                intent1.putExtra("mode", "miner");
                videoLauncher.launch(intent1);
                break;
            case R.id.adClose:
                adBox.setVisibility(View.GONE);
                break;
            case R.id.bonusLogs:
                memberData = Function.getMemberData(this);
                if (memberData != null && memberData.getToken() != null) {
                    Intent intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("order", "credit");
                    startActivity(intent);
                } else {
                    Jump.login(this);
                }
                break;
            case R.id.getMoney:
                // Branches on the pending amount. Positive amounts of at least 0.01 launch the
                // reward video in "bonus" mode, zero with a running countdown only toasts, and
                // zero without a countdown opens the task list.
                if (stockData != null) {
                    if (Float.parseFloat(stockData.getBonus_num()) > 0) {
                        // Catches positive amounts below one cent; for example, "0.005" passes the
                        // check above, fails here, toasts and returns from onClick without
                        // launching the video.
                        if (Double.parseDouble(stockData.getBonus_num()) < 0.01) {
                            Dialog.toast(this, "金额大于0.01元，才能分红！");
                            return;
                        }
                        Dialog.toast(this, "视频播放后，获得分红！");
                        launchMode = "bonus";
                        Intent intent = new Intent(this, RewardVideoActivity.class);
                        intent.putExtra("mode", "miner");
                        videoLauncher.launch(intent);
                    } else {
                        if (stockData.getNext_time() > 0) {
                            Dialog.toast(this, "尚未结算分红！");
                        } else {
                            Intent intent = new Intent(this, TaskListActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    Dialog.toast(this, "数据请求中...");
                }
                break;
            case R.id.getStockSign:
                Dialog.toast(this, "视频播放后，获得签到奖励！");
                // Whether signing is allowed is checked in getSignStock after the video, so this
                // button launches the video even after today's sign-in.
                launchMode = "sign";
                Intent intent = new Intent(this, RewardVideoActivity.class);
                intent.putExtra("mode", "miner");
                videoLauncher.launch(intent);
                break;
        }
    }


    /**
     * Claims the pending dividend with an empty parameter map. On a 200 reply it plays the click
     * sound, toasts the server message and reloads the panel. A missing login opens the login
     * screen without closing this one.
     */
    private void getIncomeAction() {
        memberData = Function.getMemberData(this);
        if (memberData != null && memberData.getToken() != null) {
            Map<String, String> params = new HashMap<>();
            NetUtils.post("https://task.app.example/member/user/bonus", params, new NetUtils.onDisposeListener() {
                @Override public void onBefore(String tag) { }
                @Override
                public void onFailure(int code) {
                    NetError.showError(StockActivity.this, code);
                }

                @Override
                public void onSuccess(String result) {
                    MsgResult data = JSON.parseObject(result, MsgResult.class);
                    if (data.getCode() == 200) {
                        if (mediaPlayer != null) mediaPlayer.start();
                        Dialog.toast(StockActivity.this, data.getMsg());
                        getBonusData();
                    } else {
                        NetError.showError(StockActivity.this, data.getCode(), data.getMsg());
                    }
                }
            });
        } else {
            Jump.login(this);
        }
    }


    /**
     * Posts the daily sign-in only while stockData marks it open with "1"; otherwise, including
     * before the panel has loaded, it only toasts that today is already signed.
     */
    public void getSignStock() {
        if (stockData != null && stockData.getIs_sign().equals("1")) {
            NetUtils.post("https://task.app.example/member/user/sign", null, new NetUtils.onDisposeListener() {
                @Override
                public void onBefore(String tag) { }
                @Override
                public void onFailure(int code) {
                    NetError.showError(StockActivity.this, code);
                }
                @Override
                public void onSuccess(String result) {
                    MsgResult data = JSON.parseObject(result, MsgResult.class);
                    if (data.getCode() == 200) {
                        // The button and is_sign are updated locally at once, so a second tap
                        // before the reload finishes is refused by the check above.
                        getStockSign.setBackgroundResource(R.drawable.transparent_black_radius_20);
                        getStockSign.setText("已经签到");
                        stockData.setIs_sign("2");
                        String stockName = stockData.getStock_name();
                        String signPoints = stockData.getSign_points();
                        // The reward text uses the already loaded sign_points and stock_name, read
                        // before getBonusData replaces stockData.
                        Dialog.toast(StockActivity.this, "签到成功，获得" + signPoints + stockName);
                        if (mediaPlayer != null) mediaPlayer.start();
                        getBonusData();
                    } else {
                        NetError.showError(StockActivity.this, data.getCode(), data.getMsg());
                    }
                }
            });
        } else {
            Dialog.toast(this, "今日已签到！");
        }
    }


    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulled after release, so a success callback arriving after destruction skips the
            // sound instead of using a released player.
            mediaPlayer = null;
        }
        super.onDestroy();
    }


}
