/*
 * Holds one slogan's title and description; callers use the accessors spelled getDesrcibe and
 * setDesrcibe.
 */
package net.mirerex.cheyouyou.domain;

/**
 * 首页广告语（appSigns）：标题和描述
 */
public class SloganInfo {

    private String title;
    private String desrcibe;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesrcibe() {
        return desrcibe;
    }

    public void setDesrcibe(String desrcibe) {
        this.desrcibe = desrcibe;
    }
}
