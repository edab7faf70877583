// Stand-in for xUtils 2 HttpUtils: real HTTP over HttpURLConnection on a background thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    /** Worker threads are daemons, so a finished program is not held open by them. */
    static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final int timeout;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int connTimeout) {
        this.timeout = connTimeout;
    }

    /** Requests are made once; no retries are made whatever the count. */
    public HttpUtils configRequestRetryCount(int count) {
        return this;
    }

    /**
     * Returns nothing, unlike xUtils, whose send returns an HttpHandler for cancelling, so
     * onCancelled is never called here and onLoading is not called while the body is read.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    conn.setRequestMethod(method.name());
                    if (params != null) {
                        params.writeTo(conn);
                    }
                    String charset = params != null ? params.getCharset() : "utf-8";
                    final String text = new String(readAll(checkStatus(conn)), charset);
                    conn.disconnect();
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(text));
                        }
                    });
                } catch (IOException e) {
                    postFailure(callBack, e);
                }
            }
        });
    }

    /** GETs url and writes its body to target; autoResume and autoRename are not used. */
    public void download(final String url, final String target, boolean autoResume, boolean autoRename,
                         final RequestCallBack<File> callBack) {
        callBack.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = open(url);
                    InputStream in = checkStatus(conn);
                    final long total = conn.getContentLengthLong();
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress is reported once, with current 0, before the body is
                            // written; xUtils reports onLoading repeatedly as bytes arrive.
                            callBack.onLoading(total, 0, false);
                        }
                    });
                    final File file = new File(target);
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    conn.disconnect();
                    main().post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (IOException e) {
                    postFailure(callBack, e);
                }
            }
        });
    }

    /** Plain openConnection, so the JVM proxy settings (http.proxyHost/http.proxyPort) apply. */
    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        return conn;
    }

    /** The response body for a 2xx answer; any other status is an IOException. */
    static InputStream checkStatus(HttpURLConnection conn) throws IOException {
        int code = conn.getResponseCode();
        if (code < 200 || code >= 300) {
            String message = code + " " + conn.getResponseMessage();
            conn.disconnect();
            throw new IOException(message);
        }
        return conn.getInputStream();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            bos.write(buf, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }

    static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void postFailure(final RequestCallBack<?> callBack, final IOException e) {
        main().post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(new HttpException(e), e.getMessage());
            }
        });
    }
}
