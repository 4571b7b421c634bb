/*
 * Gson-filled page of the points record; either list is null when its key is missing, and sent
 * gifts reuse ReceiveGiftBean.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * A page of the points record: task_list for points earned, send_list for gifts paid with points.
 */
public class ScoreList {
    private List<TaskListBean> task_list;
    private List<ReceiveGiftList.ReceiveGiftBean> send_list;

    public List<TaskListBean> getTask_list() {
        return task_list;
    }

    public List<ReceiveGiftList.ReceiveGiftBean> getSend_list() {
        return send_list;
    }

    /**
     * Points earned by a task: task_type 1 daily login, 2 light app use, 3 chat; create_time in
     * seconds.
     */
    public static class TaskListBean {
        /**
         * Held as a string, so compare it with "1", "2" or "3", not with ints.
         */
        private String task_type;
        /**
         * Seconds; multiply by 1000L for Java times in milliseconds.
         */
        private long create_time;
        private int score;

        public String getTask_type() {
            return task_type;
        }

        public long getCreate_time() {
            return create_time;
        }

        public int getScore() {
            return score;
        }
    }
}
