/*
 * Holds a bid-slot reply, in which code and msg wrap a list of DataBean. Each entry joins one slot
 * bid, with its ids, title, seat, status, price, update time and bidder uid, to the task it points
 * at, whose fields carry the task_ prefix. Every value is kept as a string, so callers compare
 * text and parse numbers themselves. The seat values named in the class comment tell which place
 * an entry belongs to.
 */
package com.telsalia.bull.activity.taskdisplay;

import java.util.List;

/**
 * 竞价位 {code, msg, data:[DataBean...]}：member/common/bid。
 * 首页(seat "index")、个人中心(seat "footer")、开屏(seat "start_up")与竞价列表用。
 */
public class TaskBidData {
    /**
     * An int, so it stays 0 when the reply has no code key.
     */
    private int code;
    private String msg;
    /**
     * Null when the reply has no data key. Callers must check it before iterating.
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
     * Bid fields come first and task fields follow, each with the task_ prefix. Any key missing
     * from the reply stays null.
     */
    public static class DataBean {
        private String bid_id;
        private String bid_log_id;
        private String bid_title;
        private String seat;
        /**
         * Compared as text, so only the exact string "3" matches.
         */
        private String status; // "3" 已中标
        /**
         * The bid price is a string and is separate from task_price, which belongs to the task.
         */
        private String price;
        private String update_time;
        private String uid;
        private String task_id;
        private String task_title;
        private String task_type_name;
        private String task_platform_name;
        private String task_price;
        private String task_integral;
        private String task_is_repeat;
        /**
         * Both counts are strings; for example, "5" remaining and "20" completed must be parsed
         * before any arithmetic.
         */
        private String task_surplus_number;
        private String task_completed_number;

        public String getBid_id() {
            return bid_id;
        }

        public void setBid_id(String bid_id) {
            this.bid_id = bid_id;
        }

        public String getBid_log_id() {
            return bid_log_id;
        }

        public void setBid_log_id(String bid_log_id) {
            this.bid_log_id = bid_log_id;
        }

        public String getBid_title() {
            return bid_title;
        }

        public void setBid_title(String bid_title) {
            this.bid_title = bid_title;
        }

        public String getSeat() {
            return seat;
        }

        public void setSeat(String seat) {
            this.seat = seat;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getTask_title() {
            return task_title;
        }

        public void setTask_title(String task_title) {
            this.task_title = task_title;
        }

        public String getTask_type_name() {
            return task_type_name;
        }

        public void setTask_type_name(String task_type_name) {
            this.task_type_name = task_type_name;
        }

        public String getTask_platform_name() {
            return task_platform_name;
        }

        public void setTask_platform_name(String task_platform_name) {
            this.task_platform_name = task_platform_name;
        }

        public String getTask_price() {
            return task_price;
        }

        public void setTask_price(String task_price) {
            this.task_price = task_price;
        }

        public String getTask_integral() {
            return task_integral;
        }

        public void setTask_integral(String task_integral) {
            this.task_integral = task_integral;
        }

        public String getTask_is_repeat() {
            return task_is_repeat;
        }

        public void setTask_is_repeat(String task_is_repeat) {
            this.task_is_repeat = task_is_repeat;
        }

        public String getTask_surplus_number() {
            return task_surplus_number;
        }

        public void setTask_surplus_number(String task_surplus_number) {
            this.task_surplus_number = task_surplus_number;
        }

        public String getTask_completed_number() {
            return task_completed_number;
        }

        public void setTask_completed_number(String task_completed_number) {
            this.task_completed_number = task_completed_number;
        }
    }
}
