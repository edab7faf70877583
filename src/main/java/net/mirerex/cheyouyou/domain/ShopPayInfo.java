/*
 * Read-only fields parsed from payment-code text. money is a string, so a caller must parse it
 * before using it as a number.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 商家付款码中的信息，由二维码文本经 Gson 读入
 */
public class ShopPayInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // 商家id
    private String shopid;
    // 商家名称
    private String shopName;
    // 服务项目id
    private String serviceId;
    // 支付的优优币数
    private String money;

    public String getShopid() {
        return shopid;
    }

    public String getShopName() {
        return shopName;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getMoney() {
        return money;
    }
}
