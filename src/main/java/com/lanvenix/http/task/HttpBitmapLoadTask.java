/*
 * Fetches a bitmap through the GET task and shows it in an ImageView, with an optional shared
 * bitmap cache. The view is held weakly and is tagged under R.id.HttpBitmapLoadId with a weak
 * reference to the task loading into it; a newer task reads that tag to cancel an older one, so a
 * reused view ends up showing only the latest image. onPreExecute, on the UI thread, either serves
 * a cache hit without any network work or tags the view and shows the waiting drawable.
 * onPostExecute caches the result, clears the tag and shows the bitmap or the error drawable.
 */
package com.lanvenix.http.task;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.lanvenix.http.HttpError;
import com.lanvenix.http.R;
import com.lanvenix.http.cache.BitmapCache;
import com.lanvenix.http.converter.BitmapConverter;
import com.lanvenix.http.request.BaseHttpRequest;

import java.lang.ref.WeakReference;
import java.util.concurrent.RejectedExecutionException;

public class HttpBitmapLoadTask extends HttpGetTask<Void, Bitmap> {

    private static final String LOG_TAG = "HttpBitmapLoadTask";

    /**
     * Passing this as a drawable id means no waiting or error image is set.
     */
    public static final int NO_DISPLAY_RESOURCE_ID = 0;

    /**
     * Static, so it switches cache reads and writes for every task at once; it is read in both
     * onPreExecute and onPostExecute.
     */
    private static boolean usingBitmapCache = true;

    private final int waitingDrawableId;
    private final int errorDrawableId;

    /**
     * Weak, so a pending load does not keep the view alive; a null referent means the view is gone
     * and nothing is drawn.
     */
    private final WeakReference<ImageView> viewRef;

    public HttpBitmapLoadTask(String url, ImageView view) {
        this(url, view, NO_DISPLAY_RESOURCE_ID, NO_DISPLAY_RESOURCE_ID);
    }

    public HttpBitmapLoadTask(String url, ImageView view, int waitingDrawableId, int errorDrawableId) {
        this(url, view, waitingDrawableId, errorDrawableId, BitmapConverter.instance);
    }

    public HttpBitmapLoadTask(String url, ImageView view, BitmapConverter converter) {
        this(url, view, NO_DISPLAY_RESOURCE_ID, NO_DISPLAY_RESOURCE_ID, converter);
    }

    public HttpBitmapLoadTask(String url, ImageView view, int waitingDrawableId, int errorDrawableId, BitmapConverter converter) {
        // The request's context is taken from the view, so view must not be null.
        super(view.getContext(), url, converter);

        viewRef = new WeakReference<ImageView>(view);

        this.waitingDrawableId = waitingDrawableId;
        this.errorDrawableId = errorDrawableId;
    }

    public static boolean isUsingBitmapCache() {
        return usingBitmapCache;
    }

    public static void setUsingBitmapCache(boolean usingBitmapCache) {
        HttpBitmapLoadTask.usingBitmapCache = usingBitmapCache;
    }

    @TargetApi(11)
    public final AsyncTask<Void, Void, Bitmap> executeOnThreadPool() {
        AsyncTask<Void, Void, Bitmap> task = this;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task = executeOnExecutor(THREAD_POOL_EXECUTOR);
            } else {
                task = execute();
            }
        } catch (RejectedExecutionException e) {
            Log.w(LOG_TAG, "Bitmap load task was rejected by excecutor: " + this);
            onError();
            ImageView view = getView();
            if (view != null) {
                //clean up load task for view if in progress
                HttpBitmapLoadTask oldTask = getCurrentBitmapTask(view);
                if (oldTask != null) {
                    oldTask.clearViewRefAndCancelTask();
                }
                if (errorDrawableId != NO_DISPLAY_RESOURCE_ID) {
                    view.setImageResource(errorDrawableId);
                }
            }

        }
        return task;
    }

    protected ImageView getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    /**
     * Clearing the reference first means getView() returns null, so this task no longer touches
     * the view even if it is still running.
     */
    public final void clearViewRefAndCancelTask() {
        viewRef.clear();
        cancel(true);
    }

    /**
     * Returns null when the view has no tag or when the tagged task has already been garbage
     * collected.
     */
    public final static HttpBitmapLoadTask getCurrentBitmapTask(ImageView view) {
        HttpBitmapLoadTask loadTask = null;
        @SuppressWarnings("unchecked")
        WeakReference<HttpBitmapLoadTask> currentLoaderRef = (WeakReference<HttpBitmapLoadTask>) view.getTag(R.id.HttpBitmapLoadId);
        if (currentLoaderRef != null) {
            loadTask = currentLoaderRef.get();
        }
        return loadTask;
    }

    /**
     * Hook called on the UI thread after a cache hit has been shown; the task is already cancelled
     * at that point.
     */
    protected void onPostBitmapCached(Bitmap bitmap) {
        //no-op
    }

    /**
     * Hook called when the executor rejects the task or when a load ends without a bitmap.
     */
    protected void onError() {
        //no-op
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ImageView view = getView();
        if (view == null) {
            // The view was collected before the task started, so there is nothing to load into.
            cancel(true);
        } else {
            cancelLoadForViewIfNecessary(view);
            BaseHttpRequest<Bitmap> baseHttpRequest = getHttpRequest();
            // The request already holds an error before anything is fetched, so the error is shown
            // and the fetch is skipped.
            if (baseHttpRequest.getError() != null) {
                processError(view);
                cancel(true);
            }
            if (!isCancelled()) {
                // A cache hit clears the view's tag, shows the bitmap and cancels the task, so no
                // request is made and onPostExecute does not run for this task.
                if (usingBitmapCache && baseHttpRequest.isReadingCache()) {
                    BitmapCache cache = BitmapCache.getSingleton();
                    Bitmap bm = cache.getBitmap(getUrl());
                    if (bm != null) {
                        view.setTag(R.id.HttpBitmapLoadId, null);
                        view.setImageBitmap(bm);
                        cancel(true);
                        onPostBitmapCached(bm);
                        return;
                    }
                }
                // Registers this task as the view's current loader, which later tasks find through
                // getCurrentBitmapTask.
                view.setTag(R.id.HttpBitmapLoadId, new WeakReference<HttpBitmapLoadTask>(this));
                if (waitingDrawableId != NO_DISPLAY_RESOURCE_ID) {
                    view.setImageResource(waitingDrawableId);
                }
            }
        }
    }

    /**
     * If another live task is already loading the same URL into this view, this task cancels
     * itself and leaves that one to finish; for a different URL the older task is cancelled
     * instead. For example, a recycled view still loading image A that is asked for image B drops
     * the load of A.
     */
    private void cancelLoadForViewIfNecessary(ImageView view) {
        HttpBitmapLoadTask currentLoader = getCurrentBitmapTask(view);
        if (currentLoader != null && currentLoader != this && !currentLoader.isCancelled()) {
            if (currentLoader.getUrl().equals(getUrl())) {
                clearViewRefAndCancelTask();
            } else {
                currentLoader.clearViewRefAndCancelTask();
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        BaseHttpRequest<Bitmap> baseHttpRequest = getHttpRequest();
        // Only non-null bitmaps are cached, with the request's minimum expiration interval, and
        // this happens even if the view is already gone.
        if (result != null && usingBitmapCache && baseHttpRequest.isWritingCache()) {
            BitmapCache cache = BitmapCache.getSingleton();
            cache.putBitmap(getUrl(), result, baseHttpRequest.getMinimumExpirationInterval());
        }
        ImageView view = getView();
        if (view != null) {
            // Clears the tag so later tasks do not see this finished task as the view's current
            // loader.
            view.setTag(R.id.HttpBitmapLoadId, null);
            if (result == null) {
                processError(view);
            } else {
                view.setImageBitmap(result);
            }
        }
    }

    /**
     * Logs the request's error, and its cause only when verbose logging is enabled for LOG_TAG,
     * then calls onError and shows the error drawable if one was given.
     */
    private void processError(ImageView view) {
        HttpError error = getError();
        if (error != null) {
            Log.e(LOG_TAG, error.toString());
            Throwable t = error.getCause();
            if (t != null && Log.isLoggable(LOG_TAG, Log.VERBOSE)) {
                Log.v(LOG_TAG, "Unexpected exception:", t);
            }
        }
        onError();
        if (errorDrawableId != NO_DISPLAY_RESOURCE_ID) {
            view.setImageResource(errorDrawableId);
        }
    }
}
