/*
 * Holds one decoded task-category response: code, message, and a data object. The data object has
 * a rule string, two profit strings, a list of category beans, and the member settings kept as an
 * untyped fastjson JSONArray. Each category bean carries an id, a name, an is_com flag string and
 * a profit string that callers fill themselves; nothing here computes it.
 */
package com.telsalia.bull.union;

import com.alibaba.fastjson.JSONArray;

import java.util.List;

/**
 * 任务分类 {code, msg, data}：api/common/getTypeAll（taskpost/PostTaskTypeActivity）。
 */
public class TaskTypeData {
    private int code;
    private String msg;
    /**
     * Null when the response lacks a data object, so check it before calling getData().getType().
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
        private String rule; // 发布规则(html)
        /**
         * Both profit values are strings; a caller choosing between them by is_com must parse the
         * one it picks.
         */
        private String union_profit;
        private String union_com_profit;
        private List<TypeBean> type;
        private JSONArray vip; // 会员发布设置，原样转给发布页(vipsJson)

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public String getUnion_profit() {
            return union_profit;
        }

        public void setUnion_profit(String union_profit) {
            this.union_profit = union_profit;
        }

        public String getUnion_com_profit() {
            return union_com_profit;
        }

        public void setUnion_com_profit(String union_com_profit) {
            this.union_com_profit = union_com_profit;
        }

        public List<TypeBean> getType() {
            return type;
        }

        public void setType(List<TypeBean> type) {
            this.type = type;
        }

        /**
         * Returns the live JSONArray, which is a mutable List, so edits made by one reader are
         * seen by the next.
         */
        public JSONArray getVip() {
            return vip;
        }

        public void setVip(JSONArray vip) {
            this.vip = vip;
        }
    }

    /**
     * 一个分类；profit 由页面按 is_com 填入。
     */
    public static class TypeBean {
        private String task_type_id;
        private String task_type_name;
        private String is_com; // "1" 为商业类
        private String profit;

        public String getTask_type_id() {
            return task_type_id;
        }

        public void setTask_type_id(String task_type_id) {
            this.task_type_id = task_type_id;
        }

        public String getTask_type_name() {
            return task_type_name;
        }

        public void setTask_type_name(String task_type_name) {
            this.task_type_name = task_type_name;
        }

        /**
         * Compare with "1".equals(getIs_com()) so that a null value simply fails the check instead
         * of throwing.
         */
        public String getIs_com() {
            return is_com;
        }

        public void setIs_com(String is_com) {
            this.is_com = is_com;
        }

        public String getProfit() {
            return profit;
        }

        public void setProfit(String profit) {
            this.profit = profit;
        }
    }
}
