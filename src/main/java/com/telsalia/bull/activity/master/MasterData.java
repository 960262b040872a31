/*
 * Holds one reply of the master endpoint, filled by fastjson through the setters: the rule and
 * share values used by the menu actions, the copy text, the apprentice count, the bound master and
 * one page of apprentices.
 */
package com.telsalia.bull.activity.master;

import com.telsalia.bull.data.UserInfoData;

import java.util.List;

public class MasterData {
    private String rule;
    private String down;
    private String text;
    /**
     * Kept as a string; MasterActivity parses it with Integer.valueOf.
     */
    private String count;
    /**
     * Null when no master is bound, which makes the screen show the bind form.
     */
    private UserInfoData master;
    /**
     * One page of apprentices; later pages are appended by the activity.
     */
    private List<UserInfoData> list;

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public String getDown() {
        return down;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public UserInfoData getMaster() {
        return master;
    }

    public void setMaster(UserInfoData master) {
        this.master = master;
    }

    public List<UserInfoData> getList() {
        return list;
    }

    public void setList(List<UserInfoData> list) {
        this.list = list;
    }
}
