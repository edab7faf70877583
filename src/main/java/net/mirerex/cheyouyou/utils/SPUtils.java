/*
 * Stores and reads preference values by key, either in one fixed file or in a separate file per
 * mobile number, choosing the typed SharedPreferences call from the runtime type of the value or
 * of the default. The public overloads only pick the file name; putIn, getFrom and removeFrom do
 * the work. Writes use apply, so they return before the change reaches disk.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类：值的类型由传入值（取值时由默认值）的类型决定
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object object) {
        putIn(context, FILE_NAME, key, object);
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return getFrom(context, FILE_NAME, key, defaultObject);
    }

    public static void remove(Context context, String key) {
        removeFrom(context, FILE_NAME, key);
    }

    /**
     * 按手机号分开保存（每个手机号一个文件）
     */
    public static void put(String mobile, Context context, String key, Object object) {
        // For mobile "m1" the file name is "share_data_m1".
        putIn(context, FILE_NAME + "_" + mobile, key, object);
    }

    public static Object get(String mobile, Context context, String key, Object defaultObject) {
        return getFrom(context, FILE_NAME + "_" + mobile, key, defaultObject);
    }

    public static void remove(String mobile, Context context, String key) {
        removeFrom(context, FILE_NAME + "_" + mobile, key);
    }

    private static void putIn(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, such as Double or String, is stored as its String.valueOf text; 1.5
            // becomes "1.5".
            editor.putString(key, String.valueOf(object));
        }
        editor.apply();
    }

    private static Object getFrom(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // The default's type picks the typed getter; reading a key with a different type than it
        // was stored with makes SharedPreferences throw ClassCastException, so keep put and get
        // types matched per key.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // Reached for String or null defaults; a default of any other type fails the String cast.
        return sp.getString(key, (String) defaultObject);
    }

    private static void removeFrom(Context context, String fileName, String key) {
        // Removing a key that is not there leaves the file unchanged.
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
