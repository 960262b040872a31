/*
 * Holds group information: two int values, a title string, a URL string and a list of nested
 * GroupEntity records. Every member is a plain field with a setter that stores the argument as
 * given and a getter that returns it. Data goes in through setters and out through getters with no
 * conversion, checks or defaults beyond Java's own. No call order is required. A getter called
 * before its setter yields 0 for the int fields and null for the rest.
 */
package com.telsalia.bull.data;

import java.util.List;

public class UserGroupData {

    /**
     * Both int fields start at 0, so an unset value cannot be told apart from an explicit 0 by
     * reading the getter.
     */
    private int myGroup;
    private int isVip;
    private String myGroupTitle;
    private String detailUrl;
    /**
     * Null until setGroup is called; an empty list is accepted just as well, so readers should
     * handle both null and no entries.
     */
    private List<GroupEntity> group;

    public void setMyGroup(int myGroup) {
        this.myGroup = myGroup;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setMyGroupTitle(String myGroupTitle) {
        this.myGroupTitle = myGroupTitle;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getGroup, and changes made through getGroup reach the caller's list.
     */
    public void setGroup(List<GroupEntity> group) {
        this.group = group;
    }

    public int getMyGroup() {
        return myGroup;
    }

    public int getIsVip() {
        return isVip;
    }

    public String getMyGroupTitle() {
        return myGroupTitle;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    /**
     * Returns the stored reference, which is null if setGroup was never called; callers iterating
     * it must check first.
     */
    public List<GroupEntity> getGroup() {
        return group;
    }

    /**
     * Static nested class, so instances can be created and filled without any UserGroupData
     * instance.
     */
    public static class GroupEntity {

        /**
         * groupid is the only int in this class; every other field is a String, including ones
         * named like credits, limits, counts or prices, so callers must parse them and handle text
         * that is not a number.
         */
        private int groupid;
        private String radminid;
        private String type;
        private String system;
        private String grouptitle;
        private String creditshigher;
        private String creditslower;
        private String stars;
        private String color;
        private String icon;
        private String allowvisit;
        private String allowsendpm;
        private String allowinvite;
        private String allowmailinvite;
        private String maxinvitenum;
        private String inviteprice;
        private String maxinviteday;
        /**
         * desc has its accessors ahead of the others but behaves the same: stored unchanged, null
         * until set.
         */
        private String desc;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setGroupid(int groupid) {
            this.groupid = groupid;
        }

        public void setRadminid(String radminid) {
            this.radminid = radminid;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }

        public void setCreditshigher(String creditshigher) {
            this.creditshigher = creditshigher;
        }

        public void setCreditslower(String creditslower) {
            this.creditslower = creditslower;
        }

        public void setStars(String stars) {
            this.stars = stars;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public void setAllowvisit(String allowvisit) {
            this.allowvisit = allowvisit;
        }

        public void setAllowsendpm(String allowsendpm) {
            this.allowsendpm = allowsendpm;
        }

        public void setAllowinvite(String allowinvite) {
            this.allowinvite = allowinvite;
        }

        public void setAllowmailinvite(String allowmailinvite) {
            this.allowmailinvite = allowmailinvite;
        }

        public void setMaxinvitenum(String maxinvitenum) {
            this.maxinvitenum = maxinvitenum;
        }

        public void setInviteprice(String inviteprice) {
            this.inviteprice = inviteprice;
        }

        public void setMaxinviteday(String maxinviteday) {
            this.maxinviteday = maxinviteday;
        }

        public int getGroupid() {
            return groupid;
        }

        public String getRadminid() {
            return radminid;
        }

        public String getType() {
            return type;
        }

        public String getSystem() {
            return system;
        }

        public String getGrouptitle() {
            return grouptitle;
        }

        public String getCreditshigher() {
            return creditshigher;
        }

        public String getCreditslower() {
            return creditslower;
        }

        public String getStars() {
            return stars;
        }

        public String getColor() {
            return color;
        }

        public String getIcon() {
            return icon;
        }

        public String getAllowvisit() {
            return allowvisit;
        }

        public String getAllowsendpm() {
            return allowsendpm;
        }

        public String getAllowinvite() {
            return allowinvite;
        }

        public String getAllowmailinvite() {
            return allowmailinvite;
        }

        public String getMaxinvitenum() {
            return maxinvitenum;
        }

        public String getInviteprice() {
            return inviteprice;
        }

        public String getMaxinviteday() {
            return maxinviteday;
        }
    }
}
