package com.telsalia.bull.union;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telsalia.bull.activity.chatuser.ChatData;
import com.telsalia.bull.data.MemberData;
import com.telsalia.bull.base.Function;
import com.telsalia.bull.base.NetUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天连接状态（单例）。没有推送服务：有聊天令牌时定时查询会话列表
 * （chat/user/conversationAll），未读总数变化时回调 onUnread；
 * 某个好友会话的未读数增加时，取该会话最新的几条消息（chat/user/getMsgPageList）回调 onMessage。
 * 下一次查询在上一次应答之后才安排，同一时间只有一个查询。
 */
public class ChatUtils {

    private static final String TAG = "ChatUtils";
    private static final String CHAT_HOST = "http://chat.server.example/";
    private static final String URL_SESSIONS = CHAT_HOST + "chat/user/conversationAll";
    private static final String URL_MESSAGES = CHAT_HOST + "chat/user/getMsgPageList";
    private static final String URL_APPLIES = CHAT_HOST + "chat/user/applyPageList";
    private static final int RESULT_OK = 2000;
    /** 查询间隔 */
    static final long POLL_INTERVAL = 10 * 1000;

    /** 未读消息总数 */
    public static int msgCount = 0;
    private static int applyFriendCount = 0;

    private static ChatUtils instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
        }
    };

    private OnConnectListener onConnectListener;
    private OnMessageListener onMessageListener;
    private OnSessionListener onSessionListener;

    private boolean connected = false;
    private boolean polling = false;
    // 每次连接递增，旧连接迟到的应答据此丢弃
    private int generation = 0;
    // 上次查询时各会话的未读数（会话账号 -> 未读数），null 表示还没有查询过
    private Map<String, Integer> lastUnread;
    // 上次通知监听的未读总数
    private int reportedUnread = -1;

    private final Context appContext;

    private ChatUtils(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized ChatUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ChatUtils(context);
        }
        return instance;
    }

    /**
     * 开始（或继续）查询。listener 不为 null 时替换原来的监听，为 null 时保留原来的监听。
     */
    public void startConnect(OnConnectListener listener) {
        if (listener != null) {
            onConnectListener = listener;
        }
        if (NetUtils.getChatToken() == null) {
            Log.d(TAG, "startConnect: no chat token");
            return;
        }
        if (!connected) {
            connected = true;
            generation++;
            lastUnread = null;
            reportedUnread = -1;
            handler.removeCallbacks(pollTask);
            poll();
        } else if (listener != null) {
            // 新的监听马上拿到当前未读数
            listener.onUnread(msgCount);
        }
    }

    /** 停止查询（退出登录） */
    public void closeConnect() {
        connected = false;
        polling = false;
        generation++;
        handler.removeCallbacks(pollTask);
        lastUnread = null;
        reportedUnread = -1;
        msgCount = 0;
        applyFriendCount = 0;
    }

    public void setOnMessageListener(OnMessageListener listener) {
        onMessageListener = listener;
    }

    public void setOnSessionListener(OnSessionListener listener) {
        onSessionListener = listener;
    }

    // 待处理的好友申请数（每次查询会话时一起更新）
    public static int getApplyFriendCount() {
        return applyFriendCount;
    }

    // 群申请：聊天接口没有群申请列表，始终为 0
    public static int getApplyGroupCount() {
        return 0;
    }

    public static int getMsgCount() {
        return msgCount;
    }

    public static void setMsgCount(int count) {
        msgCount = count;
        // 清空（全部已读）后，下次查询与 0 比较，新到的消息才会取到
        if (count == 0 && instance != null && instance.lastUnread != null) instance.lastUnread = new HashMap<>();
    }

    private void poll() {
        if (!connected || polling) return;
        if (NetUtils.getChatToken() == null) {
            // 令牌已清除（退出聊天）
            closeConnect();
            return;
        }
        polling = true;
        final int current = generation;
        NetUtils.chatPost(URL_SESSIONS, new HashMap<String, String>(), new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
                if (current != generation) return;
                polling = false;
                try {
                    ChatData data = JSON.parseObject(body, ChatData.class);
                    if (data != null && data.getCode() == 200 && data.getData() != null
                            && data.getData().getResult_status() == RESULT_OK) {
                        onSessions(data.getData().getConversation_list());
                        loadApplies(current);
                    } else {
                        Log.d(TAG, "poll: " + body);
                    }
                } catch (RuntimeException e) {
                    Log.d(TAG, "poll: bad answer " + e);
                }
                next();
            }

            @Override
            public void onFailure(int code) {
                if (current != generation) return;
                polling = false;
                Log.d(TAG, "poll failed: " + code);
                next();
            }
        });
    }

    private void next() {
        handler.removeCallbacks(pollTask);
        if (connected) handler.postDelayed(pollTask, POLL_INTERVAL);
    }

    private void onSessions(List<ChatData.SessionBean> sessions) {
        Map<String, Integer> unreadMap = new HashMap<>();
        int total = 0;
        if (sessions != null) {
            for (ChatData.SessionBean session : sessions) {
                int unread = toInt(String.valueOf(session.getUnread_number()));
                total += unread;
                unreadMap.put(session.getConversation_type() + ":" + session.getTo_account(), unread);
            }
        }

        boolean first = lastUnread == null;
        if (!first && sessions != null) {
            // 好友会话的未读数增加了：取新消息
            for (ChatData.SessionBean session : sessions) {
                if (!"friend".equals(session.getConversation_type())) continue;
                String key = session.getConversation_type() + ":" + session.getTo_account();
                Integer before = lastUnread.get(key);
                int added = unreadMap.get(key) - (before == null ? 0 : before);
                if (added > 0) {
                    loadNewMessages(session.getTo_account(), added);
                }
            }
        }
        lastUnread = unreadMap;

        msgCount = total;
        if (total != reportedUnread) {
            reportedUnread = total;
            if (onConnectListener != null) onConnectListener.onUnread(total);
            if (onSessionListener != null) onSessionListener.onSession(total);
        }
    }

    private void loadApplies(final int current) {
        Map<String, String> params = new HashMap<>();
        params.put("page", "1");
        NetUtils.chatPost(URL_APPLIES, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
                if (current != generation) return;
                try {
                    ChatData data = JSON.parseObject(body, ChatData.class);
                    if (data == null || data.getCode() != 200 || data.getData() == null
                            || data.getData().getResult_status() != RESULT_OK) return;
                    int count = 0;
                    MemberData.MemberBean member = Function.getMemberData(appContext);
                    String me = member != null ? member.getUid() : null;
                    if (data.getData().getApply_list() != null) {
                        for (ChatData.ApplyBean apply : data.getData().getApply_list()) {
                            // 自己发出的申请不计入
                            if (!"1".equals(apply.getStatus()) && !"2".equals(apply.getStatus())
                                    && (me == null || !me.equals(apply.getAccount()))) count++;
                        }
                    }
                    applyFriendCount = count;
                } catch (RuntimeException e) {
                    Log.d(TAG, "applies: bad answer " + e);
                }
            }

            @Override
            public void onFailure(int code) {
                Log.d(TAG, "applies failed: " + code);
            }
        });
    }

    private void loadNewMessages(String account, int count) {
        if (account == null) return;
        Map<String, String> params = new HashMap<>();
        params.put("sources", "1");
        params.put("sources_id", account);
        params.put("order", "2");   // 新的在前
        params.put("limit", String.valueOf(count));
        final int current = generation;
        NetUtils.chatPost(URL_MESSAGES, params, new NetUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String body) {
                if (current != generation) return;
                List<ChatData.MessageBean> list = null;
                try {
                    ChatData data = JSON.parseObject(body, ChatData.class);
                    if (data != null && data.getCode() == 200 && data.getData() != null
                            && data.getData().getResult_status() == RESULT_OK) {
                        list = data.getData().getMsg_list();
                    }
                } catch (RuntimeException e) {
                    Log.d(TAG, "messages: bad answer " + e);
                }
                if (list == null || list.isEmpty()) return;
                if (onConnectListener != null) onConnectListener.onMessage(list);
                if (onMessageListener != null) {
                    // 聊天窗口按时间顺序追加：旧的在前
                    List<ChatData.MessageBean> ordered = new ArrayList<>(list);
                    Collections.reverse(ordered);
                    onMessageListener.onMessage(ordered);
                }
            }

            @Override
            public void onFailure(int code) {
                Log.d(TAG, "messages failed: " + code);
            }
        });
    }

    private static int toInt(String value) {
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public interface OnConnectListener {
        /** 未读消息总数 */
        void onUnread(int unreadNum);

        /** 新到的消息（新的在前） */
        void onMessage(List<ChatData.MessageBean> result);
    }

    public interface OnMessageListener {
        void onMessage(List<ChatData.MessageBean> msgList);
    }

    public interface OnSessionListener {
        void onSession(int unread);
    }
}
