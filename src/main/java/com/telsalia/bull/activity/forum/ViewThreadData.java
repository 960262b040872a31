/*
 * Holds the decoded reply of a forum thread view or forum action in two independent parts: a
 * message part with the outcome value and its text, and a variables part with the forum id, the
 * thread header and the posts. Either part can be null when the reply lacks it, and every nested
 * list or bean stays null until its setter runs. All ids, counts and times are Strings, so callers
 * must parse them and handle null themselves.
 */
package com.telsalia.bull.activity.forum;

import java.util.List;

/**
 * Discuz 帖子 / 论坛操作结果：{Message:{messageval, messagestr}, Variables:{fid, thread, postlist}}。
 */
public class ViewThreadData {
    /**
     * Null when the reply carries no message part; check it before reading its fields.
     */
    private MessageBean message;
    private VariablesBean variables;

    public MessageBean getMessage() {
        return message;
    }

    public void setMessage(MessageBean message) {
        this.message = message;
    }

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class MessageBean {
        /**
         * Kept as the raw outcome code string, with no parsing or mapping done here.
         */
        private String messageval;
        private String messagestr;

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

    public static class VariablesBean {
        /**
         * Id of the forum the thread belongs to, held as a String.
         */
        private String fid;
        private ThreadBean thread;
        /**
         * Posts as listed in the reply; null, not empty, when the reply has no postlist.
         */
        private List<PostlistBean> postlist;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public ThreadBean getThread() {
            return thread;
        }

        public void setThread(ThreadBean thread) {
            this.thread = thread;
        }

        public List<PostlistBean> getPostlist() {
            return postlist;
        }

        public void setPostlist(List<PostlistBean> postlist) {
            this.postlist = postlist;
        }

        public static class ThreadBean {
            private String tid;
            private String subject;
            private String authorid;
            /**
             * views and replies are counters held as Strings, so they need parsing before any
             * arithmetic or comparison.
             */
            private String views;
            private String replies;

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getSubject() {
                return subject;
            }

            public void setSubject(String subject) {
                this.subject = subject;
            }

            public String getAuthorid() {
                return authorid;
            }

            public void setAuthorid(String authorid) {
                this.authorid = authorid;
            }

            public String getViews() {
                return views;
            }

            public void setViews(String views) {
                this.views = views;
            }

            public String getReplies() {
                return replies;
            }

            public void setReplies(String replies) {
                this.replies = replies;
            }
        }

        public static class PostlistBean {
            private String pid;
            /**
             * Each post repeats its thread id, so a post can be matched to its thread without the
             * enclosing ThreadBean.
             */
            private String tid;
            private String first; // "1" 为主楼
            private String author;
            private String authorid;
            /**
             * Kept as the raw string the reply gives; any conversion to a time happens elsewhere.
             */
            private String dateline;
            /**
             * Body of the post exactly as received; this bean does no escaping or cleanup.
             */
            private String message;

            public String getPid() {
                return pid;
            }

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getTid() {
                return tid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getFirst() {
                return first;
            }

            public void setFirst(String first) {
                this.first = first;
            }

            public String getAuthor() {
                return author;
            }

            public void setAuthor(String author) {
                this.author = author;
            }

            public String getAuthorid() {
                return authorid;
            }

            public void setAuthorid(String authorid) {
                this.authorid = authorid;
            }

            public String getDateline() {
                return dateline;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }
    }
}
