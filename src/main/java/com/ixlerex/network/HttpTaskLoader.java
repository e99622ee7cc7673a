/*
 * Runs a subclass fetch on a worker thread and caches whatever it delivers, so a restarted loader
 * hands back the cached value at once. Reset cancels work and drops the cache.
 */
package com.ixlerex.network;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.ixlerex.util.LogUtils;

/**
 * Loader that runs loadDataInBackground on a worker thread, keeps the last result and hands it
 * back on restart; it starts loading by itself when started.
 */
public abstract class HttpTaskLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = LogUtils.makeLogTag(HttpTaskLoader.class);
    private T mResult;

    public HttpTaskLoader(Context context) {
        super(context);
    }

    protected abstract T loadDataInBackground() throws Exception;

    protected abstract T buildEmptyResult();

    @Override
    public T loadInBackground() {
        try {
            return loadDataInBackground();
        } catch (Exception e) {
            // Exceptions never reach the loader manager: they are logged and replaced by the
            // subclass's empty result.
            LogUtils.LOGE(TAG, "Load failed: " + e.getMessage(), e);
            return buildEmptyResult();
        }
    }

    @Override
    public void deliverResult(T data) {
        // Cached even while stopped, so the next start can deliver it without fetching again.
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        // Example: a cached value with no content change is delivered and not reloaded; a null
        // cache, including a null empty result, forces a fetch on every start.
        if (takeContentChanged() || mResult == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mResult = null;
    }
}
