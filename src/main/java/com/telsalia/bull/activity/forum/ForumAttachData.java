/*
 * Wraps a single list of ListBean attachment entries; there are no status fields, so when the list
 * is absent getList returns null and callers must check for it.
 */
package com.telsalia.bull.activity.forum;

import java.util.List;

/**
 * 论坛附件列表：plugin.php?id=yz_api:export 等旧接口，list 为附件（aid、附件地址）
 */
public class ForumAttachData {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public static class ListBean {
        private String aid;        // 附件ID
        private String attachment; // 附件地址（相对或完整）

        public String getAid() {
            return aid;
        }

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }
    }
}
