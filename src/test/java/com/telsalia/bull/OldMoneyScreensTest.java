/*
 * Opens older money screens straight from their Intents under Robolectric on a tall screen and
 * counts list rows with AssetsTest's helpers. A member first creates a withdrawal so an admin can
 * see it in PayListActivity, refuse it in CreditActivity and find it among the audited orders; the
 * same CreditActivity without extras shows two detail tabs. Other tests count the reward list,
 * both tabs of the packet hall and the Taobao goods before and after a search.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.bank.CreditActivity;
import com.telsalia.bull.activity.bank.PayListActivity;
import com.telsalia.bull.activity.bank.PayLogActivity;
import com.telsalia.bull.activity.bank.RewardActivity;
import com.telsalia.bull.activity.other.TaoBaoActivity;
import com.telsalia.bull.activity.packet.PackageActivity;
import com.telsalia.bull.activity.store.AssetsExtractActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The older money screens, each opened by its Intent: the admin withdrawal list, audit and audited list, reward list, details tabs, packet hall, Taobao goods. */
@Config(qualifiers = "h2400dp")
public class OldMoneyScreensTest extends AppTest {

    /**
     * Tabs are picked by their index in the fragment manager's list, so the index follows the
     * order the fragments were added; the fragment must already have its view.
     */
    private static ListView list(FragmentActivity activity, int tab, int id) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(tab);
        return fragment.getView().findViewById(id);
    }

    @Test
    public void adminAuditsAWithdrawal() throws Exception {
        login("13800000002", "abcdef");
        AssetsExtractActivity assets = start(AssetsExtractActivity.class);
        // Member 1002 withdraws the 50 preset, leaving a balance of 53.00 and a new order at index
        // 1 of cashOrders.
        click(assets.findViewById(R.id.money50));
        click(assets.findViewById(R.id.assetsExtract));
        JSONObject order = server.state().table("cashOrders").get(1);
        assertEquals("53.00", server.state().user("1002").getString("balance"));

        assertEquals(0, AssetsTest.rows(start(PayListActivity.class).findViewById(R.id.bankList)));   // no rights
        login("10000000001", "root0001");
        ListView orders = start(PayListActivity.class).findViewById(R.id.bankList);
        assertEquals(1, AssetsTest.rows(orders));
        assertNotNull(findText(AssetsTest.row(orders, 0), "审核提现"));

        // Given uid and oid extras, CreditActivity audits that order; without extras, as in
        // rewardsAndDetailTabs, it shows the detail tabs.
        Intent audit = new Intent(app, CreditActivity.class).putExtra("uid", "1002").putExtra("oid", order.getString("cash_order_id"));
        CreditActivity credit = start(CreditActivity.class, audit);
        // Refusing sets the order's status to "2" and gives the 50 back: 53.00 + 50 = 103.00.
        click(credit.findViewById(R.id.fail));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertTrue(credit.isFinishing());
        assertEquals("2", order.getString("status"));
        assertEquals("103.00", server.state().user("1002").getString("balance"));

        ListView audited = start(PayLogActivity.class).findViewById(R.id.rechargeList);   // what this admin audited
        // The audited list holds the one order this admin just refused.
        assertEquals(1, AssetsTest.rows(audited));
    }

    @Test
    public void rewardsAndDetailTabs() throws Exception {
        login("13800000001", "123456");
        RewardActivity reward = start(RewardActivity.class);
        assertEquals(1, AssetsTest.rows(reward.findViewById(R.id.rewardList)));

        CreditActivity credit = start(CreditActivity.class);
        // The details screen is expected to list 3 rows on its first tab and 1 on its second, with
        // a non-empty title in the first row.
        assertEquals(3, AssetsTest.rows(list(credit, 0, R.id.creditList)));
        TextView title = AssetsTest.row(list(credit, 0, R.id.creditList), 0).findViewById(R.id.logsTitle);
        assertNotEquals("", title.getText().toString());
        assertEquals(1, AssetsTest.rows(list(credit, 1, R.id.creditList)));
    }

    @Test
    public void olderPacketHallHasBothTabs() throws Exception {
        login("13800000003", "qwerty1");
        PackageActivity hall = start(PackageActivity.class);
        // For member 1003 the older packet hall is expected to list 3 packets on its first tab and
        // 1 on its second.
        assertEquals(3, AssetsTest.rows(list(hall, 0, R.id.packageList)));
        assertEquals(1, AssetsTest.rows(list(hall, 1, R.id.packageList)));
    }

    @Test
    public void taobaoGoodsAndSearch() throws Exception {
        TaoBaoActivity goods = start(TaoBaoActivity.class);
        assertEquals(2, AssetsTest.rows(goods.findViewById(R.id.goodsList)));
        ((EditText) goods.findViewById(R.id.search)).setText("保温杯");
        // Searching starts a new TaoBaoActivity instead of filtering in place; that new screen
        // lists the single matching item.
        click(goods.findViewById(R.id.btnSearch));
        TaoBaoActivity found = follow(goods, TaoBaoActivity.class);
        ListView list = found.findViewById(R.id.goodsList);
        assertEquals(1, AssetsTest.rows(list));
        assertNotNull(findText(AssetsTest.row(list, 0), "保温杯 316不锈钢 500ml"));
    }
}
