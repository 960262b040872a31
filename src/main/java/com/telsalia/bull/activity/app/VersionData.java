/*
 * Bean for the app settings response, carrying a status code, a message and, under data.android,
 * the newest Android build. SettingActivity reads code and compares the device version with the
 * installed one. The DeviceBean is then serialised unchanged into UpdateActivity's extra, so its
 * fields are exactly what that screen parses.
 */
package com.telsalia.bull.activity.app;

/**
 * App 设置 {code, msg, data:{android}}：member/common/setting（main/MainActivity 检查更新）。
 * DeviceBean 原样转给 app/UpdateActivity（versionJson）。
 */
public class VersionData {
    /**
     * Boxed so a missing code stays null, which SettingActivity treats as a failed load rather
     * than a numeric status.
     */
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
        private DeviceBean android;

        public DeviceBean getAndroid() {
            return android;
        }

        public void setAndroid(DeviceBean android) {
            this.android = android;
        }
    }

    public static class DeviceBean {
        /**
         * Also boxed; null means "no newer version" in SettingActivity and 0 in UpdateActivity.
         */
        private Integer version; // 版本号 versionCode
        private String name; // 版本名
        private String content; // 更新说明(html)
        private String url; // 安装包地址
        /**
         * Kept as a string; UpdateActivity treats "1" or "true" in any case as a forced update.
         */
        private String force; // "1" 强制更新

        public Integer getVersion() {
            return version;
        }

        public void setVersion(Integer version) {
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getForce() {
            return force;
        }

        public void setForce(String force) {
            this.force = force;
        }
    }
}
