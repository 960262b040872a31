/*
 * Drives the account screens against the test server that AppTest's rule runs: each test logs in
 * member 13800000001 (uid 1001, balance 25.50), starts or follows activities, clicks views and
 * then checks both the screen and the rows of server.state(). Recharges go through the Alipay
 * PayTask. In the paid tests the PaidPayTask shadow replaces payV2 and first runs a notice that
 * marks the server's order paid. The other tests use the real class, which ends without payment.
 * waitFor polls for outcomes that come only after further network and looper rounds. row and rows
 * read list items past their header views.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.telsalia.bull.activity.account.AssetsActivity;
import com.telsalia.bull.activity.account.BankActivity;
import com.telsalia.bull.activity.account.BankLogsActivity;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.bank.ExtractActivity;
import com.telsalia.bull.activity.bank.ExtractLogActivity;
import com.telsalia.bull.activity.bank.ExtractOrderActivity;
import com.telsalia.bull.activity.credit.CreditGroupActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.main.UserFragmentCenter;
import com.telsalia.bull.activity.store.AssetsExtractActivity;
import com.telsalia.bull.activity.user.UserLoginActivity;
import com.telsalia.bull.activity.user.UserNewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** AC1 to AC6: assets (also the older page: two coins, recharge, transfer), recharge (unpaid, and paid through a test-only pay answer, also on the older page), withdraw, records, details, credit. */
@Config(qualifiers = "h2400dp")
public class AssetsTest extends AppTest {

    /** Test-only: the Alipay stand-in answers paid, after the test's payment notice reached the server. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Static, so it outlives a single test: each test that installs this shadow sets it before
         * the recharge, and payV2 runs whatever was set last.
         */
        static Runnable notice;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
            // The notice runs before the answer is returned, so the order already carries paid=1
            // when the app reports the payment back to the server. The paid tests then see status
            // 1 and the credited balance.
            notice.run();
            Map<String, String> result = new HashMap<>();
            // The app reads this map as the pay result. With this status the paid tests expect the
            // success toast, while unshadowed tests get the "client not installed" toast and an
            // unpaid order.
            result.put("resultStatus", "9000");
            result.put("memo", "");
            return result;
        }
    }

    /**
     * At most 200 rounds of a 10 ms sleep plus settle, so roughly two seconds of real time. The
     * condition is tested before each sleep, so one already met costs nothing. The final
     * assertTrue turns a timeout into a test failure.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The server's member row, read straight from state so balances are checked at the source and
     * not only on screen.
     */
    private JSONObject user(String uid) {
        return server.state().user(uid);
    }

    @Test
    public void myAssetsFromTheUserCentre() throws Exception {
        // The user centre is a child fragment inside one of MainActivity's top-level fragments, so
        // the search walks each fragment's child manager. If none is found, centre stays null and
        // the next click fails.
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        click(main.findViewById(R.id.menuUser));
        View centre = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof UserFragmentCenter) centre = child.getView();
            }
        }
        click(centre.findViewById(R.id.mineAssets));
        AssetsActivity assets = follow(main, AssetsActivity.class);
        assertEquals("25.50", ((TextView) assets.findViewById(R.id.allMoney)).getText().toString());
        LinearLayout coins = assets.findViewById(R.id.linearLayoutAssets);
        assertEquals(2, coins.getChildCount());
        click(coins.getChildAt(1).findViewById(R.id.itemBox));   // 申请提现
        ExtractActivity extract = follow(assets, ExtractActivity.class);
        // A missing-data toast here would mean the coin row started the withdraw screen without
        // the extras it needs.
        assertNotEquals("数据遗漏，请返回重试！", toast());
        assertTrue(((TextView) extract.findViewById(R.id.extractCash)).getText().toString().startsWith("充值  可提"));
        assertTrue(TaskHallTest.shows(extract, "理财App充值提现"));
    }

    /**
     * No pay shadow here: the order is still created on the server (20.00, status 0), but the
     * balance stays at 25.50.
     */
    @Test
    public void olderPageRechargeByAlipayStaysUnpaid() throws Exception {
        login("13800000001", "123456");
        AssetsActivity assets = start(AssetsActivity.class);
        click(assets.findViewById(R.id.recharge));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rechargeMoney)).setText("20");
        click(dialog.findViewById(R.id.modeAliPay));
        waitFor(() -> "未安装支付宝客户端，支付未完成".equals(toast()));
        JSONObject order = server.state().table("balanceOrders").get(0);
        assertEquals("20.00", order.getString("price"));
        assertEquals("0", order.getString("status"));
        assertEquals("25.50", user("1001").getString("balance"));
    }

    /**
     * Same older page with the paid shadow: 25.50 + 20 = 45.50 on a freshly started
     * AssetsActivity. The first recharge then unlocks the new-member task at row 0, which pays 1
     * yuan when claimed.
     */
    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void olderPagePaidOrderIsCreditedAsTheFirstRecharge() throws Exception {
        login("13800000001", "123456");
        // The orders table is empty before this recharge, so index 0 is the order the app is about
        // to create.
        PaidPayTask.notice = () -> server.state().table("balanceOrders").get(0).put("paid", "1");
        AssetsActivity assets = start(AssetsActivity.class);
        click(assets.findViewById(R.id.recharge));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rechargeMoney)).setText("20");
        click(dialog.findViewById(R.id.modeAliPay));
        waitFor(() -> "支付成功".equals(toast()));
        assertEquals("45.50", ((TextView) start(AssetsActivity.class).findViewById(R.id.allMoney)).getText().toString());
        ListView news = start(UserNewActivity.class).findViewById(R.id.newTaskList);
        news.performItemClick(null, 0, 0);   // 首次充值, waiting to be drawn
        settle();
        assertEquals("领取成功，获得1元", toast());
    }

    @Test
    public void olderPageTransfersBalanceToTheSecondCoin() throws Exception {
        login("13800000001", "123456");
        AssetsActivity assets = start(AssetsActivity.class);
        click(assets.findViewById(R.id.assetsChange));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogNumber)).setText("99999999999");
        click(dialog.findViewById(R.id.positive));
        assertEquals("25.50", user("1001").getString("balance"));
        ((EditText) dialog.findViewById(R.id.dialogNumber)).setText("10");
        click(dialog.findViewById(R.id.positive));
        assertEquals("转换成功", toast());
        // 25.50 − 10 = 15.50 left in balance, and the 10 lands in the recharge coin as 10.00. The
        // coin rows on the same open activity show both without a restart.
        assertEquals("15.50", user("1001").getString("balance"));
        assertEquals("10.00", user("1001").getString("recharge"));
        LinearLayout coins = assets.findViewById(R.id.linearLayoutAssets);
        assertEquals("15.50", ((TextView) coins.getChildAt(0).findViewById(R.id.coinNum)).getText().toString());
        assertEquals("10.00", ((TextView) coins.getChildAt(1).findViewById(R.id.coinNum)).getText().toString());
    }

    /**
     * Opens the newer page's recharge dialog, types the amount and taps Alipay. The dialog is
     * returned so the caller can read the field's error or type again.
     */
    private Dialog rechargeDialog(AssetsExtractActivity assets, String amount) {
        click(assets.findViewById(R.id.assetsRecharge));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rechargeMoney)).setText(amount);
        click(dialog.findViewById(R.id.modeAliPay));
        return dialog;
    }

    @Test
    public void rechargeStaysUnpaidAndBelowTheLeastIsRefused() throws Exception {
        login("13800000001", "123456");
        AssetsExtractActivity assets = start(AssetsExtractActivity.class);
        assertEquals("25.50", ((TextView) assets.findViewById(R.id.allMoney)).getText().toString());

        Dialog dialog = rechargeDialog(assets, "5");
        // 5 is under the 10 minimum, so the field shows an error and no order reaches the server.
        assertEquals("最少充值10元", String.valueOf(((EditText) dialog.findViewById(R.id.rechargeMoney)).getError()));
        assertTrue(server.state().table("balanceOrders").isEmpty());

        ((EditText) dialog.findViewById(R.id.rechargeMoney)).setText("20");
        click(dialog.findViewById(R.id.modeAliPay));
        waitFor(() -> "未安装支付宝客户端，支付未完成".equals(toast()));
        assertEquals("0", server.state().table("balanceOrders").get(0).getString("status"));
        assertEquals("25.50", user("1001").getString("balance"));
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk.app")
    public void paidRechargeIsConfirmedAndGrowsTheBalance() throws Exception {
        login("13800000001", "123456");
        // The live table list, so the notice below sees the order the app creates later. It marks
        // the newest one.
        List<JSONObject> orders = server.state().table("balanceOrders");
        PaidPayTask.notice = () -> orders.get(orders.size() - 1).put("paid", "1");
        AssetsExtractActivity assets = start(AssetsExtractActivity.class);
        rechargeDialog(assets, "20");
        // 25.50 + 20 = 45.50. The wait is on the server balance, because confirmation lands after
        // the pay answer.
        waitFor(() -> "45.50".equals(user("1001").getString("balance")));
        assertEquals("支付成功", toast());
        assertEquals("1", orders.get(0).getString("status"));
        List<JSONObject> logs = server.state().table("accountLogs");
        assertEquals("余额充值", logs.get(logs.size() - 1).getString("title"));
    }

    @Test
    public void withdrawRefusedOverTheBalanceThenRecorded() throws Exception {
        login("13800000001", "123456");
        AssetsExtractActivity assets = start(AssetsExtractActivity.class);
        click(assets.findViewById(R.id.assetsExtract));
        // No amount chosen yet. Then 200 is over the 25.50 balance.
        assertEquals("请选择提现金额！", toast());
        click(assets.findViewById(R.id.money200));
        click(assets.findViewById(R.id.assetsExtract));
        assertEquals("余额不足", toast());

        click(assets.findViewById(R.id.money20));
        click(assets.findViewById(R.id.assetsExtract));
        // 25.50 − 20 = 5.50. The new order is at index 1 because the server already holds one cash
        // order, which is also why the record list below has two rows.
        assertEquals("5.50", user("1001").getString("balance"));
        JSONObject order = server.state().table("cashOrders").get(1);
        assertEquals("20.00", order.getString("apply_price"));
        assertEquals("0", order.getString("status"));
        android.app.AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the success dialog is what starts the records screen followed next.
        click(done.getButton(android.app.AlertDialog.BUTTON_POSITIVE));

        // AC4: the withdrawal shows in the records, newest first, and opens its order page
        ExtractLogActivity logs = follow(assets, ExtractLogActivity.class);
        ListView list = logs.findViewById(R.id.extractList);
        assertEquals(2, rows(list));
        View row = row(list, 0);
        assertNotNull(findText(row, "20.00 元"));
        list.performItemClick(row, 0, 0);
        ExtractOrderActivity orderPage = follow(logs, ExtractOrderActivity.class);
        // The order page's number must be the server's cash_order_id of the new withdrawal.
        assertEquals("提现编号 - SDM " + order.getString("cash_order_id") + "号",
                ((TextView) orderPage.findViewById(R.id.orderId)).getText().toString());
        assertTrue(((TextView) orderPage.findViewById(R.id.infoTime)).getText().toString().startsWith("恭喜，提现申请成功了"));
    }

    /** The i-th item row of a list (after its headers). */
    static View row(ListView list, int i) {
        // Asks the adapter for a fresh view with no recycled one, so it works whether or not the
        // ListView has laid that row out. Adapter positions count the header views, hence the
        // offset.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    static int rows(ListView list) {
        // Once a ListView has headers or footers, its adapter counts those views too, so both are
        // taken off to leave data rows only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private ListView details(Intent extras) {
        // setClass keeps the extras already put on the intent and only points it at
        // DetailActivity.
        extras.setClass(RuntimeEnvironment.getApplication(), DetailActivity.class);
        return start(DetailActivity.class, extras).findViewById(R.id.logList);
    }

    @Test
    public void detailsInEachMode() throws Exception {
        // Before any login, the details screen asks for the login screen instead of loading.
        assertEquals(UserLoginActivity.class.getName(), nextStarted(start(DetailActivity.class)));   // not logged in
        login("13800000001", "123456");
        // Default mode shows the member's three account logs. The reward, credit and store modes
        // each filter down to one row.
        assertEquals(3, rows(details(new Intent())));
        ListView reward = details(new Intent().putExtra("order", "reward"));   // IN7 invite income
        assertEquals(1, rows(reward));
        View row = row(reward, 0);
        assertNotNull(findText(row, "+ 1.50 元"));
        assertNotNull(findText(row, "UID: 1002  下级完成任务"));
        assertEquals(1, rows(details(new Intent().putExtra("order", "credit"))));
        assertEquals(1, rows(details(new Intent().putExtra("mode", "store"))));
    }

    @Test
    public void creditLevelsMarkMine() throws Exception {
        login("13800000001", "123456");
        CreditGroupActivity credit = start(CreditGroupActivity.class);
        ListView groups = credit.findViewById(R.id.groupList);
        // Three credit levels. Row 1 is the member's own level and shows the upgrade mark, while
        // row 2 keeps it hidden.
        assertEquals(3, rows(groups));
        View mine = row(groups, 1);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.groupUp).getVisibility());
        assertEquals(View.GONE, row(groups, 2).findViewById(R.id.groupUp).getVisibility());
    }

    @Test
    public void savingsDepositListAndTakeOut() throws Exception {
        login("13800000001", "123456");
        BankActivity bank = start(BankActivity.class);
        assertEquals("0.05%", ((TextView) bank.findViewById(R.id.depositRate)).getText().toString());
        assertEquals("1000.00", ((TextView) bank.findViewById(R.id.allMoney)).getText().toString());
        assertEquals("+15.00", ((TextView) bank.findViewById(R.id.allIncome)).getText().toString());

        click(bank.findViewById(R.id.btnPut));
        Dialog put = ShadowDialog.getLatestDialog();
        EditText amount = put.findViewById(R.id.putMoney);
        amount.setText("5");
        click(put.findViewById(R.id.btnConfirm));
        // Deposit rules, checked on the field before any request: at least 10, then whole numbers
        // only (12.5 fails).
        assertEquals("存入金额10元起", String.valueOf(amount.getError()));
        amount.setText("12.5");
        click(put.findViewById(R.id.btnConfirm));
        assertEquals("存入金额必须为整数", String.valueOf(amount.getError()));
        amount.setText("20");
        click(put.findViewById(R.id.btnConfirm));
        assertEquals("存入成功", toast());
        assertEquals("5.50", user("1001").getString("balance"));
        // 25.50 − 20 = 5.50 balance, and 1000.00 + 20 = 1020.00 in savings.
        assertEquals("1020.00", ((TextView) bank.findViewById(R.id.allMoney)).getText().toString());

        click(bank.findViewById(R.id.btnOut));
        BankLogsActivity logs = follow(bank, BankLogsActivity.class);
        ListView list = logs.findViewById(R.id.logList);
        assertEquals(2, rows(list));
        list.performItemClick(null, 0, 0);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        // Row 0 is a fixed-term deposit not yet due. Row 1 pays principal plus income, 1000 + 15 =
        // 1015, so the balance becomes 5.50 + 1015 = 1020.50.
        assertEquals("定期未到期，不能取出", toast());
        list.performItemClick(null, 1, 1);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm));
        assertEquals("取出成功，本息1015.00元已存入余额", toast());
        assertEquals("1020.50", user("1001").getString("balance"));
    }
}
