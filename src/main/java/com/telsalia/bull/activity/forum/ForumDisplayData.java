/*
 * Holds a thread-list response nested under a variables object: the forum's id and name, the
 * threads as ThreadListEntity items, and the reward unit. Each level is a mutable bean with getter
 * and setter pairs and no defaults, so callers must null-check variables and every nested value.
 */
package com.telsalia.bull.activity.forum;

import com.telsalia.bull.bean.ThreadListEntity;

import java.util.List;

/**
 * Discuz 帖子列表：api/mobile/index.php?module=forumdisplay {page, fid}
 * → {Variables:{forum:{fid, name}, forum_threadlist:[...], reward_unit}}。
 */
public class ForumDisplayData {
    /**
     * Null when the response lacks this object, in which case none of the nested data is
     * available.
     */
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        private ForumBean forum;
        /**
         * Thread rows reuse the ThreadListEntity bean from the bean package instead of a nested
         * type.
         */
        private List<ThreadListEntity> forum_threadlist;
        private String reward_unit; // 悬赏货币单位，如 "元"

        public ForumBean getForum() {
            return forum;
        }

        public void setForum(ForumBean forum) {
            this.forum = forum;
        }

        public List<ThreadListEntity> getForum_threadlist() {
            return forum_threadlist;
        }

        public void setForum_threadlist(List<ThreadListEntity> forum_threadlist) {
            this.forum_threadlist = forum_threadlist;
        }

        public String getReward_unit() {
            return reward_unit;
        }

        public void setReward_unit(String reward_unit) {
            this.reward_unit = reward_unit;
        }
    }

    public static class ForumBean {
        /**
         * Kept as a string, like the other ids in these responses.
         */
        private String fid;
        private String name;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
