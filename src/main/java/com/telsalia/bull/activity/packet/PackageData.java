/*
 * Holds the red-packet list response as a plain bean with getter and setter pairs. It carries
 * totals and counts, cash and coin payment options, the chainMode and isOpen flags, and a list of
 * ListBean entries, one per packet. No field is checked or derived. Unset String fields are null
 * and unset int and long fields are 0, so readers must handle both defaults. PackageAdapter uses
 * chainMode, isOpen and the list to build its rows.
 */
package com.telsalia.bull.activity.packet;

import java.util.List;

public class PackageData {

    private String uid;
    /**
     * Amounts and counts in String fields are kept as text as received; only packageMoney,
     * packageNum and extract are ints, and they default to 0.
     */
    private String allMoney;
    private String bonusMoney;
    private String bonusNum;
    private String surplusNum;
    private int packageMoney;
    private int packageNum;
    private int extract;
    /**
     * PackageAdapter compares this against "1" to choose between its short and detailed row
     * layouts.
     */
    private String chainMode;
    private String androidDownUrl;
    private String iosDownUrl;
    private String alreadyJoin;
    /**
     * PackageAdapter treats "0" here, together with an entry bonus of 1, as a packet that can
     * still be claimed.
     */
    private String isOpen;
    /**
     * Cash and coin each have a value, a display name and a count, all kept as Strings.
     */
    private String payCash;
    private String payCoin;
    private String payCashName;
    private String payCoinName;
    private String payCashNum;
    private String payCoinNum;
    /**
     * Null until set; PackageAdapter takes this as its row list.
     */
    private List<ListBean> list;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getBonusNum() {
        return bonusNum;
    }

    public void setBonusNum(String bonusNum) {
        this.bonusNum = bonusNum;
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    public int getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(int packageMoney) {
        this.packageMoney = packageMoney;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    public int getExtract() {
        return extract;
    }

    public void setExtract(int extract) {
        this.extract = extract;
    }

    public void setChainMode(String chainMode) {this.chainMode = chainMode;}

    public String getChainMode() {return chainMode;}

    public void setAndroidDownUrl(String androidDownUrl) {this.androidDownUrl = androidDownUrl;}

    public String getAndroidDownUrl() {return androidDownUrl;}

    public void setIosDownUrl(String iosDownUrl) {this.iosDownUrl = iosDownUrl;}

    public String getIosDownUrl() {return iosDownUrl;}

    public String getAlreadyJoin() {return alreadyJoin;}

    public void setAlreadyJoin(String alreadyJoin) {this.alreadyJoin = alreadyJoin;}

    public String getIsOpen() {return isOpen;}

    public void setIsOpen(String isOpen) {this.isOpen = isOpen;}

    public String getPayCoin() {return payCoin;}

    public void setPayCoin(String payCoin) {this.payCoin = payCoin;}

    public String getPayCash() {return payCash;}

    public void setPayCash(String payCash) {this.payCash = payCash;}

    public String getPayCoinName() {return payCoinName;}

    public void setPayCoinName(String payCoinName) {this.payCoinName = payCoinName;}

    public String getPayCashName() {return payCashName;}

    public void setPayCashName(String payCashName) {this.payCashName = payCashName;}

    public String getPayCoinNum() {return payCoinNum;}

    public void setPayCoinNum(String payCoinNum) {this.payCoinNum = payCoinNum;}

    public String getPayCashNum() {return payCashNum;}

    public void setPayCashNum(String payCashNum) {this.payCashNum = payCashNum;}

    /**
     * Returns the same list object that setList stored, so changes made through this reference are
     * seen by every holder of it.
     */
    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One packet entry in the list. PackageAdapter reads uid, username, slogan, money, bonus and
     * mode from it to draw a row.
     */
    public static class ListBean {

        private String pid;
        private String uid;
        private String username;
        /**
         * PackageAdapter maps "GM" and "share" to their own labels and any other value to the
         * reward label.
         */
        private String mode;
        private String taskId;
        /**
         * PackageAdapter shows the default greeting when this is empty.
         */
        private String slogan;
        /**
         * Shown as received, for example "¥ 5 元" for "5".
         */
        private String money;
        private String num;
        /**
         * PackageAdapter tests this only for equality with 1, which marks an unopened packet; the
         * default is 0.
         */
        private long bonus;
        private long bonustime;
        private String dateline;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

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

        public void setMode(String mode){ this.mode =mode; }

        public String getMode(){ return this.mode; }

        public void setTaskId(String taskId) { this.taskId = taskId; }

        public String getTaskId() { return this.taskId; }

        public String getSlogan() {
            return slogan;
        }

        public void setSlogan(String slogan) {
            this.slogan = slogan;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public long getBonus() {
            return bonus;
        }

        public void setBonus(long bonus) {
            this.bonus = bonus;
        }

        public long getBonustime() {
            return bonustime;
        }

        public void setBonustime(long bonustime) {
            this.bonustime = bonustime;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }
}
