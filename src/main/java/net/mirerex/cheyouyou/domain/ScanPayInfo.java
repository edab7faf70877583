/*
 * Holds the receipt of a scan payment as seven text fields with getters and setters. It is
 * Serializable, so a whole receipt can be written out in one piece. Amounts such as price and uub
 * are strings, so no rounding or parsing happens here.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 扫码支付的结果
 */
public class ScanPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 订单号
    private String order_sn;
    // 支付时间
    private String pay_time;
    // 支付方式
    private String payment;
    // 支付金额
    private String price;
    // 消费项目
    private String project;
    // 商家
    private String merchant;
    // 剩余优优币
    private String uub;

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    /**
     * Returns exactly the stored text, with no currency sign or formatting added.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getMerchant() {
        return merchant;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public String getUub() {
        return uub;
    }

    public void setUub(String uub) {
        this.uub = uub;
    }
}
