/*
 * Holds one coded reply whose payload is a list of user rows. Every field is set and read
 * unchanged through its accessor pair, so any check on code or on an absent list is left to the
 * caller.
 */
package com.telsalia.bull.activity.user;

import java.util.List;

/**
 * 我邀请的人 {code, msg, data:[DataBean...]}：member/share/pageList {page}。
 * DataBean 也是上级（member/share/referrer）和搜索结果（member/share/search）的形状，见 SearchFromData。
 */
public class UserFromData {
    private int code;
    private String msg;
    /**
     * Starts as null and stays so until setData runs. getData returns that same reference, so a
     * caller must check it before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One user row with only String fields, so values such as uid and the binding time arrive as
     * text and must be parsed by whoever reads them.
     */
    public static class DataBean {
        private String uid;
        private String nickname;
        private String face; // 头像地址
        private String system; // "1" 系统推荐的上级（没有真正的邀请人）
        private String create_time; // 绑定时间

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getSystem() {
            return system;
        }

        public void setSystem(String system) {
            this.system = system;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
