/*
 * Gson-filled page of received gifts; recv_list is null when the reply lacks it, and its element
 * type is reused by SendGiftList and ScoreList for sent gifts.
 */
package com.prirarix.whistle.common.entity;

import java.util.List;

/**
 * A page of the gifts this user received.
 */
public class ReceiveGiftList {
    private List<ReceiveGiftBean> recv_list;

    public List<ReceiveGiftBean> getRecv_list() {
        return recv_list;
    }

    /**
     * One gift: su_info is the other user (sender of a received gift, receiver of a sent one),
     * create_time is in seconds.
     */
    public static class ReceiveGiftBean {
        private String recv_gift_id;
        private String name;
        private String image;
        private int price;
        /**
         * Seconds, not milliseconds: multiply by 1000L before handing it to Java time APIs, e.g.
         * 1500000000 becomes 1500000000000.
         */
        private long create_time;
        /**
         * Whatever the server sent; a missing key gives false.
         */
        private boolean readed;
        private UserBean su_info;

        public String getRecv_gift_id() {
            return recv_gift_id;
        }

        public String getName() {
            return name;
        }

        public String getImage() {
            return image;
        }

        public int getPrice() {
            return price;
        }

        public long getCreate_time() {
            return create_time;
        }

        public boolean isReaded() {
            return readed;
        }

        public UserBean getSu_info() {
            return su_info;
        }
    }
}
