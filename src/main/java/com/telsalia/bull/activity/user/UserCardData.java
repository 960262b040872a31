/*
 * Plain bean filled by fastjson from each array element. Every field stays a string as delivered,
 * including price and the typeid and status codes, so those codes are matched as text.
 */
package com.telsalia.bull.activity.user;

/**
 * 激活码（卡包）条目：plugin.php?id=yz_user:card（mode=list|mine）应答为这些条目的数组。
 * typeid：0 余额充值、1 月卡会员、2 年卡会员、3 任务刷新；status："2" 已使用。
 */
public class UserCardData {
    private String id; // 说明文字
    private String cid; // 序列号
    private String typeid;
    private String price;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
