/*
 * Supplies an asset file's content as Data: while no bytes are held, each stream opens the asset
 * by name, and once bytes are set or cached the base class streams those bytes instead.
 */
package com.lanvenix.http.cache;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetData extends BaseData {
	
	private final Context context;
	private final String fileName;
	
	public AssetData(String fileName, Context context, String contentType, String encoding) {
		// The asset name doubles as the url, and the timestamp is the creation time.
		super(fileName, contentType, encoding, System.currentTimeMillis());
		this.context = context.getApplicationContext();
		this.fileName = fileName;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		InputStream is = null;
		if(bytes == null && context != null) {
			is = context.getAssets().open(this.fileName);
		} else {
			is = super.getInputStream();
		}
		return is;
	}

}
