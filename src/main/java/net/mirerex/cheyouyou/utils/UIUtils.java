/*
 * Gives static access to the application-wide Context, and to its Resources, both read from
 * BaseApplication on every call.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.res.Resources;

import net.mirerex.cheyouyou.BaseApplication;

/**
 * UI 相关工具类
 */
public class UIUtils {

    /**
     * 全局 Context（Application）
     */
    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static Resources getResource() {
        return getContext().getResources();
    }
}
