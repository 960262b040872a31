/*
 * One holder for two reply shapes. The public store replies fill list, hots and logs, or app and
 * log. The user's own-app replies fill code, msg and data. Keys a reply lacks stay at their
 * defaults, so callers check only the fields their endpoint fills. DataBean carries both sets of
 * item fields side by side, and AppViewActivity receives one as appJson.
 */
package com.telsalia.bull.activity.store;

import java.util.List;

/**
 * 应用市场数据。
 * 应用市场（UnionApi.STORE_LIST / STORE_VIEW）：{list, hots, logs} 或 {app, hots, log}；
 * 我的应用（member/store/savePage、addApp、editVersion）：{code, msg, data:[...]}。
 * 两种接口的条目都用 DataBean，页面之间以 JSON 传递（appJson）。
 */
public class StoreData {
    /**
     * An int, so store replies without a code key leave it at 0. A check for 200 fits only the
     * member replies.
     */
    private int code; // member/store/... 接口：200 成功
    private String msg;
    private List<DataBean> data; // member/store/savePage：我的应用/模板
    private List<DataBean> list; // 应用市场列表（ac=list）
    private List<DataBean> hots; // 热门应用
    private List<DataBean> logs; // 我最近玩
    /**
     * Null in list replies. Likewise list, hots and logs stay null in view replies unless those
     * keys are present.
     */
    private DataBean app; // 应用详情（ac=view）
    private LogBean log; // 我的安装/签到记录（ac=view）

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getList() {
        return list;
    }

    public void setList(List<DataBean> list) {
        this.list = list;
    }

    public List<DataBean> getHots() {
        return hots;
    }

    public void setHots(List<DataBean> hots) {
        this.hots = hots;
    }

    public List<DataBean> getLogs() {
        return logs;
    }

    public void setLogs(List<DataBean> logs) {
        this.logs = logs;
    }

    public DataBean getApp() {
        return app;
    }

    public void setApp(DataBean app) {
        this.app = app;
    }

    public LogBean getLog() {
        return log;
    }

    public void setLog(LogBean log) {
        this.log = log;
    }

    /**
     * Store item fields come first, and own-app fields run from app_id onward. Any key missing
     * from the reply stays null, so a store item normally leaves the own-app half empty and the
     * reverse.
     */
    public static class DataBean {
        private String aid; // 应用市场：应用 ID
        private String name;
        private String icon;
        private String text; // 简介（html）
        private String classify; // 分类
        private String action; // down 下载 / bull 任务 / alimama 领券 / xianwan 试玩
        /**
         * Distinct from down_url further down: this camelCase key belongs to store items and its
         * meaning depends on action, while down_url belongs to own apps.
         */
        private String downUrl; // 下载地址；bull 为任务 tid，xianwan 为游戏地址
        private String packageName;
        private String money; // 可赚金额（元）
        private String num; // 奖励名额，"0" 为无签到奖励
        private String reward; // 安装奖励（元）
        private String signTimes; // 签到奖励天数
        private String downTimes; // 下载次数
        private String dateline; // 上架时间（秒）
        /**
         * Same key names as AppData.DataBean, so both classes read those JSON keys the same way.
         */
        private String app_id; // 我的应用：应用 ID
        private String app_version_id;
        private String audit_app_version_id; // 审核中的版本 ID，"0" 为没有
        private String app_name;
        private String logo;
        private String simple; // 标签
        private String describe; // 介绍
        private String down_url;
        private String invite_code;
        /**
         * Kept as text. AppViewActivity labels "1" to "6", gives null the awaiting-payment label,
         * and gives anything else, an expiry timestamp included, the expired label.
         */
        private String status; // 1 上架 2 暂停 3 待续费 4 待审核 5 审核失败 6 冻结；大于 999 为过期时间戳；模板为 null
        /**
         * AppViewActivity shows the creation and expiry times as given. A null or empty
         * expire_time hides the expiry line there.
         */
        private String create_time;
        private String expire_time;

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getClassify() {
            return classify;
        }

        public void setClassify(String classify) {
            this.classify = classify;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getSignTimes() {
            return signTimes;
        }

        public void setSignTimes(String signTimes) {
            this.signTimes = signTimes;
        }

        public String getDownTimes() {
            return downTimes;
        }

        public void setDownTimes(String downTimes) {
            this.downTimes = downTimes;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getApp_version_id() {
            return app_version_id;
        }

        public void setApp_version_id(String app_version_id) {
            this.app_version_id = app_version_id;
        }

        public String getAudit_app_version_id() {
            return audit_app_version_id;
        }

        public void setAudit_app_version_id(String audit_app_version_id) {
            this.audit_app_version_id = audit_app_version_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getSimple() {
            return simple;
        }

        public void setSimple(String simple) {
            this.simple = simple;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getDown_url() {
            return down_url;
        }

        public void setDown_url(String down_url) {
            this.down_url = down_url;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public void setInvite_code(String invite_code) {
            this.invite_code = invite_code;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(String expire_time) {
            this.expire_time = expire_time;
        }
    }

    /**
     * The user's record for the app in a view reply. All values are strings, so a check such as
     * the "0" not-installed case compares text.
     */
    public static class LogBean {
        private String dateInstall; // 安装时间（秒），"0" 为未安装
        private String dateline; // 报名时间（秒）
        private String signTimes; // 已签到次数

        public String getDateInstall() {
            return dateInstall;
        }

        public void setDateInstall(String dateInstall) {
            this.dateInstall = dateInstall;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getSignTimes() {
            return signTimes;
        }

        public void setSignTimes(String signTimes) {
            this.signTimes = signTimes;
        }
    }
}
