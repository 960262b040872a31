/*
 * Plain bean for a notice record: id, author, subject, type, ordering, start and end time, message
 * and groups, plus four new* values. Every field is a String with a getter and setter and no
 * conversion, so numbers and times arrive and leave as text. It carries no mapping annotations, so
 * a binder working by property name expects keys spelled exactly like the fields.
 */
package com.telsalia.bull.bean;

public class NoticeEntity {

    private String id;
    private String author;
    private String subject;
    private String type;
    /**
     * Kept as text, so sorting on it directly is lexical: 10 sorts before 9 unless it is parsed to
     * a number first.
     */
    private String displayorder;
    /**
     * starttime and endtime are also strings, so comparing or checking them as times needs parsing
     * first.
     */
    private String starttime;
    private String endtime;
    private String message;
    private String groups;
    /**
     * newpush, newpm, newprompt and newmypost have their own accessors, and nothing here ties
     * their values to the notice fields above.
     */
    private String newpush;
    private String newpm;
    private String newprompt;
    private String newmypost;

    public void setNewpush(String newpush) {
        this.newpush = newpush;
    }

    public void setNewpm(String newpm) {
        this.newpm = newpm;
    }

    public void setNewprompt(String newprompt) {
        this.newprompt = newprompt;
    }

    public void setNewmypost(String newmypost) {
        this.newmypost = newmypost;
    }

    public String getNewpush() {
        return newpush;
    }

    public String getNewpm() {
        return newpm;
    }

    public String getNewprompt() {
        return newprompt;
    }

    public String getNewmypost() {
        return newmypost;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDisplayorder(String displayorder) {
        this.displayorder = displayorder;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setGroups(String groups) {
        this.groups = groups;
    }

    public String getId() {
        return id;
    }

    public String getAuthor() {
        return author;
    }

    public String getSubject() {
        return subject;
    }

    public String getType() {
        return type;
    }

    public String getDisplayorder() {
        return displayorder;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getMessage() {
        return message;
    }

    public String getGroups() {
        return groups;
    }
}
