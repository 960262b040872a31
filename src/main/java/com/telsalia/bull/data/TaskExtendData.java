package com.telsalia.bull.data;

/**
 * 任务扩展数据（旧版）：TaskRewardData.comment 的评价条目。
 */
public class TaskExtendData {
    public static class DataBean {
        private String uid;
        private String dateline;
        private String commentValue; // "3" 好评，"1" 差评，其他中评
        private String commentContent;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getCommentValue() {
            return commentValue;
        }

        public void setCommentValue(String commentValue) {
            this.commentValue = commentValue;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }
    }
}
