/*
 * Carries the outcome of an operation call: a numeric code, a message text and an optional
 * DataBean, exposed only through getter and setter pairs. Reading a field through data needs two
 * null checks, one for data itself and one for the field, because DataBean leaves any field the
 * response lacked as null.
 */
package com.telsalia.bull.bean;

/**
 * 通用结果 {code, msg, data}：member/... 与 api/... 的操作类接口（关注、签到、报名、竞价设置、充值下单……）。
 * code 为 200 表示成功；data 只在部分接口里有内容。
 */
public class MsgResult {
    /**
     * Integer rather than int, so it is null when never set. Auto-unboxing it in a test such as
     * code == 200 then throws NullPointerException; Integer.valueOf(200).equals(code) is simply
     * false.
     */
    private Integer code;
    private String msg;
    /**
     * Null when the response had no data part. Callers must check it before calling any DataBean
     * getter.
     */
    private DataBean data;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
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
     * 各接口 data 里页面读取的字段，没有的为 null。
     */
    public static class DataBean {
        private String task_log_id; // api/task/enroll：报名记录 ID
        private String gap_price; // member/common/bidSetting：竞价最小加价
        private String rule; // member/common/bidSetting：竞价规则说明
        private String cash_order_id; // 充值下单：第三方支付订单号

        public String getTask_log_id() {
            return task_log_id;
        }

        public void setTask_log_id(String task_log_id) {
            this.task_log_id = task_log_id;
        }

        public String getGap_price() {
            return gap_price;
        }

        public void setGap_price(String gap_price) {
            this.gap_price = gap_price;
        }

        public String getRule() {
            return rule;
        }

        public void setRule(String rule) {
            this.rule = rule;
        }

        public String getCash_order_id() {
            return cash_order_id;
        }

        public void setCash_order_id(String cash_order_id) {
            this.cash_order_id = cash_order_id;
        }
    }
}
