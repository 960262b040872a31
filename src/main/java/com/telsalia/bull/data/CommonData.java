/*
 * Holds platform-wide settings in one class that fits two response shapes: a wrapper with code,
 * msg and data, and a flat legacy shape with ruleUrl, version, extract and ruleAudit at the top
 * level. DataBean extends CommonData, so a DataBean carries all seven outer fields and their
 * accessors beside its own eight. A value typed as CommonData may therefore be a DataBean, and its
 * legacy getters return whatever was set on that same object. RuleUrlBean, VersionBean, BannerBean
 * and ForumBean are plain holders with no logic.
 */
package com.telsalia.bull.data;

import com.telsalia.bull.activity.taskdisplay.TaskBidData;
import com.telsalia.bull.bean.CommonBean;
import com.telsalia.bull.union.TaskListData;

import java.util.List;

/**
 * 平台公共数据。两种形状共用一个类：
 * - 新：member/common/home 返回 {code, msg, data:DataBean}，MyApplication 保存 DataBean；
 * - 旧：插件接口把 ruleUrl、version、extract、ruleAudit 放在最外层。
 * DataBean 继承 CommonData，所以旧页面可以把 MyApplication.getCommonData() 当 CommonData 读这几项。
 */
public class CommonData {
    /**
     * This is an Integer, so it is null when never set, and auto-unboxing it throws
     * NullPointerException. On a DataBean it is inherited and usually left unset.
     */
    private Integer code;
    private String msg;
    /**
     * In the wrapper shape this is the payload. Because DataBean inherits it, the field type
     * nests: a DataBean has its own data slot, which stays null unless set.
     */
    private DataBean data;
    /**
     * Null unless the flat legacy shape set it. A DataBean only has a value here if this inherited
     * setter was called on that instance.
     */
    private RuleUrlBean ruleUrl; // 各规则页面地址
    /**
     * Null when absent, so check it before reading VersionBean.getCode.
     */
    private VersionBean version; // 最新版本（旧版关于页）
    private List<CommonBean> extract; // 提现页推荐任务：tid、uid、title、type、className、reward、rewardCredit、num、pass、packetCount、browseCount、viper
    private List<CommonBean> ruleAudit; // 审核理由选项：reason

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

    public RuleUrlBean getRuleUrl() {
        return ruleUrl;
    }

    public void setRuleUrl(RuleUrlBean ruleUrl) {
        this.ruleUrl = ruleUrl;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

    public List<CommonBean> getExtract() {
        return extract;
    }

    public void setExtract(List<CommonBean> extract) {
        this.extract = extract;
    }

    public List<CommonBean> getRuleAudit() {
        return ruleAudit;
    }

    public void setRuleAudit(List<CommonBean> ruleAudit) {
        this.ruleAudit = ruleAudit;
    }

    /**
     * member/common/home 的 data，MyApplication.getCommonData() 保存的就是它。
     */
    public static class DataBean extends CommonData {
        private String entry; // 默认入口：food/store/task，空为按平台
        /**
         * This is text, so match it with equals against "0", "1" or "2". A null value matches none
         * of them and has to be handled separately.
         */
        private String splash_mode; // "0" 无开屏，"1" 广告，"2" 图片
        /**
         * splash_image and splash_url are plain strings kept as set. Nothing here checks that they
         * are present when splash_mode needs them.
         */
        private String splash_image;
        private String splash_url;
        /**
         * Each CommonBean entry is read for pic, title and url. The list can be null or empty.
         */
        private List<CommonBean> slider; // 首页轮播：pic、title、url
        private List<BannerBean> banner; // 首页入口图标
        /**
         * The element type comes from TaskBidData, so changing that class changes what this list
         * holds.
         */
        private List<TaskBidData.DataBean> bidTask; // 竞价位任务
        /**
         * The element type comes from TaskListData.ListBean and is shared with that class's own
         * list.
         */
        private List<TaskListData.ListBean> topTask; // 置顶任务

        public String getEntry() {
            return entry;
        }

        public void setEntry(String entry) {
            this.entry = entry;
        }

        public String getSplash_mode() {
            return splash_mode;
        }

        public void setSplash_mode(String splash_mode) {
            this.splash_mode = splash_mode;
        }

        public String getSplash_image() {
            return splash_image;
        }

        public void setSplash_image(String splash_image) {
            this.splash_image = splash_image;
        }

        public String getSplash_url() {
            return splash_url;
        }

        public void setSplash_url(String splash_url) {
            this.splash_url = splash_url;
        }

        public List<CommonBean> getSlider() {
            return slider;
        }

        public void setSlider(List<CommonBean> slider) {
            this.slider = slider;
        }

        public List<BannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }

        public List<TaskBidData.DataBean> getBidTask() {
            return bidTask;
        }

        public void setBidTask(List<TaskBidData.DataBean> bidTask) {
            this.bidTask = bidTask;
        }

        public List<TaskListData.ListBean> getTopTask() {
            return topTask;
        }

        public void setTopTask(List<TaskListData.ListBean> topTask) {
            this.topTask = topTask;
        }
    }

    /**
     * Holds ten page addresses, each a separate string. A missing one stays null on its own, so
     * code that opens one page must handle null for that entry even when the others are set.
     */
    public static class RuleUrlBean {
        private String rulePost;
        private String ruleJoin;
        private String ruleCredit;
        private String ruleOrder;
        private String ruleGroup;
        private String ruleCard;
        private String ruleFission;
        private String ruleRanking;
        private String privacy;
        private String agreement;

        public String getRulePost() {
            return rulePost;
        }

        public void setRulePost(String rulePost) {
            this.rulePost = rulePost;
        }

        public String getRuleJoin() {
            return ruleJoin;
        }

        public void setRuleJoin(String ruleJoin) {
            this.ruleJoin = ruleJoin;
        }

        public String getRuleCredit() {
            return ruleCredit;
        }

        public void setRuleCredit(String ruleCredit) {
            this.ruleCredit = ruleCredit;
        }

        public String getRuleOrder() {
            return ruleOrder;
        }

        public void setRuleOrder(String ruleOrder) {
            this.ruleOrder = ruleOrder;
        }

        public String getRuleGroup() {
            return ruleGroup;
        }

        public void setRuleGroup(String ruleGroup) {
            this.ruleGroup = ruleGroup;
        }

        public String getRuleCard() {
            return ruleCard;
        }

        public void setRuleCard(String ruleCard) {
            this.ruleCard = ruleCard;
        }

        public String getRuleFission() {
            return ruleFission;
        }

        public void setRuleFission(String ruleFission) {
            this.ruleFission = ruleFission;
        }

        public String getRuleRanking() {
            return ruleRanking;
        }

        public void setRuleRanking(String ruleRanking) {
            this.ruleRanking = ruleRanking;
        }

        public String getPrivacy() {
            return privacy;
        }

        public void setPrivacy(String privacy) {
            this.privacy = privacy;
        }

        public String getAgreement() {
            return agreement;
        }

        public void setAgreement(String agreement) {
            this.agreement = agreement;
        }
    }

    public static class VersionBean {
        /**
         * This is a primitive, so it is 0 when the version block lacks a code. A test such as code
         * > installed, with installed 12, is then false.
         */
        private int code; // versionCode
        /**
         * Null when not set. Nothing here checks that it is a valid address.
         */
        private String url; // 下载地址

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * 首页入口图标；activity 决定点开哪个页面（browse、packet、new、clock……）。
     */
    public static class BannerBean {
        private String title;
        private String icon;
        /**
         * All three fields are text and null until set. An unknown or null activity value is not
         * rejected here.
         */
        private String activity;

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

        public String getActivity() {
            return activity;
        }

        public void setActivity(String activity) {
            this.activity = activity;
        }
    }

    /**
     * 论坛帖子条目（main/HomeAdapterForum）。
     */
    public static class ForumBean {
        private String tid;
        private String subject;
        private String authorid;
        private String views;
        private String replies;
        private String lastpost;
        /**
         * This is a String, unlike the float price in ThreadListEntity, so "0" and "0.00" are
         * different strings. Compare them numerically after parsing with new BigDecimal.
         */
        private String price;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getAuthorid() {
            return authorid;
        }

        public void setAuthorid(String authorid) {
            this.authorid = authorid;
        }

        public String getViews() {
            return views;
        }

        public void setViews(String views) {
            this.views = views;
        }

        public String getReplies() {
            return replies;
        }

        public void setReplies(String replies) {
            this.replies = replies;
        }

        public String getLastpost() {
            return lastpost;
        }

        public void setLastpost(String lastpost) {
            this.lastpost = lastpost;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
