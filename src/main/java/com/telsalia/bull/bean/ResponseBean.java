/*
 * Holds a legacy response: a string code, a message and a nested DataBean carrying one flag field.
 * All values are null until set.
 */
package com.telsalia.bull.bean;

/**
 * 旧版插件接口结果 {code, msg, data}：code 为 "success"/"failure"（建群规则接口为 "0"）。
 */
public class ResponseBean {
    /**
     * This is a String, unlike the Integer code in MsgResult and MemberData, so values such as "0"
     * and "success" both fit. Compare with equals, since == on strings tests identity.
     */
    private String code;
    private String msg;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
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
        private String flag; // 建群提示(html)

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }
    }
}
