/*
 * Data holder that a list screen fills from either of two reply shapes: a flat code/msg/data list
 * of DataBean rows, or a nested variables object whose followUser list holds FollowBean rows. Only
 * the fields of the shape that arrived are set, and the rest stay null or 0, so readers check the
 * path they expect. Rows from either shape expose the same DataBean getters.
 */
package com.telsalia.bull.activity.shop;

import java.util.List;

/**
 * 关注 / 粉丝列表。两种接口共用：
 * - member/...（shop/FollowFragment、FollowAdapter）：{code, msg, data:[DataBean...]}；
 * - Discuz api/mobile/index.php?module=follow（shop/ShopFollowFragment）：{Variables:{followUser:[FollowBean...]}}。
 * FollowBean 继承 DataBean，两种条目可交给同一个适配器。
 */
public class FollowData {
    /**
     * A primitive int, so the nested reply shape, which carries no code, leaves it at 0. A caller
     * that tests for 200 treats such a reply as an error.
     */
    private int code;
    private String msg;
    /**
     * Null for the nested reply shape; ShopListFragment substitutes an empty list when it gets
     * null here.
     */
    private List<DataBean> data;
    /**
     * Null for the flat reply shape, and followUser inside may also be null when its key is
     * missing.
     */
    private VariablesBean variables;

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

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class DataBean {
        /**
         * Every row field is a string, including ids and create_time, so values are shown or
         * compared as text. ShopListFragment puts uid into the avatar request and the shop jump.
         */
        private String uid;
        private String fans_uid;
        private String follow_id;
        private String is_mutual; // "1" 互相关注
        private String create_time;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getFans_uid() {
            return fans_uid;
        }

        public void setFans_uid(String fans_uid) {
            this.fans_uid = fans_uid;
        }

        public String getFollow_id() {
            return follow_id;
        }

        public void setFollow_id(String follow_id) {
            this.follow_id = follow_id;
        }

        public String getIs_mutual() {
            return is_mutual;
        }

        public void setIs_mutual(String is_mutual) {
            this.is_mutual = is_mutual;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }

    public static class VariablesBean {
        private List<FollowBean> followUser;

        public List<FollowBean> getFollowUser() {
            return followUser;
        }

        public void setFollowUser(List<FollowBean> followUser) {
            this.followUser = followUser;
        }

        public static class FollowBean extends DataBean {
            /**
             * Fields that only the nested shape supplies. Rows from the flat shape are plain
             * DataBean instances and have no such members.
             */
            private String followuid;
            private String status;

            public String getFollowuid() {
                return followuid;
            }

            public void setFollowuid(String followuid) {
                this.followuid = followuid;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }
        }
    }
}
