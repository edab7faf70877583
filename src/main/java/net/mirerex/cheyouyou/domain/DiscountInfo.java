/*
 * Holds one discount rule as four text fields with getters and setters.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 加油优惠规则（rule）：R_ID, R_DISCOUNT, R_MONTH, R_MSG
 */
public class DiscountInfo {

    private String id;
    /**
     * Decimal text such as "9.5", which DiscountInfoAdapter splits at the dot.
     */
    private String discount;
    private String month;
    private String msg;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
