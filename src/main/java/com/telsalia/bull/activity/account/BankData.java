/*
 * Plain bean with all-string fields, filled by fastjson from server JSON through these setters.
 * Two replies share it. The rate reply in BankFragment fills putLeast, depositRate and the income
 * and money totals. Each list item in BankLogsActivity fills one deposit's id, money, incomes,
 * lockdays, puttime, outtime and ulock.
 */
package com.telsalia.bull.activity.account;

public class BankData {

    /**
     * putLeast : 存款起始金额
     * depositRate : 牛帮定期存款年收益（%）
     * lastIncome : 最近收益
     * allIncome : 总收益
     * allMoney : 总金额
     */

    private String putLeast;
    /**
     * Displayed as received on the deposit page.
     */
    private String depositRate;
    private String lastIncome;
    private String allIncome;
    private String allMoney;
    /**
     * Sent back as orderid when a deposit is taken out, and shown as the deposit number.
     */
    private String id;
    private String uid;
    private String money;
    /**
     * Parsed as an int by BankAdapter and multiplied by 86400 to get the lock length in seconds.
     */
    private String lockdays;
    /**
     * Start time in seconds. BankAdapter adds the lock length to it to get the due time.
     */
    private String puttime;
    /**
     * Formatted as the take-out time, except "0", which is shown as a just-now label.
     */
    private String outtime;
    /**
     * "1" marks a deposit as taken out. BankLogsActivity also sets it locally after a take-out
     * succeeds.
     */
    private String ulock;

    public String getPutLeast() {
        return putLeast;
    }

    public void setPutLeast(String putLeast) {
        this.putLeast = putLeast;
    }

    public String getDepositRate() {
        return depositRate;
    }

    public void setDepositRate(String depositRate) {
        this.depositRate = depositRate;
    }

    public String getLastIncome() {
        return lastIncome;
    }

    public void setLastIncome(String lastIncome) {
        this.lastIncome = lastIncome;
    }

    public String getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(String allIncome) {
        this.allIncome = allIncome;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLockdays() {
        return lockdays;
    }

    public void setLockdays(String lockdays) {
        this.lockdays = lockdays;
    }

    public String getPuttime() {
        return puttime;
    }

    public void setPuttime(String puttime) {
        this.puttime = puttime;
    }

    public String getOuttime() {
        return outtime;
    }

    public void setOuttime(String outtime) {
        this.outtime = outtime;
    }

    public String getUlock() {
        return ulock;
    }

    public void setUlock(String ulock) {
        this.ulock = ulock;
    }


}
