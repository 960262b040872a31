/*
 * Holds one decoded response that lists task-join records: an int code, a message and a list of
 * per-record beans. Each bean carries ids that tie it to a task, plus status and money strings,
 * several time strings, a list of image address strings and a step list. None of it is parsed or
 * checked here. Fields missing from the JSON stay null, except code, which stays 0.
 */
package com.telsalia.bull.union;

import java.util.List;

/**
 * 接单记录 {code, msg, data:[LogsBean...]}：api/task/havePageList 等（taskjoin/*、taskexamine/*）。
 */
public class TaskLogsData {
    /**
     * Primitive int, so a missing code reads as 0.
     */
    private int code;
    private String msg;
    /**
     * Null when absent; the getter hands back this same list, so edits through it change the
     * response.
     */
    private List<LogsBean> data;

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

    public List<LogsBean> getData() {
        return data;
    }

    public void setData(List<LogsBean> data) {
        this.data = data;
    }

    public static class LogsBean {
        /**
         * Two ids are kept apart, task_log_id for this record and task_id for its task; neither is
         * checked against or derived from the other.
         */
        private String task_log_id;
        private String task_id;
        private String uid;
        private String app_code;
        /**
         * u_uid and u_app_code sit beside uid and app_code as a second, independent pair; nothing
         * here keeps the two pairs consistent.
         */
        private String u_uid;
        private String u_app_code;
        private String title;
        private String task_platform_name;
        /**
         * Amounts stay strings; parse them before any arithmetic and expect null when the key is
         * missing.
         */
        private String member_reward;
        private String security;
        /**
         * Status is a string, so branch on it with equals and allow for null.
         */
        private String status;
        private String packet_id;
        private String report_id;
        private String examine_text;
        /**
         * Times and durations arrive as unparsed strings, so their format and time zone are
         * whatever the server sent.
         */
        private String examine_time;
        private String examine_minute;
        private String ext_time;
        private String refer_hour;
        private String delay_hour;
        private String delay_time;
        private List<String> examine_imgs; // 审核图片地址
        private List<TaskStepData> stepList; // 任务步骤，收集类步骤带提交的 collectPic/collectInfo（api/task/logInfo）

        public String getTask_log_id() {
            return task_log_id;
        }

        public void setTask_log_id(String task_log_id) {
            this.task_log_id = task_log_id;
        }

        public String getTask_id() {
            return task_id;
        }

        public void setTask_id(String task_id) {
            this.task_id = task_id;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getApp_code() {
            return app_code;
        }

        public void setApp_code(String app_code) {
            this.app_code = app_code;
        }

        public String getU_uid() {
            return u_uid;
        }

        public void setU_uid(String u_uid) {
            this.u_uid = u_uid;
        }

        public String getU_app_code() {
            return u_app_code;
        }

        public void setU_app_code(String u_app_code) {
            this.u_app_code = u_app_code;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTask_platform_name() {
            return task_platform_name;
        }

        public void setTask_platform_name(String task_platform_name) {
            this.task_platform_name = task_platform_name;
        }

        public String getMember_reward() {
            return member_reward;
        }

        public void setMember_reward(String member_reward) {
            this.member_reward = member_reward;
        }

        public String getSecurity() {
            return security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getPacket_id() {
            return packet_id;
        }

        public void setPacket_id(String packet_id) {
            this.packet_id = packet_id;
        }

        public String getReport_id() {
            return report_id;
        }

        public void setReport_id(String report_id) {
            this.report_id = report_id;
        }

        public String getExamine_text() {
            return examine_text;
        }

        public void setExamine_text(String examine_text) {
            this.examine_text = examine_text;
        }

        public String getExamine_time() {
            return examine_time;
        }

        public void setExamine_time(String examine_time) {
            this.examine_time = examine_time;
        }

        public String getExamine_minute() {
            return examine_minute;
        }

        public void setExamine_minute(String examine_minute) {
            this.examine_minute = examine_minute;
        }

        public String getExt_time() {
            return ext_time;
        }

        public void setExt_time(String ext_time) {
            this.ext_time = ext_time;
        }

        public String getRefer_hour() {
            return refer_hour;
        }

        public void setRefer_hour(String refer_hour) {
            this.refer_hour = refer_hour;
        }

        public String getDelay_hour() {
            return delay_hour;
        }

        public void setDelay_hour(String delay_hour) {
            this.delay_hour = delay_hour;
        }

        public String getDelay_time() {
            return delay_time;
        }

        public void setDelay_time(String delay_time) {
            this.delay_time = delay_time;
        }

        /**
         * Returns the stored list, which is null when the response has no images; a caller
         * checking size must tell null apart from an empty list.
         */
        public List<String> getExamine_imgs() {
            return examine_imgs;
        }

        /**
         * Stores the caller's list without copying it.
         */
        public void setExamine_imgs(List<String> examine_imgs) {
            this.examine_imgs = examine_imgs;
        }

        /**
         * Returns the stored reference, so changing a step's values through it changes this
         * record.
         */
        public List<TaskStepData> getStepList() {
            return stepList;
        }

        public void setStepList(List<TaskStepData> stepList) {
            this.stepList = stepList;
        }
    }
}
