/*
 * Holds the decoded reply of the thread tip-list request: a list of tip entries, each with the
 * tipper's uid, the tip amount and the promotion task it points to. Every value, amounts included,
 * is kept as a String, so callers parse any number they need.
 */
package com.telsalia.bull.activity.forum;

import java.util.List;

/**
 * 线报打赏列表：plugin.php?id=yz_task:index&ac=rewardList&tid= → {list:[{uid, reward, unionTaskId, unionTaskTitle}]}。
 * unionTaskId 为 "0" 时打赏人没有推广任务，点击进入其店铺。
 */
public class ForumRewardData {
    /**
     * Stays null until setList is called, so a reply without a list key leaves it null rather than
     * empty.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String uid;
        private String reward; // 打赏金额（元）
        private String unionTaskId;
        private String unionTaskTitle;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getReward() {
            return reward;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getUnionTaskId() {
            return unionTaskId;
        }

        public void setUnionTaskId(String unionTaskId) {
            this.unionTaskId = unionTaskId;
        }

        public String getUnionTaskTitle() {
            return unionTaskTitle;
        }

        public void setUnionTaskTitle(String unionTaskTitle) {
            this.unionTaskTitle = unionTaskTitle;
        }
    }
}
