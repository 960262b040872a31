/*
 * Response model for the chat API. fastjson binds the outer {code, msg, data} object, and DataBean
 * holds every field these calls may return. The nested beans describe one message, user, friend
 * request or conversation, and MessageBean also carries the group settings that the group settings
 * screen reads. GroupMemberActivity parses member arrays directly into UserBean, while
 * GroupMemberHAdapter draws members from MessageBean. Fields missing from a reply keep Java
 * defaults: null for objects and lists, 0 for ints.
 */
package com.telsalia.bull.activity.chatuser;

import java.util.List;

/**
 * 聊天接口结果 {code, msg, data}：api/login/threeSign 与 chat/user/*。
 * data.result_status 为 2000 表示成功。
 */
public class ChatData {
    /**
     * Top-level status, kept apart from data.result_status, which is the field compared with the
     * success value.
     */
    private int code;
    private String msg;
    /**
     * Null when the reply has no data object, so callers must check it before reading
     * result_status.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The underscored names follow the JSON keys. fastjson takes each key from its setter name, so
     * renaming a setter changes which key it binds.
     */
    public static class DataBean {
        /**
         * Defaults to 0 when the key is missing, and 0 never equals the 2000 success value, so a
         * missing status reads as failure.
         */
        private int result_status;
        private String result_msg;
        private String token; // 聊天 token（登录）
        /**
         * An int, so a missing count reads as 0 rather than null.
         */
        private int count;
        private UserBean user;
        /**
         * The lists stay null, not empty, when their keys are absent, so check them before
         * iterating.
         */
        private List<UserBean> user_list;
        private List<ApplyBean> apply_list;
        private List<SessionBean> conversation_list;
        private List<MessageBean> msg_list;

        public int getResult_status() {
            return result_status;
        }

        public void setResult_status(int result_status) {
            this.result_status = result_status;
        }

        public String getResult_msg() {
            return result_msg;
        }

        public void setResult_msg(String result_msg) {
            this.result_msg = result_msg;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public List<UserBean> getUser_list() {
            return user_list;
        }

        public void setUser_list(List<UserBean> user_list) {
            this.user_list = user_list;
        }

        public List<ApplyBean> getApply_list() {
            return apply_list;
        }

        public void setApply_list(List<ApplyBean> apply_list) {
            this.apply_list = apply_list;
        }

        public List<SessionBean> getConversation_list() {
            return conversation_list;
        }

        public void setConversation_list(List<SessionBean> conversation_list) {
            this.conversation_list = conversation_list;
        }

        public List<MessageBean> getMsg_list() {
            return msg_list;
        }

        public void setMsg_list(List<MessageBean> msg_list) {
            this.msg_list = msg_list;
        }
    }

    /**
     * 一条消息；群设置页也用它装群信息和群成员。
     */
    public static class MessageBean {
        /**
         * One class serves chat messages, group info and group members. Any field the current
         * reply does not carry stays null.
         */
        private String account; // 发送者
        private String to_account;
        /**
         * GroupMemberHAdapter shows uid_nickname as the member's name. When uid_face is null or
         * empty, that adapter uses the default avatar instead.
         */
        private String uid_nickname;
        private String uid_face;
        private String msg_type; // text/image/packet/task…
        private String content;
        /**
         * content and msg_extend are kept as raw strings, and any structure inside them is left to
         * the code that reads them.
         */
        private String msg_extend;
        /**
         * Kept as received and not parsed into a date here.
         */
        private String create_time;
        // 群信息（群设置页的 groupInfo）
        private String tname; // 群名称
        private String intro;
        private String owner; // 群主UID
        /**
         * The flags from here on are strings, not booleans, so readers have to test for "1". They
         * are null when the reply leaves them out.
         */
        private String member; // "1" 我在群里
        private String mute; // "1" 我开了免打扰
        private String ad_limit; // "1" 限制广告
        private String verify; // "1" 加群需验证

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getTo_account() {
            return to_account;
        }

        public void setTo_account(String to_account) {
            this.to_account = to_account;
        }

        public String getUid_nickname() {
            return uid_nickname;
        }

        public void setUid_nickname(String uid_nickname) {
            this.uid_nickname = uid_nickname;
        }

        public String getUid_face() {
            return uid_face;
        }

        public void setUid_face(String uid_face) {
            this.uid_face = uid_face;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getMsg_extend() {
            return msg_extend;
        }

        public void setMsg_extend(String msg_extend) {
            this.msg_extend = msg_extend;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getTname() {
            return tname;
        }

        public void setTname(String tname) {
            this.tname = tname;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        public String getMember() {
            return member;
        }

        public void setMember(String member) {
            this.member = member;
        }

        public String getMute() {
            return mute;
        }

        public void setMute(String mute) {
            this.mute = mute;
        }

        public String getAd_limit() {
            return ad_limit;
        }

        public void setAd_limit(String ad_limit) {
            this.ad_limit = ad_limit;
        }

        public String getVerify() {
            return verify;
        }

        public void setVerify(String verify) {
            this.verify = verify;
        }
    }

    /**
     * 一个聊天用户 / 好友。
     */
    public static class UserBean {
        /**
         * GroupMemberActivity passes uid to Jump.shop when a member row is tapped, while
         * GroupMemberHAdapter passes MessageBean.account.
         */
        private String uid;
        private String account;
        private String nickname;
        private String face;
        /**
         * Both flags are strings tested against "1". They are null when the reply omits them.
         */
        private String is_friend; // "1" 是好友
        private String is_blacklist; // "1" 已拉黑

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getIs_friend() {
            return is_friend;
        }

        public void setIs_friend(String is_friend) {
            this.is_friend = is_friend;
        }

        public String getIs_blacklist() {
            return is_blacklist;
        }

        public void setIs_blacklist(String is_blacklist) {
            this.is_blacklist = is_blacklist;
        }
    }

    /**
     * 一条好友申请。
     */
    public static class ApplyBean {
        private String apply_friend_id;
        private String uid;
        private String account;
        private String nickname;
        private String face;
        private String to_account;
        private String to_face;
        /**
         * A raw string that this class does not interpret.
         */
        private String status;
        /**
         * Null when the key is absent, otherwise one ContentBean per entry.
         */
        private List<ContentBean> content;

        public String getApply_friend_id() {
            return apply_friend_id;
        }

        public void setApply_friend_id(String apply_friend_id) {
            this.apply_friend_id = apply_friend_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getTo_account() {
            return to_account;
        }

        public void setTo_account(String to_account) {
            this.to_account = to_account;
        }

        public String getTo_face() {
            return to_face;
        }

        public void setTo_face(String to_face) {
            this.to_face = to_face;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public List<ContentBean> getContent() {
            return content;
        }

        public void setContent(List<ContentBean> content) {
            this.content = content;
        }

        /**
         * Binds only send_msg. fastjson ignores other keys in each content entry by default.
         */
        public static class ContentBean {
            private String send_msg; // 申请附言

            public String getSend_msg() {
                return send_msg;
            }

            public void setSend_msg(String send_msg) {
                this.send_msg = send_msg;
            }
        }
    }

    /**
     * 一个会话。
     */
    public static class SessionBean {
        private String to_account;
        private String conversation_type; // friend/group…
        private String conversation_name;
        private String to_face;
        private String msg_type;
        private String last_send_name;
        private String last_send_msg;
        /**
         * Kept as the string received and never converted to a time here.
         */
        private String last_see_time;
        /**
         * A string, so turning it into a count is up to the reader, including what to do with null
         * or empty values.
         */
        private String unread_number;

        public String getTo_account() {
            return to_account;
        }

        public void setTo_account(String to_account) {
            this.to_account = to_account;
        }

        public String getConversation_type() {
            return conversation_type;
        }

        public void setConversation_type(String conversation_type) {
            this.conversation_type = conversation_type;
        }

        public String getConversation_name() {
            return conversation_name;
        }

        public void setConversation_name(String conversation_name) {
            this.conversation_name = conversation_name;
        }

        public String getTo_face() {
            return to_face;
        }

        public void setTo_face(String to_face) {
            this.to_face = to_face;
        }

        public String getMsg_type() {
            return msg_type;
        }

        public void setMsg_type(String msg_type) {
            this.msg_type = msg_type;
        }

        public String getLast_send_name() {
            return last_send_name;
        }

        public void setLast_send_name(String last_send_name) {
            this.last_send_name = last_send_name;
        }

        public String getLast_send_msg() {
            return last_send_msg;
        }

        public void setLast_send_msg(String last_send_msg) {
            this.last_send_msg = last_send_msg;
        }

        public String getLast_see_time() {
            return last_see_time;
        }

        public void setLast_see_time(String last_see_time) {
            this.last_see_time = last_see_time;
        }

        public String getUnread_number() {
            return unread_number;
        }

        public void setUnread_number(String unread_number) {
            this.unread_number = unread_number;
        }
    }
}
