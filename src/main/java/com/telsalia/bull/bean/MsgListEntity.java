/*
 * Holds one short-message row as seven string fields, each reached through a plain getter and
 * setter with no checks or conversion. Every field is null until its setter runs, so readers must
 * null-check before using a value.
 */
package com.telsalia.bull.bean;

/**
 * Discuz 短消息（旧版 chat/MsgList*、MsgUser*，data/UserProfileData 的 Variables.list）。
 */
public class MsgListEntity {
    private String touid;
    private String tousername;
    private String msgfromid;
    private String subject;
    private String message;
    /**
     * isnew is kept as text, not a boolean. A flag test has to compare strings with equals, and a
     * null value matches no flag.
     */
    private String isnew;
    /**
     * vdateline is stored exactly as set. Nothing here turns it into a time value, so its format
     * is whatever the caller supplied.
     */
    private String vdateline;

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getTousername() {
        return tousername;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public String getMsgfromid() {
        return msgfromid;
    }

    public void setMsgfromid(String msgfromid) {
        this.msgfromid = msgfromid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getIsnew() {
        return isnew;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getVdateline() {
        return vdateline;
    }

    public void setVdateline(String vdateline) {
        this.vdateline = vdateline;
    }
}
