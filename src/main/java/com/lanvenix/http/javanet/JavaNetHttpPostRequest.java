/*
 * Sends a POST. JavaNetOutputRequest supplies the output flag, the body setters and the no-cache
 * setting, so this class only names the method and clones itself. cloneInstance rebuilds the
 * request from the URL and converter, and copyState copies the body and parameters across.
 */
package com.lanvenix.http.javanet;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpPostRequest;

/**
 * {@link HttpPostRequest} implementation that uses {@link HttpURLConnection}
 *
 *
 * @param <Result> The result type for this request
 */
public class JavaNetHttpPostRequest<Result> extends JavaNetOutputRequest<Result> implements HttpPostRequest<Result> {

    public JavaNetHttpPostRequest (Context context, String url, IDataConverter<Result> converter) {
        super(context,url,converter);
    }

    @Override
    protected String getRequestMethodType() {
        return "POST";
    }
    
    @Override
    public BaseHttpRequest<Result> cloneInstance(Context newContext) {
        JavaNetHttpPostRequest<Result> request = new JavaNetHttpPostRequest(newContext,url,converter);
        copyState(request);
        return request;
    }
    
}
