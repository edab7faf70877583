/*
 * Mirrors the service reply as a header and a body; either stays null when absent from the JSON.
 */
package net.mirerex.cheyouyou.domain;

import java.util.List;

/**
 * 服务列表（service）的解析model：body.info 为服务项
 */
public class ServicesModel {

    public Header header;
    public Body body;

    public class Header {
        public int statusCode;
        public String msg;
    }

    public class Body {
        public List<ServiceModel> info;
    }
}
