/*
 * Holds one page of the red-packet hall reply: a numeric result code, a message and a list of
 * packet entries. Each entry gives the packet id, the sender, the greeting, the total, whether it
 * can still be claimed and the condition for claiming it. Every entry field is a String, so status
 * and amounts must be compared or parsed as text.
 */
package com.telsalia.bull.activity.packet;

import java.util.List;

/**
 * 红包大厅一页：member/red/pageList {page, mode: complete|share|mine} 的答复 {code, msg, data:[...]}。
 */
public class PacketListData {

    /**
     * Defaults to 0 when absent, so a missing code cannot equal 200 or any other nonzero value.
     */
    private int code;
    private String msg;
    /**
     * Null, not empty, when the reply has no data array.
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

    public static class DataBean {

        private String red_id;
        private String hair_uid;  // 发红包的用户
        private String title;  // 祝福语
        private String total_money;
        private String status;  // 1 可领取，其它为已派完
        private String red_condition;  // 领取条件：task 完成悬赏、share 分享悬赏、GM 进入平台
        /**
         * Kept alongside red_condition; this bean enforces no link between the two.
         */
        private String task_id;

        public String getRed_id() {
            return red_id;
        }

        public void setRed_id(String red_id) {
            this.red_id = red_id;
        }

        public String getHair_uid() {
            return hair_uid;
        }

        public void setHair_uid(String hair_uid) {
            this.hair_uid = hair_uid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTotal_money() {
            return total_money;
        }

        public void setTotal_money(String total_money) {
            this.total_money = total_money;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRed_condition() {
            return red_condition;
        }

        public void setRed_condition(String red_condition) {
            this.red_condition = red_condition;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }
    }
}
