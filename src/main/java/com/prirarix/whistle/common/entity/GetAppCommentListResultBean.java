/*
 * Holds one page of an app's comments and the total number of comments, used for paging.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * Reply to m=comment&a=list: one page of an app's comments and their total.
 */
public class GetAppCommentListResultBean {
    /**
     * The total of all comments, not only the ones on this page.
     */
    private int total;
    private List<CommentBean> list_data;

    public int getTotal() {
        return total;
    }

    /**
     * May be null when the page has no comments.
     */
    public List<CommentBean> getList_data() {
        return list_data;
    }

    /** One comment: who wrote it, the text, the score and when (seconds). */
    public static class CommentBean {
        private String name;
        private String comment;
        private int score;
        private long create_time;

        public String getName() {
            return name;
        }

        public String getComment() {
            return comment;
        }

        public int getScore() {
            return score;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
