/*
 * Reads a named asset on a background thread and turns its contents into a Result with the
 * supplied converter. Only the fields set in the constructor drive the work; Params and Progress
 * go unused. A task cancelled before it starts returns null without reading anything. When
 * conversion throws, the result stays null and the failure is kept as an HttpError for callers to
 * read through getError().
 */
package com.lanvenix.http.task;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.HttpErrorCode;
import com.lanvenix.http.cache.AssetData;
import com.lanvenix.http.cache.Data;
import com.lanvenix.http.converter.IDataConverter;

public class AssetLoadTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private final Context context;
    private final String fileName;
    private final IDataConverter<Result> converter;
    private HttpError error;

    public AssetLoadTask(Context context, String fileName, IDataConverter<Result> converter) {
        // Keeps the application context rather than the one passed in, so the task does not hold
        // on to a shorter-lived context while it runs.
        this.context = context.getApplicationContext();
        this.fileName = fileName;
        this.converter = converter;
    }

    public Context getContext() {
        return context;
    }

    public String getFileName() {
        return fileName;
    }

    public HttpError getError() {
        return error;
    }

    protected void setError(HttpError error) {
        this.error = error;
    }

    @Override
    protected Result doInBackground(Params... params) {
        Result result = null;
        if (!isCancelled()) {
            // The asset is opened under fileName with the "text" and "UTF-8" settings; the
            // converter alone decides how its bytes become a Result.
            Data data = new AssetData(fileName, context, "text", "UTF-8");
            try {
                result = converter.convert(data);
            } catch (Exception e) {
                // The exception's message and the exception itself both go into the error, so
                // callers can log the message or inspect the cause.
                error = new HttpError(HttpErrorCode.EXCEPTION_WHILE_CONVERTING, e.getMessage(), e);
            }
        }
        return result;
    }
}
