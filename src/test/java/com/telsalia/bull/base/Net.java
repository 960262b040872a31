package com.telsalia.bull.base;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.telsalia.bull.union.ChatUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import okhttp3.Dispatcher;

/** Test support: lets the app's network answers arrive, and starts each test with a fresh process state. */
public final class Net {

    // one frame: lets layout passes and animations that wait for the next frame run
    private static final Duration FRAME = Duration.ofMillis(20);

    private Net() {
    }

    /** Runs the main looper until OkHttp has no call in flight and no answer is left to deliver. */
    public static void settle() {
        Dispatcher dispatcher = NetUtils.client.dispatcher();
        long end = System.nanoTime() + 20_000_000_000L;
        int quiet = 0;
        while (quiet < 3) {
            if (System.nanoTime() > end) throw new AssertionError("network did not settle");
            if (dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0) {
                shadowOf(Looper.getMainLooper()).idleFor(FRAME);
                quiet++;
            } else {
                // the clock stands while a reply is awaited, so a slow reply passes no more app time than a fast one
                shadowOf(Looper.getMainLooper()).idle();
                quiet = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /** Drops the singletons a real process would lose on restart (Robolectric keeps statics between tests). */
    public static void reset() {
        ChatUtils chat = (ChatUtils) get(ChatUtils.class, "instance");
        if (chat != null) chat.closeConnect();
        set(ChatUtils.class, "instance", null);
        set(NetUtils.class, "instance", null);
        set(NetUtils.class, "tokenPrefs", null);
        ((Map<?, ?>) get(NetUtils.class, "memoryTokens")).clear();
        set(CookieStore.class, "instance", null);
        set(Game.class, "instance", null);
        set(ShareSDK.class, "api", null);
        set(Dialog.class, "confirmDialog", null);
        try {
            // Material's snackbar queue is a static too: a snackbar left showing by one test would hold back the next
            set(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        NetUtils.client.dispatcher().cancelAll();
        ChatUtils.msgCount = 0;
    }

    /**
     * Ends a test's Picasso: Robolectric empties every looper's queue between tests, its dispatcher's too, so a retry
     * a failed load asked for is lost and that load would hold its address for good. The next test's
     * MyApplication.onCreate then sets up a new one.
     */
    public static void dropPicasso() {
        Picasso picasso = (Picasso) get(MyApplication.class, "picasso");
        set(MyApplication.class, "picasso", null);
        set(Picasso.class, "singleton", null);
        if (picasso != null) picasso.shutdown();
    }

    private static Object get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
