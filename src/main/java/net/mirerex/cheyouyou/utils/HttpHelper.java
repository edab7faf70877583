/*
 * Sends POST requests through xUtils HttpUtils. Each request gets a fresh HttpUtils, the
 * client-source and client-type headers, and a URL built in a shared static buffer from the action
 * name and the two encryption flags. The result is handed to the caller's success or failure
 * callback. The encryption flags are static and persist, so a change made with setRequestEncrypt
 * or setResponseEncrypt applies to every later request until changed again.
 */
package net.mirerex.cheyouyou.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 发送信息的工具类
 */
public class HttpHelper {

    /**
     * Replaced by a new instance on every send; the field keeps only the latest one.
     */
    private static HttpUtils httpUtils;
    private static final String CHARSET = "utf-8";
    private static final String KEY_CLIENT_SOURCE = "client-source";
    private static final String CLIENT_SOURCE = "youyouche";
    private static final String KEY_CLIENT_TYPE = "client-type";
    private static final String CLIENT_TYPE = "1";
    /**
     * Shared buffer that setRequestUrl clears and refills; each send reads it right after
     * rebuilding, so it holds only the last action's URL.
     */
    private static StringBuilder requestUrl = new StringBuilder();
    /**
     * The string 1 or 0 is written into the URL as param_encry; the default 1 stays until
     * setRequestEncrypt changes it.
     */
    private static String isReqEncrypt = "1";    // 请求加密
    private static String isRespEncrypt = "1";   // 响应加密
    /**
     * Passed to the HttpUtils constructor on every request.
     */
    private static int TIME_OUT = 8000;

    public static void sendPost(String action, JSONObject requestJsonBody,
                                SuccessCallBack successCallBack, FailureCallBack failureCallBack) {
        // Same as the full overload, with new UTF-8 RequestParams created for the caller.
        sendPost(action, requestJsonBody, null, successCallBack, failureCallBack);
    }

    public static void sendPost(String action, JSONObject requestJsonBody, RequestParams params,
                                final SuccessCallBack successCallBack, final FailureCallBack failureCallBack) {

        // 创建发送Post请求
        httpUtils = new HttpUtils(TIME_OUT);
        // A retry count of 0 means one attempt, so any network error goes straight to
        // failureCallBack.
        httpUtils.configRequestRetryCount(0);
        // 配置参数
        if (params == null) {
            // Caller-supplied params are reused, and the two headers below are added to them.
            params = new RequestParams(CHARSET);
        }
        params.addHeader(KEY_CLIENT_SOURCE, CLIENT_SOURCE);
        params.addHeader(KEY_CLIENT_TYPE, CLIENT_TYPE);
        // 设置请求体
        if (requestJsonBody != null) {
            try {
                //设置请求体
                params.setBodyEntity(new StringEntity(requestJsonBody.toString(), CHARSET));
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the request is still sent, but without this body.
                e.printStackTrace();
            }
        }
        setRequestUrl(action);
        // post方式发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl.toString(), params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                // Both callbacks must be non-null; they are called by xUtils once the request
                // finishes.
                failureCallBack.onFailure(e, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                successCallBack.onSuccess(responseResult);
            }

        });
    }

    // 上传用户头像
    public static void uploadFile(File file, String action, JSONObject requestJsonBody,
                                  final SuccessCallBack successCallBack, final FailureCallBack failureCallBack) {
        // Each upload also uses a fresh HttpUtils.
        httpUtils = new HttpUtils(TIME_OUT);

        RequestParams params = new RequestParams(CHARSET);
        // 设置请求体
        if (requestJsonBody != null) {
            // 有文件时请求体不能作为整个实体（实体优先，文件会被丢掉），作为 body 一栏随文件发送
            params.addBodyParameter("body", requestJsonBody.toString());
        }
        // 上传文件参数
        params.addBodyParameter("head_photo", file);
        params.addHeader(KEY_CLIENT_SOURCE, CLIENT_SOURCE);
        params.addHeader(KEY_CLIENT_TYPE, CLIENT_TYPE);

        // Builds the URL with the same action and encryption flags as sendPost.
        setRequestUrl(action);

        // post方式发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, requestUrl.toString(), params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String msg) {
                failureCallBack.onFailure(e, msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseResult) {
                successCallBack.onSuccess(responseResult);
            }

        });
    }

    public interface SuccessCallBack {
        void onSuccess(ResponseInfo<String> responseInfo);
    }

    public interface FailureCallBack {
        void onFailure(HttpException e, String msg);
    }

    /**
     * Clears and rebuilds the shared URL; for action login with both flags on, the query becomes
     * ?action=login&param_encry=1&return_encry=1.
     */
    public static void setRequestUrl(String actionType) {
        requestUrl.setLength(0);
        requestUrl.append("http://api.server.example/api/request.php")
                  .append("?")
                  .append("action=" + actionType + "&")
                  .append("param_encry=" + isReqEncrypt + "&")
                  .append("return_encry=" + isRespEncrypt);
    }

    /**
     * false stores 0 and true stores 1; only URLs built after this call are affected.
     */
    public static void setRequestEncrypt(boolean isEncrypt) {
        if (!isEncrypt) {
            isReqEncrypt = "0";
        } else {
            isReqEncrypt = "1";
        }
    }

    /**
     * Sets the return_encry value the same way for later requests.
     */
    public static void setResponseEncrypt(boolean isEncrypt) {
        if (!isEncrypt) {
            isRespEncrypt = "0";
        } else {
            isRespEncrypt = "1";
        }
    }
}
