/*
 * Robolectric tests drive the food shell, its guide, goods list, share and mine tabs and the sign
 * gift through clicks, then check toasts, view visibility, shared preferences and the fake
 * server's tables. Each test starts its screens with start or follow and switches the acting user
 * with login, so results depend on the seeded state and on earlier steps in the same test. Server
 * settings such as the home entry must be written before the screen that reads them starts. All
 * tests run with a screen height of 2400dp.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telsalia.bull.activity.app.ImageEnlargeActivity;
import com.telsalia.bull.activity.food.FoodActivity;
import com.telsalia.bull.activity.food.FoodGiftFragment;
import com.telsalia.bull.activity.food.GoodsActivity;
import com.telsalia.bull.activity.food.OrderDetailActivity;
import com.telsalia.bull.activity.share.PosterActivity;
import com.telsalia.bull.activity.welcome.WelcomeActivity;
import com.telsalia.bull.server.State;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** FD1 to FD6 and ST4 on the food side: shell and consent, rebate link, goods, share tab, mine tab with orders, sign gift. */
@Config(qualifiers = "h2400dp")
public class FoodTest extends AppTest {

    /**
     * Searches the whole window from its decor view, so views outside the content frame are
     * matched as well.
     */
    private static View text(FoodActivity food, String s) {
        return findText(food.getWindow().getDecorView(), s);
    }

    @Test
    public void foodEntryOpensTheShellWithItsPrivacyConsent() {
        // The entry is set before WelcomeActivity starts, and the test then expects the welcome
        // screen to lead on to FoodActivity.
        server.state().home.put("entry", "food");
        FoodActivity food = follow(start(WelcomeActivity.class), FoodActivity.class);
        // Declining consent comes first: the latest dialog then carries the basic-features notice,
        // and nothing is stored under the privacy key.
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.negativeButton));
        assertEquals("如您不同意，将使用基本功能！",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(app.getSharedPreferences("agreed_Prefs", Context.MODE_PRIVATE).getString("privacy", null));

        // A fresh shell asks again because nothing was stored; accepting writes "yes" under
        // privacy in agreed_Prefs.
        food = start(FoodActivity.class);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton));
        assertEquals("yes", app.getSharedPreferences("agreed_Prefs", Context.MODE_PRIVATE).getString("privacy", null));
        assertEquals(View.VISIBLE, food.findViewById(R.id.mtBox).getVisibility());
        // not logged in: gift and share centre lead to the mine tab's login
        click(food.findViewById(R.id.menuCenter));
        assertEquals(View.VISIBLE, food.findViewById(R.id.overView).getVisibility());
        // Unlike the centre tab, the shop menu needs no login and launches GoodsActivity straight
        // away.
        click(food.findViewById(R.id.menuShop));
        assertEquals(GoodsActivity.class.getName(), nextStarted(food));
    }

    @Test
    public void guideShowsItsImagesOneByOne() {
        server.state().home.put("entry", "food");
        FoodActivity food = follow(start(WelcomeActivity.class), FoodActivity.class);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton));
        click(food.findViewById(R.id.help));
        ImageEnlargeActivity guide = follow(food, ImageEnlargeActivity.class);
        // Seven taps move through the guide without closing it; the eighth tap finishes the
        // activity, so the test expects eight images in turn.
        for (int i = 1; i < 8; i++) click(guide.findViewById(R.id.imageBigger));
        assertFalse(guide.isFinishing());
        click(guide.findViewById(R.id.imageBigger));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void rebateBoxAsksForTheLinkThenHandsItToWeChat() throws Exception {
        // No user is logged in yet, so tapping mtBox raises the login overlay rather than a link
        // prompt.
        FoodActivity food = start(FoodActivity.class);
        click(food.findViewById(R.id.mtBox));
        assertEquals(View.VISIBLE, food.findViewById(R.id.overView).getVisibility());
        login("13800000001", "123456");
        click(food.findViewById(R.id.menuHome));
        // After login, elmBox reaches the hand-off to WeChat, which the test environment lacks, so
        // the not-installed toast is the expected end.
        click(food.findViewById(R.id.elmBox));
        assertEquals("未安装微信", toast());
    }

    @Test
    public void goodsAreListedByCategory() {
        GoodsActivity goods = start(GoodsActivity.class);
        View root = goods.getWindow().getDecorView();
        assertNotNull(findText(root, "矿泉水 550ml×12"));
        // Choosing the 甜品饮品 category refills goodsList with that category's items; the meal item
        // 黄焖鸡米饭单人餐 is then absent.
        click(findText(goods.findViewById(R.id.cateBox), "甜品饮品"));
        assertNotNull(findText(goods.findViewById(R.id.goodsList), "芝士奶盖茶"));
        assertNull(findText(goods.findViewById(R.id.goodsList), "黄焖鸡米饭单人餐"));
        // The coupon field is expected to read 券 3元 after the switch.
        assertEquals("券 3元", ((TextView) goods.findViewById(R.id.coupon)).getText().toString());
    }

    @Test
    public void shareTabSharesToMomentsAndOpensTheFoodPoster() throws Exception {
        login("13800000001", "123456");
        FoodActivity food = start(FoodActivity.class);
        click(food.findViewById(R.id.menuCenter));
        click(food.findViewById(R.id.share));
        assertEquals("未安装微信", toast());
        click(food.findViewById(R.id.poster));
        // The poster intent is expected to carry mode "food" and, as shareDown, the share table's
        // down value from the server.
        Intent poster = shadowOf(food).getNextStartedActivity();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("food", poster.getStringExtra("mode"));
        assertEquals(server.state().share.getString("down"), poster.getStringExtra("shareDown"));
    }

    @Test
    public void shareTabShowsMyInvitationsAndCopiesAModelText() throws Exception {
        login("13800000001", "123456");
        FoodActivity food = start(FoodActivity.class);
        click(food.findViewById(R.id.menuCenter));
        assertEquals(View.VISIBLE, food.findViewById(R.id.centerBox).getVisibility());
        // The income line shows user 1001's seeded earnings in the form 收入详情（1.50元）.
        assertEquals("收入详情（1.50元）", ((TextView) food.findViewById(R.id.shareMoney)).getText().toString());
        click(food.findViewById(R.id.modelEssayBox1));
        // The copy button lives in the dialog opened by the first model text.
        click(ShadowAlertDialog.getLatestDialog().findViewById(R.id.shareCopy));
        assertEquals("复制成功！", toast());
    }

    @Test
    public void mineTabLogsInWithTermsAndShowsMyOrders() {
        FoodActivity food = start(FoodActivity.class);
        click(food.findViewById(R.id.menuUser));
        // This first press comes before any credentials are typed; the refusal asserted below
        // follows the second press, made with credentials but with regRule unchecked.
        click(food.findViewById(R.id.btnLogin));
        ((TextView) food.findViewById(R.id.username)).setText("13800000001");
        ((TextView) food.findViewById(R.id.password)).setText("123456");
        click(food.findViewById(R.id.btnLogin));
        assertEquals("请先阅读与同意用户协议与隐私政策！", toast());
        ((CheckBox) food.findViewById(R.id.regRule)).setChecked(true);
        click(food.findViewById(R.id.btnLogin));
        assertEquals("登录成功", toast());
        // Login with 13800000001 yields uid 1001 in the mine tab.
        assertEquals("UID: 1001", ((TextView) food.findViewById(R.id.uid)).getText().toString());

        click(food.findViewById(R.id.order));
        OrderDetailActivity orders = follow(food, OrderDetailActivity.class);
        View list = orders.findViewById(R.id.orderList);
        // Only this user's orders are listed: the 老王黄焖鸡 order with its 返现 ￥0.60 line appears,
        // while the 沙县小吃 order does not.
        assertNotNull(findText(list, "[饿了么] 老王黄焖鸡"));
        assertNotNull(findText(list, "返现 ￥0.60"));
        assertNull(findText(list, "[美团] 沙县小吃"));
    }

    @Test
    public void signGiftSignsOncePerDay() throws Exception {
        FoodActivity food = start(FoodActivity.class);
        // The fragment is attached by hand with commitNow so its view exists at once; settle runs
        // before any view is read.
        FoodGiftFragment gift = new FoodGiftFragment();
        food.getSupportFragmentManager().beginTransaction().add(R.id.fragmentMainBox, gift).commitNow();
        settle();
        TextView action = gift.getView().findViewById(R.id.signAction);
        assertEquals("未登录", action.getText().toString());
        click(action);
        assertEquals("请先登录", toast());

        login("13800000001", "123456");
        // A new fragment replaces the first because the old one was built while logged out and
        // still showed 未登录.
        gift = new FoodGiftFragment();
        food.getSupportFragmentManager().beginTransaction().replace(R.id.fragmentMainBox, gift).commitNow();
        settle();
        action = gift.getView().findViewById(R.id.signAction);
        click(action);
        // The first sign for uid 1001 gives a streak of 1 day and 10 points; the label turns to
        // 已签到 and the integral field reads 10.
        assertEquals("签到成功，连续1天，积分+10", toast());
        assertEquals("已签到", action.getText().toString());
        assertEquals("10", ((TextView) gift.getView().findViewById(R.id.integral)).getText().toString());
        // The sign is also stored: the foodSigns row for uid 1001 keeps days as "1".
        assertEquals("1", State.find(server.state().table("foodSigns"), "uid", "1001").getString("days"));
    }
}
