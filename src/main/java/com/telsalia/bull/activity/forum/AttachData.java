/*
 * Plain mutable container for an attachment response: a status code, a message and a list of
 * DataBean entries. Each property has a matching getter and setter with no checks, so an int field
 * stays 0 and an object field stays null until set.
 */
package com.telsalia.bull.activity.forum;

import java.util.List;

/**
 * 附件 {code, msg, data:[DataBean...]}：plugin.php?id=yz_api:export；发帖页的图片附件也用 DataBean。
 */
public class AttachData {
    private int code;
    private String msg;
    private List<DataBean> data;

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

    /**
     * One attachment. Besides the server's id and link it carries both an uploaded path and a
     * local image URI, so a single object can describe an image before and after upload.
     */
    public static class DataBean {
        private String attachment_id;
        private String href;
        private String path; // 上传后的地址
        private String imageUri; // 本地图片

        public String getAttachment_id() {
            return attachment_id;
        }

        public void setAttachment_id(String attachment_id) {
            this.attachment_id = attachment_id;
        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getImageUri() {
            return imageUri;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }
    }
}
