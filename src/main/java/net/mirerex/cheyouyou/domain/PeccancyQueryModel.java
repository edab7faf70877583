/*
 * Mirrors a query response as a header with status and message, and a body whose info list wraps
 * each PeccancyQueryInfo in a PeccancyQueryInfos holder.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * 违章查询结果的model
 */
public class PeccancyQueryModel {

	public Header header;
	public Body body;

	public class Header {
		public String statusCode;
		public String msg;
	}

	public class Body {
		
		public String has_wz;
		public List<PeccancyQueryInfos> info;

	}
	
	public class PeccancyQueryInfos {
		
		PeccancyQueryInfo info;

		public PeccancyQueryInfo getInfo() {
			return info;
		}

		public void setInfo(PeccancyQueryInfo info) {
			this.info = info;
		}

	}

}
