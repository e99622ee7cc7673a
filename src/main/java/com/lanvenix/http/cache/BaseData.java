/*
 * Models a fetched resource as bytes plus content type, encoding, status and timestamp. Subclasses
 * supply content by overriding getInputStream or by filling bytes. getBytes reads that stream once
 * and caches the result, and getInputStreamReader decodes the stream with the chosen charset.
 * decodeContentType parses a Content-Type header into the type and encoding fields, falling back
 * to defaults.
 */
package com.lanvenix.http.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

public abstract class BaseData implements Data {
	
	public static final String DEFAULT_CONTENT_TYPE = "text/plain";
	public static final String ISO_8859_1 =							"ISO-8859-1";
	public static final String UTF_8 =								"UTF-8";
	private static final String CHAR_SET_KEY =						"charset";
	
	protected long timestamp = 0L;
	protected String contentType = DEFAULT_CONTENT_TYPE;
	protected String encoding = UTF_8;
	protected String defaultEncoding = UTF_8;
	protected int statusCode = 0;
	protected String url = null;
	protected byte[] bytes = null;
	protected String LOG_TAG;

	protected BaseData(String defaultEncoding) {
		this.defaultEncoding = defaultEncoding;
		this.encoding = defaultEncoding;
		this.contentType = DEFAULT_CONTENT_TYPE;
	}
	
	/**
	 * The text is converted with the platform default charset, while the encoding field is set to
	 * the UTF-8 default.
	 */
	protected BaseData(String url, String data) {
		this.contentType = DEFAULT_CONTENT_TYPE;
		this.encoding = defaultEncoding;
		this.bytes = data.getBytes();
		this.timestamp = System.currentTimeMillis();
		this.url = url;
	}
	
	protected BaseData(String url, String contentType, String encoding, long timestamp) {
		this.url = url;
		this.contentType = contentType;
		this.encoding = encoding;
		this.timestamp = timestamp;
		LOG_TAG = this.getClass().getSimpleName();
	}
	
	@Override
	public InputStream getInputStream() throws IOException {
		// With no bytes held, this yields an empty stream rather than failing.
		return new ByteArrayInputStream(bytes != null ? bytes : new byte[0]);
	}
	
	/*
	 * NOTE : this method can be final because the InputStream is decoded based 
	 * on the encoding parameter. The getInputStream() method is overridden in AssetData
	 */
	@Override
	public final InputStreamReader getInputStreamReader() throws IOException {
		// Create a reader based on encoding
		String codedWith = (encoding != null && encoding.length() != 0) ? encoding : defaultEncoding;
		// An empty or null encoding falls back to defaultEncoding.
		return new InputStreamReader(getInputStream(), codedWith);
	}

	/**
	 * The first successful read is stored in this.bytes, so later calls and getInputStream return
	 * that same array. On IOException an empty array is returned without caching, so the next call
	 * tries the stream again.
	 */
	@Override
	public byte[] getBytes() {
		byte[] bytes = null;
		if(this.bytes != null) {
			bytes = this.bytes;
		} else {
			InputStream in = null;
			try {
				in = this.getInputStream();
				this.bytes = DataUtils.readBytes(in);
				bytes = this.bytes;
			} catch (IOException e) {
				bytes = new byte[0];
			} finally {
				DataUtils.closeStream(in);
			}
		}
		return bytes;
	}

	@Override
	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	@Override
	public int getStatusCode() {
		return statusCode;
	}
	
	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public String getEncoding() {
		return encoding;
	}

	@Override
	public String getContentType() {
		return contentType;
	}

	@Override
	public boolean isFromCache() {
		return false;
	}
	
	@Override
	public String toString() {
		return "BaseData [timestamp=" + timestamp + ", contentType=" + contentType + ", encoding=" + encoding + ", defaultEncoding=" + defaultEncoding + ", statusCode=" + statusCode + ", url=" + url + "]";
	}
	
	/**
	 * Example: "text/html; charset=utf-8" splits into "text/html" and " charset=utf-8". The
	 * trimmed last part splits on "=" into charset and utf-8, giving encoding "UTF-8".
	 */
	protected void decodeContentType(String contentTypeIn) {
		this.encoding = defaultEncoding;
		this.contentType = DEFAULT_CONTENT_TYPE;
		if(contentTypeIn != null) {
			String[] typeValues = contentTypeIn.trim().split(";");
			// A header with no parameters, such as "text/plain", keeps the default encoding. An
			// empty header splits into one empty element, which the check below turns into the
			// default type.
			if (typeValues.length == 1) {
				contentType = typeValues[0];
				encoding = defaultEncoding;
			} else if(typeValues.length > 1) {
				this.contentType = typeValues[0];
				// TODO : Get character set, for now, always last element
				String[] params = typeValues[typeValues.length - 1].trim().split("=");
				if(params.length == 2 && CHAR_SET_KEY.equalsIgnoreCase(params[0])) {
					encoding = params[1].trim().toUpperCase(Locale.US);
					// Unknown names such as "X-FOO" revert to the default, so the later
					// InputStreamReader does not throw for an unsupported charset.
					if(!Charset.isSupported(encoding)) {
						encoding = defaultEncoding;
					}
				}
			}
		}
		// Applies in every path, including when the header is null or the first element is empty.
		if(this.contentType == null || this.contentType.length() == 0) {
			this.contentType = DEFAULT_CONTENT_TYPE;
		}
		if(this.encoding == null || this.encoding.length() == 0) {
			this.encoding = defaultEncoding;
		}
	}
	
}
