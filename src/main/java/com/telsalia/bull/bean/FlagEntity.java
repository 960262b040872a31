/*
 * Plain bean holding five string values, named for new-user items and a VIP level, with a getter
 * and setter each and no checks or conversion.
 */
package com.telsalia.bull.bean;

public class FlagEntity {
    /**
     * Every value stays a string, even one that reads as a number or switch, so callers compare or
     * parse the text themselves.
     */
    private String newUserShare;
    private String newUserPackage;
    private String newUserTask;
    private String newUserHigh;
    private String vipLevel;

    public String getNewUserShare() {
        return newUserShare;
    }

    public void setNewUserShare(String newUserShare) {
        this.newUserShare = newUserShare;
    }

    public String getNewUserPackage() {
        return newUserPackage;
    }

    public void setNewUserPackage(String newUserPackage) {
        this.newUserPackage = newUserPackage;
    }

    public String getNewUserTask() {
        return newUserTask;
    }

    public void setNewUserTask(String newUserTask) {
        this.newUserTask = newUserTask;
    }

    public String getNewUserHigh() {
        return newUserHigh;
    }

    public void setNewUserHigh(String newUserHigh) {
        this.newUserHigh = newUserHigh;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
