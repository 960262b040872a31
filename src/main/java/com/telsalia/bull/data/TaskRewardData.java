package com.telsalia.bull.data;

import com.telsalia.bull.union.TaskStepData;

import java.util.List;

/**
 * 旧版悬赏任务 / 任务记录（yz_task 插件）：编辑、审核、管理员、我的任务等旧页面。
 */
public class TaskRewardData {
    private String tid;
    private String lid;
    private String pid;
    private String uid;
    private String fuid;
    private String nickName;
    private String title;
    private String type;
    private String className;
    private String taskTypeNumber;
    private String reward;
    private String num;
    private String pass;
    private String failed;
    private String deposit;
    private String service;
    private String viper;
    private String isRepeat;
    private String auditLimit;
    private String submitLimit;
    private String endTime;
    private String status;
    private String reason;
    private String reasonPicture;
    private String reporter;
    private String dateline;
    private String submitTime;
    private String auditTime;
    private String shareTime;
    private boolean alreadyJoin;
    private List<TaskStepData> step;
    private List<TaskExtendData.DataBean> comment;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getLid() {
        return lid;
    }

    public void setLid(String lid) {
        this.lid = lid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFuid() {
        return fuid;
    }

    public void setFuid(String fuid) {
        this.fuid = fuid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTaskTypeNumber() {
        return taskTypeNumber;
    }

    public void setTaskTypeNumber(String taskTypeNumber) {
        this.taskTypeNumber = taskTypeNumber;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getFailed() {
        return failed;
    }

    public void setFailed(String failed) {
        this.failed = failed;
    }

    public String getDeposit() {
        return deposit;
    }

    public void setDeposit(String deposit) {
        this.deposit = deposit;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getViper() {
        return viper;
    }

    public void setViper(String viper) {
        this.viper = viper;
    }

    public String getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(String isRepeat) {
        this.isRepeat = isRepeat;
    }

    public String getAuditLimit() {
        return auditLimit;
    }

    public void setAuditLimit(String auditLimit) {
        this.auditLimit = auditLimit;
    }

    public String getSubmitLimit() {
        return submitLimit;
    }

    public void setSubmitLimit(String submitLimit) {
        this.submitLimit = submitLimit;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReasonPicture() {
        return reasonPicture;
    }

    public void setReasonPicture(String reasonPicture) {
        this.reasonPicture = reasonPicture;
    }

    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getSubmitTime() {
        return submitTime;
    }

    public void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    public String getAuditTime() {
        return auditTime;
    }

    public void setAuditTime(String auditTime) {
        this.auditTime = auditTime;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public boolean getAlreadyJoin() {
        return alreadyJoin;
    }

    public void setAlreadyJoin(boolean alreadyJoin) {
        this.alreadyJoin = alreadyJoin;
    }

    public List<TaskStepData> getStep() {
        return step;
    }

    public void setStep(List<TaskStepData> step) {
        this.step = step;
    }

    public List<TaskExtendData.DataBean> getComment() {
        return comment;
    }

    public void setComment(List<TaskExtendData.DataBean> comment) {
        this.comment = comment;
    }
}
