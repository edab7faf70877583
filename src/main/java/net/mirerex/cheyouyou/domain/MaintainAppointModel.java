/*
 * Read-only store record with getters and no setters. Coordinates and distance are kept as text,
 * so callers must parse LAT, LNG and km before any arithmetic. It is Serializable, so a whole
 * record can be written out at once.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 预约保养的门店，由 shop 接口的 info 行经 Gson 读入
 */
public class MaintainAppointModel implements Serializable {
    private static final long serialVersionUID = 1L;

    // 门店id
    private String ID;
    // 门店名称
    private String U_COMPANY_NAME;
    // 门店地址
    private String U_COMPANY_ADDRESS;
    // 纬度
    private String LAT;
    // 经度
    private String LNG;
    // 与当前位置的距离（公里）
    private String km;

    public String getID() {
        return ID;
    }

    public String getU_COMPANY_NAME() {
        return U_COMPANY_NAME;
    }

    public String getU_COMPANY_ADDRESS() {
        return U_COMPANY_ADDRESS;
    }

    public String getLAT() {
        return LAT;
    }

    public String getLNG() {
        return LNG;
    }

    public String getKm() {
        return km;
    }
}
