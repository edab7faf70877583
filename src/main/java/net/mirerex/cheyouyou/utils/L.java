/*
 * Logs error messages under one fixed tag.
 */
package net.mirerex.cheyouyou.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class L {

    private static final String TAG = "CheYouYou";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
