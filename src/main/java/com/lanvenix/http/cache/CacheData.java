package com.lanvenix.http.cache;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/**
  * CacheData represents data stored in the cache. You can get an
  * InputStream by calling the getInputStream() method.
  *  
  */
 
public class CacheData extends BaseData {
    /**
     * Evaluates to 1000 * 60 * 30 = 1,800,000 ms.
     */
    private final long THIRTY_MIN = 1000 * 60 * 30;
    private final String fileName;
    private final Context context;
    private final long expires;
    private final boolean isCompressed;
    
    /**
     * Create a new CacheData object backed by a cache file.
     *
     * @param url The URL associated with this object.
     * @param context The application context.
     * @param timestamp The timestamp value for this object.
     */
    public CacheData(String url, Context context, String fileName, String contentType, String encoding,
            long timestamp, long expires, boolean isCompressed) {
        super(url, contentType, encoding, timestamp);
        
        this.fileName = fileName;
        this.context = context.getApplicationContext();
        this.expires = expires;
        this.isCompressed = isCompressed;
    }
    
    /**
     * Create a new CacheData object.
     * 
     * @param url The url that returned the contents.
     * @param contents The returned http contents.
     */
    public CacheData(String url, String contents) {
        super(url, contents);
        
        fileName = null;
        context = null;
        // In-memory data has expires 0, so getMinimumExpirationInterval treats it as already
        // expired.
        expires = 0;
        isCompressed = false;
    }
    
    @Override
   public InputStream getInputStream() throws IOException {
        InputStream stream;           
        // File-backed only when there are no in-memory bytes and the cache-file constructor was
        // used. The in-memory constructor sets context to null.
        if (bytes == null && context != null) {
            stream = context.openFileInput(fileName);
            // Must match the compressed flag the file was written with. Reading a plain file
            // through GZIPInputStream fails on the header.
            if (isCompressed) {
                stream = new GZIPInputStream(stream);
            }
        } else {
            stream = super.getInputStream();
        }

        return stream;
   } 
    
    public long getExpirationTime() {
        return expires;
   }
    
    public long getMinimumExpirationInterval() {
        // Remaining lifetime of the entry. Once past expiry it returns THIRTY_MIN instead of a
        // negative value. Example: expires 5,000 ms from now gives 5,000.
        long expireTime = expires - System.currentTimeMillis();
        // Don't return negative values.
        if (expireTime < 0)
            expireTime = THIRTY_MIN;
        return expireTime;
   }
    
    @Override
    public boolean isFromCache() {
        return true;
   }
 
}
