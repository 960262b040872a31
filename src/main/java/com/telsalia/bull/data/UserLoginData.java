/*
 * Groups four values: version and charset strings, a VariablesEntity of member and session fields,
 * and a MessageEntity. Each value is stored and returned unchanged by its setter and getter. The
 * nested VariablesEntity holds strings plus a NoticeEntity, an Object-typed moderator value and a
 * LockPattern string. Callers reach member details by first getting Variables, which is null until
 * setVariables runs.
 */
package com.telsalia.bull.data;

import com.telsalia.bull.bean.MessageEntity;
import com.telsalia.bull.bean.NoticeEntity;

public class UserLoginData {
    /**
     * All four fields are null until their setters run; none is checked or given a default.
     */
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

    public static class VariablesEntity {

        private String cookiepre;
        private String saltkey;
        private String member_uid;
        private String member_username;
        private String member_avatar;
        private String formhash;
        /**
         * Typed as Object, so it holds whatever was set on it; code reading getIsmoderator must
         * test the runtime type before using the value.
         */
        private Object ismoderator;
        private String readaccess;
        private NoticeEntity notice;

        private String LockPattern;

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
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
         * Stores the NoticeEntity reference itself, so later changes to that object show through
         * getNotice.
         */
        public void setNotice(NoticeEntity notice) {
            this.notice = notice;
        }

        public String getCookiepre() {
            return cookiepre;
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

        public String getLockPattern() {
            return LockPattern;
        }

        /**
         * The parameter name differs from the field only in case, so the plain assignment targets
         * the field; renaming the parameter to match would need this. to avoid assigning the
         * parameter to itself.
         */
        public void setLockPattern(String lockPattern) {
            LockPattern = lockPattern;
        }
    }
}
