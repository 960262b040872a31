/*
 * Carries a member response: an Integer code, a message, and a MemberBean with the user's token,
 * identity, profile and standing fields. Every MemberBean value is a String and null until set.
 * Flags such as status, level_sort and is_follow are therefore matched by string equality against
 * their documented values, and a null value matches none of them.
 */
package com.telsalia.bull.data;

/**
 * 会员信息 {code, msg, data}：member/login/login、member/login/register、member/user/getNewUser、
 * member/common/getOtherUser 等。MyApplication 保存 data（MemberBean）作为登录状态。
 */
public class MemberData {
    /**
     * This is an Integer, so it is null when never set, and auto-unboxing it throws
     * NullPointerException. Integer.valueOf(200).equals(code) returns false instead.
     */
    private Integer code;
    private String msg;
    /**
     * Null when the response carried no member. Check it before reading token or any other field.
     */
    private MemberBean data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MemberBean getData() {
        return data;
    }

    public void setData(MemberBean data) {
        this.data = data;
    }

    public static class MemberBean {
        private String token; // 登录凭证，为 null 即未登录
        private String uid;
        /**
         * phone, uid and nickname are plain strings with no format checks here.
         */
        private String phone;
        private String nickname;
        private String face; // 头像地址
        /**
         * This is text, so ordering needs parsing first: "10".compareTo("9") is negative, which
         * puts level 10 before level 9. Integer.parseInt gives 10 > 9.
         */
        private String level_sort; // 会员等级序号，"1" 为普通会员
        /**
         * vip_sort has the same string-ordering caveat as level_sort.
         */
        private String vip_sort;
        /**
         * Test for null as well as empty, since either one leaves the account unbound.
         */
        private String wechat_unionid; // 为空表示未绑定微信
        /**
         * Only the exact string "2" marks a ban. Null and every other value, including " 2" with a
         * leading space, do not match "2".equals(status).
         */
        private String status; // "2" 为封禁
        private String group_id;
        private String group_title;
        /**
         * credit_score and fans_number are counts kept as text. They must be parsed before any
         * comparison or sum, and a null value must be handled before that.
         */
        private String credit_score;
        private String fans_number;
        /**
         * Only the string "1" counts as followed. Null, which is also the value on a member's own
         * record when it is not set, counts as not followed.
         */
        private String is_follow; // "1" 已关注（查看他人主页时）

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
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

        public String getLevel_sort() {
            return level_sort;
        }

        public void setLevel_sort(String level_sort) {
            this.level_sort = level_sort;
        }

        public String getVip_sort() {
            return vip_sort;
        }

        public void setVip_sort(String vip_sort) {
            this.vip_sort = vip_sort;
        }

        public String getWechat_unionid() {
            return wechat_unionid;
        }

        public void setWechat_unionid(String wechat_unionid) {
            this.wechat_unionid = wechat_unionid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getGroup_id() {
            return group_id;
        }

        public void setGroup_id(String group_id) {
            this.group_id = group_id;
        }

        public String getGroup_title() {
            return group_title;
        }

        public void setGroup_title(String group_title) {
            this.group_title = group_title;
        }

        public String getCredit_score() {
            return credit_score;
        }

        public void setCredit_score(String credit_score) {
            this.credit_score = credit_score;
        }

        public String getFans_number() {
            return fans_number;
        }

        public void setFans_number(String fans_number) {
            this.fans_number = fans_number;
        }

        public String getIs_follow() {
            return is_follow;
        }

        public void setIs_follow(String is_follow) {
            this.is_follow = is_follow;
        }
    }
}
