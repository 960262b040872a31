/*
 * Holds one coded reply listing task entries. Each entry has an id, a kind, a title, a reward
 * amount with its unit, and the user's progress state. All values pass through getter and setter
 * pairs unchanged, with no checks.
 */
package com.telsalia.bull.activity.user;

import java.util.List;

/**
 * 新人任务 {code, msg, data:[DataBean...]}：member/activity/list {cycle:1}。
 */
public class UserNewData {
    private int code;
    private String msg;
    /**
     * Null until setData runs. getData returns the same list reference, so edits a caller makes to
     * it show up here.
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
     * Every field in this row is text, so checks against the codes listed beside activity_type and
     * user_task_status must be String comparisons, for example "3".equals(status), not int ones.
     */
    public static class DataBean {
        private String activity_id;
        private String activity_type; // 1 资产页面、2 任务大厅、3 游戏列表、其它 激励视频+分享
        private String title;
        /**
         * The amount and its unit are separate strings that a display joins itself; nothing here
         * checks that reward_num is numeric.
         */
        private String reward_num;
        private String reward_unit;
        private String user_task_status; // 1 去完成、2 已完成、3 待领取

        public String getActivity_id() {
            return activity_id;
        }

        public void setActivity_id(String activity_id) {
            this.activity_id = activity_id;
        }

        public String getActivity_type() {
            return activity_type;
        }

        public void setActivity_type(String activity_type) {
            this.activity_type = activity_type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReward_num() {
            return reward_num;
        }

        public void setReward_num(String reward_num) {
            this.reward_num = reward_num;
        }

        public String getReward_unit() {
            return reward_unit;
        }

        public void setReward_unit(String reward_unit) {
            this.reward_unit = reward_unit;
        }

        public String getUser_task_status() {
            return user_task_status;
        }

        public void setUser_task_status(String user_task_status) {
            this.user_task_status = user_task_status;
        }
    }
}
