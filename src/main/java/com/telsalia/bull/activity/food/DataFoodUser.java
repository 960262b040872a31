/*
 * Holds the {code, msg, data} reply shape shared by several food endpoints, as plain getters and
 * setters. A reply only fills the fields its endpoint returns, and the others stay null, so
 * callers check each one before use.
 */
package com.telsalia.bull.activity.food;

/**
 * 外卖返现接口 {code, msg, data}：member/rebate/getReferralLink（活动链接），
 * 美食接口 common/getSignActivityInfo、userSign/activitySign（签到活动）。
 */
public class DataFoodUser {
    /**
     * As an int, a code missing from the reply reads as 0, not 200.
     */
    private int code; // 200 成功
    private String msg;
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
     * Either field can be null when a reply leaves it out.
     */
    public static class DataBean {
        private String generate_link_four; // 外卖活动小程序路径（member/rebate/getReferralLink）
        private UserBean user; // 签到活动的用户信息（common/getSignActivityInfo）

        public String getGenerate_link_four() {
            return generate_link_four;
        }

        public void setGenerate_link_four(String generate_link_four) {
            this.generate_link_four = generate_link_four;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    public static class UserBean {
        /**
         * These flags are strings, so they are compared as text, such as "1", not as numbers.
         */
        private String is_login; // "1" 已登录，"2" 未登录
        private String integral; // 积分
        private String is_sign_status; // "1" 今天未签到

        public String getIs_login() {
            return is_login;
        }

        public void setIs_login(String is_login) {
            this.is_login = is_login;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getIs_sign_status() {
            return is_sign_status;
        }

        public void setIs_sign_status(String is_sign_status) {
            this.is_sign_status = is_sign_status;
        }
    }
}
