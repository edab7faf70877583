/*
 * Mirrors an order-list response: a header with status code and message, and a body holding a list
 * of purchase orders, each with its own list of MachineOilInfo items plus payment, amount and
 * express fields. Every value is a string, and the nested types are non-static inner classes of
 * the model, so creating one needs an enclosing model instance.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * 购买的整箱机油空滤的记录类
 */
public class PurchaseMachineOilRecordModel {

	public Header header;
	public Body body;

	public class Header {
		public String statusCode;
		public String msg;

		/**
		 * @return the msg
		 */
		public String getMsg() {
			return msg;
		}

		/**
		 * @param msg
		 *            the msg to set
		 */
		public void setMsg(String msg) {
			this.msg = msg;
		}

		/**
		 * @return the statusCode
		 */
		public String getStatusCode() {
			return statusCode;
		}

		/**
		 * @param statusCode
		 *            the statusCode to set
		 */
		public void setStatusCode(String statusCode) {
			this.statusCode = statusCode;
		}

	}

	public class Body {
		public List<PurchaseRecordInfo> orders;

		/**
		 * @return the myOrders
		 */
		public List<PurchaseRecordInfo> getMyOrders() {
			// Returns the orders field despite the MyOrders name; the setter below writes the same
			// field.
			return orders;
		}

		/**
		 * @param myOrders
		 *            the myOrders to set
		 */
		public void setMyOrders(List<PurchaseRecordInfo> myOrders) {
			orders = myOrders;
		}
	}

	/**
	 * 每次购买的机油和空滤类
	 * 
	 */
	public class PurchaseRecordInfo {
		// 购买订单的唯一标识ID
		private String ID;
		// 每笔购买的商品的商品列表
		private List<MachineOilInfo> list;
		// 购买商品的总数量
		private String TOTAL;
		// 购买商品的状态
		private String ACCEPT_GOOD;
		// 购买商品的支付状态
		private String PAY_STATUS;
		// 购买商品的支付时间
		private String PAY_TIME;
		// 购买商品的订单金额
		private String ORDER_MONRY;
		// 订单的快递编号
		private String EXPRESS_SN;
		// 订单的快递名称
		private String EXPRESS_NAME;
		/**
		 * These fields are private, unlike the public header and body fields, so they are reached
		 * only through the accessors below or by reflection.
		 */
		private String ORDER_SN;

		public String getORDER_SN() {
			return ORDER_SN;
		}

		public void setORDER_SN(String oRDER_SN) {
			ORDER_SN = oRDER_SN;
		}

		public String getID() {
			return ID;
		}

		public void setID(String iD) {
			ID = iD;
		}

		/**
		 * Returns the stored list itself, not a copy, so changes made through it are seen by the
		 * order.
		 */
		public List<MachineOilInfo> getList() {
			return list;
		}

		public void setList(List<MachineOilInfo> list) {
			this.list = list;
		}

		/**
		 * TOTAL, PAY_STATUS and ACCEPT_GOOD stay as server strings; nothing here interprets their
		 * codes.
		 */
		public String getTOTAL() {
			return TOTAL;
		}

		public void setTOTAL(String tOTAL) {
			TOTAL = tOTAL;
		}

		public String getACCEPT_GOOD() {
			return ACCEPT_GOOD;
		}

		public void setACCEPT_GOOD(String aCCEPT_GOOD) {
			ACCEPT_GOOD = aCCEPT_GOOD;
		}

		public String getPAY_STATUS() {
			return PAY_STATUS;
		}

		public void setPAY_STATUS(String pAY_STATUS) {
			PAY_STATUS = pAY_STATUS;
		}

		public String getPAY_TIME() {
			return PAY_TIME;
		}

		public void setPAY_TIME(String pAY_TIME) {
			PAY_TIME = pAY_TIME;
		}

		public String getORDER_MONRY() {
			return ORDER_MONRY;
		}

		public void setORDER_MONRY(String oRDER_MONRY) {
			ORDER_MONRY = oRDER_MONRY;
		}

		public String getEXPRESS_SN() {
			return EXPRESS_SN;
		}

		public void setEXPRESS_SN(String eXPRESS_SN) {
			EXPRESS_SN = eXPRESS_SN;
		}

		public String getEXPRESS_NAME() {
			return EXPRESS_NAME;
		}

		public void setEXPRESS_NAME(String eXPRESS_NAME) {
			EXPRESS_NAME = eXPRESS_NAME;
		}

	}

}
