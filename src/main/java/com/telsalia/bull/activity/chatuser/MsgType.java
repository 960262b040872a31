package com.telsalia.bull.activity.chatuser;

/**
 * getValue gives the string form; it equals the constant name except undef, whose value is
 * "undefined".
 */
public enum MsgType {
    undef("undefined"), //未定义
    bind("bind"),
    p2p("p2p"),//单聊消息类型
    team("team"),//群聊消息类型
    text("text"),//文本消息类型
    image("image"),//图片消息类型
    file("file"),//文件消息类型
    audio("audio"),   //语音消息类型
    video("video"),   //视频消息类型
    packet("packet"),    //红包消息类型
    task("task"),    //任务消息类型
    notification("notification"),//通知
    tip("tip");//提示

    private final String value;

    MsgType(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
