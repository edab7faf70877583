/*
 * Keeps the application Context in a static field once onCreate runs, so code without a Context
 * can fetch it; getContext returns null before then.
 */
package net.mirerex.cheyouyou;

import android.app.Application;
import android.content.Context;

/**
 * 应用入口：保存全局 Context，供 UIUtils 使用
 */
public class BaseApplication extends Application {

    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }
}
