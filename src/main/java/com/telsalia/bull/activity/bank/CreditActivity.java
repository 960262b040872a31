/*
 * Shows credit records in a ViewPager of CreditFragment pages, configured by the intent extras
 * mode, uid, order and oid. Mode defaults to "credit". "store" mode gets a single page with the
 * indicator hidden; any other mode gets four pages plus a toolbar menu that opens recharge,
 * extract and contacts screens. When an oid extra is present, pass and fail buttons open a
 * confirmation dialog. Confirming sends an audit request, and on success the activity returns
 * RESULT_OK with a status extra and finishes.
 */
package com.telsalia.bull.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.R;
import com.telsalia.bull.activity.contacts.ContactsActivity;
import com.telsalia.bull.adapter.AddFragmentAdapter;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.Jump;
import com.telsalia.bull.base.NetError;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.data.UserProfileData;
import com.telsalia.bull.view.CommonToolbar;
import com.telsalia.bull.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 收支明细页面
public class CreditActivity extends AppCompatActivity {

    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Optional user id from the intent; it is handed to every fragment and every screen launched
     * from the menu, and it changes the toolbar title.
     */
    private String uid;
    /**
     * Record kind for the first page and the selector for titles and layout; read from the intent
     * and defaulted to "credit" when absent.
     */
    private String mode;
    /**
     * Order id from the "oid" extra; when non-null the audit bar is shown and the audit request
     * uses it.
     */
    private String orderId;
    /**
     * Built once in showConfirmDialog and reused for both pass and fail.
     */
    private AlertDialog confirmDialog;
    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        mode = getIntent().getStringExtra("mode");
        uid = getIntent().getStringExtra("uid");

        if (mode == null) {
            mode = "credit";
        }

        if (uid != null) {
            // When a uid is given, the title embeds it, so a uid of 42 in recharge mode reads
            // "充值记录(42)".
            if (mode.equals("recharge")) {
                toolbar.setTitle("充值记录(" + uid + ")");
            } else {
                toolbar.setTitle("收支明细(" + uid + ")");
            }
            final UserProfileData userData = Function.getUserProfile(this);
            // Only a profile whose groupid is "1" gets a clickable toolbar, which opens Jump.shop
            // for the shown uid.
            if (userData != null && userData.getVariables().getGroupid().equals("1")) {
                toolbar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Jump.shop(CreditActivity.this, uid);
                    }
                });
            }
        } else {
            if (mode.equals("store")) {
                toolbar.setTitle("应用记录");
            } else {
                toolbar.setTitle("收支明细");
            }
        }

        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        // store 模式只显示一项
        if (mode.equals("store")) {
            // The store page still receives uid, which may be null here.
            CreditFragment storeFragment = CreditFragment.newInstance("store", uid);
            mFragments.add(storeFragment);
            indicator.setVisibility(View.GONE);

        } else {
            // The menu exists only outside store mode; its three entries map by index to the cases
            // in onMenuItemClick.
            toolbar.setMenuIcon(0, Arrays.asList("充值记录", "提现记录", "推广记录"));
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    onMenuItemClick(position);
                }
            });

            // The first page uses the incoming mode itself, so a "recharge" launch shows recharge
            // records there; the other three pages have fixed kinds.
            CreditFragment creditFragment = CreditFragment.newInstance(mode, uid);
            CreditFragment rewardFragment = CreditFragment.newInstance("reward", uid);
            CreditFragment bonusFragment = CreditFragment.newInstance("bonus", uid);
            CreditFragment browseFragment = CreditFragment.newInstance("browse", uid);
            mFragments.add(creditFragment);
            mFragments.add(rewardFragment);
            mFragments.add(bonusFragment);
            mFragments.add(browseFragment);
            indicator.setVisibility(View.VISIBLE);
        }

        ViewPager creditPager = findViewById(R.id.creditPager);
        creditPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));

        // Four titles matching the four non-store pages, in the same order.
        indicator.setTitles(Arrays.asList("主要明细", "推广提成", "积分记录", "其它记录"));
        String order = getIntent().getStringExtra("order");
        // An order extra of "bonus" opens on index 2, the bonus page; anything else opens on the
        // first page.
        if (order != null && order.equals("bonus")) {
            indicator.setViewPager(creditPager, 2);
        } else {
            indicator.setViewPager(creditPager, 0);
        }

        orderId = getIntent().getStringExtra("oid");
        if (orderId != null) {
            // The audit bar is hidden by default and appears only when an order id was passed in.
            LinearLayout auditExtract = findViewById(R.id.auditExtract);
            auditExtract.setVisibility(View.VISIBLE);
            TextView pass = findViewById(R.id.pass);
            TextView fail = findViewById(R.id.fail);

            pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("pass");
                }
            });

            fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("fail");
                }
            });
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside, so only its buttons close it. Content
     * text and the confirm listener are reset on each call, so the latest result ("pass" or
     * "fail") is the one sent.
     */
    private void showConfirmDialog(final String result) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView btnCancel = confirmView.findViewById(R.id.negativeButton);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }

        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        // Only "pass" and "fail" set text; both are the only values the buttons pass in.
        switch (result) {
            case "pass":
                dialogContent.setText("确认审核通过？");
                break;
            case "fail":
                dialogContent.setText("确认审核失败？");
                break;
        }

        TextView btnConfirm = confirmView.findViewById(R.id.positiveButton);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditExtractAction(result);
            }
        });
        confirmDialog.show();
    }

    /**
     * Sends the result as m and the order id as oid. A null orderId is caught here with a toast
     * before any request is made.
     */
    private void auditExtractAction(final String result) {
        if (orderId == null) {
            Function.toast(CreditActivity.this, "提现订单ID为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("m", result);
        params.put("oid", orderId);
        NetUtils.get("http://api.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2", params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String requestUrl) {
            }

            @Override
            public void onSuccess(String str) {
                MessageEntity res = JSON.parseObject(str, MessageEntity.class);
                // On "success" the caller gets RESULT_OK with status "4" for pass or "0" for fail,
                // and this screen closes; otherwise the server's messagestr is toasted and the
                // dialog stays open.
                if (res.getMessageval().equals("success")) {
                    Intent intent = new Intent(CreditActivity.this, PayListActivity.class);
                    if (result.equals("pass")) {
                        intent.putExtra("status", "4");
                    } else if (result.equals("fail")) {
                        intent.putExtra("status", "0");
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Function.toast(CreditActivity.this, res.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {
                NetError.showError(CreditActivity.this, code);
            }

        });
    }

    /**
     * Positions follow the menu list order: 0 relaunches this activity in recharge mode for the
     * same uid, 1 opens the extract log and 2 the contacts screen, each with the uid; other
     * positions do nothing.
     */
    private void onMenuItemClick(int position) {
        switch (position) {
            case 0:
                Intent creditIntent = new Intent(this, CreditActivity.class);
                creditIntent.putExtra("mode", "recharge");
                creditIntent.putExtra("uid", uid);
                startActivity(creditIntent);
                break;
            case 1:
                Intent extractIntent = new Intent(this, ExtractLogActivity.class);
                extractIntent.putExtra("uid", uid);
                startActivity(extractIntent);
                break;
            case 2:
                Intent promoteIntent = new Intent(this, ContactsActivity.class);
                promoteIntent.putExtra("uid", uid);
                startActivity(promoteIntent);
                break;
        }
    }

}
