/*
 * Checks whether external storage is mounted and reports the bytes usable on it.
 */
package net.mirerex.cheyouyou.utils;

import android.os.Environment;

/**
 * SD 卡工具类
 */
public class SDCardUtils {

    /**
     * SD 卡是否可用
     */
    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD 卡可用空间（字节），不可用时为 0
     */
    public static long getSDCardAllSize() {
        if (!isSDCardEnable()) {
            // Returns 0 without touching storage that is not mounted.
            return 0;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }
}
