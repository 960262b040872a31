package com.telsalia.bull.data;

import java.util.List;

/**
 * 旧版客服/关于数据：plugin.php?id=yz_base:index&ac=service（app/AboutActivity、adapter/QuestionAdapter）。
 * 字段在最外层，没有 code/msg。
 */
public class ServiceData {
    private String business; // 商务合作微信
    private String company;
    private String work; // "1" 客服上班中
    private String time; // 工作时间说明(html)
    private List<ContactBean> question; // 常见问题
    private List<ContactBean> contact; // 联系客服项目

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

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

    public List<ContactBean> getQuestion() {
        return question;
    }

    public void setQuestion(List<ContactBean> question) {
        this.question = question;
    }

    public List<ContactBean> getContact() {
        return contact;
    }

    public void setContact(List<ContactBean> contact) {
        this.contact = contact;
    }

    /**
     * 一条联系方式或常见问题。
     */
    public static class ContactBean {
        private String title;
        private String text;
        private String action; // 按钮文字
        private String number; // 客服 UID / QQ 群号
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
