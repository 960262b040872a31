/*
 * Stores one user-space record as string fields plus a nested GroupBean, all set and read through
 * plain accessors with no validation. Counts such as credits, follower and following are held as
 * text. A reader that parses them with Integer.parseInt gets NumberFormatException on an empty or
 * non-numeric value, and must also handle null when the field was never set.
 */
package com.telsalia.bull.bean;

/**
 * Discuz 用户空间（data/UserProfileData 的 Variables.space 元素）。
 */
public class SpaceEntity {
    /**
     * groupid and group are separate fields, and nothing here keeps them consistent with each
     * other.
     */
    private String groupid;
    private String status;
    private String realname;
    private String idcard;
    private String alipay;
    private String mobile;
    private String avatarstatus;
    /**
     * credits is text. It must be parsed before it can be compared with group.creditslower: "95"
     * and "100" compare as strings with "100" first, but as numbers 95 is smaller.
     */
    private String credits;
    private String follower;
    private String following;
    private String newfollower;
    /**
     * Null until set, so getGroup callers must check it before reading grouptitle or creditslower.
     */
    private GroupBean group;

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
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

    public String getAvatarstatus() {
        return avatarstatus;
    }

    public void setAvatarstatus(String avatarstatus) {
        this.avatarstatus = avatarstatus;
    }

    public String getCredits() {
        return credits;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getNewfollower() {
        return newfollower;
    }

    public void setNewfollower(String newfollower) {
        this.newfollower = newfollower;
    }

    public GroupBean getGroup() {
        return group;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    /**
     * Holds the group's title and its creditslower value, both as strings with no conversion.
     */
    public static class GroupBean {
        private String grouptitle;
        private String creditslower;

        public String getGrouptitle() {
            return grouptitle;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }

        public String getCreditslower() {
            return creditslower;
        }

        public void setCreditslower(String creditslower) {
            this.creditslower = creditslower;
        }
    }
}
