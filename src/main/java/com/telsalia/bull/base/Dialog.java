/*
 * Groups the app's user-facing prompts: toasts, a single tracked confirm dialog, a selectable-text
 * info dialog, two window-styling helpers for caller-built dialogs, and chat message
 * notifications. Each dialog helper first checks canShow, so nothing appears on a finishing or
 * destroyed Activity. The confirm dialog sits in a static field, so a new one replaces the old and
 * hideConfirmDialog can close it from elsewhere. Notifications share one high-importance channel
 * and get one id per conversation account.
 */
package com.telsalia.bull.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.telsalia.bull.R;
import com.telsalia.bull.activity.chatuser.ChatData;
import com.telsalia.bull.activity.chatuser.ChatEntryActivity;

/**
 * 应用自己的提示：Toast、确认框、说明框、对话框样式、消息通知
 */
public class Dialog {

    /**
     * Every chat notification uses this channel id. Changing it would register a separate channel
     * in system settings rather than rename the existing one.
     */
    private static final String CHANNEL_ID = "chat_message";
    private static final String CHANNEL_NAME = "聊天消息";

    // 当前显示的确认框，由 hideConfirmDialog 关闭
    private static AlertDialog confirmDialog;

    // 短提示
    public static void toast(Context context, String msg) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 确认框：内容支持 html；“确定”调用 listener（对话框不自动关闭，由调用方 hideConfirmDialog），“取消”关闭
     */
    public static void showConfirmDialog(Context context, String message, final View.OnClickListener listener) {
        if (!canShow(context)) {
            return;
        }
        // Closing the previous dialog first keeps at most one confirm dialog tracked. Otherwise an
        // older one would stay on screen with no handle left to dismiss it.
        hideConfirmDialog();
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(Tools.htmlText(message))
                .setCancelable(false)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        confirmDialog = dialog;
        dialog.show();
        // The button is fetched after show because AlertDialog creates its buttons then. Replacing
        // its click listener removes the default auto-dismiss, so the dialog stays open while the
        // caller's listener runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dialog.dismiss();
                }
            }
        });
    }

    // 关闭确认框
    public static void hideConfirmDialog() {
        if (confirmDialog != null) {
            // Dismiss can throw if the owning window is already gone. The error is only logged,
            // and the reference is cleared either way.
            try {
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            } catch (Exception e) {
                Log.d("tips", "hideConfirmDialog: " + e);
            }
            confirmDialog = null;
        }
    }

    /**
     * 说明框：标题 + html 内容，gravity 为内容对齐方式
     */
    public static void showTipsDialog(Context context, String title, String message, int gravity) {
        if (!canShow(context)) {
            return;
        }
        // The sides get 20dp and the top half of that; at density 3 that is 60px and 30px.
        int padding = Function.dpToPx(context, 20);
        TextView content = new TextView(context);
        content.setPadding(padding, padding / 2, padding, 0);
        content.setGravity(gravity);
        content.setTextSize(15);
        content.setLineSpacing(0, 1.2f);
        content.setTextIsSelectable(true);
        content.setText(Tools.htmlText(message));
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton("知道了", null)
                .show();
    }

    /**
     * 居中显示自定义布局的对话框：透明背景，宽度为屏幕的 85%
     */
    public static void dialogShowStyle(Context context, android.app.Dialog dialog) {
        if (dialog == null || !canShow(context)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing these flags lets input fields in a custom layout take focus and raise the
            // soft keyboard.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            WindowManager.LayoutParams params = window.getAttributes();
            // Width is 85% of the screen width in pixels; a 1080px screen gives 918.
            params.width = (int) (Function.getScreenSize(context)[0] * 0.85f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    /**
     * 底部显示自定义布局的对话框：透明背景，宽度铺满
     */
    public static void dialogShowBottom(Context context, android.app.Dialog dialog) {
        if (dialog == null || !canShow(context)) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // Removing the decor padding lets the content reach the screen edges, so MATCH_PARENT
            // really spans the full width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    /**
     * 新聊天消息的系统通知，点击进入聊天
     *
     * @param avatar 发送者头像，可为 null
     */
    public static void notification(Context context, ChatData.MessageBean message, Bitmap avatar) {
        if (context == null || message == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Channels exist only from API 26. Creating an existing channel again keeps the settings
        // the user chose for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }

        String title = message.getUid_nickname();
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.app_name);
        }

        Intent intent = new Intent(context, ChatEntryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 and the same Intent make every notification share one PendingIntent,
        // which UPDATE_CURRENT refreshes in place. FLAG_IMMUTABLE is added where the platform
        // supports it, from API 23.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(messageText(message))
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pendingIntent);
        if (avatar != null) {
            builder.setLargeIcon(avatar);
        }
        // 同一会话的消息共用一条通知
        String account = message.getAccount();
        // Equal account strings give equal hash codes, so a second message from the same chat
        // replaces the first. A null account always uses id 0.
        int id = account == null ? 0 : account.hashCode();
        try {
            NotificationManagerCompat.from(context).notify(id, builder.build());
        } catch (SecurityException e) {
            // If posting throws a SecurityException, it is only logged and no notification
            // appears.
            Log.d("tips", "notification: " + e);
        }
    }

    // 通知栏显示的消息内容
    private static String messageText(ChatData.MessageBean message) {
        // Null or unrecognised types fall through to plain content. Red-packet and task messages
        // put a tag before the content, while image and audio show only a tag.
        String type = message.getMsg_type();
        if (type != null) {
            switch (type) {
                case "image":
                    return "[图片]";
                case "audio":
                    return "[语音]";
                case "packet":
                    return "[红包] " + nonNull(message.getContent());
                case "task":
                    return "[任务] " + nonNull(message.getContent());
                default:
                    break;
            }
        }
        return nonNull(message.getContent());
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    // Activity 已关闭时不再显示对话框
    private static boolean canShow(Context context) {
        // Non-Activity contexts, such as the application context, always pass. isDestroyed needs
        // API 17, so older devices check only isFinishing.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
