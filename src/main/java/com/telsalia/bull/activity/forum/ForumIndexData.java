/*
 * Holds the forum-index response as a variables object with two lists: categories, which name
 * their forums only by fid, and forums with their display fields. A reader must join the two lists
 * on fid, as ForumIndexAdapter.setRows does. Ids and counts are all strings, and every field is
 * null until set.
 */
package com.telsalia.bull.activity.forum;

import java.util.List;

/**
 * Discuz 版块导航：api/mobile/index.php?module=forumindex
 * → {Variables:{catlist:[{fid, name, forums:[fid...]}], forumlist:[{fid, name, description, icon, threads, posts, todayposts}]}}。
 * catlist 为分区，forums 是该分区下版块的 fid；版块的详细信息在 forumlist 中。
 */
public class ForumIndexData {
    /**
     * Null when the response has no such object; ForumIndexAdapter then builds no rows.
     */
    private VariablesBean variables;

    public VariablesBean getVariables() {
        return variables;
    }

    public void setVariables(VariablesBean variables) {
        this.variables = variables;
    }

    public static class VariablesBean {
        /**
         * May be null or empty, in which case ForumIndexAdapter shows forumlist in its own order
         * with no headers.
         */
        private List<CatlistBean> catlist;
        /**
         * ForumIndexAdapter needs this list: when it is null no rows are built, even if catlist
         * has entries.
         */
        private List<ForumlistBean> forumlist;

        public List<CatlistBean> getCatlist() {
            return catlist;
        }

        public void setCatlist(List<CatlistBean> catlist) {
            this.catlist = catlist;
        }

        public List<ForumlistBean> getForumlist() {
            return forumlist;
        }

        public void setForumlist(List<ForumlistBean> forumlist) {
            this.forumlist = forumlist;
        }
    }

    public static class CatlistBean {
        private String fid;
        private String name;
        /**
         * Sets the order of forums under this category; the adapter skips ids that have no entry
         * in forumlist.
         */
        private List<String> forums;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getForums() {
            return forums;
        }

        public void setForums(List<String> forums) {
            this.forums = forums;
        }
    }

    public static class ForumlistBean {
        private String fid;
        private String name;
        /**
         * May contain HTML markup, which the adapter renders.
         */
        private String description;
        /**
         * Image URL loaded by the adapter; null or empty shows a placeholder.
         */
        private String icon;
        private String threads;
        private String posts;
        /**
         * Shown as 0 by the adapter when null.
         */
        private String todayposts;

        public String getFid() {
            return fid;
        }

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getThreads() {
            return threads;
        }

        public void setThreads(String threads) {
            this.threads = threads;
        }

        public String getPosts() {
            return posts;
        }

        public void setPosts(String posts) {
            this.posts = posts;
        }

        public String getTodayposts() {
            return todayposts;
        }

        public void setTodayposts(String todayposts) {
            this.todayposts = todayposts;
        }
    }
}
