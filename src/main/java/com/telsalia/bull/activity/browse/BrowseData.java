/*
 * Response envelope for browse-task calls, made of an int code, a msg text and one DataBean. The
 * same DataBean class also serves as a single row when the list screen parses the array in a list
 * response directly into DataBean objects. Fields from different calls share this one bean, so any
 * field a given call does not send stays null.
 */
package com.telsalia.bull.activity.browse;

/**
 * 浏览任务 {code, msg, data}：member/browse/addLog（data.secret_key 领奖时带回）、member/browse/reward；
 * member/browse/pageList 的 data 为 DataBean 数组（浏览任务一行）。
 */
public class BrowseData {
    private int code;
    private String msg;
    /**
     * Typed as a single object, so an array-valued data field is parsed separately into a list of
     * DataBean and not through this field.
     */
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
        private String secret_key;
        // 浏览任务列表（member/browse/pageList）
        private String browse_id;
        /**
         * When a row is tapped, task_id and browse_id are passed to the task detail screen as the
         * extras tid and bid.
         */
        private String task_id;
        private String title;
        private String reward;   // 每次浏览奖励（元）
        /**
         * Kept as text; the list screen passes it on unchanged as the time extra, and only when it
         * is non-null.
         */
        private String time;     // 浏览时长（秒）
        private String number;   // 剩余次数
        // 浏览记录（BrowseAdapterTxt 的 logs 模式）
        private String uid;
        /**
         * Shown unformatted on a logs-mode row.
         */
        private String create_time;

        public String getSecret_key() {
            return secret_key;
        }

        public void setSecret_key(String secret_key) {
            this.secret_key = secret_key;
        }

        public String getBrowse_id() {
            return browse_id;
        }

        public void setBrowse_id(String browse_id) {
            this.browse_id = browse_id;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
