/*
 * Shows the user's dividend figures and lets them claim a pending amount. onCreate only binds
 * views and click handlers. onResume checks login and calls getBonusData each time the screen
 * comes forward, so returning from the records screen shows fresh numbers. setBonusData picks the
 * claim button text from the parsed pending amount and the seconds until the next payout. onClick
 * applies the same checks before getIncomeAction posts the claim and reloads.
 */
package com.telsalia.bull.activity.stock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.base.Dialog;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.base.Tools;
import com.telsalia.bull.bean.MsgResult;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.view.CommonToolbar;

/**
 * 我的分红（应用商店「我的」页的分红入口）：股数、累计分红、待领分红，可直接领取，可看分红记录。
 * member/user/getBonus 取数据，member/user/bonus 领取。
 */
public class DynamicStockActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView stockName, stockNum, allBonus, getMoney, stockRule;
    /**
     * Null until the first successful load; onClick treats null as still loading.
     */
    private StockData.DataBean stockData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_stock);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("我的分红");

        stockName = findViewById(R.id.stockName);
        stockNum = findViewById(R.id.stockNum);
        allBonus = findViewById(R.id.allBonus);
        stockRule = findViewById(R.id.stockRule);
        getMoney = findViewById(R.id.getMoney);
        TextView bonusLogs = findViewById(R.id.bonusLogs);
        getMoney.setOnClickListener(this);
        bonusLogs.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a user who logged out elsewhere is sent to login on coming back
        // to this screen.
        MemberData.MemberBean memberData = Function.getMemberData(this);
        if (memberData == null || memberData.getToken() == null) {
            // 入口不检查登录，这里要求登录
            Jump.login(this);
            finish();
            return;
        }
        getBonusData();
    }

    private void getBonusData() {
        NetUtils.post("http://task.app.example/member/user/getBonus", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(DynamicStockActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                StockData data = JSON.parseObject(result, StockData.class);
                // The boxed code is null-checked before the comparison with 200, and a 200 reply
                // without data is ignored.
                if (data != null && data.getCode() != null && data.getCode() == 200 && data.getData() != null) {
                    stockData = data.getData();
                    setBonusData();
                } else if (data != null) {
                    NetError.showError(DynamicStockActivity.this, data.getCode() == null ? 0 : data.getCode(), data.getMsg());
                }
            }
        });
    }

    private void setBonusData() {
        stockName.setText("我的" + stockData.getStock_name());
        stockNum.setText(stockData.getStock_num());
        allBonus.setText(stockData.getStock_bonus());
        // A null rule leaves whatever text the layout already shows.
        if (stockData.getRule() != null) {
            stockRule.setText(Tools.htmlText(stockData.getRule()));
        }
        // Order of checks: a positive pending amount wins, then a countdown, then the low-holding
        // message.
        if (bonusNum() > 0) {
            getMoney.setText(Tools.htmlText("领取 <b>" + stockData.getBonus_num() + "</b> 元分红"));
        } else if (stockData.getNext_time() > 0) {
            // next_time is in seconds. Example: 5400 gives hour 1 and minute 90 % 60 = 30, and
            // 90000 gives 25 hours, since hours do not wrap at 24.
            int hour = stockData.getNext_time() / 3600;
            int minute = stockData.getNext_time() / 60 % 60;
            getMoney.setText("距离分红时间：" + hour + " 时 " + minute + " 分");
        } else {
            getMoney.setText(stockData.getStock_name() + "太低，请努力赚取吧");
        }
    }

    /**
     * Reparses the string on each call. A null, empty or non-numeric value makes parseDouble
     * throw, and any such exception yields 0.
     */
    private double bonusNum() {
        try {
            return Double.parseDouble(stockData.getBonus_num());
        } catch (Exception e) {
            return 0;
        }
    }

    // 领取分红
    private void getIncomeAction() {
        NetUtils.post("http://task.app.example/member/user/bonus", null, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String tag) {
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(DynamicStockActivity.this, code);
            }

            @Override
            public void onSuccess(String result) {
                MsgResult data = JSON.parseObject(result, MsgResult.class);
                if (data != null && data.getCode() != null && data.getCode() == 200) {
                    Dialog.toast(DynamicStockActivity.this, data.getMsg());
                    // Reloading after a successful claim updates both the figures and the button
                    // text.
                    getBonusData();
                } else if (data != null) {
                    NetError.showError(DynamicStockActivity.this, data.getCode() == null ? 0 : data.getCode(), data.getMsg());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.getMoney) {
            if (stockData == null) {
                Dialog.toast(this, "数据请求中...");
            } else if (bonusNum() <= 0) {
                // The toast text depends on next_time the same way the button text does.
                Dialog.toast(this, stockData.getNext_time() > 0 ? "尚未结算分红！" : "暂无可领取的分红");
            } else if (bonusNum() < 0.01) {
                Dialog.toast(this, "金额大于0.01元，才能分红！");
            } else {
                getIncomeAction();
            }
        } else if (id == R.id.bonusLogs) {
            // Opens the account detail screen with order set to "credit".
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("order", "credit");
            startActivity(intent);
        }
    }
}
