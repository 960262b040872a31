/*
 * Holds the decoded member/user/rank reply that both ranking fragments read: a result code, a
 * message and two lists of users, one per ranking. code is a boxed Integer, so a reply without it
 * leaves null, which callers must check before comparing to 200. Both lists share the UserBean
 * type, which keeps ids, counts and amounts as Strings.
 */
package com.telsalia.bull.activity.share;

import java.util.List;

/**
 * 排行奖励 {code, msg, data:{ranking:[UserBean...], fission:[UserBean...]}}：member/user/rank。
 * ranking 为推广排行，fission 为裂变奖励排行；两个列表都已按名次排好。
 */
public class RankingData {
    private Integer code;
    private String msg;
    private DataBean data;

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

    public static class DataBean {
        private List<UserBean> ranking;
        /**
         * Either list may be null when the reply omits it; the fragments pass that null on to
         * setAdapter, which shows the empty state.
         */
        private List<UserBean> fission;

        public List<UserBean> getRanking() {
            return ranking;
        }

        public void setRanking(List<UserBean> ranking) {
            this.ranking = ranking;
        }

        public List<UserBean> getFission() {
            return fission;
        }

        public void setFission(List<UserBean> fission) {
            this.fission = fission;
        }
    }

    public static class UserBean {
        private String uid;
        private String nickname;
        private String num; // 推广人数
        private String earn; // 推广：提现人数；裂变：完成新手任务人数
        /**
         * Amounts and counts stay Strings here, so whoever reads them does any parsing.
         */
        private String reward; // 奖励金额（元）

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getEarn() {
            return earn;
        }

        public void setEarn(String earn) {
            this.earn = earn;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }
    }
}
