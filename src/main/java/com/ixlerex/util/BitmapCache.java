package com.ixlerex.util;

import static com.ixlerex.util.LogUtils.LOGD;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

public class BitmapCache
    {
    private static final String TAG = LogUtils.makeLogTag(BitmapCache.class);

    private LruCache<String, Bitmap> mMemoryCache;
    private static BitmapCache sInstance;

    /**
     * The maximum size of the cache relative to the available memory.
     */
    private static final float DEFAULT_MEM_CACHE_PERCENT = 0.50f;
    /**
     * The limit is in kilobytes, matching sizeOf. Example: a 64 MB heap gives 0.5 * 65536 = 32768
     * KB.
     */
    private final int cacheSize = Math.round(DEFAULT_MEM_CACHE_PERCENT * Runtime.getRuntime()
        .maxMemory() / 1024);

    private BitmapCache()
        {
        // Initialize the memory cache
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(String key,
                                     Bitmap bitmap)
                    {
                    int bytes = getBitmapSize(bitmap) / 1024;
                    LOGD(TAG, "CacheSize for: " + key + "=" + String.valueOf(bytes));
                    // A bitmap under 1 KB still counts as 1 so that every entry uses part of the
                    // budget.
                    return bytes == 0 ? 1 : bytes;
                    }
            };
        }

    public static BitmapCache getInstance()
        {
        // Lazy creation is not synchronized, so the first call should come from one thread.
        if (sInstance == null)
            sInstance = new BitmapCache();
        return sInstance;
        }

    /**
     * Adds the bitmap to the memory cache.
     * 
     * @param key
     *            the unique resource identifier
     * @param bitmap
     *            resized bitmap
     */
    public void addBitmapToMemCache(String key,
                                    Bitmap bitmap)
        {
        if (key != null && bitmap != null)
            {
            synchronized (mMemoryCache)
                {
                // An existing entry for the key is kept and not replaced.
                if (mMemoryCache.get(key) == null)
                    {
                    LOGD(TAG, "Memory cache put : " + key);
                    mMemoryCache.put(key, bitmap);
                    }
                }
            }
        }

    /**
     * Retrieves a bitmap from the memory cache.
     * 
     * @param key
     *            the unique resource identifier.
     * 
     * @return a Bitmap (if available)
     */
    public Bitmap getBitmapFromMemCache(String key)
        {
        if (key != null)
            {
            synchronized (mMemoryCache)
                {
                final Bitmap memBitmap = mMemoryCache.get(key);
                if (memBitmap != null)
                    {
                    LOGD(TAG, "Memory cache hit - " + key);
                    return memBitmap;
                    }
                }
            LOGD(TAG, "Memory cache miss - " + key);
            }
        return null;
        }

    /**
     * Get the size in bytes of a bitmap.
     * 
     * @param bitmap
     * @return size in bytes
     */
    @TargetApi(12)
    public static int getBitmapSize(Bitmap bitmap)
        {
        // getByteCount exists only from API 12, which @TargetApi names; the row-byte product gives
        // the same size on older versions.
        if (Build.VERSION.SDK_INT >= 12)
            return bitmap.getByteCount();
        return bitmap.getRowBytes() * bitmap.getHeight();
        }

    }
