/*
 * Holds one decoded task-list response: an int status code, a message and a list of task records.
 * Each record is a flat bean of task attributes plus its own list of TaskStepData steps. Nothing
 * here validates or converts values; a JSON binder fills the fields through the setters, and pages
 * read them back through the getters. Most attributes stay as the raw strings the server sent, so
 * callers parse numbers, flags and times themselves. Any key missing from the response leaves its
 * field null, 0 or 0.0f.
 */
package com.telsalia.bull.union;

import java.util.List;

/**
 * 任务列表 {code, msg, data:[ListBean...]}：api/task/pageList、api/task/historyPageList 等。
 * 首页置顶任务(CommonData.DataBean.topTask)也用 ListBean。
 */
public class TaskListData {
    /**
     * Primitive int, so a response without a code key leaves it at 0 rather than null; callers
     * cannot tell an absent code from a real 0.
     */
    private int code;
    private String msg;
    /**
     * Null when the response has no data key and an empty list when it sends []; callers that
     * iterate must check for null first.
     */
    private List<ListBean> data;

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

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this response object.
     */
    public List<ListBean> getData() {
        return data;
    }

    public void setData(List<ListBean> data) {
        this.data = data;
    }

    /**
     * 一个任务。
     */
    public static class ListBean {
        /**
         * Kept as a String even when the value is numeric, so ids compare with equals rather than
         * ==, and "7" and "07" count as different.
         */
        private String task_id;
        private String uid;
        private String app_code;
        private String nickname;
        private String title;
        private String task_type_id;
        private String task_type_name;
        private String task_platform_name;
        /**
         * Money amounts are strings, so any arithmetic parses them first, e.g. new
         * BigDecimal(reward); a null or non-numeric value throws at that step, not here.
         */
        private String reward;
        private String member_reward;
        private String integral;
        /**
         * total_number is a String while completed_number and surplus_number are ints, so any
         * comparison between them parses total_number first; no relation among the three counts is
         * enforced in this class.
         */
        private String total_number;
        private int completed_number;
        private int surplus_number;
        private float reward_extend; // 追加赏金
        /**
         * Status and the flag-like fields below are raw strings, so code that branches on them
         * must use equals and allow for null.
         */
        private String status;
        private String examine;
        private String total_examine_number;
        private String browse;
        private String browse_id;
        private String packet_id;
        private String security;
        private String vip;
        private String is_repeat;
        private String is_repeat_platform;
        private String is_fast_audit;
        /**
         * Hour and minute values arrive as separate strings; combining them into one duration is
         * left to the caller.
         */
        private String examine_hour;
        private String examine_minute;
        private String refer_hour;
        private String delay_hour;
        private String top_time;
        private String create_time;
        /**
         * Bound with the same TaskStepData class that has two parallel field-name sets, so only
         * the set whose keys the server sends gets filled.
         */
        private List<TaskStepData> stepList;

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

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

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

        public String getTask_platform_name() {
            return task_platform_name;
        }

        public void setTask_platform_name(String task_platform_name) {
            this.task_platform_name = task_platform_name;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getMember_reward() {
            return member_reward;
        }

        public void setMember_reward(String member_reward) {
            this.member_reward = member_reward;
        }

        public String getIntegral() {
            return integral;
        }

        public void setIntegral(String integral) {
            this.integral = integral;
        }

        public String getTotal_number() {
            return total_number;
        }

        public void setTotal_number(String total_number) {
            this.total_number = total_number;
        }

        public int getCompleted_number() {
            return completed_number;
        }

        public void setCompleted_number(int completed_number) {
            this.completed_number = completed_number;
        }

        public int getSurplus_number() {
            return surplus_number;
        }

        public void setSurplus_number(int surplus_number) {
            this.surplus_number = surplus_number;
        }

        /**
         * Returns 0.0f when no value was sent; a float cannot hold most decimal amounts exactly,
         * e.g. 0.1f is stored as about 0.100000001, so display code controls rounding itself.
         */
        public float getReward_extend() {
            return reward_extend;
        }

        public void setReward_extend(float reward_extend) {
            this.reward_extend = reward_extend;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getExamine() {
            return examine;
        }

        public void setExamine(String examine) {
            this.examine = examine;
        }

        public String getTotal_examine_number() {
            return total_examine_number;
        }

        public void setTotal_examine_number(String total_examine_number) {
            this.total_examine_number = total_examine_number;
        }

        public String getBrowse() {
            return browse;
        }

        public void setBrowse(String browse) {
            this.browse = browse;
        }

        public String getBrowse_id() {
            return browse_id;
        }

        public void setBrowse_id(String browse_id) {
            this.browse_id = browse_id;
        }

        public String getPacket_id() {
            return packet_id;
        }

        public void setPacket_id(String packet_id) {
            this.packet_id = packet_id;
        }

        public String getSecurity() {
            return security;
        }

        public void setSecurity(String security) {
            this.security = security;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public String getIs_repeat() {
            return is_repeat;
        }

        public void setIs_repeat(String is_repeat) {
            this.is_repeat = is_repeat;
        }

        public String getIs_repeat_platform() {
            return is_repeat_platform;
        }

        public void setIs_repeat_platform(String is_repeat_platform) {
            this.is_repeat_platform = is_repeat_platform;
        }

        public String getIs_fast_audit() {
            return is_fast_audit;
        }

        public void setIs_fast_audit(String is_fast_audit) {
            this.is_fast_audit = is_fast_audit;
        }

        public String getExamine_hour() {
            return examine_hour;
        }

        public void setExamine_hour(String examine_hour) {
            this.examine_hour = examine_hour;
        }

        public String getExamine_minute() {
            return examine_minute;
        }

        public void setExamine_minute(String examine_minute) {
            this.examine_minute = examine_minute;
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

        public String getTop_time() {
            return top_time;
        }

        public void setTop_time(String top_time) {
            this.top_time = top_time;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        /**
         * Returns the stored list directly; it is null when the record has no stepList key, so
         * check before looping.
         */
        public List<TaskStepData> getStepList() {
            return stepList;
        }

        /**
         * Stores the given reference as is, so later changes to that list show through
         * getStepList.
         */
        public void setStepList(List<TaskStepData> stepList) {
            this.stepList = stepList;
        }
    }
}
