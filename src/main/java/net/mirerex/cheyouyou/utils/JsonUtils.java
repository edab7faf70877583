/*
 * Builds request JSON and reads response JSON for the server protocol. Requests are a data object
 * holding a header with a version and an optional body of key/value pairs. makeJson encrypts the
 * serialized data object, while makeJsonPublic sends it as plain text. Both store the result under
 * the data key of an outer object, one entry per line. Responses carry data as either an encrypted
 * string or a plain object. The getters decrypt it with deEncryptJson and read header.statusCode,
 * header.msg, body.status or body.token, returning 0, an empty string or -1 when anything fails.
 */
package net.mirerex.cheyouyou.utils;

import net.mirerex.cheyouyou.domain.BrandGoodsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    private static final String KEY_VERSION = "version";
    private static final String VERSION_VALUE = "1.0.0";
    private static final String KEY_HEADER = "header";
    private static final String KEY_BODY = "body";
    private static final String KEY_STATUSCODE = "statusCode";
    private static final String KEY_MSG = "msg";
    private static final String STATUSCODE_VALUE = "200";


    /**
     * Each newline-separated line is accumulated under data, so a single line gives a string value
     * and several lines give an array; for example, ab\ncd gives ["ab","cd"].
     */
    public static void putStrToJsonObj(JSONObject jsonOjbect, String data) {
        if (jsonOjbect == null || data == null) {
            return;
        }
        // 添加json数组
        String[] strs = data.split("\n");
        try {
            for (int i = 0; i < strs.length; i++) {
                jsonOjbect.accumulate("data", strs[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param bodyData 格式：键+值+键+值……
     */
    public static JSONObject makeJson(Object... bodyData) {
        JSONObject requestOjbect = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            JSONObject headerJson = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            headerJson.put(KEY_VERSION, VERSION_VALUE);

            // Arguments are read as key, value pairs. With fewer than two arguments, only the
            // header is sent.
            if (bodyData.length >= 2) {
                // The index advances by two. With an odd number of arguments, reading the final
                // value throws, the catch prints the exception, and an empty object is returned.
                for (int i = 0; i < bodyData.length; i++, i++) {
                    if (bodyData[i + 1] instanceof JSONArray) {
                        bodyJson.put((String) bodyData[i], (JSONArray) bodyData[i + 1]);
                    } else {
                        // Values must be a String or a JSONArray; any other type throws
                        // ClassCastException and also leaves the returned object empty.
                        bodyJson.put((String) bodyData[i], (String) bodyData[i + 1]);
                    }
                }
                dataObject.put(KEY_BODY, bodyJson);
            }

            dataObject.put(KEY_HEADER, headerJson);
            // 加密
            String enData = EncryptionUtils.encrypt(dataObject.toString());
            // 添加json数组
            putStrToJsonObj(requestOjbect, enData);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestOjbect;
    }

    /**
     * @param bodyData 格式：键+值+键+值……
     */
    public static JSONObject makeJsonPublic(String... bodyData) {
        JSONObject requestOjbect = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            JSONObject headerJson = new JSONObject();
            JSONObject bodyJson = new JSONObject();
            headerJson.put(KEY_VERSION, VERSION_VALUE);

            if (bodyData.length >= 2) {
                for (int i = 0; i < bodyData.length; i++, i++) {
                    bodyJson.put(bodyData[i], bodyData[i + 1]);
                }
                dataObject.put(KEY_BODY, bodyJson);
            }

            dataObject.put(KEY_HEADER, headerJson);
            // 添加json数组
            putStrToJsonObj(requestOjbect, dataObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return requestOjbect;
    }

    /**
     * Parses the outer response, decrypts its data string and parses the result. If the first
     * parse fails, null is returned. If decryption or the second parse fails, the outer
     * undecrypted object is returned instead.
     */
    public static JSONObject deEncryptJson(String responJson) {
        JSONObject obj = null;
        try {
            // 解密
            obj = new JSONObject(responJson);
            obj = new JSONObject(EncryptionUtils.deEncrypt(obj.getString("data")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    public static JSONObject deEncryptCodeJson(String responJson) {
        JSONObject obj = null;
        try {
            // 解密
            obj = new JSONObject(responJson);

            // Differs from deEncryptJson only in calling toString on the decrypted result before
            // parsing.
            obj = new JSONObject(EncryptionUtils.deEncrypt(obj.getString("data")).toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 获取请求结果状态码
     *
     * @param jsonStr 原始后台返回json
     * @return 请求结果状态码
     */
    public static int getHeadStatusCode(String jsonStr) {
        // Stays 0 when decryption or lookup fails, including when deEncryptJson returns null.
        int statusCode = 0;
        try {
            statusCode = deEncryptJson(jsonStr).getJSONObject(KEY_HEADER).getInt(KEY_STATUSCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 获取请求结果状态码
     *
     * @param jsonStr 原始后台返回json
     * @return 请求结果状态码
     */
    public static int getHeadStatusCode(String jsonStr, boolean isEncrypted) {
        int statusCode = 0;
        try {
            JSONObject jsonObject = null;
            // Unencrypted responses carry data as a JSON object rather than as an encrypted
            // string.
            if (isEncrypted) {//数据是否被加密
                jsonObject = deEncryptJson(jsonStr);
            } else {
                jsonObject = new JSONObject(jsonStr).getJSONObject("data");
            }
            statusCode = jsonObject.getJSONObject(KEY_HEADER).getInt(KEY_STATUSCODE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 获取请求结果状态码
     *
     * @param jsonStr 原始后台返回json
     * @return body中的status，解析失败时返回-1
     */
    public static int getBodyStatusCode(String jsonStr) {
        // Defaults to -1 rather than 0, so a failed parse is told apart from a status of 0.
        int statusCode = -1;
        try {
            statusCode = deEncryptJson(jsonStr).getJSONObject("body").getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusCode;
    }

    /**
     * 获取请求后的提示信息
     *
     * @param jsonStr 原始后台返回json
     * @return 请求信息
     */
    public static String getMsg(String jsonStr) {
        // Returns an empty string when the response cannot be decrypted or has no header msg.
        String msg = "";
        try {
            msg = deEncryptJson(jsonStr).getJSONObject(KEY_HEADER).getString(KEY_MSG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取请求后的提示信息
     *
     * @param jsonStr 原始后台返回json
     * @return 请求信息
     */
    public static String getMsg(String jsonStr, boolean isEncrypted) {
        String msg = "";
        try {
            JSONObject jsonObject = null;
            if (isEncrypted) {//数据是否被加密
                jsonObject = deEncryptJson(jsonStr);
            } else {
                jsonObject = new JSONObject(jsonStr).getJSONObject("data");
            }
            msg = jsonObject.getJSONObject(KEY_HEADER).getString(KEY_MSG);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 获取用户登陆的token
     *
     * @param jsonStr 原始后台返回json
     * @return token
     */
    public static String getUserToken(String jsonStr) {
        String token = "";
        try {

            // The token is read from body.token of the decrypted response; an empty string means
            // it could not be found.
            token = deEncryptJson(jsonStr).getJSONObject(KEY_BODY).getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return token;
    }

    /**
     * Makes one {id, num} object for each item in goodsInfo.list, in list order; goodsInfo and its
     * list must be non-null.
     */
    public static JSONArray makeOrder(BrandGoodsModel.BrandGoodsInfo goodsInfo) {
        JSONArray orderList = new JSONArray();
        for (int i = 0; i < goodsInfo.list.size(); i++) {
            JSONObject orderInfo = new JSONObject();
            try {
                orderInfo.put("id", goodsInfo.list.get(i).getG_ID());
                orderInfo.put("num", goodsInfo.list.get(i).getGoodNumber());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            orderList.put(orderInfo);
        }
        return orderList;
    }
}
