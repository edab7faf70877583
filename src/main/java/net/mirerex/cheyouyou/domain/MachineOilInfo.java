/*
 * Exposes one order line's name, size and quantity through getters only; all three stay text, the
 * quantity included.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 机油订单中的一件商品，Gson 读入 myOrders 订单的 list 行
 */
public class MachineOilInfo {
    // 商品名称
    private String G_NAME;
    // 规格（升）
    private String G_SPEC;
    // 数量
    private String NUM;

    public String getG_NAME() {
        return G_NAME;
    }

    public String getG_SPEC() {
        return G_SPEC;
    }

    public String getNUM() {
        return NUM;
    }
}
