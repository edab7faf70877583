package net.mirerex.cheyouyou.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 品牌商家列表及商家商品分类的解析model类
 */
public class BrandGoodsModel {

	/**
	 * Header holds the response status code and message; body holds the payload.
	 */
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
		/**
		 * count is kept as text. goodsinfo holds the brand merchants, and goodsall holds the paged
		 * list with its page total.
		 */
		public String count;
		// 品牌商家数据的属性
		public List<BrandGoodsInfo> goodsinfo;
		public GoodsAll goodsall;
	}

	public class GoodsAll {
		// 每个品牌商家的具体属性
		public List<BrandGoodsInfo> list;
		// 总页数
		public String total_page;

		/**
		 * @return the total_page
		 */
		public String getTotal_page() {
			return total_page;
		}

		/**
		 * @param total_page
		 *            the total_page to set
		 */
		public void setTotal_page(String total_page) {
			this.total_page = total_page;
		}

		/**
		 * @return the list
		 */
		public List<BrandGoodsInfo> getList() {
			return list;
		}

		/**
		 * @param list
		 *            the list to set
		 */
		public void setList(List<BrandGoodsInfo> list) {
			this.list = list;
		}

	}

	/**
	 * 品牌商家数据的bean类
	 */
	public class BrandGoodsInfo implements Serializable {

		private static final long serialVersionUID = 6439398584559779070L;

		// 每个品牌数据的属性参数
		public String G_PHOTO;
		public String G_NAME;
		public String B_ID;
		// 每个商家分类的属性
		public List<BrandGoodsDetailInfo> list;

		/**
		 * getList and setItem both act on the same list field.
		 */
		public List<BrandGoodsDetailInfo> getList() {
			return list;
		}

		public void setItem(List<BrandGoodsDetailInfo> list) {
			this.list = list;
		}

	}
}
