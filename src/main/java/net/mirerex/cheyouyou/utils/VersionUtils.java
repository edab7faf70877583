/*
 * Reads the installed app's versionName and asks the server whether a newer client exists.
 * checkUpdate sends the type and the current version as a JSON body through HttpHelper.sendPost.
 * The success and failure callbacks both first dismiss the process dialog, then call the listener
 * exactly once. The listener gets a download URL or an empty string, so it must treat "" as no
 * update.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import net.mirerex.cheyouyou.Config;

import org.json.JSONObject;

/**
 * 版本工具类：当前版本号、检查新版本（verUpgrade）
 */
public class VersionUtils {

    /**
     * 检查结果：有新版本时为其下载地址，没有新版本或请求失败时为空串
     */
    public interface OnSucess {
        void onSucess(String sourcePath);
    }

    /**
     * 当前版本号（versionName）
     */
    public static String getVersionNum() {
        Context context = UIUtils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Returns "" rather than null on a failed lookup, so the value can still go into the
            // update request.
            return "";
        }
    }

    /**
     * 向服务器询问用户端最新版本（vertype=u_ver，vernum=当前版本）；有新版本时把 url 交给 onSucess。
     * 显示中的加载框总会关闭。
     */
    public static void checkUpdate(final OnSucess onSucess) {
        JSONObject requestJsonBody = JsonUtils.makeJson(Config.KEY_UPDATE_TYPE, Config.UPDATE_TYPE_U,
                Config.UPDATE_TYPE_VERSION, getVersionNum());
        HttpHelper.sendPost(Config.ACTION_UPDATE_VERSION, requestJsonBody, new HttpHelper.SuccessCallBack() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                DialogUtils.dismissProcessDialog();
                String url = "";
                // Any head status other than success leaves url as "", the same value the listener
                // gets when there is no update.
                if (JsonUtils.getHeadStatusCode(responseInfo.result) == Config.RESPONSE_CODE_SUCCESS) {
                    // 服务器比较版本：有更新的版本时 url 为其下载地址，否则为空
                    JSONObject body = JsonUtils.deEncryptJson(responseInfo.result).optJSONObject("body");
                    // optJSONObject and optString never throw: a missing body keeps "", and a
                    // missing url field gives "".
                    if (body != null) {
                        url = body.optString("url");
                    }
                }
                onSucess.onSucess(url);
            }
        }, new HttpHelper.FailureCallBack() {
            @Override
            public void onFailure(HttpException e, String msg) {
                DialogUtils.dismissProcessDialog();
                // A network failure is reported the same way as no update, so the listener cannot
                // tell the two apart.
                onSucess.onSucess("");
            }
        });
    }
}
