/*
 * Groups profile-related values: version and charset strings, a MessageEntity, an error string, a
 * uid string and a VariablesEntity of member, session, credit and list data. Each field is set and
 * read only through its paired setter and getter, which store and return values unchanged, so
 * every field is null until set. Beyond the member fields seen in the other holders, the nested
 * VariablesEntity adds an ExtCreditsEntity and a count string. It also holds lists of SpaceEntity
 * and MsgListEntity, and avatar and nickName strings.
 */
package com.telsalia.bull.data;

import com.telsalia.bull.bean.ExtCreditsEntity;
import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.MsgListEntity;
import com.telsalia.bull.bean.NoticeEntity;
import com.telsalia.bull.bean.SpaceEntity;

import java.util.List;

public class UserProfileData {
    private String Version;
    private String Charset;
    private MessageEntity Message;
    private VariablesEntity Variables;
    /**
     * error and uid sit beside Variables at the top level, so a caller can read them without first
     * getting Variables, which may be null.
     */
    private String error;
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public void setCharset(String Charset) {
        this.Charset = Charset;
    }

    public void setMessage(MessageEntity Message) {
        this.Message = Message;
    }

    public void setVariables(VariablesEntity Variables) {
        this.Variables = Variables;
    }

    public String getVersion() {
        return Version;
    }

    public String getCharset() {
        return Charset;
    }

    public MessageEntity getMessage() {
        return Message;
    }

    public VariablesEntity getVariables() {
        return Variables;
    }

    public static class VariablesEntity {

        private String cookiepre;
        private String auth;
        private String saltkey;
        private String member_uid;
        private String member_username;
        private String member_avatar;
        /**
         * Kept as text here, whereas UserGroupData.GroupEntity stores groupid as an int; matching
         * the two needs a conversion that fails on non-numeric text.
         */
        private String groupid;
        private String formhash;
        /**
         * Object-typed, so the value comes back with whatever runtime type was set; readers must
         * check it before casting.
         */
        private Object ismoderator;
        private String readaccess;
        private NoticeEntity notice;
        private ExtCreditsEntity extcredits;
        /**
         * count is text set independently by setCount; it is not derived from the size of list, so
         * the two can disagree.
         */
        private String count;

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public void setSaltkey(String saltkey) {
            this.saltkey = saltkey;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        public void setIsmoderator(Object ismoderator) {
            this.ismoderator = ismoderator;
        }

        public void setReadaccess(String readaccess) {
            this.readaccess = readaccess;
        }

        public void setNotice(NoticeEntity notice) {
            this.notice = notice;
        }

        /**
         * Stores the list reference itself, so later edits to the caller's list appear through
         * getSpace; setList below behaves the same way for list.
         */
        public void setSpace(List<SpaceEntity> space) {
            this.space = space;
        }

        public void setExtcredits(ExtCreditsEntity extcredits) {
            this.extcredits = extcredits;
        }

        public void setList(List<MsgListEntity> list) {
            this.list = list;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCookiepre() {
            return cookiepre;
        }

        public String getAuth() {
            return auth;
        }

        public String getSaltkey() {
            return saltkey;
        }

        public String getMember_uid() {
            return member_uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public String getMember_avatar() {
            return member_avatar;
        }

        public String getGroupid() {
            return groupid;
        }

        public String getFormhash() {
            return formhash;
        }

        public Object getIsmoderator() {
            return ismoderator;
        }

        public String getReadaccess() {
            return readaccess;
        }

        public NoticeEntity getNotice() {
            return notice;
        }

        public List<SpaceEntity> getSpace() {
            return space;
        }

        public ExtCreditsEntity getExtcredits() {
            return extcredits;
        }

        public List<MsgListEntity> getList() {
            return list;
        }

        public String getCount() {
            return count;
        }

        /**
         * Declared after the methods that use them, which Java allows; field order has no effect
         * here, and both stay null until set.
         */
        private List<SpaceEntity> space;
        private List<MsgListEntity> list;

        /**
         * avatar is a separate field from member_avatar; setting one leaves the other unchanged,
         * so callers must choose which one they read.
         */
        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        private String avatar;

        /**
         * nickName is independent of member_username and stays null until setNickName runs.
         */
        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        private String nickName;
    }
}
