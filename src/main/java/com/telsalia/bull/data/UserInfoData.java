package com.telsalia.bull.data;

/**
 * 用户条目（通讯录、师徒）：contacts/*、share/Master*。
 */
public class UserInfoData {
    private String uid;
    private String username;
    private String dateline;
    private String buyTime;
    private String isregister;
    private String weChatName;
    private String weChatAvatar;
    private String vipLevel;
    private String vipTime;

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

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getBuyTime() {
        return buyTime;
    }

    public void setBuyTime(String buyTime) {
        this.buyTime = buyTime;
    }

    public String getIsregister() {
        return isregister;
    }

    public void setIsregister(String isregister) {
        this.isregister = isregister;
    }

    public String getWeChatName() {
        return weChatName;
    }

    public void setWeChatName(String weChatName) {
        this.weChatName = weChatName;
    }

    public String getWeChatAvatar() {
        return weChatAvatar;
    }

    public void setWeChatAvatar(String weChatAvatar) {
        this.weChatAvatar = weChatAvatar;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }
}
