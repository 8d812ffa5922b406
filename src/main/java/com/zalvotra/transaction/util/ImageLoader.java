/*
 * Loads local image files into ImageViews. loadImage checks the memory cache first; on a miss it
 * queues a decode task and submits one pool job. That job takes a task from the shared queue,
 * decodes the file sized to the view, caches the result and posts it to the main thread. The
 * view's tag records which path it currently wants, so late results for an earlier path are
 * dropped.
 */
package com.zalvotra.transaction.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：后台线程按视图大小采样读取，内存缓存，主线程显示
 */
public class ImageLoader {
    private static ImageLoader mInstance;

    private LruCache<String, Bitmap> mCache;
    private ExecutorService mThreadPool;
    private final LinkedList<Runnable> mTasks = new LinkedList<>();
    private Type mType;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public enum Type {
        FIFO, LIFO
    }

    private ImageLoader(int threadCount, Type type) {
        mType = type;
        mThreadPool = Executors.newFixedThreadPool(threadCount);
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // The limit is one eighth of the heap limit in bytes; for example, a 256 MB heap gives a
        // 32 MB cache.
        mCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; threadCount and type
     * are ignored on every later call.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    public void loadImage(final String path, final ImageView imageView) {
        // Set first so that a task still running for this view's previous path sees a different
        // tag and skips its result.
        imageView.setTag(path);
        Bitmap bitmap = mCache.get(path);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        // Clears the old picture so a reused view does not show another path's bitmap while this
        // one decodes.
        imageView.setImageBitmap(null);
        // Falls back when the view has not been laid out yet; for example, a 1080-pixel-wide
        // screen gives a 360 by 360 target.
        final int width = imageView.getWidth() > 0 ? imageView.getWidth()
                : imageView.getResources().getDisplayMetrics().widthPixels / 3;
        final int height = imageView.getHeight() > 0 ? imageView.getHeight() : width;
        synchronized (mTasks) {
            mTasks.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bm = BitUtils.decodeSampledBitmapFromFile(path, width, height);
                    if (bm == null) {
                        return;
                    }
                    mCache.put(path, bm);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bm);
                            }
                        }
                    });
                }
            });
        }
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (mTasks) {
                    // Each job removes exactly one task, and tasks and jobs are added in pairs, so
                    // the queue is never empty here. LIFO decodes the most recently requested
                    // image first.
                    task = mType == Type.LIFO ? mTasks.removeLast() : mTasks.removeFirst();
                }
                task.run();
            }
        });
    }
}
