/*
 * Holds one thread row: identity, author, subject, counters kept as text, a float reward amount,
 * and an optional list of ReplyBean entries attached to the row. Apart from price, every field is
 * a reference that stays null until set. Readers must null-check before parsing a counter or
 * iterating the reply list.
 */
package com.telsalia.bull.bean;

import java.util.List;

/**
 * Discuz 帖子列表中的一条（forumdisplay 的 Variables.forum_threadlist）。
 * price 不为 0 时为悬赏帖；reply 为列表里附带的最新回帖。
 */
public class ThreadListEntity {
    private String tid;
    private String author;
    private String authorid;
    private String subject;
    private String lastpost; // 最后回复时间（可带 html）
    /**
     * views, replies and recommend are counts stored as strings. Integer.parseInt on an empty
     * string throws NumberFormatException.
     */
    private String views;
    private String replies;
    private String recommend;
    /**
     * This is a primitive, so it reads 0 when never set, and an unset row looks like an ordinary
     * thread. float cannot hold every decimal amount exactly; 0.1f is stored as about 0.100000001,
     * so a test such as price == 0.1f only matches a value that went through the same float
     * conversion.
     */
    private float price; // 悬赏金额，0 为普通帖
    /**
     * Null when no reply was set. It can also be an empty list, so check both before reading
     * element 0.
     */
    private List<ReplyBean> reply;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getLastpost() {
        return lastpost;
    }

    public void setLastpost(String lastpost) {
        this.lastpost = lastpost;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getReplies() {
        return replies;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public List<ReplyBean> getReply() {
        return reply;
    }

    public void setReply(List<ReplyBean> reply) {
        this.reply = reply;
    }

    /**
     * One reply attached to the thread row. pid identifies the reply, not the thread tid, and
     * author and authorid here belong to the replier.
     */
    public static class ReplyBean {
        private String pid;
        private String author;
        private String authorid;
        private String message; // 回帖内容（html）

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getAuthorid() {
            return authorid;
        }

        public void setAuthorid(String authorid) {
            this.authorid = authorid;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
