/*
 * Holds the membership data that fastjson fills from a JSON response in UserVipActivity, which
 * then hands it to UserVipAdapter. Two shapes sit side by side. One is a set of flat top-level
 * fields (flag, VIP status, prices, expiry and a list of VipLevelBean pages), which the activity
 * and adapter read. The other is a code/msg/data envelope carrying ListBean levels and a UserBean.
 * All scalar fields except code are Strings, so callers compare text such as "0" or "365" and
 * parse numbers themselves. Reference fields stay null and code stays 0 when the JSON lacks them.
 */
package com.telsalia.bull.activity.user;

import com.telsalia.bull.bean.FlagEntity;

import java.util.List;

public class UserVipData {
    /**
     * Read by UserVipAdapter only through its getVipLevel(): text "2" marks the 365-day page as
     * already opened for an active VIP.
     */
    private FlagEntity flag;
    /**
     * UserVipActivity labels "1" as monthly and "2" as yearly membership, and anything else as
     * ordinary. UserVipAdapter treats any non-null value other than "0" as an active VIP and
     * refuses further purchases.
     */
    private String isVip;
    /**
     * Per-month original price, shown as is on monthly pages and multiplied by 12 on the 365-day
     * page, e.g. "25" shows "(原价300元)". There it must be integer text, since Integer.valueOf
     * throws NumberFormatException on anything else.
     */
    private String oldPrice;
    /**
     * Price shown on pages whose day is neither "0" nor "365".
     */
    private String vipPrice;
    /**
     * Price shown on the 365-day page.
     */
    private String vipPrices;
    /**
     * Passed unchanged to Function.timeFormat with pattern yyyy-MM-dd HH:mm, and only when isVip
     * is "1" or "2".
     */
    private String vipTime;
    /**
     * One pager page per element, in list order; its size is the adapter's page count, so null or
     * empty gives no pages.
     */
    private List<VipLevelBean> vipLevel;

    public FlagEntity getFlag() {
        return flag;
    }

    public void setFlag(FlagEntity flag) {
        this.flag = flag;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipPrices() {
        return vipPrices;
    }

    public void setVipPrices(String vipPrices) {
        this.vipPrices = vipPrices;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public List<VipLevelBean> getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(List<VipLevelBean> vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * One tier as drawn on a single pager page: day picks the page layout and the tax fields fill
     * its fee rows.
     */
    public static class VipLevelBean {

        private String title;
        /**
         * Length in days as text: "0" renders the free ordinary-user page, "365" the yearly page,
         * and any other value the monthly page, showing the value plus "天".
         */
        private String day;
        private String taxPost;
        /**
         * Shown as a discount in tenths, so "8" renders "8折", while "0" and "10" both render as no
         * discount.
         */
        private String taxTop;
        private String taxRecharge;
        private String taxExtract;
        private String taxReward;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public String getTaxPost() {
            return taxPost;
        }

        public void setTaxPost(String taxPost) {
            this.taxPost = taxPost;
        }

        public String getTaxTop() {
            return taxTop;
        }

        public void setTaxTop(String taxTop) {
            this.taxTop = taxTop;
        }

        public String getTaxRecharge() {
            return taxRecharge;
        }

        public void setTaxRecharge(String taxRecharge) {
            this.taxRecharge = taxRecharge;
        }

        public String getTaxExtract() {
            return taxExtract;
        }

        public void setTaxExtract(String taxExtract) {
            this.taxExtract = taxExtract;
        }

        public String getTaxReward() {
            return taxReward;
        }

        public void setTaxReward(String taxReward) {
            this.taxReward = taxReward;
        }
    }

    // ---- code/msg/data 接口形状（member/level/all，user/UserVipActivity、UserVipAdapter）
    private int code;
    private String msg;
    /**
     * Envelope payload, filled independently of the flat fields above; a response may populate
     * either shape.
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
     * Envelope payload: available levels plus the caller's own level.
     */
    public static class DataBean {
        private List<ListBean> list;
        private UserBean user;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }
    }

    /**
     * 一个会员等级
     */
    public static class ListBean {
        private String level_id;
        /**
         * Kept as text, so ordering by it needs numeric parsing; as Strings "10" sorts before "9".
         */
        private String sort;
        private String name;
        private String days;
        private String price;
        private String old_price;
        private String task_fee;
        private String task_post_max;
        private String top_fee;
        private String balance_fee;
        private String income_fee;

        public String getLevel_id() {
            return level_id;
        }

        public void setLevel_id(String level_id) {
            this.level_id = level_id;
        }

        public String getSort() {
            return sort;
        }

        public void setSort(String sort) {
            this.sort = sort;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDays() {
            return days;
        }

        public void setDays(String days) {
            this.days = days;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOld_price() {
            return old_price;
        }

        public void setOld_price(String old_price) {
            this.old_price = old_price;
        }

        public String getTask_fee() {
            return task_fee;
        }

        public void setTask_fee(String task_fee) {
            this.task_fee = task_fee;
        }

        public String getTask_post_max() {
            return task_post_max;
        }

        public void setTask_post_max(String task_post_max) {
            this.task_post_max = task_post_max;
        }

        public String getTop_fee() {
            return top_fee;
        }

        public void setTop_fee(String top_fee) {
            this.top_fee = top_fee;
        }

        public String getBalance_fee() {
            return balance_fee;
        }

        public void setBalance_fee(String balance_fee) {
            this.balance_fee = balance_fee;
        }

        public String getIncome_fee() {
            return income_fee;
        }

        public void setIncome_fee(String income_fee) {
            this.income_fee = income_fee;
        }
    }

    /**
     * 当前会员的等级信息
     */
    public static class UserBean {
        private String level_sort;
        private String level_expire_time;

        public String getLevel_sort() {
            return level_sort;
        }

        public void setLevel_sort(String level_sort) {
            this.level_sort = level_sort;
        }

        public String getLevel_expire_time() {
            return level_expire_time;
        }

        public void setLevel_expire_time(String level_expire_time) {
            this.level_expire_time = level_expire_time;
        }
    }
}
