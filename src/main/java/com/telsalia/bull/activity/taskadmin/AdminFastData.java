/*
 * Wraps the fast-reply list from a reply with no code or message. fastReply stays null when that
 * key is absent.
 */
package com.telsalia.bull.activity.taskadmin;

import java.util.List;

/**
 * 管理快捷语 plugin.php?id=yz_task:admin&ac=fast（AdminFastActivity）。
 * 字段在最外层（旧接口，没有 code/msg）：fastReply 为快捷语列表，
 * type=audit 时是审核打回理由，其他时是客服快捷回复（前 4 个字符为序号前缀，回复时去掉）。
 */
public class AdminFastData {
    private List<String> fastReply;

    public List<String> getFastReply() {
        return fastReply;
    }

    public void setFastReply(List<String> fastReply) {
        this.fastReply = fastReply;
    }
}
