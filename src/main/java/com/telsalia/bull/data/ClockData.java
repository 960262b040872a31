/*
 * Models the early-clock response: a string result code, a message, and a DataBean holding pool
 * figures, the time window, rule lines and the user's own records. The same LogBean type serves
 * both the single today record and the history list, so one piece of rendering code can handle
 * either. Apart from the two long timestamps, every value is a reference that is null until set.
 * Numbers and flags kept as strings must be parsed by the reader.
 */
package com.telsalia.bull.data;

import java.util.List;

/**
 * 早起打卡 {code:"success", msg, data}：sign/ClockActivity 与 other/ClockLogsActivity（旧版 yz_clock 插件）。
 */
public class ClockData {
    /**
     * This is a String, unlike the Integer code in MsgResult, so a numeric test does not apply.
     * "success".equals(code) returns false for a null code instead of throwing.
     */
    private String code; // "success" 表示成功
    private String msg;
    /**
     * Null when the response carried no data. Check it before calling any DataBean getter.
     */
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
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
     * Holds thirteen text fields, two long timestamps, two string lists, one LogBean and one list
     * of LogBean. startTime and endTime are stored as text separately from todayStartTime and
     * todayEndTime, with no conversion between them, so the two pairs are not kept in step here.
     */
    public static class DataBean {
        private String clockAction;
        /**
         * clockMoney, moneyCount, userCount, investCount, incomeCount and clockCount are all text.
         * Arithmetic needs parsing first; new BigDecimal("1.50") works, while
         * Integer.parseInt("1.50") throws NumberFormatException.
         */
        private String clockMoney;
        private String moneyCount;
        private String userCount;
        private String alreadySuccess;
        private String alreadyFailure;
        private String startTime;
        private String endTime;
        private String coinName;
        private String cashName;
        private String investCount;
        private String incomeCount;
        private String clockCount;
        /**
         * This value is in seconds, while System.currentTimeMillis and java.util.Date use
         * milliseconds. Multiply by 1000L before comparing, so 1500 s becomes 1500000 ms. As a
         * primitive it is 0 when never set, which reads as the epoch rather than as missing.
         */
        private long todayStartTime; // 今日打卡开始，秒级时间戳
        /**
         * This uses the same seconds unit as todayStartTime. The start and end are independent
         * fields, and nothing here checks that end is not before start.
         */
        private long todayEndTime; // 今日打卡结束，秒级时间戳
        /**
         * Null when absent. Entries are uid strings, kept in the order and with any duplicates
         * they were set with.
         */
        private List<String> avatar; // 参与者 uid
        /**
         * Each entry is one line of text. List order is kept as set.
         */
        private List<String> rule; // 规则说明行
        /**
         * Null until set. Readers must check it before reading status or any amount.
         */
        private LogBean myClock; // 我的今日记录
        /**
         * May be null or empty, and both mean there are no rows to show. Each entry is a LogBean,
         * like myClock.
         */
        private List<LogBean> clockLogs; // 我的战绩

        public String getClockAction() {
            return clockAction;
        }

        public void setClockAction(String clockAction) {
            this.clockAction = clockAction;
        }

        public String getClockMoney() {
            return clockMoney;
        }

        public void setClockMoney(String clockMoney) {
            this.clockMoney = clockMoney;
        }

        public String getMoneyCount() {
            return moneyCount;
        }

        public void setMoneyCount(String moneyCount) {
            this.moneyCount = moneyCount;
        }

        public String getUserCount() {
            return userCount;
        }

        public void setUserCount(String userCount) {
            this.userCount = userCount;
        }

        public String getAlreadySuccess() {
            return alreadySuccess;
        }

        public void setAlreadySuccess(String alreadySuccess) {
            this.alreadySuccess = alreadySuccess;
        }

        public String getAlreadyFailure() {
            return alreadyFailure;
        }

        public void setAlreadyFailure(String alreadyFailure) {
            this.alreadyFailure = alreadyFailure;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getCoinName() {
            return coinName;
        }

        public void setCoinName(String coinName) {
            this.coinName = coinName;
        }

        public String getCashName() {
            return cashName;
        }

        public void setCashName(String cashName) {
            this.cashName = cashName;
        }

        public String getInvestCount() {
            return investCount;
        }

        public void setInvestCount(String investCount) {
            this.investCount = investCount;
        }

        public String getIncomeCount() {
            return incomeCount;
        }

        public void setIncomeCount(String incomeCount) {
            this.incomeCount = incomeCount;
        }

        public String getClockCount() {
            return clockCount;
        }

        public void setClockCount(String clockCount) {
            this.clockCount = clockCount;
        }

        public long getTodayStartTime() {
            return todayStartTime;
        }

        public void setTodayStartTime(long todayStartTime) {
            this.todayStartTime = todayStartTime;
        }

        public long getTodayEndTime() {
            return todayEndTime;
        }

        public void setTodayEndTime(long todayEndTime) {
            this.todayEndTime = todayEndTime;
        }

        public List<String> getAvatar() {
            return avatar;
        }

        public void setAvatar(List<String> avatar) {
            this.avatar = avatar;
        }

        public List<String> getRule() {
            return rule;
        }

        public void setRule(List<String> rule) {
            this.rule = rule;
        }

        public LogBean getMyClock() {
            return myClock;
        }

        public void setMyClock(LogBean myClock) {
            this.myClock = myClock;
        }

        public List<LogBean> getClockLogs() {
            return clockLogs;
        }

        public void setClockLogs(List<LogBean> clockLogs) {
            this.clockLogs = clockLogs;
        }
    }

    /**
     * 一条打卡记录。
     */
    public static class LogBean {
        private String id;
        private String uid;
        /**
         * Kept as a string, so compare with equals. Integer.parseInt(status) would throw
         * NumberFormatException on null.
         */
        private String status; // "0"~"3"
        private String alreadyJoin;
        /**
         * countDown is text. Any countdown arithmetic needs it parsed first, and a null value must
         * be handled before that.
         */
        private String countDown;
        private String display;
        /**
         * income, money and alreadyMoney are amounts as text. Parse them with BigDecimal to avoid
         * float rounding; for example, 0.1 + 0.2 as doubles gives 0.30000000000000004.
         */
        private String income;
        private String money;
        private String alreadyMoney;
        private String clocktime;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getAlreadyJoin() {
            return alreadyJoin;
        }

        public void setAlreadyJoin(String alreadyJoin) {
            this.alreadyJoin = alreadyJoin;
        }

        public String getCountDown() {
            return countDown;
        }

        public void setCountDown(String countDown) {
            this.countDown = countDown;
        }

        public String getDisplay() {
            return display;
        }

        public void setDisplay(String display) {
            this.display = display;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getAlreadyMoney() {
            return alreadyMoney;
        }

        public void setAlreadyMoney(String alreadyMoney) {
            this.alreadyMoney = alreadyMoney;
        }

        public String getClocktime() {
            return clocktime;
        }

        public void setClocktime(String clocktime) {
            this.clocktime = clocktime;
        }
    }
}
