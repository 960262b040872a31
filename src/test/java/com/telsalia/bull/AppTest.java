package com.telsalia.bull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.base.MyApplication;
import com.telsalia.bull.base.Net;
import com.telsalia.bull.base.NetUtils;
import com.telsalia.bull.data.MemberData;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Base of the job tests: the stand-in server runs for each test, and the app starts from a clean process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public final ServerRule server = new ServerRule();

    protected MyApplication app;

    @Before
    public void cleanProcess() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        Net.reset();
        NetUtils.getInstance(app);
    }

    @After
    public void endProcess() {
        Net.dropPicasso();
    }

    /** Lets the network answer and the main looper run what it posted. */
    protected static void settle() {
        Net.settle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity the given one asked for last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return start(type, next);
    }

    protected static String nextStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    protected static void click(View view) {
        view.performClick();
        settle();
    }

    /** The first shown TextView under root whose text is the given one, or null. */
    protected static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger drawn up a list that is at its end: the load-more gesture. */
    protected static void pullUp(View swipe) {
        touch(swipe, MotionEvent.ACTION_DOWN, 400);
        touch(swipe, MotionEvent.ACTION_UP, 100);
        settle();
    }

    protected static void touch(View view, int action, int y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in through the server's login route and keeps the member as the app does after its login screen. */
    protected MemberData.MemberBean login(String phone, String password) throws IOException {
        Request request = new Request.Builder().url(server.url() + "/member/login/login")
                .post(new FormBody.Builder().add("phone", phone).add("password", password).build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            MemberData data = JSON.parseObject(response.body().string(), MemberData.class);
            app.setMemberData(data.getData());
            NetUtils.getInstance(app).setAppToken(data.getData().getToken());
            return data.getData();
        }
    }
}
