/*
 * Stores wrapped bitmaps in an LruCache whose limit is counted in bitmap bytes rather than
 * entries. All access is synchronized, and memory-trim callbacks shrink the cache in proportion to
 * the reported pressure level.
 */
package com.lanvenix.http.cache;

import android.annotation.TargetApi;
import android.content.ComponentCallbacks2;
import android.os.Build;
import android.support.v4.util.LruCache;

class BitmapLruCache extends BitmapCache {

	private final LruCache<String, BitmapWrapper> lruCache;
	
	BitmapLruCache(int size) {
		lruCache = new LruCache<String, BitmapWrapper>(size) {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
			@Override
			protected int sizeOf(String key, BitmapWrapper value) {
				// On API levels below 12 the size is computed as row bytes times height, because
				// getByteCount is only used from level 12 on.
				return Build.VERSION.SDK_INT < 12 ? value.bitmap.getRowBytes() * value.bitmap.getHeight() : value.bitmap.getByteCount();
			}
		};
	}
	
	@Override
	protected synchronized BitmapWrapper get(String key) {
		return lruCache.get(key);
	}

	@Override
	protected synchronized void put(String key, BitmapWrapper bitmapWrapper) {
		lruCache.put(key, bitmapWrapper);

	}

	@Override
	public synchronized void removeBitmap(String key) {
		lruCache.remove(key);
	}

	@Override
	public synchronized void clear() {
		lruCache.evictAll();
	}

	@Override
	public void trimMemory(int level) {
		// With the 2MB default, moderate pressure trims to 1.5MB, low, hidden or background trims
		// to 1MB, and critical or moderate background trims to about 699050 bytes. Any other level
		// empties the cache.
		if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE) {
			lruCache.trimToSize(lruCache.maxSize() - (lruCache.maxSize() / 4));
		} else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW ||
				level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN ||
				level == ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
			lruCache.trimToSize(lruCache.maxSize() / 2);
		} else if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL ||
				level == ComponentCallbacks2.TRIM_MEMORY_MODERATE) {
			lruCache.trimToSize(lruCache.maxSize() / 3);
		} else {
			lruCache.evictAll();
		}
	}
	
}
