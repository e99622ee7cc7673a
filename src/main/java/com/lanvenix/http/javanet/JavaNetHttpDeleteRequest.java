/*
 * Specializes the HttpURLConnection request for DELETE: no request body is written and no response
 * is cached. These overrides return constants because the base constructor calls them before
 * subclass fields are assigned. cloneInstance rebuilds the request for another context from the
 * URL and converter, then copyState transfers the remaining state.
 */
package com.lanvenix.http.javanet;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpDeleteRequest;

/**
 * {@link HttpDeleteRequest} implementation that uses {@link HttpURLConnection}
 * 
 *
 * @param <Result> The result type for this request
 */
public class JavaNetHttpDeleteRequest<Result> extends JavaNetHttpRequest<Result> implements HttpDeleteRequest<Result> {
    public JavaNetHttpDeleteRequest(Context context, String url, IDataConverter<Result> converter) {
        super(context,url,converter);
    }

    @Override
    protected boolean isDoingOutput() {
        return false;
    }

    @Override
    protected String getRequestMethodType() {
        return "DELETE";
    }
    
    @Override
    protected boolean shouldUseCache() {
        return false;
    }
    
    @Override
    public BaseHttpRequest<Result> cloneInstance(Context newContext) {
        JavaNetHttpDeleteRequest<Result> request = new JavaNetHttpDeleteRequest(newContext,url,converter);
        copyState(request);
        return request;
    }
    
}
