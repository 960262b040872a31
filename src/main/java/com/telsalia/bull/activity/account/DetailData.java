/*
 * Holds one account record that fastjson fills from an element of a paged account answer. Result
 * wraps the code, message and record list of the whole page.
 */
package com.telsalia.bull.activity.account;

import java.util.List;

/**
 * 收支明细的一行：member/account/logPage（余额、推广提成、应用记录）、member/account/creditLogPage（积分）
 * 与管理员 admin/api.cash/accountPage 的 data 数组元素。整页答复用 {@link Result} 解析。
 */
public class DetailData {

    private String log_id;
    private String title;  // 变动说明
    private String remark;  // 备注，如订单号、来源
    private String num;  // 变动数量，负数为支出
    private String unit;  // 单位：元、股…
    private String from_uid;  // 推广提成：带来提成的下级 UID
    private String create_time;  // 记录时间 yyyy-MM-dd HH:mm:ss

    /**
     * The getter and setter names keep the answer's snake_case keys, such as log_id and
     * create_time, so fastjson binds each key to the property of the same name.
     */
    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * 整页答复 {code, msg, data:[DetailData...]}
     */
    public static class Result {

        /**
         * Kept as int, so an answer without a code reads as 0, which DetailActivity treats as
         * failure.
         */
        private int code;
        private String msg;
        /**
         * Null when the answer has no data; DetailActivity passes it to setAdapter, which handles
         * it as an empty page.
         */
        private List<DetailData> data;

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

        public List<DetailData> getData() {
            return data;
        }

        public void setData(List<DetailData> data) {
            this.data = data;
        }
    }
}
