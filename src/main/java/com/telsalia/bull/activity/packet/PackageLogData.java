/*
 * Holds the decoded details of one red packet: who sent it, the total, what the current user got,
 * how many shares are taken and left, optional claim steps, and the claim records. Counts are ints
 * while amounts and ids are Strings, so a missing count reads as 0 but a missing amount reads as
 * null. The step list is a separate array from the log, and each LogBean is one claim with its own
 * amount and time.
 */
package com.telsalia.bull.activity.packet;

import java.util.List;

/**
 * 红包领取详情：plugin.php?id=yz_clock:package&ac=logs {page, pid} 的答复。
 */
public class PackageLogData {

    private String uid;  // 发红包的用户
    private String username;
    private String money;  // 红包总额
    private String myIncome;  // 我领到的金额，"0" 为未领
    private String coinCashName;  // 领到的钱存入的币种名
    private String mode;  // GM 为进入平台红包，显示领取步骤
    /**
     * As ints, an absent robbedNum or surplusNum reads as 0, which cannot be told apart from a
     * real zero.
     */
    private int robbedNum;  // 已领个数
    private int surplusNum;  // 剩余个数
    /**
     * Claim steps; left null unless the reply includes them, so check before iterating.
     */
    private List<StepBean> step;
    /**
     * Claim records carried by this reply; null when it has none.
     */
    private List<LogBean> log;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMyIncome() {
        return myIncome;
    }

    public void setMyIncome(String myIncome) {
        this.myIncome = myIncome;
    }

    public String getCoinCashName() {
        return coinCashName;
    }

    public void setCoinCashName(String coinCashName) {
        this.coinCashName = coinCashName;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public int getRobbedNum() {
        return robbedNum;
    }

    public void setRobbedNum(int robbedNum) {
        this.robbedNum = robbedNum;
    }

    public int getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(int surplusNum) {
        this.surplusNum = surplusNum;
    }

    public List<StepBean> getStep() {
        return step;
    }

    public void setStep(List<StepBean> step) {
        this.step = step;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /**
     * 进入平台红包的领取步骤
     */
    public static class StepBean {

        private String title;
        private String image;  // 相对站点根目录的图片地址
        private String url;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * 一条领取记录
     */
    public static class LogBean {

        /**
         * uid and username identify the claimer of this one record, not the sender held at the top
         * level.
         */
        private String uid;
        private String username;
        /**
         * Amount this record's claimer received, kept as a String like the packet total.
         */
        private String income;
        private String opentime;  // 领取时间（秒时间戳）
        private String lucky;  // "1" 手气最佳

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getOpentime() {
            return opentime;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        public String getLucky() {
            return lucky;
        }

        public void setLucky(String lucky) {
            this.lucky = lucky;
        }
    }
}
