/*
 * Holds one maintenance appointment record as five text fields with plain getters and setters. No
 * field is checked or converted, so times and mileage keep whatever text was set, and any field
 * never set stays null.
 */
package net.mirerex.cheyouyou.fragment;

/**
 * 预约记录中的一行，由 upKeeperRecord 的 info 行填入
 */
public class AppointInfo {
    // 到店时间
    private String arriveTime;
    // 提交时间
    private String addTime;
    // 门店名称
    private String shopName;
    // 处理状态
    private String status;
    // 公里数
    private String miles;

    public String getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMiles() {
        return miles;
    }

    public void setMiles(String miles) {
        this.miles = miles;
    }
}
