/*
 * Carries one oil-card top-up record with amounts, discount and quantity, all kept as strings,
 * with a getter and setter for each field and no parsing or validation, so callers convert numbers
 * themselves.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 油卡充值记录，汽油卡充值
 */
public class GasolineRecordInfo implements Serializable {

	private static final long serialVersionUID = -6521511479283681605L;
	// 充值记录的id
	private String ID;
	// 哪个月的油卡优惠
	private String R_MONTH;
	// 购买时的油卡价格
	private String PRICE;
	// 本月本人余额   非充值记录里用
	private String MONTHLY;
	// 购买时的油卡折扣
	private String R_DISCOUNT;
	// 充值记录的充值时间
	private String PAY_TIME;
	// 优惠金额
	private String SAVE;
	// 本次充值生成的订单号
	private String ORDER_SN;
	// 充值记录的唯一标识
	private String UUB;
	// 单次购买的数量
	private String O_NUM;

	// 订单金额
	private String ORDER_MONRY;

	/**
	 * Price, discount, saving and order amount are all raw strings; any arithmetic on them needs
	 * parsing by the caller and must cope with null when the field was never set.
	 */
	public String getPRICE() {
		return PRICE;
	}

	public void setPRICE(String pRICE) {
		PRICE = pRICE;
	}

	public String getR_DISCOUNT() {
		return R_DISCOUNT;
	}

	public void setR_DISCOUNT(String r_DISCOUNT) {
		R_DISCOUNT = r_DISCOUNT;
	}

	public String getSAVE() {
		return SAVE;
	}

	public void setSAVE(String sAVE) {
		SAVE = sAVE;
	}

	public String getORDER_SN() {
		return ORDER_SN;
	}

	public void setORDER_SN(String oRDER_SN) {
		ORDER_SN = oRDER_SN;
	}

	public String getMONTHLY() {
		return MONTHLY;
	}

	public void setMONTHLY(String mONTHLY) {
		MONTHLY = mONTHLY;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getR_MONTH() {
		return R_MONTH;
	}

	public void setR_MONTH(String r_MONTH) {
		R_MONTH = r_MONTH;
	}

	public String getPAY_TIME() {
		return PAY_TIME;
	}

	public void setPAY_TIME(String pAY_TIME) {
		PAY_TIME = pAY_TIME;
	}

	public String getUUB() {
		return UUB;
	}

	public void setUUB(String uUB) {
		UUB = uUB;
	}

	/**
	 * The accessor names follow the field name ORDER_MONRY exactly, so anything that maps data
	 * onto these fields by name must use that spelling.
	 */
	public String getORDER_MONRY() {
		return ORDER_MONRY;
	}

	public void setORDER_MONRY(String oRDER_MONRY) {
		ORDER_MONRY = oRDER_MONRY;
	}

	public String getO_NUM() {
		return O_NUM;
	}

	public void setO_NUM(String o_NUM) {
		O_NUM = o_NUM;
	}

}
