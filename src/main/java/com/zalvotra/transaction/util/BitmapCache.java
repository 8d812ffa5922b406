/*
 * Volley image cache backed by an LruCache whose limit is counted in bytes.
 */
package com.zalvotra.transaction.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley 图片内存缓存
 */
public class BitmapCache implements ImageLoader.ImageCache {
    public LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // The limit is 10 * 1024 * 1024 = 10485760 bytes. sizeOf returns each bitmap's byte count,
        // so least recently used entries are evicted once the total exceeds that limit.
        mCache = new LruCache<String, Bitmap>(10 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        mCache.put(url, bitmap);
    }
}
