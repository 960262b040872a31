package com.telsalia.bull.data;

import com.telsalia.bull.activity.browse.BrowseData;

import java.util.List;

/**
 * 转发赚钱任务（旧版插件 plugin.php?id=yz_share:index）。
 * ac=logs&aid=&page=：任务详情和一页记录（本类）；ac=list：直接返回 ListBean 数组。
 */
public class ShareTaskData {
    private String aid;
    private String title;
    private String icon; // 图标（站点相对路径）
    private String pic; // 分享图（站点相对路径），为空时直接打开 url
    private String mode; // bull：转发牛帮任务（url 为任务 tid）；其它：转发网页
    private String url;
    private String viewUrl; // 浏览地址前缀
    private String checkUrl; // 转发检查地址前缀
    private String price; // 剩余金额（元）
    private String reward; // 每次完成/浏览的奖励（元）
    private String dateline; // 发布时间（秒），参与转发签名
    private List<String> detail; // 任务说明，每条一行
    private List<BrowseData.DataBean> logs; // 转发、浏览记录（按 page 分页）

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public List<String> getDetail() {
        return detail;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }

    public List<BrowseData.DataBean> getLogs() {
        return logs;
    }

    public void setLogs(List<BrowseData.DataBean> logs) {
        this.logs = logs;
    }

    public static class ListBean {
        private String aid;
        private String title;
        private String icon; // 图标（站点相对路径）
        private String share; // 已转发次数
        private String views; // 浏览次数
        private String num; // 剩余名额
        private String price; // 剩余金额（元）
        private String reward; // 奖励（元）

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getShare() {
            return share;
        }

        public void setShare(String share) {
            this.share = share;
        }

        public String getViews() {
            return views;
        }

        public void setViews(String views) {
            this.views = views;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }
    }
}
