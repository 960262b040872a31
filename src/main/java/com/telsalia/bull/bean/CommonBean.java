/*
 * Plain mutable holder with a getter and setter for each field and no other logic. Every field,
 * including the ones that look like counts, amounts or times, is a String and is stored exactly as
 * set, with no parsing or validation. No constructor sets anything, so a new instance has every
 * field null, and each getter returns null until its setter is called. Any number conversion or
 * null check is up to the code that reads it.
 */
package com.telsalia.bull.bean;

/**
 * 旧版通用条目：首页轮播(slider)、审核理由(ruleAudit)、提现页推荐任务(extract)、竞价列表等。
 */
public class CommonBean {
    /**
     * Each field is private and reached only through its getter and setter, so the accessor names
     * match the field names exactly.
     */
    private String tid;
    private String uid;
    private String title;
    private String type;
    private String className;
    private String pic;
    private String url;
    private String reason;
    /**
     * reward, rewardCredit and num are Strings, so a blank or non-numeric value stays as it is
     * until a reader tries to convert it.
     */
    private String reward;
    private String rewardCredit;
    private String num;
    private String pass;
    private String packetCount;
    private String browseCount;
    private String viper;
    private String status;
    private String display;
    private String bid;
    /**
     * money and biddingTime are also kept as raw Strings, with no currency or date format enforced
     * here.
     */
    private String money;
    private String biddingTime;
    private String adTitle;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getRewardCredit() {
        return rewardCredit;
    }

    public void setRewardCredit(String rewardCredit) {
        this.rewardCredit = rewardCredit;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPacketCount() {
        return packetCount;
    }

    public void setPacketCount(String packetCount) {
        this.packetCount = packetCount;
    }

    public String getBrowseCount() {
        return browseCount;
    }

    public void setBrowseCount(String browseCount) {
        this.browseCount = browseCount;
    }

    public String getViper() {
        return viper;
    }

    public void setViper(String viper) {
        this.viper = viper;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getBiddingTime() {
        return biddingTime;
    }

    public void setBiddingTime(String biddingTime) {
        this.biddingTime = biddingTime;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }
}
