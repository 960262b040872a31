/*
 * Tests the older withdrawal flow under Robolectric against rows of the server state. order finds
 * a live cashOrders row, which tests read and edit directly to set up refused or repaid states;
 * openNewest reaches ExtractOrderActivity through the records list, and confirm presses the
 * positive button of the latest dialog. The tests cover the form with both coins and their fees,
 * confirming or paying again a paid order, switching platform and paying again a refused order at
 * most twice, and an admin passing an inviter-reward audit.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.bank.CreditAuditActivity;
import com.telsalia.bull.activity.bank.ExtractActivity;
import com.telsalia.bull.activity.bank.ExtractLogActivity;
import com.telsalia.bull.activity.bank.ExtractOrderActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older withdrawal form (either coin, with its fee), the older withdrawal order page (confirm arrival, pay again, switch platform) and the admin's inviter-reward audit. */
@Config(qualifiers = "h2400dp")
public class OldBankOrderTest extends AppTest {

    /**
     * Scans by cash_order_id and returns null when no row matches; the returned object is the
     * stored row itself, so the test's changes to it are seen by the server state.
     */
    private JSONObject order(String id) {
        for (JSONObject o : server.state().table("cashOrders")) {
            if (id.equals(o.getString("cash_order_id"))) return o;
        }
        return null;
    }

    /** Opens the member's newest withdrawal from the records list, as the list does. */
    private ExtractOrderActivity openNewest() {
        ExtractLogActivity logs = start(ExtractLogActivity.class);
        ListView list = logs.findViewById(R.id.extractList);
        // The clicked view is the data row built by AssetsTest.row at position 0, so order "1" is
        // expected to be the newest one listed.
        list.performItemClick(AssetsTest.row(list, 0), 0, 0);
        return follow(logs, ExtractOrderActivity.class);
    }

    private void confirm() {
        // Works only right after the click that opened a confirm dialog, since it takes the most
        // recent one.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
    }

    @Test
    public void olderFormTakesTheChosenCoinAndKeepsItsFee() throws Exception {
        login("13800000001", "123456");
        // With recharge at 11.00, the later 10 withdrawn from the recharge coin leaves 1.00, which
        // shows the 0.20 fee is recorded on the order and not taken from recharge.
        server.state().user("1001").put("recharge", "11.00");
        AssetsActivity assets = start(AssetsActivity.class);
        // The first child of the assets layout opens the withdrawal form.
        click(((LinearLayout) assets.findViewById(R.id.linearLayoutAssets)).getChildAt(0).findViewById(R.id.itemBox));
        ExtractActivity form = follow(assets, ExtractActivity.class);
        EditText money = form.findViewById(R.id.extractMoney);
        click(form.findViewById(R.id.btnConfirm));
        assertEquals("提现金额不能为空", String.valueOf(money.getError()));

        money.setText("200");
        click(form.findViewById(R.id.btnConfirm));
        // With an amount set, confirming opens the payment-way dialog; later clicks go through
        // this same dialog object, and the amount is read when AliPay is clicked, so typing 20
        // after the refusal and clicking again submits 20.
        Dialog ways = ShadowDialog.getLatestDialog();
        click(ways.findViewById(R.id.modeAliPay));
        assertEquals("余额不足", toast());
        money.setText("20");
        click(ways.findViewById(R.id.modeAliPay));
        assertEquals("5.50", server.state().user("1001").getString("balance"));
        assertEquals("20.00", order("2").getString("apply_price"));
        assertEquals("0.40", order("2").getString("tax"));   // coin 0: coinTax 1 % × 2

        click(form.findViewById(R.id.extractCash));   // coin 1, 充值
        money.setText("10");
        click(form.findViewById(R.id.btnConfirm));
        click(ways.findViewById(R.id.modeAliPay));
        assertEquals("1.00", server.state().user("1001").getString("recharge"));
        // The balance staying at 5.50 shows the coin switch moved the charge to recharge.
        assertEquals("5.50", server.state().user("1001").getString("balance"));
        assertEquals("0.20", order("3").getString("tax"));   // coin 1: cashTax 2 %
        // Confirming the dialog shown after the second withdrawal leads to the withdrawal records
        // list.
        confirm();
        follow(form, ExtractLogActivity.class);
    }

    @Test
    public void paidOrderIsConfirmedOrPaidAgain() throws Exception {
        login("13800000001", "123456");
        ExtractLogActivity logs = start(ExtractLogActivity.class);
        View row = AssetsTest.row(logs.findViewById(R.id.extractList), 0);
        // The newest order is paid, so its row offers the confirm entry "进入确认".
        assertNotNull(findText(row, "进入确认"));

        ExtractOrderActivity page = openNewest();
        // Confirming arrival sets confirmed to "1" on order 1 and the page shows the paid-out
        // message.
        click(page.findViewById(R.id.btnSuccess));
        confirm();
        assertEquals("确认成功，提现完成", toast());
        assertEquals("1", order("1").getString("confirmed"));
        assertEquals("已经成功打款！", ((TextView) page.findViewById(R.id.infoTime)).getText().toString());

        // Removing confirmed puts order 1 back into the paid state so the pay-again path can run
        // on it.
        order("1").remove("confirmed");
        page = openNewest();
        click(page.findViewById(R.id.btnFailure));
        confirm();
        assertEquals("已申请重新支付，请耐心等待", toast());
        assertEquals("0", order("1").getString("status"));
        // The balance is still 25.50 here, while the refused order in the next test is paid again
        // out of the balance, down to 15.50.
        assertEquals("25.50", server.state().user("1001").getString("balance"));
        assertTrue(((TextView) page.findViewById(R.id.infoTime)).getText().toString().startsWith("恭喜，提现申请成功了"));
    }

    @Test
    public void refusedOrderSwitchesPlatformAndIsPaidAgainFromTheBalanceAtMostTwice() throws Exception {
        login("13800000001", "123456");
        JSONObject o = order("1");
        // Order 1 becomes refused (status "2") with a reason, and WeChat withdrawals are enabled
        // in the first moneySettings row so the platform switch goes to WeChat.
        o.put("status", "2");
        o.put("remark", "支付宝账号不存在");
        server.state().table("moneySettings").get(0).put("wechat_extract", "1");

        ExtractOrderActivity page = openNewest();
        assertEquals("支付宝账号不存在", ((TextView) page.findViewById(R.id.infoReason)).getText().toString());
        click(page.findViewById(R.id.extractPlatform));
        assertEquals("已成功更换为微信收款，请点击申请重新支付！", toast());
        // The switch writes cash_type "wechat" onto the stored order.
        assertEquals("wechat", o.getString("cash_type"));

        click(page.findViewById(R.id.btnFailure));
        confirm();
        assertEquals("0", o.getString("status"));
        assertEquals("15.50", server.state().user("1001").getString("balance"));

        // Setting repay to "2" stands for two earlier repays, so this third request is refused and
        // the status stays "2".
        o.put("status", "2");
        o.put("repay", "2");
        page = openNewest();
        click(page.findViewById(R.id.btnFailure));
        confirm();
        assertEquals("已申请过2次重新支付，不能再申请", toast());
        assertEquals("2", o.getString("status"));
    }

    @Test
    public void adminAuditsInviterRewards() throws Exception {
        login("13800000001", "123456");
        assertEquals(0, AssetsTest.rows(start(CreditAuditActivity.class).findViewById(R.id.auditList)));   // no rights

        // The admin account sees the one pending audit, whose title flags uid 1001 as inviter with
        // a serial-number risk.
        login("10000000001", "root0001");
        ListView list = start(CreditAuditActivity.class).findViewById(R.id.auditList);
        assertEquals(1, AssetsTest.rows(list));
        View row = AssetsTest.row(list, 0);
        assertEquals("UID: 1001（推荐人，有连号风险！）", ((TextView) row.findViewById(R.id.logsTitle)).getText().toString());
        assertEquals(1, ((LinearLayout) row.findViewById(R.id.taskItemBox)).getChildCount());

        // Passing the audit removes its row, raises member 1001's balance to 26.50 and sets the
        // creditAudits row's status to "1".
        click(row.findViewById(R.id.btnAuditPass));
        confirm();
        assertEquals("审核通过，奖励已发放", toast());
        assertEquals(0, AssetsTest.rows(list));
        assertEquals("26.50", server.state().user("1001").getString("balance"));
        assertEquals("1", server.state().table("creditAudits").get(0).getString("status"));
    }
}
