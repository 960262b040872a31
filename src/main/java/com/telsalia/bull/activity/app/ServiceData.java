/*
 * Bean for the customer-service response. code and msg report the result, and data carries the
 * duty flag, working-hours text and contact list that ServiceAdapter turns into rows. The getters
 * and setters are plain accessors with no defaults, so any field the server leaves out stays null,
 * and callers such as ServiceAdapter.setData have to handle those nulls themselves.
 */
package com.telsalia.bull.activity.app;

import java.util.List;

/**
 * 联系客服 {code, msg, data}：member/common/customerService（app/ServiceActivity、ServiceAdapter）。
 * data 的形状沿用旧版客服数据（data.ServiceData）：上班状态、工作时间和客服列表。
 */
public class ServiceData {
    /**
     * A primitive int, so a missing code reads as 0 rather than null.
     */
    private int code;
    private String msg;
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private String work; // "1" 客服上班中
        private String time; // 工作时间说明(html)
        /**
         * Null when the response has no contact array; ServiceAdapter then shows an empty list.
         */
        private List<ContactBean> contact;

        public String getWork() {
            return work;
        }

        public void setWork(String work) {
            this.work = work;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public List<ContactBean> getContact() {
            return contact;
        }

        public void setContact(List<ContactBean> contact) {
            this.contact = contact;
        }
    }

    /**
     * 一位客服 / 一个联系项目。
     */
    public static class ContactBean {
        private String title;
        private String text;
        private String action; // 按钮文字
        /**
         * Sent by ServiceAdapter as the touid extra when it opens this contact's page.
         */
        private String number; // 客服 UID
        private String qq;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getQq() {
            return qq;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }
    }
}
