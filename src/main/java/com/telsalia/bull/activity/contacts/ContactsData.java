/*
 * Plain data holder for one contact with its cash and coin figures: every field has a setter and
 * getter that store and return the value unchanged, with no checks or derived values. String
 * fields read null and numeric fields read 0 until set.
 */
package com.telsalia.bull.activity.contacts;

public class ContactsData {
    private String uid;
    private String username;
    private int price;
    private int buyprice;
    private String userone;
    private String uidone;
    private String uidtwo;
    private String uidbuy;
    /**
     * buytime and minertime are kept as Strings while logintime is a long, so the String ones need
     * parsing before any time arithmetic.
     */
    private String buytime;
    private String worship;
    private String minertime;
    private long logintime;
    private String team;
    /**
     * issale is a String, so any test on it compares text rather than a boolean.
     */
    private String issale;

    /**
     * 余额, 微币，提现账号, 团队
     */
    private String userCashNum;//余额
    private String userCoinNum;//微币累积收入
    private String userContacts;//提现账号
    private String userGroupTitle;//用户的级别
    private String myCoinNum;//微币
    private int extract;//提取比例
    private String cashName;//现金名称
    private String coinName;//微币名称

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setBuyprice(int buyprice) {
        this.buyprice = buyprice;
    }

    public void setUserone(String userone) {
        this.userone = userone;
    }

    public void setUidone(String uidone) {
        this.uidone = uidone;
    }

    public void setUidtwo(String uidtwo) {
        this.uidtwo = uidtwo;
    }

    public void setUidbuy(String uidbuy) {
        this.uidbuy = uidbuy;
    }

    public void setBuytime(String buytime) {
        this.buytime = buytime;
    }

    public void setWorship(String worship) {
        this.worship = worship;
    }

    public void setMinertime(String minertime) {
        this.minertime = minertime;
    }

    /**
     * Takes a long, so a time given as text must be parsed before it is stored.
     */
    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setIssale(String issale) {
        this.issale = issale;
    }

    public void setUserCashNum(String userCashNum) {
        this.userCashNum = userCashNum;
    }

    public void setUserCoinNum(String userCoinNum) {
        this.userCoinNum = userCoinNum;
    }

    public void setUserContacts(String userContacts) {
        this.userContacts = userContacts;
    }

    public void setUserGroupTitle(String userGroupTitle) {
        this.userGroupTitle = userGroupTitle;
    }

    public void setMyCoinNum(String myCoinNum) {
        this.myCoinNum = myCoinNum;
    }

    /**
     * Takes an int, so a fractional ratio cannot be held here.
     */
    public void setExtract(int extract) {
        this.extract = extract;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public int getPrice() {
        return price;
    }

    public int getBuyprice() {
        return buyprice;
    }

    public String getUserone() {
        return userone;
    }

    public String getUidone() {
        return uidone;
    }

    public String getUidtwo() {
        return uidtwo;
    }

    public String getUidbuy() {
        return uidbuy;
    }

    public String getBuytime() {
        return buytime;
    }

    public String getWorship() {
        return worship;
    }

    public String getMinertime() {
        return minertime;
    }

    public long getLogintime() {
        return logintime;
    }

    public String getTeam() {
        return team;
    }

    public String getIssale() {
        return issale;
    }

    public String getUserCashNum() {
        return userCashNum;
    }

    public String getUserCoinNum() {
        return userCoinNum;
    }

    public String getUserContacts() {
        return userContacts;
    }

    public String getUserGroupTitle() {
        return userGroupTitle;
    }

    public String getMyCoinNum() {
        return myCoinNum;
    }

    public int getExtract() {
        return extract;
    }

    public String getCashName() {
        return cashName;
    }

    public String getCoinName() {
        return coinName;
    }
}
