/*
 * Runs one HTTP exchange over HttpURLConnection for subclasses that supply the method name,
 * whether a body is sent and whether caching applies. The constructor opens the connection up
 * front so headers and body settings can be applied before fetchResultFromNetwork runs. The fetch
 * checks connectivity, sets timeouts, connects, lets writeRequest send a body, and then either
 * passes a rejected status to handleBadResponseCode or caches and converts the response. Failures
 * are recorded in the inherited error field and signalled by a null result.
 */
package com.lanvenix.http.javanet;

import android.content.Context;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.HttpErrorCode;
import com.lanvenix.http.HttpUtil;
import com.lanvenix.http.R;
import com.lanvenix.http.cache.Data;
import com.lanvenix.http.cache.DataUtils;
import com.lanvenix.http.cache.javanet.JavaNetHttpData;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.HttpRequest;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * An implementation of {@link HttpRequest} that uses {@link HttpURLConnection}
 * to process HTTP requests
 *
 * @param <Result> The result type for this request
 */
public abstract class JavaNetHttpRequest<Result> extends HttpRequest<Result> {

    protected final HttpURLConnection urlConnection;

    /**
     * setUsingCache and buildUrlConnection call subclass overrides while this constructor is still
     * running, so those overrides must not depend on subclass fields, which are not yet assigned.
     */
    protected JavaNetHttpRequest(Context context, String url, IDataConverter<Result> converter) {
        super(context,url,converter);
        setUsingCache(shouldUseCache());
        urlConnection = buildUrlConnection();
    }

    protected abstract String getRequestMethodType();

    protected abstract boolean isDoingOutput();

    protected abstract boolean shouldUseCache();

    /**
     * Returns null when buildUrl yields null, or when opening fails, in which case a
     * PROTOCOL_EXCEPTION error is stored. The connection is only opened here; connecting happens
     * in fetchResultFromNetwork.
     */
    protected final HttpURLConnection buildUrlConnection() {
        URL myURL = buildUrl();

        if (myURL == null){
            return null;
        }

        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) myURL.openConnection();
            connection.setRequestMethod(getRequestMethodType());
            connection.setDoOutput(isDoingOutput());
        } catch (IOException e) {
            error = new HttpError(HttpErrorCode.PROTOCOL_EXCEPTION,"Error opening connection",e);
            return null;
        }
        return connection;
    }

    @Override
    public Result fetchResultFromNetwork() {
        // Set before any early return, so the request counts as performed even when it fails at
        // the connectivity or connection checks.
        requestPerformed = true;
        if (!HttpUtil.isConnected(context)) {
            error = new HttpError(HttpErrorCode.NO_NETWORK,"No network connectivity");
            return null;
        }

        // The error stored when the connection failed to open is reported.
        if (urlConnection == null) {
            return null;
        }
        setupConnection();
        // Cancellation is checked once before connecting and again after the status arrives;
        // either check records REQUEST_CANCELLED and returns null.
        if (isCancelled()) {
            error = new HttpError(HttpErrorCode.REQUEST_CANCELLED,"Cancelled");
            return null;
        }

        try {
            Result result = null;
            urlConnection.connect();
            // Only subclasses whose isDoingOutput returns true reach writeRequest. The default
            // writeRequest throws IllegalStateException, which the generic catch below records as
            // an unexpected error.
            if (urlConnection.getDoOutput()){
                writeRequest(urlConnection.getOutputStream());
            }
            status = urlConnection.getResponseCode();
            // For a rejected status the handler's result is returned as is, and the error stream
            // is closed after the handler has had a chance to read it.
            if (!isResponseCodeValid()) {
                result = handleBadResponseCode();
                DataUtils.closeStream(urlConnection.getErrorStream());
                return result;
            }
            if (isCancelled()) {
                error = new HttpError(HttpErrorCode.REQUEST_CANCELLED,"Cancelled");
                return null;
            }
            
            // The response is written to the cache before conversion. If an error is present after
            // convertData, the cache entry for this URL is removed so the failed response is not
            // served from the cache later.
            JavaNetHttpData data = new JavaNetHttpData(urlConnection,status,defaultEncoding);
            writeToCache(data);
            result = convertData(data);
            if (error != null) {
                removeUrlFromCache();
            }
            return result;
        } catch (IOException e1) {
            error = new HttpError(HttpErrorCode.PROTOCOL_EXCEPTION, "Error processing request", e1);
            return null;
        }catch (Exception e2) {
            error = new HttpError(HttpErrorCode.PROTOCOL_EXCEPTION, "Unexpected error processing request", e2);
            return null;
        }finally {
            // Runs on every path that enters the try block, including the bad-status, cancelled
            // and exception returns.
            urlConnection.disconnect();
        }        
    }

    @Override
    public void addHeader(String field, String value) {
        if (urlConnection != null) {
            urlConnection.addRequestProperty(field, value);
        }
    }

    @Override
    public String getHeader(String field) {
        return urlConnection != null ? urlConnection.getRequestProperty(field) : null;
    }

    /**
     * Reads from the same connection the fetch used, so it only gives response data after
     * fetchResultFromNetwork has run.
     */
    @Override
    public String getResponseHeader(String field) {
        assertRequestPerformed();
        return urlConnection.getHeaderField(field);
    }

    @Override
    public List<String> getResponseHeaders(String field) {
        assertRequestPerformed();
        // Yields null when the response has no header of that name.
        return urlConnection.getHeaderFields().get(field);
    }

    /**
     * Default for bodiless requests; output subclasses replace it.
     */
    protected void writeRequest(OutputStream os) throws IOException {
        throw new IllegalStateException("Connection not configured for output");
    }

    /**
     * With an error listener installed, the listener alone decides the result and whether an error
     * is recorded. Without one, a 204 status gives a null result with no error, and any other
     * rejected status records UNEXPECTED_HTTP_RESPONSE_STATUS with the code in the message.
     */
    protected Result handleBadResponseCode() {
        Result result = null;
        if (errorListener != null) {
            result = errorListener.onHandleBadResponseCode(this, urlConnection);
        } else if (204 != status) {
            error = new HttpError(HttpErrorCode.UNEXPECTED_HTTP_RESPONSE_STATUS,getContext().getString(R.string.status_code_not_valid,status));
        }
        return result;
    }

    private void setupConnection() {
        urlConnection.setConnectTimeout(httpTimeout);
        urlConnection.setReadTimeout(httpTimeout);
    }

    /**
     * Stores the response for the interval given by getExpirationInterval. When the superclass
     * cache returns a different Data object from the one passed in, that object is attached to the
     * response wrapper through setCachedData.
     */
    public final void writeToCache(JavaNetHttpData data) {

        long expirationInterval = getExpirationInterval(cacheExpirationInterval);

        Data cachedData = super.writeToCache(data, expirationInterval);

        if (cachedData != data){
            data.setCachedData(cachedData);
        }
    }

    /**
     * Response headers can only shorten the configured interval. A Cache-Control value that
     * processCacheControl maps to zero or more takes precedence, and Expires is consulted only
     * otherwise. Example: configured 3600 with a Cache-Control result of 60 gives 60; a result of
     * 7200 keeps 3600; a negative result and no Expires header keeps 3600. When
     * ignoringCacheDirectives is set, the input is returned unchanged.
     */
    private long getExpirationInterval(long expirationInterval) {
        boolean foundCacheControl = false;

        if (!ignoringCacheDirectives){
            long newExpirationInterval = expirationInterval;
            long cacheControlExpiresInterval = -1;
            long expiresInterval = -1;

            String value = urlConnection.getHeaderField("Cache-Control");
            if (value != null) {

                long test = processCacheControl(value);
                if (test >= 0) {
                    foundCacheControl = true;
                    cacheControlExpiresInterval = test;
                }
            }

            if (!foundCacheControl){
                value = urlConnection.getHeaderField("Expires");

                if (value != null) {
                    expiresInterval = processExpires(value);
                }
            }

            long testInterval = foundCacheControl ? cacheControlExpiresInterval : expiresInterval;
            if (testInterval >= 0){
                if (testInterval < newExpirationInterval){

                    newExpirationInterval = testInterval;
                }
            }
            return newExpirationInterval;
        }

        return expirationInterval;
    }

}
