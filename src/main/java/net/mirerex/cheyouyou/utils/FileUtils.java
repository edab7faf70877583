/*
 * Holds file helpers. downLoadFile checks the SD card, removes any old target file and starts an
 * asynchronous xUtils download, reporting progress and result by toast and calling OnDownSuccess
 * only when the download succeeds. installApp opens an existing package file with the system
 * installer. save2file and readFile2String write and read whole files as strings, print any
 * exception and do not rethrow it. save2file also records the time of each successful write in
 * SPUtils.
 */
package net.mirerex.cheyouyou.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /*
    * 判断文件是否存在
    *  */
    public static boolean isFileExist(String path){
        File file = new File(path);
        // A file of 10 bytes or fewer counts as not existing, as does a missing file.
        return file.exists() && file.length()>10;
    }

    /**
     * 从服务器端下载文件
     *
     * @param sourcePath 数据文件的下载路径
     * @param targetPath 下载后的存放路径
     */
    public static void downLoadFile(String sourcePath, String targetPath, final OnDownSuccess onSuccess) {
        // 检测sd卡是否可用
        if (SDCardUtils.isSDCardEnable()) {
            // 删除已存在的目标文件
            File file = new File(targetPath);
            // Any earlier file at the target path is deleted before the new download starts.
            if (file.exists()) {
                file.delete();
            }

            // 执行下载操作
            HttpUtils httpUtils = new HttpUtils();
            // The two flags go to the xUtils download call as autoResume true and autoRename
            // false, so the download is saved under exactly targetPath.
            httpUtils.download(sourcePath, targetPath, true, false, new RequestCallBack<File>() {

                @Override
                public void onStart() {
                    super.onStart();
                    Toast.makeText(UIUtils.getContext(), "开始下载...", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onLoading(long total, long current,
                                      boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    if (SDCardUtils.getSDCardAllSize() < total) {
                        ToastUtils.showSafeTost(UIUtils.getContext(), "sdCard空间不足");
                        this.onCancelled();
                    }
                    // Logs every progress callback with total and current byte counts.
                    L.e("total=" + total + ";current=" + current);
                }

                @Override
                public void onSuccess(ResponseInfo responseInfo) {
                    // 下载成功
                    Toast.makeText(UIUtils.getContext(), "下载成功", Toast.LENGTH_SHORT).show();
                    // onSuccess must be non-null; it runs only here, and failures end with a toast
                    // alone.
                    onSuccess.onSuccess();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // 下载失败
                    Toast.makeText(UIUtils.getContext(), msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancelled() {
                    super.onCancelled();
                }
            });
        } else {
            // When the card is unusable, no download is attempted and the callback is never
            // called.
            ToastUtils.showSafeTost(UIUtils.getContext(), "sdCard不可用,请检查后再试");
        }
    }

    /**
     * 安装app
     *
     * @param filePath 安装包路径
     */
    public static void installApp(Context context, String filePath) {
        File file = new File(filePath);
        // A missing package file ends with a toast and no intent.
        if (!file.exists()) {
            ToastUtils.showSafeTost(UIUtils.getContext(), "文件不存在");
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        // The new-task flag lets this start from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 将字符串写入文件
     */
    public static void save2file(String content, File file) {
        // The stream is closed by try-with-resources; content is written as UTF-8 bytes, replacing
        // any earlier contents.
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(content.getBytes("utf-8"));
            // Runs only after the write succeeds, so a failed write leaves the previous
            // wzcx_time_info value in place.
            SPUtils.put(UIUtils.getContext(), "wzcx_time_info", System.currentTimeMillis() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file in 1024-byte chunks into memory and decodes it with the platform
     * default charset; any error returns null.
     */
    public static String readFile2String(File file) {
        //读取文件
        try (FileInputStream fis = new FileInputStream(file)) {
            ByteArrayOutputStream boas = new ByteArrayOutputStream();
            byte[] bys = new byte[1024];
            int len = 0;
            while ((len = fis.read(bys)) != -1) {
                boas.write(bys, 0, len);
                boas.flush();
            }
            return new String(boas.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Callback for downLoadFile, invoked only once the download finishes successfully.
     */
    public interface OnDownSuccess {
        void onSuccess();
    }
}
