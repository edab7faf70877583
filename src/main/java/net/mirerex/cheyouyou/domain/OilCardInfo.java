/*
 * Describes one bound oil card as an id, a card number and a default flag that the setter derives
 * from a string.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 代表每个用户绑定的汽油卡的信息
 */
public class OilCardInfo implements Serializable {

	private static final long serialVersionUID = -3062577205813211494L;

	// 汽油卡的唯一标识
	private String oilCarId;
	// 汽油卡的卡号
	private String oilCardNum;
	// 是否为默认显示的汽油卡 0为否，1为是
	private boolean isDefault;

	public String getOilCarId() {
		return oilCarId;
	}

	public void setOilCarId(String oilCarId) {
		this.oilCarId = oilCarId;
	}

	public String getOilCardNum() {
		return oilCardNum;
	}

	public void setOilCardNum(String oilCardNum) {
		this.oilCardNum = oilCardNum;
	}

	public boolean isDefault() {
		return isDefault;
	}

	/**
	 * Only the exact string "1" sets the flag; "0", null or any other text clear it.
	 */
	public void setDefault(String isDefault) {
		if ("1".equals(isDefault)) {
			this.isDefault = true;
		} else {
			this.isDefault = false;
		}
	}

}
