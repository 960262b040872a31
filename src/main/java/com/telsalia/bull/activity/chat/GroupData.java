/*
 * Plain bean that fastjson fills from each element of the group API's JSON array. GroupListAdapter
 * shows its name, member count, intro and icon, and the group fragments pass tid on as the teamID
 * extra. Every field is a String, including member_num, so the count is shown exactly as received
 * and is never parsed.
 */
package com.telsalia.bull.activity.chat;

/**
 * 悬赏群：plugin.php?id=yz_base:apigroup 的 search / list / mine 应答是 GroupData 的 JSON 数组。
 */
public class GroupData {
    private String tid; // 群ID
    private String tname; // 群名称
    private String intro; // 群介绍
    private String icon; // 群头像地址
    private String owner; // 群主UID
    private String member_num; // 群成员人数

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMember_num() {
        return member_num;
    }

    public void setMember_num(String member_num) {
        this.member_num = member_num;
    }
}
