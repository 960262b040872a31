/*
 * Holds one income or expense record as plain fields with only getters and setters and no logic.
 * Most values, including the amount, are kept as text, so callers must parse them before doing
 * arithmetic. The dateline field is a time in one list and a status code in others, so readers
 * must check its range before formatting it as a date.
 */
package com.telsalia.bull.activity.bank;

import com.telsalia.bull.data.TaskRewardData;

import java.util.List;

/**
 * 积分（收支）记录的一行：plugin.php?id=yz_bank:index&ac=credit|czLog 与 yz_user:user&ac=reward 返回的数组元素。
 */
public class CreditData {

    private String logid;  // 记录编号（审核时提交的 lid）
    private String uid;  // 记录所属用户；审核列表里是推荐人
    private String other;  // 关联值：对方 UID 或订单号
    private String title;
    private String text;
    private String context;  // 附加说明，如 "悬赏任务:审核号…"
    private String money;  // 变动金额，负数为支出
    private String coinname;  // 币种名称
    private String status;  // 充值记录：1 等待支付、2 成功支付、3 人工补单
    /**
     * An unset dateline keeps Java's default of 0, which falls in the below-100 range rather than
     * reading as a real time.
     */
    private long dateline;  // 秒时间戳；小于 100 表示待发放（负数为未发放），审核列表里 1、2 为审核状态
    /**
     * Null until it is set, so readers should allow for a missing list.
     */
    private List<TaskRewardData> task;  // 审核列表：被推荐人做过的新人任务

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getCoinname() {
        return coinname;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public List<TaskRewardData> getTask() {
        return task;
    }

    public void setTask(List<TaskRewardData> task) {
        this.task = task;
    }
}
