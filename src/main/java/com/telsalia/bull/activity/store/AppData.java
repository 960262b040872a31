/*
 * Holds the reply for one app version's details, which is a code and message wrapped around a
 * DataBean whose step list is made of StepBean entries. AppViewActivity parses the reply with
 * fastjson and reads data only when code is 200. It then shows describe and the steps in list
 * order. The snake_case names mirror the reply's keys, so keep them in step with the server.
 */
package com.telsalia.bull.activity.store;

import java.util.List;

/**
 * 我的应用版本详情：member/store/info {app_version_id} → {code, msg, data}。
 * 发布页的草稿（Store_Post_Prefs 的 appJson）也存 DataBean。
 */
public class AppData {
    /**
     * An int, so it stays 0 when the reply has no code key, and such a reply never counts as
     * success.
     */
    private int code; // 200 成功
    private String msg;
    /**
     * Stays null when a successful reply has no data key, and AppViewActivity then changes nothing
     * on screen.
     */
    private DataBean data;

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

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * One app version as the server returns it. Every key here except step_json also appears in
     * StoreData.DataBean, so a version reply and a list entry name the shared fields the same way.
     */
    public static class DataBean {
        private String app_id;
        /**
         * AppViewActivity asks for this version only when audit_app_version_id is null or "0";
         * otherwise it asks for the audit version.
         */
        private String app_version_id;
        private String audit_app_version_id; // 审核中的版本 ID，"0" 为没有
        private String app_name;
        private String logo;
        private String simple; // 标签
        private String describe; // 介绍
        private String down_url;
        private String invite_code;
        /**
         * Null when the reply has no steps, in which case AppViewActivity leaves the step area
         * empty. Otherwise it shows one row per entry, numbered from 1 in list order.
         */
        private List<StepBean> step_json; // 图文步骤

        public String getApp_id() {
            return app_id;
        }

        public void setApp_id(String app_id) {
            this.app_id = app_id;
        }

        public String getApp_version_id() {
            return app_version_id;
        }

        public void setApp_version_id(String app_version_id) {
            this.app_version_id = app_version_id;
        }

        public String getAudit_app_version_id() {
            return audit_app_version_id;
        }

        public void setAudit_app_version_id(String audit_app_version_id) {
            this.audit_app_version_id = audit_app_version_id;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getLogo() {
            return logo;
        }

        public void setLogo(String logo) {
            this.logo = logo;
        }

        public String getSimple() {
            return simple;
        }

        public void setSimple(String simple) {
            this.simple = simple;
        }

        public String getDescribe() {
            return describe;
        }

        public void setDescribe(String describe) {
            this.describe = describe;
        }

        public String getDown_url() {
            return down_url;
        }

        public void setDown_url(String down_url) {
            this.down_url = down_url;
        }

        public String getInvite_code() {
            return invite_code;
        }

        public void setInvite_code(String invite_code) {
            this.invite_code = invite_code;
        }

        public List<StepBean> getStep_json() {
            return step_json;
        }

        public void setStep_json(List<StepBean> step_json) {
            this.step_json = step_json;
        }
    }

    /**
     * One illustrated step. AppViewActivity reads only title and image, so imageUri plays no part
     * in showing the details.
     */
    public static class StepBean {
        private String title; // 步骤说明
        private String image; // 上传后的图片地址
        private String imageUri; // 本机图片（只在本地草稿里）

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getImageUri() {
            return imageUri;
        }

        public void setImageUri(String imageUri) {
            this.imageUri = imageUri;
        }
    }
}
