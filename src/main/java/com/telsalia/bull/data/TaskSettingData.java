package com.telsalia.bull.data;

/**
 * 发布设置 {code, msg, data}：api/common/cashSetting（管理中心读置顶价格）
 */
public class TaskSettingData {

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

    public static class DataBean {
        private String task_top_price; // 置顶一次的价格（元）

        public String getTask_top_price() {
            return task_top_price;
        }

        public void setTask_top_price(String task_top_price) {
            this.task_top_price = task_top_price;
        }
    }
}
