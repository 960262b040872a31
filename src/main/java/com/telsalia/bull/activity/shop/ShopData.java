/*
 * Holds the profile statistics reply: an Integer status, a message, and one DataBean with two
 * money totals and a report count. The setters let a bean-style JSON binder fill it, and the
 * getters hand the values to the screen.
 */
package com.telsalia.bull.activity.shop;

/**
 * 用户主页（店铺）统计 {code, msg, data}：api/user/shop {shop_app_code, shop_uid, uid?}（签名）。
 * shop/ShopInfoActivity 读取发布金额、接单金额与被举报次数。
 */
public class ShopData {
    /**
     * A boxed Integer, unlike the int codes in sibling beans, so an absent code stays null.
     * Comparing it to 200 with == would unbox it and throw, so check for null first.
     */
    private Integer code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Primitive doubles default to 0.0 when absent, so a missing amount shows as zero instead
         * of failing.
         */
        private double deal_price; // 发布任务成交金额（元）
        private double join_price; // 接单收入金额（元）
        /**
         * A string, so it is displayed as sent and needs parsing before any numeric check.
         */
        private String defendant_num; // 被举报次数

        public double getDeal_price() {
            return deal_price;
        }

        public void setDeal_price(double deal_price) {
            this.deal_price = deal_price;
        }

        public double getJoin_price() {
            return join_price;
        }

        public void setJoin_price(double join_price) {
            this.join_price = join_price;
        }

        public String getDefendant_num() {
            return defendant_num;
        }

        public void setDefendant_num(String defendant_num) {
            this.defendant_num = defendant_num;
        }
    }
}
