/*
 * Exercises older account screens under Robolectric on a tall screen. UserCardActivity is tested
 * in its hall and "mine" modes through helpers that count data rows, build a row view and click a
 * row button followed by the dialog's positive button, with balances read back from the server
 * state. PatternUnlockActivity is driven by synthetic touch gestures built by draw.
 * ImageEnlargeActivity is fed a PNG written to the cache directory, and GameListActivity is
 * checked for its one store game and the AppActivity it opens.
 */
package com.telsalia.bull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.bull.activity.app.GameListActivity;
import com.telsalia.bull.activity.app.ImageEnlargeActivity;
import com.telsalia.bull.activity.store.AppActivity;
import com.telsalia.bull.activity.tool.PatternUnlockActivity;
import com.telsalia.bull.activity.user.UserCardActivity;
import com.telsalia.bull.view.LockPatternView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The older account screens: activation cards (hall and mine), the lock pattern, the enlarged image. */
@Config(qualifiers = "h2400dp")
public class OldAccountScreensTest extends AppTest {

    private static ListView cards(UserCardActivity activity) {
        return activity.findViewById(R.id.cardList);
    }

    /**
     * The ListView adapter includes header and footer views in its count, so they are subtracted
     * to get data rows: 1 header, 3 cards and 1 footer give 5 - 1 - 1 = 3.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * Position 0 means the first data row because the header count is added; the view is built
     * fresh with a null convertView, so assertions read what the adapter binds now.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Clicks a button of a card row and confirms the dialog it opens. */
    private static void confirm(ListView list, int position, int button) {
        click(row(list, position).findViewById(button));
        // Takes the most recent AlertDialog, so this works only right after the click that opened
        // it.
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.positiveButton));
    }

    @Test
    public void cardIsBoughtFromTheHallThenUsed() throws Exception {
        login("13800000001", "123456");
        UserCardActivity hall = start(UserCardActivity.class);
        assertEquals(3, count(cards(hall)));
        assertEquals("余额充值码", ((TextView) row(cards(hall), 0).findViewById(R.id.title)).getText().toString());

        // Buying the first card lowers member 1001's balance to 15.50 and starts the same activity
        // again with the mode extra "mine".
        confirm(cards(hall), 0, R.id.buy);
        assertEquals("购买成功", toast());
        assertEquals("15.50", server.state().user("1001").getString("balance"));
        Intent next = shadowOf(hall).getNextStartedActivity();
        assertEquals("mine", next.getStringExtra("mode"));

        // Replaying the started Intent opens the member's own cards, where only the card just
        // bought is listed.
        UserCardActivity mine = start(UserCardActivity.class, next);
        assertEquals(1, count(cards(mine)));
        // Using the card adds to the balance again, from 15.50 to 25.50, and the row's price slot
        // then reads "已使用".
        confirm(cards(mine), 0, R.id.use);
        assertEquals("激活成功", toast());
        assertEquals("25.50", server.state().user("1001").getString("balance"));
        assertEquals("已使用", ((TextView) row(cards(mine), 0).findViewById(R.id.price)).getText().toString());
    }

    @Test
    public void buyingNeedsTheBalanceAndTheGiftIsOncePerMember() throws Exception {
        login("13800000003", "qwerty1");
        UserCardActivity hall = start(UserCardActivity.class);
        // Member 1003 is expected to lack the balance for the first card, while the gift button
        // hands it out anyway.
        confirm(cards(hall), 0, R.id.buy);
        assertEquals("余额不足，请先充值", toast());

        confirm(cards(hall), 0, R.id.gift);
        assertEquals("领取成功", toast());
        // The gift writes a userCards row whose uid is the logged-in member, read here from the
        // table's first row.
        assertEquals("1003", server.state().table("userCards").get(0).getString("uid"));
        // A second gift for the same card is refused with a once-per-member message.
        confirm(cards(hall), 0, R.id.gift);
        assertEquals("活动激活码每人限领一次", toast());
        // A new UserCardActivity started without extras is expected to list 2 cards for this
        // member after the gift.
        assertEquals(2, count(cards(start(UserCardActivity.class))));
    }

    /** Draws a pattern on the 3x3 grid through the given points (1..9, left to right, top to bottom). */
    private static void draw(LockPatternView view, int... points) {
        // Each point maps to the centre of its cell in a square grid centred in the padded area: a
        // 300 x 360 content area gives side 300, cell 100 and a vertical offset of 30, so point 5
        // (column (5-1)%3=1, row (5-1)/3=1) lands at left padding + 150 and top padding + 180.
        float w = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        float h = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        float side = Math.min(w, h), cell = side / 3f;
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < points.length; k++) {
            float x = view.getPaddingLeft() + (w - side) / 2f + cell * ((points[k] - 1) % 3) + cell / 2f;
            float y = view.getPaddingTop() + (h - side) / 2f + cell * ((points[k] - 1) / 3) + cell / 2f;
            // The gesture is one DOWN at the first point and a MOVE at each later point, then an
            // UP at the last spot; all events share one down time and step by 1 ms, so the view
            // sees a single stroke.
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + k, action, x, y, 0));
            if (k == points.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(t, t + k, MotionEvent.ACTION_UP, x, y, 0));
        }
        settle();
    }

    @Test
    public void lockPatternIsSetThenUnlocks() throws Exception {
        login("13800000002", "abcdef");
        PatternUnlockActivity lock = start(PatternUnlockActivity.class);
        TextView tip = lock.findViewById(R.id.lockPatternTip);
        LockPatternView pattern = lock.findViewById(R.id.lockPattern);
        assertEquals("请设置图案密码！", tip.getText().toString());
        // Two points are too few; setting a pattern needs at least four.
        draw(pattern, 1, 2);
        assertEquals("至少链接4个点，请重试！", tip.getText().toString());
        draw(pattern, 1, 4, 7, 8);
        assertEquals("请再次绘制图案！", tip.getText().toString());
        // After a mismatched second drawing the first pattern is kept, so drawing 1, 4, 7, 8 once
        // more completes setup.
        draw(pattern, 1, 4, 7, 8, 9);
        assertEquals("两次绘制的图案不一致，请重试！", tip.getText().toString());
        draw(pattern, 1, 4, 7, 8);
        assertEquals("图案密码设置成功！", tip.getText().toString());
        assertEquals("登录成功", toast());
        assertTrue(lock.isFinishing());

        // Clearing the profile and logging in again makes the screen ask to unlock with the saved
        // pattern instead of setting a new one.
        app.clearUserProfile();
        login("13800000002", "abcdef");
        lock = start(PatternUnlockActivity.class);
        tip = lock.findViewById(R.id.lockPatternTip);
        assertEquals("请绘制解锁图案！", tip.getText().toString());
        draw(lock.findViewById(R.id.lockPattern), 1, 2, 3, 6);
        assertEquals("图案密码错误！", tip.getText().toString());
        draw(lock.findViewById(R.id.lockPattern), 1, 4, 7, 8);
        assertEquals("成功解锁！", tip.getText().toString());
        assertTrue(lock.isFinishing());
        // A correct unlock leaves member 1002 as the current profile.
        assertEquals("1002", app.getUserProfile().getVariables().getMember_uid());
    }

    @Test
    public void enlargedImageShowsTheImageOfItsExtra() throws Exception {
        // An 8 x 6 PNG is written so the activity loads a local file Uri; an intrinsic width of 8
        // then proves this very image was decoded.
        File file = new File(app.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImageEnlargeActivity big = start(ImageEnlargeActivity.class,
                new Intent(app, ImageEnlargeActivity.class).putExtra("imageUrl", Uri.fromFile(file).toString()));
        ImageView image = big.findViewById(R.id.imageBigger);
        // The real sleep gives work on other threads time to finish, and idling the main looper
        // delivers its result; the loop ends once a drawable is set or after 100 rounds.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(8, image.getDrawable().getIntrinsicWidth());
        click(image);
        assertTrue(big.isFinishing());

        // Without the imageUrl extra the activity toasts that the image resource is empty.
        start(ImageEnlargeActivity.class);
        assertEquals("图片资源为空！", toast());
    }

    @Test
    public void gameListShowsTheStoreGamesAndOpensOne() {
        GameListActivity games = start(GameListActivity.class);
        ListView list = games.findViewById(R.id.gameList);
        assertEquals(1, count(list));
        assertEquals("星际传说", ((TextView) row(list, 0).findViewById(R.id.name)).getText().toString());
        // performItemClick counts header rows, so the first game sits at the header count.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        AppActivity game = follow(games, AppActivity.class);
        assertNotNull(findText(game.getWindow().getDecorView(), "星际传说"));
    }
}
