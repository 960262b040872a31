/*
 * Holds a reply from the member bonus endpoint, parsed with fastjson: a status code, a message and
 * a DataBean with the panel fields. StockActivity treats code 200 as success and reads data; for
 * any other code it shows msg. Amounts arrive as strings, and the activity parses several of them
 * with Double.parseDouble, so those must be numeric text. next_time is the only int field.
 */
package com.telsalia.bull.activity.stock;

/**
 * 股东接口数据
 */

public class StockData {

    private Integer code;
    private DataBean data;
    private String msg;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public static class DataBean {
        /**
         * is_sign : 1未签到 2已经签到
         */

        private String rule;
        /**
         * Shown after "我的" as the panel heading and appended to the sign-in reward toast.
         */
        private String stock_name;
        private String stock_num;
        private String stock_name_unit;
        /**
         * Pending dividend amount; the activity compares it with zero, with 0.01 and with ad_num.
         */
        private String bonus_num;
        private String bonus_num_unit;
        private String stock_bonus;
        private String status;
        private String is_sign;
        /**
         * Reward amount quoted in the sign-in success toast.
         */
        private String sign_points;
        /**
         * Amount shown instead of bonus_num when it is larger and bonus_num is positive.
         */
        private String ad_num;
        /**
         * Seconds until the next dividend, as the countdown reads it. A value above zero with no
         * positive bonus_num makes the claim button toast that settlement has not happened yet.
         */
        private int next_time;

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public String getStock_name() {
            return stock_name;
        }

        public void setStock_name(String stock_name) {
            this.stock_name = stock_name;
        }

        public String getStock_num() {
            return stock_num;
        }

        public void setStock_num(String stock_num) {
            this.stock_num = stock_num;
        }

        public String getStock_name_unit() {
            return stock_name_unit;
        }

        public void setStock_name_unit(String stock_name_unit) {
            this.stock_name_unit = stock_name_unit;
        }

        public String getBonus_num() {
            return bonus_num;
        }

        public void setBonus_num(String bonus_num) {
            this.bonus_num = bonus_num;
        }

        public String getBonus_num_unit() {
            return bonus_num_unit;
        }

        public void setBonus_num_unit(String bonus_num_unit) {
            this.bonus_num_unit = bonus_num_unit;
        }

        public String getStock_bonus() {
            return stock_bonus;
        }

        public void setStock_bonus(String stock_bonus) {
            this.stock_bonus = stock_bonus;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getIs_sign() {
            return is_sign;
        }

        public void setIs_sign(String is_sign) {
            this.is_sign = is_sign;
        }

        public String getSign_points() {
            return sign_points;
        }

        public void setSign_points(String sign_points) {
            this.sign_points = sign_points;
        }

        public String getAd_num() {
            return ad_num;
        }

        public void setAd_num(String ad_num) {
            this.ad_num = ad_num;
        }

        public int getNext_time() {
            return next_time;
        }

        public void setNext_time(int next_time) {
            this.next_time = next_time;
        }
    }
}
