/*
 * A plain bean for the deposit service. BankFragment parses the account summary into it with
 * JSON.parseObject (rate, incomes, total, minimum deposit), and it also carries the per-deposit
 * fields that BankAdapter shows for each list row. Every value, numeric ones included, is stored
 * as a string. Consumers parse what they need: BankAdapter reads puttime as a long and lockdays as
 * an int, and BankFragment reads putLeast as an int.
 */
package com.telsalia.bull.activity.bank;

public class BankData {
    private String depositRate;

    private String lastIncome;

    private String allIncome;

    private String allMoney;

    private String id;

    private String uid;

    private String money;

    /**
     * The lock length in days. BankAdapter multiplies it by 86400 seconds to get the due time.
     */
    private String lockdays;

    /**
     * The deposit start in seconds, used as the base of that due-time sum.
     */
    private String puttime;

    /**
     * The withdrawal time. The value "0" is shown as just now rather than formatted.
     */
    private String outtime;

    /**
     * The value "1" marks a withdrawn deposit in the list. Anything else is shown as locked.
     */
    private String ulock;

    /**
     * The minimum deposit amount. BankFragment parses it as an int and uses 1 instead only while
     * no summary has been loaded.
     */
    private String putLeast;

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
