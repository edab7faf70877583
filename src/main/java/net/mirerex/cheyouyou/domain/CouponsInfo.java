/*
 * Holds one coupon's fields as plain values behind getters and setters; the used flag is the only
 * field with two setters, one taking a boolean and one translating a status string.
 */
package net.mirerex.cheyouyou.domain;

import java.io.Serializable;

/**
 * 优惠券
 */
public class CouponsInfo implements Serializable {
	private static final long serialVersionUID = -8676018902336779368L;
	
	//优惠券的id
	private String couponsId;
	//商家的id
	private String goodsId;
	//优惠券内容
	private String couponsContent;
	//使用状态
	private boolean isUsed;
	//唯一索引
	private String uub;
	//开始时间
	private String startTime;
	//结束时间
	private String endTime;
	//优惠券编号
	private String number;
	//优惠券名称
	private String couponsName;
	
	public String getCouponsId() {
		return couponsId;
	}
	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}
	public String getGoodsId() {
		return goodsId;
	}
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}
	public String getCouponsContent() {
		return couponsContent;
	}
	public void setCouponsContent(String couponsContent) {
		this.couponsContent = couponsContent;
	}
	
	/**
	 * Stores the flag as given; the String overload further down is the one that decodes a server
	 * status.
	 */
	public void setUsed(boolean isUsed) {
		this.isUsed = isUsed;
	}
	public String getUub() {
		return uub;
	}
	public void setUub(String uub) {
		this.uub = uub;
	}
	
	public boolean isUsed() {
		return isUsed;
	}
	/**
	 * Only the exact string "0" gives false; "1", any other text, and null all give true, because
	 * equals on the literal is false for null. For example "0" means not used and "2" means used.
	 */
	public void setUsed(String isUsed) {
		//0、可用，1、不可用
		if("0".equals(isUsed)){
			this.isUsed = false;
		}else {
			this.isUsed = true;
		}
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getCouponsName() {
		return couponsName;
	}
	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}
	
}
