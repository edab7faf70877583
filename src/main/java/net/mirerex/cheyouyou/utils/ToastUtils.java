/*
 * Shows a short toast from whatever thread calls it. On the main thread it shows at once;
 * elsewhere the same call is posted to a Handler bound to the main looper.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast 工具类：任何线程都可调用，始终在主线程显示
 */
public class ToastUtils {

    /**
     * Bound to the main looper when the class loads, so anything posted through it always runs on
     * the UI thread, whichever thread posts.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showSafeTost(final Context context, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
