/*
 * Holds one decoded task-detail response whose data object reuses every task field of
 * TaskListData.ListBean and adds two count strings.
 */
package com.telsalia.bull.union;

/**
 * 任务详情 {code, msg, data}：api/task/info、api/task/center。data 是一个任务（TaskListData.ListBean）再加统计。
 */
public class ViewListData {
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

    /**
     * Extending ListBean lets a binder fill the inherited setters too, and lets this object be
     * passed anywhere a ListBean is expected.
     */
    public static class DataBean extends TaskListData.ListBean {
        /**
         * Counts arrive as strings, so parse them before comparing or summing.
         */
        private String fail_total; // 失败次数
        private String report_number; // 举报次数

        public String getFail_total() {
            return fail_total;
        }

        public void setFail_total(String fail_total) {
            this.fail_total = fail_total;
        }

        public String getReport_number() {
            return report_number;
        }

        public void setReport_number(String report_number) {
            this.report_number = report_number;
        }
    }
}
