/*
 * Gson fills these fields directly since there are no setters; a reply without is_login leaves it
 * false.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 一个服务项：id 交给 ServiceIntentFactory，name 为标题，icon 为图标地址，is_login 是否需要登录
 */
public class ServiceModel {

    private String id;
    private String name;
    private String icon;
    private boolean is_login;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean getIs_login() {
        return is_login;
    }
}
