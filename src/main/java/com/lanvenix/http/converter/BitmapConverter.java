/*
 * Decodes a Data body into a Bitmap with BitmapFactory, optionally passing a padding Rect and
 * decode options; the shared instance passes neither.
 */
package com.lanvenix.http.converter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.lanvenix.http.cache.Data;
import com.lanvenix.http.cache.DataUtils;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapConverter implements IDataConverter<Bitmap>
{
	public static final BitmapConverter instance = new BitmapConverter();

	private final Rect rect;
	private final BitmapFactory.Options options;

	/**
	 * Creates BitmapConverter without {@link Rect} or {@link BitmapFactory.Options}.
	 */
	public BitmapConverter()
	{
		this(null, null);
	}

	public BitmapConverter(Rect rect, BitmapFactory.Options options)
	{
		this.rect = rect;
		this.options = options;
	}

	@Override
	public Bitmap convert(Data data) throws Exception
	{
		Bitmap bitmap = null;
		InputStream is = null;

		try
		{
			is = data.getInputStream();
			// If rect is given, it receives the image's padding. If options set
			// inJustDecodeBounds, only the size fields of options are filled and null comes back,
			// which is not treated as an error.
			bitmap = BitmapFactory.decodeStream(is, rect, options);
			
			// A null bitmap is expected when only the bounds were asked for
			if (bitmap == null && (options == null || !options.inJustDecodeBounds))
				throw new IOException("Unable to decode bitmap from input stream.");
		}
		finally
		{
			// The stream is closed whether decoding succeeds or throws.
			DataUtils.closeStream(is);
		}

		return bitmap;
	}
}
