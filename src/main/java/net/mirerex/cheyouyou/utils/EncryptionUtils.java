/*
 * Converts text to and from Base64 over its UTF-8 bytes; deEncrypt undoes encrypt.
 */
package net.mirerex.cheyouyou.utils;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * 请求/响应数据的编码：UTF-8 文本的 Base64（DEFAULT，带换行，JsonUtils.makeJson 按换行拆分）。
 * 这是协议编码，不是保密手段。
 */
public class EncryptionUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encrypt(String data) {
        return Base64.encodeToString(data.getBytes(UTF8), Base64.DEFAULT);
    }

    public static String deEncrypt(String data) {
        // Input that is not valid Base64 makes Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(data, Base64.DEFAULT), UTF8);
    }
}
