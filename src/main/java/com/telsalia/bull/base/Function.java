/*
 * Static helpers shared across the app, with no state beyond constants. The time helpers all go
 * through parseTime, which reads a digit-only string as a seconds or milliseconds timestamp and
 * anything else as one of four date patterns. It returns null when nothing fits, so each caller
 * picks its own fallback. The signing helpers copy the caller's map, add fields, and hash the
 * sorted pairs plus a key through makeSign and getMd5. The global-data getters reach MyApplication
 * through the application context and return null when it is absent.
 */
package com.telsalia.bull.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.telsalia.bull.data.CommonData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.data.UserProfileData;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 通用工具：尺寸换算、状态栏、时间格式、签名、全局数据读取等
 */
public class Function {

    // 任务联盟接口签名密钥（服务端不校验，仅参与摘要计算）
    private static final String TASK_SIGN_KEY = "YOUR_TASK_SIGN_KEY";
    // 聊天接口签名密钥
    private static final String CHAT_SIGN_KEY = "YOUR_CHAT_SIGN_KEY";

    // 服务端日期时间的格式
    private static final String[] DATE_PATTERNS = {
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd"};

    // ******************************** 尺寸 ********************************

    // dp 转 px
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 3dp at density 1.5 is 4.5, which becomes
        // 5 rather than 4.
        return (int) (dp * density + 0.5f);
    }

    // px 转 dp
    public static int pxToDp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 5px at density 3 is 1.67, plus 0.5 truncates to 2.
        return (int) (px / density + 0.5f);
    }

    // 屏幕尺寸 {宽, 高}，单位 px
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    // 状态栏高度，单位 px
    public static int getStatusBarHeight(Context context) {
        // The system dimension is looked up by name; when it is absent the result is 24dp
        // converted to pixels.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return dpToPx(context, 24);
    }

    // ******************************** 界面 ********************************

    /**
     * 设置状态栏
     *
     * @param color "FULLSCREEN"、"full" 或 "" 为沉浸式透明状态栏（内容延伸到状态栏下），
     *              "#RRGGBB" 为状态栏颜色
     */
    public static void setStatusBarColor(Activity activity, String color) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        // Translucent status is cleared and system-bar drawing turned on, since setStatusBarColor
        // takes effect only with that flag.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        if (color == null || color.isEmpty() || color.equalsIgnoreCase("FULLSCREEN") || color.equalsIgnoreCase("full")) {
            // 沉浸式
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
            return;
        }
        int barColor;
        // Unparseable color text returns here, after the window flags above were changed but
        // before the color or icon flags are touched.
        try {
            barColor = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return;
        }
        window.setStatusBarColor(barColor);
        // Both layout flags are removed so content stops drawing under a solid bar, while other
        // visibility bits are kept.
        int flags = decorView.getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Perceived brightness weights red, green and blue as 0.299, 0.587 and 0.114. White gives
        // 1.0 and gets dark icons; pure red gives 0.299 and keeps light ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 浅色状态栏用深色图标
            double luminance = (0.299 * Color.red(barColor) + 0.587 * Color.green(barColor) + 0.114 * Color.blue(barColor)) / 255;
            if (luminance > 0.7) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
        }
        decorView.setSystemUiVisibility(flags);
    }

    // 圆角视图，radius 单位 dp
    public static void setViewCornerRadius(Context context, View view, final int radius) {
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        final int radiusPx = dpToPx(context, radius);
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                // The size is read when the outline is built, not when it is set, so a view not
                // yet laid out still gets correct corners.
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radiusPx);
            }
        });
        view.setClipToOutline(true);
    }

    // 短提示
    public static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    // ******************************** 时间 ********************************

    /**
     * 时间戳转格式化时间
     *
     * @param pattern 格式，如 yyyy-MM-dd HH:mm:ss
     * @param time    秒（或毫秒）时间戳，也可以是日期时间文本；为空则取当前时间
     */
    public static String timeFormat(String pattern, String time) {
        // Blank input formats the current time. Text that cannot be parsed is returned as given,
        // so the result may not follow pattern.
        if (time == null || time.trim().isEmpty()) {
            return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
        }
        Date date = parseTime(time);
        if (date == null) {
            return time;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 秒时间戳转格式化时间，不能解析时原样返回
     */
    public static String timestampFormat(String pattern, String timestamp) {
        // Unlike timeFormat, null gives an empty string, not the current time. Blank text such as
        // two spaces is returned as is, since parseTime rejects it.
        if (timestamp == null) {
            return "";
        }
        Date date = parseTime(timestamp);
        if (date == null) {
            return timestamp;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * 日期时间文本（yyyy-MM-dd HH:mm:ss）转为指定格式，不能解析时原样返回
     */
    public static String DateFormat(String pattern, String dateTime) {
        if (dateTime == null) {
            return "";
        }
        // Input goes through parseTime, so timestamps and the other listed date patterns are
        // accepted too.
        Date date = parseTime(dateTime);
        if (date == null) {
            return dateTime;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    // 同 DateFormat
    public static String dateFormat(String pattern, String dateTime) {
        return DateFormat(pattern, dateTime);
    }

    // 当前时间，秒
    public static long getTime() {
        return System.currentTimeMillis() / 1000;
    }

    // 当前时间，秒（请求时间 request_time）
    public static long getCurrentTime() {
        return System.currentTimeMillis() / 1000;
    }

    // 当天日期 yyyyMMdd
    public static String getDayTime() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }

    /**
     * 两个时间相差的秒数：time1 - time2（time1 早于 time2 时为负数）
     * 参数可以是日期时间文本或秒时间戳，无法解析时返回 0
     */
    public static int diffSecond(String time1, String time2) {
        Date date1 = parseTime(time1);
        Date date2 = parseTime(time2);
        if (date1 == null || date2 == null) {
            return 0;
        }
        // The millisecond difference divided by 1000 truncates toward zero: 1.9s gives 1 and -1.9s
        // gives -1.
        long diff = (date1.getTime() - date2.getTime()) / 1000;
        // 超出 int 范围时取边界值，保留正负
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, diff));
    }

    // 解析时间：纯数字按时间戳（10 位秒 / 13 位毫秒），否则按日期时间文本
    private static Date parseTime(String time) {
        if (time == null) {
            return null;
        }
        String value = time.trim();
        if (value.isEmpty()) {
            return null;
        }
        if (isNumeric(value)) {
            try {
                long number = Long.parseLong(value);
                // Thirteen or more digits are read as milliseconds, fewer as seconds. 1234567890
                // is multiplied by 1000, while 1234567890123 is used as is. A value beyond the
                // long range fails parseLong and yields null.
                if (value.length() >= 13) {
                    return new Date(number);
                }
                return new Date(number * 1000);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        for (String pattern : DATE_PATTERNS) {
            // A new formatter per attempt avoids sharing a SimpleDateFormat, which is not
            // thread-safe. Strict mode rejects out-of-range fields such as month 13 instead of
            // rolling them over, and the first pattern that parses wins.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    // ******************************** 文本 ********************************

    // 是否纯数字
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts non-ASCII digits such as full-width ones, which
            // Long.parseLong in parseTime reads as well.
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    // 将 [start, end) 位置的字符替换为 *，如手机号 138****5678
    public static String getStarString(String content, int start, int end) {
        if (content == null) {
            return "";
        }
        // An out-of-range start or an empty range returns the text unchanged, and an end past the
        // length is cut to it. For example, abcdef with 2 and 10 gives ab****.
        if (start < 0 || start >= content.length() || end <= start) {
            return content;
        }
        int realEnd = Math.min(end, content.length());
        StringBuilder builder = new StringBuilder(content.substring(0, start));
        for (int i = start; i < realEnd; i++) {
            builder.append('*');
        }
        builder.append(content.substring(realEnd));
        return builder.toString();
    }

    // MD5，32 位小写
    public static String getMd5(String content) {
        if (content == null) {
            content = "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(content.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // A masked byte below 0x10 gives one hex digit and gets a leading zero, so a
                // successful digest yields exactly 32 characters.
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    builder.append('0');
                }
                builder.append(hex);
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ******************************** 签名 ********************************

    /**
     * 任务联盟接口签名：参数按键名排序拼成 key=value&...&key=密钥，取 MD5 放入 signature
     *
     * @return 实际发送的参数（原参数 + signature）
     */
    public static Map<String, String> setTaskSign(Map<String, String> params) {
        // A copy is signed, so the caller's map is left unmodified. Any incoming signature is
        // removed first so it cannot feed into its own digest.
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.remove("signature");
        map.put("signature", makeSign(map, TASK_SIGN_KEY));
        return map;
    }

    /**
     * 聊天接口签名：同任务签名，没有 request_time 时补上当前秒数
     */
    public static Map<String, String> setChatSign(Map<String, String> params) {
        Map<String, String> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.remove("signature");
        // A null or empty request_time is filled before signing, so the time is covered by the
        // digest.
        if (TextUtils.isEmpty(map.get("request_time"))) {
            map.put("request_time", String.valueOf(getCurrentTime()));
        }
        map.put("signature", makeSign(map, CHAT_SIGN_KEY));
        return map;
    }

    private static String makeSign(Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        // TreeMap sorts keys in natural String order, and null or empty values are skipped. With
        // key K, {b=2, a=1, c=""} signs a=1&b=2&key=K.
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        builder.append("key=").append(key);
        return getMd5(builder.toString());
    }

    // ******************************** 全局数据 ********************************

    private static MyApplication getApp(Context context) {
        if (context == null) {
            return null;
        }
        Context app = context.getApplicationContext();
        // Returns null when the application object is of another class, and every getter below
        // then returns null as well.
        if (app instanceof MyApplication) {
            return (MyApplication) app;
        }
        return null;
    }

    // 当前登录会员，未登录为 null
    public static MemberData.MemberBean getMemberData(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getMemberData();
    }

    // 平台公共数据，未获取为 null
    public static CommonData.DataBean getCommonData(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getCommonData();
    }

    // 旧页面使用的用户资料
    public static UserProfileData getUserProfile(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getUserProfile();
    }

    // 设备标识（OAID），未获取为 null
    public static String getDeviceId(Context context) {
        MyApplication app = getApp(context);
        return app == null ? null : app.getOaid();
    }
}
