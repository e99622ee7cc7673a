/*
 * Fetches through a request made by the shared HttpPutRequestBuilder; BaseHttpTask does the fetch
 * and the conversion on the background thread.
 */
package com.lanvenix.http.task;

import android.content.Context;

import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;
import com.lanvenix.http.request.HttpPutRequestBuilder;

public class HttpPutTask<Progress, Result> extends BaseHttpTask<Progress, Result> {

    public HttpPutTask(Context context, String url, IDataConverter<Result> converter) {
        super(context, url, converter);
    }

    @Override
    protected BaseHttpRequest<Result> buildHttpRequest(Context context, String url, IDataConverter<Result> converter) {
        // Called from the BaseHttpTask constructor, before this class's own constructor body runs.
        return HttpPutRequestBuilder.getRequestBuilder().buildRequest(context, url, converter);
    }

}
