/*
 * Holds the auto-refresh payload: a refresh-point balance, purchase option labels and one page of
 * refresh plans. fastjson fills it from the response's data object. AutoRefreshActivity keeps the
 * balance and labels and forwards them to AutoRefreshPostActivity. Each RefreshBean row travels to
 * that screen as JSON and is parsed back there. Every value is a String, so callers parse numbers
 * themselves.
 */
package com.telsalia.bull.activity.taskmanage;

import java.util.List;

/**
 * 自动刷新配置：account 刷新点余额，plan 购买方案文字，refresh 刷新列表。
 * 旧接口 plugin.php?id=yz_task:manage&ac=refresh 直接返回本结构；member/task/refreshList 放在 data 中。
 */
public class TaskRefreshData {

    /**
     * Shown verbatim after a label on the edit screen; it is passed along as an extra and never
     * parsed.
     */
    private String account;
    /**
     * The edit screen applies at most the first four labels to its purchase buttons in order, and
     * posts the chosen index plus one as the plan.
     */
    private List<String> plan;
    /**
     * One page of plans; may be null, which the list screen treats as empty.
     */
    private List<RefreshBean> refresh;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public List<String> getPlan() {
        return plan;
    }

    public void setPlan(List<String> plan) {
        this.plan = plan;
    }

    public List<RefreshBean> getRefresh() {
        return refresh;
    }

    public void setRefresh(List<RefreshBean> refresh) {
        this.refresh = refresh;
    }

    /**
     * startTime and endTime are parsed with Long.parseLong and intervalTime likewise on the edit
     * screen; a non-numeric value there triggers a toast instead of a crash.
     */
    public static class RefreshBean {
        private String tid;          // 任务ID
        private String taskName;     // 任务名称
        /**
         * Epoch seconds: the edit screen sends the picked time today divided by 1000 and formats
         * this value back to HH:mm.
         */
        private String startTime;    // 开始时间（秒）
        private String endTime;      // 结束时间（秒）
        private String intervalTime; // 间隔（分钟）
        /**
         * The edit screen treats any value other than "0" as repeating.
         */
        private String isRepeat;     // 每天重复 1/0
        /**
         * Values other than "1" and "2" are shown as the list position.
         */
        private String mode;         // 0 列表，1 首页，2 全部
        /**
         * The edit screen shows the consumed-points row only when this is non-null and not the
         * string "0".
         */
        private String refreshCount; // 已消耗刷新点
        private String num;          // 已刷新次数
        private String browse;       // 浏览次数
        private String status;       // 0 刷新中，其它为暂停

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTaskName() {
            return taskName;
        }

        public void setTaskName(String taskName) {
            this.taskName = taskName;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public String getIntervalTime() {
            return intervalTime;
        }

        public void setIntervalTime(String intervalTime) {
            this.intervalTime = intervalTime;
        }

        public String getIsRepeat() {
            return isRepeat;
        }

        public void setIsRepeat(String isRepeat) {
            this.isRepeat = isRepeat;
        }

        public String getMode() {
            return mode;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getRefreshCount() {
            return refreshCount;
        }

        public void setRefreshCount(String refreshCount) {
            this.refreshCount = refreshCount;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getBrowse() {
            return browse;
        }

        public void setBrowse(String browse) {
            this.browse = browse;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
