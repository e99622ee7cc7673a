/*
 * Provides one process-wide bitmap cache whose entries expire after a set time. Size changes
 * rebuild the cache, but only until getSingleton is first called. After that, setCacheSize throws,
 * so configure the size at startup. Lookups remove expired entries lazily. Storage and eviction
 * are left to the subclass, which here is an LRU cache sized in bytes.
 */
package com.lanvenix.http.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

public abstract class BitmapCache {

	private static final long ONE_DAY = 86400000L;
	private static int cacheSize = 1024 * 1024 * 2; // 2MB
	/**
	 * Built at class load with the 2MB default, so it exists even if no size is ever set.
	 */
	private static BitmapCache cache = createCache();
	private static boolean isActive = false;
	
	public static BitmapCache getSingleton() {
		isActive = true;
		return cache;
	}
	
	public static void setCacheSize(int newSize) {
		if(!isActive) {
			cacheSize = newSize;
			cache = createCache();
		} else {
			throw new IllegalStateException("Cache singleton already active");
		}
	}

	public static void setCacheSizeBasedMemoryClass(Context context) {
        final int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    
        // Uses an eighth of the app's memory class in bytes. For example, a 64 MB class gives
        // 8388608 bytes.
        final int newSize = 1024 * 1024 * memClass / 8;
        setCacheSize(newSize);
    }
	
	public Bitmap getBitmap(String key) {
		BitmapWrapper wrapper = get(key);
		Bitmap bitmap = null;
		if(wrapper != null) {
			// An entry stays valid up to and including its expiration millisecond. After that it
			// is evicted and null is returned.
			if(wrapper.expirationTime >= System.currentTimeMillis()) {
				bitmap = wrapper.bitmap;
			} else {
				removeBitmap(key);
			}
		}
		return bitmap;
	}
	
	public void putBitmap(String key, Bitmap bitmap) {
		putBitmap(key, bitmap, ONE_DAY);
	}
	
	public void putBitmap(String key, Bitmap bitmap, long expiration) {
		// Null keys or bitmaps and non-positive lifetimes are silently dropped.
		if(key != null && bitmap != null && expiration > 0L) {
			put(key, new BitmapWrapper(bitmap, System.currentTimeMillis() + expiration));
		}
	}
	
	void pinBitmap(String key) {
		BitmapWrapper wrapper = get(key);
		if(wrapper != null) {
			// Pinning only extends the life of an existing entry by one day from now and does
			// nothing for a missing key.
			wrapper.expirationTime = System.currentTimeMillis() + ONE_DAY;
		}
	}
	
	void unpinBitmap(String key) {
		removeBitmap(key);
	}
	
	protected abstract BitmapWrapper get(String key);
	
	protected abstract void put(String key, BitmapWrapper bitmapWrapper);
	
	public abstract void removeBitmap(String key);
	
	public abstract void clear();
	
	public abstract void trimMemory(int level);
	
	private static BitmapCache createCache() {
		return new BitmapLruCache(cacheSize);
	}
	
}
