/*
 * Sends a PUT. Body handling, output mode and disabled caching all come from JavaNetOutputRequest;
 * this class only supplies the method name and cloning. The clone is built from the URL and
 * converter, and copyState then carries over the body settings.
 */
package com.lanvenix.http.javanet;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpPutRequest;

/**
 * {@link HttpPutRequest} implementation that uses {@link HttpURLConnection}
 * 
 *
 * @param <Result> The result type for this request
 */
public class JavaNetHttpPutRequest<Result> extends JavaNetOutputRequest<Result> implements HttpPutRequest<Result> {

    public JavaNetHttpPutRequest(Context context, String url, IDataConverter<Result> converter) {
        super(context,url,converter);
    }

    @Override
    protected String getRequestMethodType() {
        return "PUT";
    }
    
    @Override
    public BaseHttpRequest<Result> cloneInstance(Context newContext) {
        JavaNetHttpPutRequest<Result> request = new JavaNetHttpPutRequest(newContext,url,converter);
        copyState(request);
        return request;
    }    
}
