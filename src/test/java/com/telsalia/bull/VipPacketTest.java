/*
 * Covers VIP tiers, VIP card redemption and red packets against the test server, whose user
 * records and tables the tests read and change directly. Tier purchases go through a confirm
 * dialog and are checked against the balance and level_sort fields. Hall packets are opened
 * through the open helper, which clicks a row and returns the newest dialog. The share packet pays
 * out only after the share tool returns OK, and the task packet leads to its task. Sending a
 * packet charges the total plus the fee once, even when the button is tapped twice.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.telsalia.bull.activity.app.ShareToolActivity;
import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.card.VipCardActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.packet.PackageLogActivity;
import com.telsalia.bull.activity.packet.PacketActivity;
import com.telsalia.bull.activity.packet.PacketPostActivity;
import com.telsalia.bull.activity.taskdisplay.TaskViewActivity;
import com.telsalia.bull.activity.user.UserVipActivity;
import com.telsalia.bull.base.Jump;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** VP1 to VP3 and RP1 to RP4: VIP tiers and cards, the red-packet hall, opening, claim details and sending. */
@Config(qualifiers = "h2400dp")
public class VipPacketTest extends AppTest {

    /**
     * Returns the server's live record for a UID, so a put on it changes what the next request
     * sees; the balance top-up in buyATierFromTheBalance relies on this.
     */
    private JSONObject user(String uid) {
        return server.state().user(uid);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The pager page of the tier with this name. */
    private static View tier(UserVipActivity vip, String name) {
        ViewPager pager = vip.findViewById(R.id.userVipPager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // settle lets the page switch lay out before its children are searched.
            settle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (findText(pager.getChildAt(c), name) != null) return pager.getChildAt(c);
            }
        }
        throw new AssertionError("no tier " + name);
    }

    @Test
    public void tiersAndMyLevel() throws Exception {
        login("13800000002", "abcdef");
        MainActivity main = start(MainActivity.class);
        Jump.viper(main);
        UserVipActivity vip = follow(main, UserVipActivity.class);
        // Three tiers are offered, and the header shows this account's tier with no expiry.
        assertEquals(3, ((ViewPager) vip.findViewById(R.id.userVipPager)).getAdapter().getCount());
        assertEquals("月费会员", text(vip, R.id.vipName));
        assertEquals("到期时间：无", text(vip, R.id.vipTime));
    }

    @Test
    public void buyATierFromTheBalance() throws Exception {
        login("13800000001", "123456");
        UserVipActivity vip = start(UserVipActivity.class);
        assertEquals("普通会员", text(vip, R.id.vipName));
        click(tier(vip, "普通会员").findViewById(R.id.btnOpen));
        // Buying the tier the account already holds is refused until its VIP runs out.
        assertEquals("VIP到期后才能再次购买！", toast());

        click(tier(vip, "月费会员").findViewById(R.id.btnOpen));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("确认开通月费会员?"));
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        // With too little balance the purchase fails and level_sort stays at 1.
        assertEquals("余额不足，请先充值", toast());
        assertEquals("1", user("1001").getString("level_sort"));

        // The balance is raised on the server record and the same confirm button is pressed again,
        // so the dialog must still work after a failed attempt.
        user("1001").put("balance", "100.00");
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("开通成功", toast());
        // 100.00 minus the monthly price leaves 70.00, so the tier costs 30.00 here, and
        // level_sort moves from 1 to 2.
        assertEquals("70.00", user("1001").getString("balance"));
        assertEquals("2", user("1001").getString("level_sort"));
        assertEquals("月费会员", text(vip, R.id.vipName));
        // Only the leading digits of the expiry year are checked, so the test does not depend on
        // today's date.
        assertTrue(text(vip, R.id.vipTime).startsWith("到期时间：20"));
    }

    @Test
    public void vipCardsListedAndUsed() throws Exception {
        login("13800000001", "123456");
        VipCardActivity cards = start(VipCardActivity.class);
        ListView list = cards.findViewById(R.id.cardList);
        // The account's existing card appears in the first row; an unknown code is refused before
        // the listed code is redeemed.
        assertNotNull(findText(AssetsTest.row(list, 0), "VIPM88000001"));
        EditText code = cards.findViewById(R.id.code);
        code.setText("NOPE");
        click(cards.findViewById(R.id.btnConfirm));
        assertEquals("兑换码不存在", toast());
        code.setText("VIPM88000001");
        click(cards.findViewById(R.id.btnConfirm));
        assertEquals("兑换成功：月卡VIP", toast());
        assertEquals("2", user("1001").getString("level_sort"));
        // Redeeming sets the first redeemCodes row to status 2 and raises level_sort to 2, the
        // same level the monthly tier gives.
        assertEquals("2", server.state().table("redeemCodes").get(0).getString("status"));
    }

    private static ListView hall(PacketActivity packets) {
        return packets.findViewById(R.id.packageList);
    }

    /**
     * Clicks the row at this position, lets the network answers arrive, and returns the newest
     * dialog, which is the one that row opened.
     */
    private static Dialog open(ListView hall, int position) {
        hall.performItemClick(AssetsTest.row(hall, position), position, position);
        settle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hallSharePacketOpensAfterSharing() throws Exception {
        login("13800000003", "qwerty1");
        PacketActivity packets = start(PacketActivity.class);
        ListView hall = hall(packets);
        // Three packets are listed newest first, so position 0 is the task packet, 1 the share
        // packet and 2 the packet already fully given out.
        assertEquals(3, AssetsTest.rows(hall));

        // newest first: 7 (task), 1 (share), 2 (all given out)
        Dialog drained = open(hall, 2);
        // The drained packet's dialog shows the given-out message in its blessing field.
        assertEquals("红包已经派完了", ((TextView) drained.findViewById(R.id.packageBlessing)).getText().toString());
        click(drained.findViewById(R.id.btnClose));

        Dialog share = open(hall, 1);
        assertEquals("分享悬赏领红包", ((TextView) share.findViewById(R.id.packageBlessing)).getText().toString());
        // Opening a share packet starts the share tool first, and the claim waits on that tool's
        // result.
        click(share.findViewById(R.id.btnOpen));
        Intent shareTool = shadowOf(packets).getNextStartedActivity();
        assertEquals(ShareToolActivity.class.getName(), shareTool.getComponent().getClassName());
        // A cancelled share is reported as not shared.
        shadowOf(packets).receiveResult(shareTool, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("未分享", toast());

        // A fresh dialog is opened and the share returns OK, which claims 2.00, and the account's
        // balance then reads 2.00.
        click(open(hall, 1).findViewById(R.id.btnOpen));
        shareTool = shadowOf(packets).getNextStartedActivity();
        shadowOf(packets).receiveResult(shareTool, Activity.RESULT_OK, null);
        settle();
        assertEquals("领取成功，获得2.00元", toast());
        assertEquals("2.00", user("1003").getString("balance"));

        // RP3: the claim details
        PackageLogActivity log = follow(packets, PackageLogActivity.class);
        // The claim log holds a single row with the claimed amount, and the balance detail list
        // names the claim.
        ListView logs = log.findViewById(R.id.logList);
        assertEquals(1, AssetsTest.rows(logs));
        assertNotNull(findText(logs, "2.00"));
        // and the balance's detail list
        assertNotNull(findText(start(DetailActivity.class).findViewById(R.id.logList), "领取红包"));
    }

    @Test
    public void taskPacketLeadsToTheTask() throws Exception {
        login("13800000003", "qwerty1");
        PacketActivity packets = start(PacketActivity.class);
        // A task packet does not open directly: it shows a toast and starts TaskViewActivity
        // carrying task id 103 and packet id 7.
        click(open(hall(packets), 0).findViewById(R.id.btnOpen));
        assertEquals("完成悬赏领红包", toast());
        Intent task = shadowOf(packets).getNextStartedActivity();
        assertEquals(TaskViewActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("103", task.getStringExtra("tid"));
        assertEquals("7", task.getStringExtra("pid"));
    }

    @Test
    public void sendAPacket() throws Exception {
        login("13800000001", "123456");
        PacketPostActivity post = start(PacketPostActivity.class);
        // The tip states a minimum total of 1 and a 2% fee taken from the balance.
        assertEquals("红包总额最低 1 元，手续费 2%，从账户余额中扣除", text(post, R.id.settingTips));
        ((EditText) post.findViewById(R.id.packetMoney)).setText("50");
        ((EditText) post.findViewById(R.id.packetNum)).setText("5");
        click(post.findViewById(R.id.btnPost));
        // A total of 50 split into 5 is more than the balance covers, so the send is refused.
        assertEquals("余额不足", toast());

        ((EditText) post.findViewById(R.id.packetMoney)).setText("10");
        ((EditText) post.findViewById(R.id.packetSlogan)).setText("大家辛苦了");
        // a second tap while the first hand-out is on its way sends no second packet
        View btnPost = post.findViewById(R.id.btnPost);
        // Two full taps are sent with only the main looper idled between them, so the first send
        // is still in flight when the second tap lands; settle then waits for every answer.
        touch(btnPost, MotionEvent.ACTION_DOWN, 1);
        touch(btnPost, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idle();
        touch(btnPost, MotionEvent.ACTION_DOWN, 1);
        touch(btnPost, MotionEvent.ACTION_UP, 1);
        settle();
        assertEquals("红包已发出", toast());
        assertTrue(post.isFinishing());
        // A total of 10 plus the 2% fee costs 10.20, and the balance must end at 15.30 after that
        // one charge.
        assertEquals("15.30", user("1001").getString("balance"));
        // The newest redPackets row is the packet just sent, and its red_id must be returned to
        // the caller as the pid result extra.
        JSONObject sent = server.state().table("redPackets").get(server.state().table("redPackets").size() - 1);
        assertEquals("大家辛苦了", sent.getString("title"));
        assertEquals(sent.getString("red_id"), shadowOf(post).getResultIntent().getStringExtra("pid"));
    }
}
