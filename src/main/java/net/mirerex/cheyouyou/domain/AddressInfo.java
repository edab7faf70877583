/*
 * Holds one delivery address with a default flag parsed from text and a separate in-memory
 * selection flag. It is Serializable, so a whole address, selection flag included, is carried
 * whenever it is serialized.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 收货地址（myAddress）：ID, USER_ID, CONSIGNEE, PHONE, ADDRESS, IS_DEFAULT
 */
public class AddressInfo implements Serializable {

    private static final long serialVersionUID = 5316440920411623874L;

    private String id;
    private String userId;
    private String username;
    private String phonenumber;
    private String adressdetail;
    // 是否为默认地址 0为否，1为是
    private boolean isDefault;
    // 是否为当前选中的地址
    private boolean isChecked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getAdressdetail() {
        return adressdetail;
    }

    public void setAdressdetail(String adressdetail) {
        this.adressdetail = adressdetail;
    }

    public boolean isdefault() {
        return isDefault;
    }

    /**
     * Only "1" marks the default address.
     */
    public void setdefualt(String isDefault) {
        // The constant comes first, so a null argument gives false instead of throwing; "0", an
        // empty string or any other text also gives false.
        this.isDefault = "1".equals(isDefault);
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Only the selection flag changes here; the default flag is untouched.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
