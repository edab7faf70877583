/*
 * Holds one product specification parsed from JSON, with public fields named after the JSON keys,
 * plus an order quantity set locally.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 一个品牌商品的一个规格（Gson 解析 buyoil）：G_SPEC 为升数，goodNumber 为下单数量
 */
public class BrandGoodsDetailInfo implements Serializable {

    private static final long serialVersionUID = -4268214364101925563L;

    public String G_ID;
    public String G_SPEC;
    public String G_PRICE;
    public String G_UUB;
    /**
     * Private and set through setGoodNumber; kept as text like the other fields.
     */
    private String goodNumber;

    public String getG_ID() {
        return G_ID;
    }

    public String getG_SPEC() {
        return G_SPEC;
    }

    public String getG_PRICE() {
        return G_PRICE;
    }

    public String getG_UUB() {
        return G_UUB;
    }

    public String getGoodNumber() {
        return goodNumber;
    }

    public void setGoodNumber(String goodNumber) {
        this.goodNumber = goodNumber;
    }
}
