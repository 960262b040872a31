/*
 * Holds one withdrawal order as fastjson parses it, both from the launching intent's JSON and from
 * the server reply, through its setters and getters. Every field is a String except tempTime.
 * Fields absent from the JSON keep their Java defaults, so strings stay null and tempTime stays 0,
 * which the order screen shows as a timeout.
 */
package com.telsalia.bull.activity.bank;

public class ExtractOrderData {
    private String oid; // 提现订单号
    private String uid; // 用户UID
    private String username; // 用户名
    private String money; // 金额
    private String tax; // 税费
    private String txtime; // 提交申请时间
    /**
     * The order screen maps "0" to "5" onto display states. It offers the receipt and repayment
     * actions only for "2".
     */
    private String status; // 申请状态
    /**
     * Compared with "1" on the order screen to choose between the payment-failed and the
     * paid-please-confirm wording, both in the main text and in the confirm dialog.
     */
    private String czuid; // 操作人UID
    private String czuser; // 操作人用户名
    private String cztime; // 申请处理时间
    private String czoktime; // 申请成功时间
    private String ulock; // 申请锁定状态
    /**
     * Also shown as the result text once an order is finished. There, a value containing
     * "forbidden" is replaced by a blocked-withdrawal message, and null or empty shows a plain
     * success line.
     */
    private String reason; // 失败理由
    private String platform; // 提现平台：2微信，其他支付宝
    private String platformNumber; // 提现平台账号
    private String platformRealname; // 提现平台姓名
    private String orderPer;
    private String limitDay;
    /**
     * Relative path that the order screen joins to the server base address to load the proof image
     * and its enlarged view.
     */
    private String pic; // 支付凭证
    private String service;

    private String realname;
    private String alipay;
    private String mobile;

    /**
     * "0" hides the option to switch platforms; any other value shows it. The screen reads it only
     * when the status is "2".
     */
    private String weChatExtract;

    /**
     * Shown as hours and minutes, so 7260 gives 7260/3600 = 2 and 7260/60%60 = 121%60 = 1, that is
     * "2 时 1 分". Zero or less is shown as a timeout.
     */
    private long tempTime; // 剩余时间（秒）

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTxtime(String txtime) {
        this.txtime = txtime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCzuid(String czuid) {
        this.czuid = czuid;
    }

    public void setCzuser(String czuser) {
        this.czuser = czuser;
    }

    public void setCztime(String cztime) {
        this.cztime = cztime;
    }

    public void setCzoktime(String czoktime) {
        this.czoktime = czoktime;
    }

    public void setUlock(String ulock) {
        this.ulock = ulock;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOid() {
        return oid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMoney() {
        return money;
    }

    public String getTax() {
        return tax;
    }

    public String getTxtime() {
        return txtime;
    }

    public String getStatus() {
        return status;
    }

    public String getCzuid() {
        return czuid;
    }

    public String getCzuser() {
        return czuser;
    }

    public String getCztime() {
        return cztime;
    }

    public String getCzoktime() {
        return czoktime;
    }

    public String getUlock() {
        return ulock;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformNumber() {
        return platformNumber;
    }

    public void setPlatformNumber(String platformNumber) {
        this.platformNumber = platformNumber;
    }

    public String getPlatformRealname() {
        return platformRealname;
    }

    public void setPlatformRealname(String platformRealname) {
        this.platformRealname = platformRealname;
    }

    public void setOrderPer(String orderPer) {
        this.orderPer = orderPer;
    }

    public String getOrderPer() {
        return orderPer;
    }

    public void setLimitDay(String limitDay) {
        this.limitDay = limitDay;
    }

    public String getLimitDay() {
        return limitDay;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWeChatExtract() {
        return weChatExtract;
    }

    public void setWeChatExtract(String weChatExtract) {
        this.weChatExtract = weChatExtract;
    }

    /**
     * Returns the raw seconds; the order screen does the hour and minute split itself.
     */
    public long getTempTime() {
        return tempTime;
    }

    public void setTempTime(long tempTime) {
        this.tempTime = tempTime;
    }
}
