/*
 * Creates one shared BitmapUtils lazily on first request, with its disk cache in a pics folder
 * under the app cache directory; later calls get that same instance.
 */
package net.mirerex.cheyouyou.utils;

import com.lidroid.xutils.BitmapUtils;

public class BitmapHelper {

    private static BitmapUtils bitmapUtils;

    public static BitmapUtils getBitmapUtils() {
        if (bitmapUtils == null) {
            // 指定磁盘缓存目录
            bitmapUtils = new BitmapUtils(UIUtils.getContext(), getCachePath(), 0.5f);
        }
        return bitmapUtils;
    }

    private static String getCachePath() {
        return UIUtils.getContext().getCacheDir() + "/pics";
    }
}
