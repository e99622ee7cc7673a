/*
 * Fetches through a request made by the shared HttpGetRequestBuilder; BaseHttpTask does the fetch
 * and conversion, and HttpBitmapLoadTask builds on this class.
 */
package com.lanvenix.http.task;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpGetRequestBuilder;

public class HttpGetTask<Progress, Result> extends BaseHttpTask<Progress, Result> {

    public HttpGetTask(Context context, String url, IDataConverter<Result> converter) {
        super(context, url, converter);
    }

    @Override
    protected BaseHttpRequest<Result> buildHttpRequest(Context context, String url, IDataConverter<Result> converter) {
        // Called from the BaseHttpTask constructor, so it must not depend on fields set in a
        // subclass constructor.
        return HttpGetRequestBuilder.getRequestBuilder().buildRequest(context, url, converter);
    }
}
