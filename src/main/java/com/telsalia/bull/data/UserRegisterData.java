/*
 * Groups the same four top-level values as the login holder: version and charset strings, a
 * VariablesEntity and a MessageEntity. Each is stored and returned unchanged by its setter and
 * getter. The nested VariablesEntity matches the member and session fields of
 * UserProfileData.VariablesEntity up to notice, without the credit, count, list, avatar and
 * nickName fields. Unlike UserLoginData.VariablesEntity it includes auth and groupid but no
 * LockPattern. Every field starts null and no call order is required.
 */
package com.telsalia.bull.data;

import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.NoticeEntity;

public class UserRegisterData {
    private String Version;
    private String Charset;
    private VariablesEntity Variables;
    private MessageEntity Message;

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public void setCharset(String Charset) {
        this.Charset = Charset;
    }

    public void setVariables(VariablesEntity Variables) {
        this.Variables = Variables;
    }

    public void setMessage(MessageEntity Message) {
        this.Message = Message;
    }

    public String getVersion() {
        return Version;
    }

    public String getCharset() {
        return Charset;
    }

    public VariablesEntity getVariables() {
        return Variables;
    }

    public MessageEntity getMessage() {
        return Message;
    }

    /**
     * A distinct class from the like-named nested classes in the login and profile holders, so an
     * instance of one cannot be assigned to another even where fields overlap.
     */
    public static class VariablesEntity {

        private String cookiepre;
        private String auth;
        private String saltkey;
        private String member_uid;
        private String member_username;
        private String member_avatar;
        /**
         * Text, unlike the int groupid in UserGroupData.GroupEntity, so matching a member to a
         * group needs a parse that can fail.
         */
        private String groupid;
        private String formhash;
        /**
         * Object-typed like its counterparts; the value comes back with whatever runtime type was
         * set, so readers must check it.
         */
        private Object ismoderator;
        private String readaccess;
        private NoticeEntity notice;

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

        /**
         * Keeps the passed NoticeEntity itself, so later changes to that object show through
         * getNotice.
         */
        public void setNotice(NoticeEntity notice) {
            this.notice = notice;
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
    }
}
