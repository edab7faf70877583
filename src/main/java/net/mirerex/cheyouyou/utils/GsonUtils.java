/*
 * Parses JSON into a given class through one shared Gson instance reused on every call.
 */
package net.mirerex.cheyouyou.utils;

import com.google.gson.Gson;

/**
 * Gson 解析工具类
 */
public class GsonUtils {

    private static final Gson sGson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return sGson.fromJson(json, clazz);
    }
}
