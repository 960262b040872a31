/*
 * Stores one task step as a mutable bean with two parallel sets of fields that are never
 * synchronised. For example, setting step_name leaves stepName untouched, so each page must read
 * the same names it wrote. Every value except collectImageUri is a String, including flag-like
 * ones such as isEdit. The fastjson annotation keeps collectImageUri out of both JSON writing and
 * reading, so it exists only in memory.
 */
package com.telsalia.bull.union;

import android.net.Uri;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 任务步骤。新旧两套页面共用一个类：
 * - 新（taskpost/PostTaskStepActivity、adapter/TaskStepAdapter）：step_type、step_name、step_text、imageUri；
 * - 旧（editor/EditTaskStepActivity、taskadmin/AdminView*、taskmanage/TaskAuditActivity、adapter/TaskAuditAdapter）：
 *   stepType、stepName、title、data、url、pic、isEdit、collectPic、collectInfo、step。
 * imageUri 是选图后本地图片的地址（字符串）。collectImageUri 只在本机显示用，不进 JSON。
 */
public class TaskStepData {
    private String step_type;
    private String step_name;
    private String step_text; // 文字内容或上传后的图片地址
    /**
     * Held as text rather than as a Uri, so it is written into JSON with the other fields and must
     * be turned back with Uri.parse before use.
     */
    private String imageUri; // 本地图片
    private String step;
    private String stepType;
    private String stepName;
    private String title;
    private String data;
    private String url;
    private String pic;
    private String isEdit;
    private String collectPic;
    private String collectInfo;
    /**
     * Because deserialize = false ignores any incoming key, this field is null after a JSON round
     * trip and must be set again from the local pick.
     */
    @JSONField(serialize = false, deserialize = false)
    private Uri collectImageUri; // 本地选取的收集图片

    public String getStep_type() {
        return step_type;
    }

    public void setStep_type(String step_type) {
        this.step_type = step_type;
    }

    public String getStep_name() {
        return step_name;
    }

    public void setStep_name(String step_name) {
        this.step_name = step_name;
    }

    public String getStep_text() {
        return step_text;
    }

    public void setStep_text(String step_text) {
        this.step_text = step_text;
    }

    public String getImageUri() {
        return imageUri;
    }

    public void setImageUri(String imageUri) {
        this.imageUri = imageUri;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getStepType() {
        return stepType;
    }

    public void setStepType(String stepType) {
        this.stepType = stepType;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(String isEdit) {
        this.isEdit = isEdit;
    }

    public String getCollectPic() {
        return collectPic;
    }

    public void setCollectPic(String collectPic) {
        this.collectPic = collectPic;
    }

    public String getCollectInfo() {
        return collectInfo;
    }

    public void setCollectInfo(String collectInfo) {
        this.collectInfo = collectInfo;
    }

    /**
     * May return null when no image was picked or when the bean came from JSON.
     */
    public Uri getCollectImageUri() {
        return collectImageUri;
    }

    public void setCollectImageUri(Uri collectImageUri) {
        this.collectImageUri = collectImageUri;
    }
}
