/*
 * Specializes the HttpURLConnection request for GET: no body is sent, and caching is turned on
 * when the base constructor reads shouldUseCache. The overrides return constants because they run
 * during superclass construction. cloneInstance makes a new request for another context from the
 * URL and converter and then uses copyState to carry over the rest.
 */
package com.lanvenix.http.javanet;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpGetRequest;

/**
 * {@link HttpGetRequest} implementation that uses {@link HttpURLConnection}
 *
 *
 * @param <Result> The result type for this request
 */
public class JavaNetHttpGetRequest<Result> extends JavaNetHttpRequest<Result> implements HttpGetRequest<Result> {

    public JavaNetHttpGetRequest(Context context, String url, IDataConverter<Result> converter) {
        super(context,url,converter);
    }

    @Override
    protected boolean isDoingOutput() {
        return false;
    }

    @Override
    protected String getRequestMethodType() {
        return "GET";
    }

    @Override
    protected boolean shouldUseCache() {
        return true;
    }
    
    @Override
    public BaseHttpRequest<Result> cloneInstance(Context newContext) {
        JavaNetHttpGetRequest<Result> request = new JavaNetHttpGetRequest(newContext,url,converter);
        copyState(request);
        return request;
    }
    
}
