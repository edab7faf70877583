/*
 * Holds four payment parameters as plain strings with getters and setters. Nothing here validates
 * or formats them, and any value never set stays null.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 支付宝支付参数（payAction 返回）
 */
public class ZhifubaoInfo {

    private String partner;
    private String seller;
    private String privateKey;
    private String callBackUrl;

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
    }
}
