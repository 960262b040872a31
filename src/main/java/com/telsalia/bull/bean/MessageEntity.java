package com.telsalia.bull.bean;

/**
 * Discuz 移动接口的 Message 段 {messageval, messagestr}。
 * 旧版插件接口直接返回这两个键；data/UserLoginData 等把它作为 "Message" 字段。
 */
public class MessageEntity {
    private String messageval; // 结果代码，如 "login"、"report_succeed"
    private String messagestr; // 提示文字

    public String getMessageval() {
        return messageval;
    }

    public void setMessageval(String messageval) {
        this.messageval = messageval;
    }

    public String getMessagestr() {
        return messagestr;
    }

    public void setMessagestr(String messagestr) {
        this.messagestr = messagestr;
    }
}
