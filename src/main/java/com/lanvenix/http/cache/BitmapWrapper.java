/*
 * Pairs a bitmap with the absolute millisecond time after which BitmapCache treats it as expired.
 */
package com.lanvenix.http.cache;

import android.graphics.Bitmap;

class BitmapWrapper {

	protected Bitmap bitmap;
	protected long expirationTime;

	BitmapWrapper(Bitmap bitmap, long expirationTime) {
		super();
		this.bitmap = bitmap;
		this.expirationTime = expirationTime;
	}
	
}
