/*
 * Plain data holder for an invitation-page reply: a status code and message at the top, and one
 * ShareBean payload with link texts, counts and three RewardBean lists. Each property has a public
 * getter and setter. A bean-style JSON binder, such as the fastjson used elsewhere, matches reply
 * keys against these property names, so renaming a field or accessor changes which key fills it.
 * No method does more than store or return its value.
 */
package com.telsalia.bull.activity.share;

import java.util.List;

/**
 * 邀请页数据 {code, msg, data}：share/ShareFragment、food/FoodShareFragment。
 */
public class ShareData {
    /**
     * A primitive int, so a reply without a code leaves it at 0 rather than null.
     */
    private int code;
    private String msg;
    /**
     * Stays null when the reply carries no payload, so readers must check it before calling its
     * getters.
     */
    private ShareBean data;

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

    public ShareBean getData() {
        return data;
    }

    public void setData(ShareBean data) {
        this.data = data;
    }

    public static class ShareBean {
        private String link; // 邀请链接前缀，后接 uid
        private String down; // 下载地址(二维码)
        /**
         * Kept as a string, like share_Count and share_Money below, so the value is shown as sent
         * and any arithmetic on it needs parsing first.
         */
        private String rank_extend_bonus;
        private String share_Count;
        private String share_Money;
        /**
         * The money, reward and gameReward lists share the RewardBean shape of title plus text,
         * and each one stays null when its key is absent.
         */
        private List<RewardBean> money;
        private List<RewardBean> reward;
        private List<RewardBean> gameReward;
        private List<String> model; // 推广文案(html)

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getDown() {
            return down;
        }

        public void setDown(String down) {
            this.down = down;
        }

        public String getRank_extend_bonus() {
            return rank_extend_bonus;
        }

        public void setRank_extend_bonus(String rank_extend_bonus) {
            this.rank_extend_bonus = rank_extend_bonus;
        }

        public String getShare_Count() {
            return share_Count;
        }

        public void setShare_Count(String share_Count) {
            this.share_Count = share_Count;
        }

        public String getShare_Money() {
            return share_Money;
        }

        public void setShare_Money(String share_Money) {
            this.share_Money = share_Money;
        }

        public List<RewardBean> getMoney() {
            return money;
        }

        public void setMoney(List<RewardBean> money) {
            this.money = money;
        }

        public List<RewardBean> getReward() {
            return reward;
        }

        public void setReward(List<RewardBean> reward) {
            this.reward = reward;
        }

        public List<RewardBean> getGameReward() {
            return gameReward;
        }

        public void setGameReward(List<RewardBean> gameReward) {
            this.gameReward = gameReward;
        }

        public List<String> getModel() {
            return model;
        }

        public void setModel(List<String> model) {
            this.model = model;
        }
    }

    /**
     * 一项奖励：标题和数额。
     */
    public static class RewardBean {
        /**
         * Both fields are plain text, so the amount in text is shown as delivered, with no number
         * formatting.
         */
        private String title;
        private String text;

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
    }
}
