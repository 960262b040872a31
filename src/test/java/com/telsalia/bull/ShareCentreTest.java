/*
 * Drives the share tab of the main screen and the invitation flow against the server state,
 * logging in as different seeded accounts in turn. Each test reaches the tab through shareTab,
 * which clicks the bottom menu entry and then looks the fragment up in the fragment manager, so
 * the tab's view exists only after that click. The reward test chains three sessions: a merchant
 * passes an invitee's task, an admin approves the resulting audit, and the inviter then finds the
 * reward in the income label. The copy tests read the system clipboard back to check what was
 * placed there.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsalia.bull.activity.account.DetailActivity;
import com.telsalia.bull.activity.account.DetailData;
import com.telsalia.bull.activity.bank.CreditAuditActivity;
import com.telsalia.bull.activity.main.MainActivity;
import com.telsalia.bull.activity.share.ShareFragment;
import com.telsalia.bull.activity.taskexamine.ExamineViewActivity;
import com.telsalia.bull.activity.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

/** IN1 and IN2: the share tab shows the invitation data and copies an invitation text; an invitee's first passed task pays its inviter once audited. */
public class ShareCentreTest extends AppTest {

    /**
     * Returns the root view of the first ShareFragment found after switching tabs; failing with an
     * AssertionError keeps a missing fragment from surfacing later as a NullPointerException.
     */
    private static View shareTab(MainActivity main) {
        click(main.findViewById(R.id.menuShare));
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareFragment) return fragment.getView();
        }
        throw new AssertionError("no share fragment");
    }

    @Test
    public void shareTabShowsRewardsAndMyInvitations() throws Exception {
        login("13800000001", "123456");
        View tab = shareTab(start(MainActivity.class));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.centerBox).getVisibility());
        assertEquals(3, ((LinearLayout) tab.findViewById(R.id.centerRewardBox)).getChildCount());
        assertEquals("邀请详情（2人）", ((TextView) tab.findViewById(R.id.shareCount)).getText().toString());
    }

    @Test
    public void incomeIsTheSumOfTheIncomeList() throws Exception {
        login("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        TextView income = shareTab(main).findViewById(R.id.shareMoney);
        click(income);
        ListView list = follow(main, DetailActivity.class).findViewById(R.id.logList);
        double sum = 0;
        // Sums every data row, stopping before the footer rows that getCount also includes; each
        // row's amount is parsed from its DetailData string.
        for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) sum += Double.parseDouble(((DetailData) list.getItemAtPosition(i)).getNum());
        assertTrue(sum > 0);
        // Locale.ROOT forces a dot as the decimal separator, so a sum of 1.5 is expected as 1.50
        // whatever the default locale.
        assertEquals(String.format(Locale.ROOT, "收入详情（%.2f元）", sum), income.getText().toString());
    }

    @Test
    public void inviteesFirstPassedTaskRewardsTheInviterOnceAudited() throws Exception {
        server.state().user("1001").put("p_id", "1005");   // 1001 was invited by 1005
        login("13800000002", "abcdef");   // the merchant passes 1001's first task (seed log 1)
        // Opening the examine screen for task 104 and pressing the yes button passes it; the
        // confirm step from TaskPostTest then accepts what follows.
        click(start(ExamineViewActivity.class, new Intent(app, ExamineViewActivity.class).putExtra("tid", "104")).findViewById(R.id.auditYes));
        TaskPostTest.confirm();

        login("10000000001", "root0001");
        ListView audits = start(CreditAuditActivity.class).findViewById(R.id.auditList);
        // Row 1 of the admin's credit audit list is approved through its pass button and then the
        // dialog's positive button.
        click(AssetsTest.row(audits, 1).findViewById(R.id.btnAuditPass));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
        assertEquals("审核通过，奖励已发放", toast());

        // The 10000000002 account is user 1005, the inviter set above, as SocialPagesTest also
        // relies on; its income must now be the 0.50 reward.
        login("10000000002", "root0002");
        TextView income = shareTab(start(MainActivity.class)).findViewById(R.id.shareMoney);
        assertEquals("收入详情（0.50元）", income.getText().toString());
    }

    @Test
    public void modelTextIsCopiedWithMyLink() throws Exception {
        String uid = login("13800000001", "123456").getUid();
        View tab = shareTab(start(MainActivity.class));
        click(tab.findViewById(R.id.modelEssayBox1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.shareCopy));
        assertEquals("复制成功！", toast());
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The copied text must start with the fixed invitation wording and end with p_id= and the
        // logged-in uid, e.g. p_id=1001; passing copied as the message shows it on failure.
        assertTrue(copied, copied.startsWith("我在牛帮做任务赚零花钱") && copied.endsWith("p_id=" + uid));
    }

    @Test
    public void copyingNeedsLogin() {
        // No one is logged in, so the same click leads to the login screen instead of the copy
        // dialog.
        MainActivity main = start(MainActivity.class);
        View tab = shareTab(main);
        click(tab.findViewById(R.id.modelEssayBox1));
        assertEquals(UserLoginActivity.class.getName(), nextStarted(main));
    }
}
