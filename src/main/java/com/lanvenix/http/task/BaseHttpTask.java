/*
 * Runs one HTTP request on an AsyncTask background thread and returns the converted result.
 * Subclasses choose the request by implementing buildHttpRequest and may adjust it in
 * configureHttpRequest; both are called from this constructor, before any subclass constructor
 * body runs, so neither may rely on subclass fields. The getters all read from the request object.
 * While fetching, the task registers itself as the request's cancellation listener so the request
 * can poll isCancelled().
 */
package com.lanvenix.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.converter.IDataConverter;
import com.lanvenix.http.request.BaseHttpRequest;

public abstract class BaseHttpTask<Progress, Result> extends AsyncTask<Void, Progress, Result> implements BaseHttpRequest.OnCheckCancellationListener {
    private final BaseHttpRequest<Result> httpRequest;

    public BaseHttpTask(Context context, String url, IDataConverter<Result> converter) {
        httpRequest = buildHttpRequest(context, url, converter);
        configureHttpRequest(httpRequest);
    }

    protected void configureHttpRequest(BaseHttpRequest<Result> httpRequest) {
        //no-op
    }

    protected abstract BaseHttpRequest<Result> buildHttpRequest(Context context, String url, IDataConverter<Result> converter);

    public final BaseHttpRequest<Result> getHttpRequest() {
        return httpRequest;
    }

    public final Context getContext() {
        return httpRequest.getContext();
    }

    public final String getUrl() {
        return httpRequest.getUrl();
    }


    public final IDataConverter<Result> getConverter() {
        return httpRequest.getConverter();
    }

    public final HttpError getError() {
        return httpRequest.getError();
    }

    @Override
    protected Result doInBackground(Void... params) {
        try {
            httpRequest.setOnCheckCancellationListener(this);
            return httpRequest.fetchResult();
        } finally {
            // Runs even when fetchResult throws, so the request never keeps a reference to this
            // task once the fetch ends.
            httpRequest.setOnCheckCancellationListener(null);
        }
    }

    @Override
    public boolean onCheckCancellation() {
        return isCancelled();
    }
}
