/*
 * Models the coin history reply: body holds the current balance, the page count and the records,
 * and each record holds a time, an amount and a note, all as text.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * 优优币收入或消费记录，Gson 读入 myUb 的整个应答
 */
public class UCoinRecordModel {

    public Body body;

    public static class Body {
        // 持有的优优币
        public String uub;
        /**
         * Text, so parse it before comparing it with a page number.
         */
        public String total_page;
        public List<UCoinRecordInfo> info;
    }

    /**
     * 一条优优币记录
     */
    public static class UCoinRecordInfo {
        // 记录时间
        private String add_time;
        // 优优币数量
        private String number;
        // 说明
        private String details;

        public String getAdd_time() {
            return add_time;
        }

        public String getNumber() {
            return number;
        }

        public String getDetails() {
            return details;
        }
    }
}
