/*
 * Wraps a single-user reply, reusing UserFromData.DataBean so a search hit fits into the same list
 * type as the paged results.
 */
package com.telsalia.bull.activity.user;

/**
 * 单个用户 {code, msg, data:DataBean}：member/share/referrer（我的上级，UserNewActivity）、
 * member/share/search {uid}（在我邀请的人中查找，UserFromActivity）。
 */
public class SearchFromData {
    private int code;
    private String msg;
    /**
     * UserFromActivity treats a null value, or one with a null uid, as "user not found".
     */
    private UserFromData.DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public UserFromData.DataBean getData() {
        return data;
    }

    public void setData(UserFromData.DataBean data) {
        this.data = data;
    }
}
