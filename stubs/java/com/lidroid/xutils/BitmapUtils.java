// Stand-in for xUtils 2 BitmapUtils: loads an image URL over HTTP in the background and sets it on the main thread.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    /**
     * Holds at most 32 bitmaps by count, whereas xUtils sizes its memory cache in bytes from the
     * memory share given to the constructor.
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(32);
    /** The URL each view was last asked to show, so a late answer for a recycled row is dropped. */
    private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();

    /** No disk cache is kept; the path and the memory share are not used. */
    public BitmapUtils(Context context, String diskCachePath, float memoryCacheSizePercent) {
    }

    public void display(final ImageView imageView, final String url) {
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        Bitmap cached = memoryCache.get(url);
        if (cached != null) {
            wanted.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        wanted.put(imageView, url);
        HttpUtils.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    byte[] bytes = HttpUtils.readAll(HttpUtils.checkStatus(conn));
                    conn.disconnect();
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        return;
                    }
                    HttpUtils.main().post(new Runnable() {
                        @Override
                        public void run() {
                            memoryCache.put(url, bitmap);
                            if (url.equals(wanted.get(imageView))) {
                                wanted.remove(imageView);
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
