/*
 * Hands out one Retrofit instance shared app-wide and rebuilds it, with a fresh OkHttp client,
 * whenever UrlFactory's base URL differs from the one it was built on. Callers must go through
 * getClient each time rather than keep the instance, or a root change is missed.
 */
package com.ixlerex.network;

import android.os.Handler;
import android.os.Looper;

import com.ixlerex.service.UrlFactory;
import com.ixlerex.util.Constants;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared Retrofit instance on UrlFactory's base URL, rebuilt when that URL changes.
 */
public class RetrofitClient {

    private static Retrofit sRetrofit;
    private static String sBaseUrl;

    public static synchronized Retrofit getClient() {
        String baseUrl = UrlFactory.getBaseUrl();
        // Example: after UrlFactory.setBaseUrl switches roots, the next call sees the mismatch
        // with sBaseUrl and builds anew; with the same root it returns the cached instance.
        // Synchronized so two threads cannot build at once.
        if (sRetrofit == null || !baseUrl.equals(sBaseUrl)) {
            // Both timeouts are read from Constants as seconds.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(Constants.CONSTANT_REQUEST_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(Constants.CONSTANT_SOCKET_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            sRetrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Async callbacks touch views, so they run on the main thread (Retrofit only
                    // picks that by itself on a Dalvik VM).
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            mainHandler.post(command);
                        }
                    })
                    .build();
            // Recorded only after a successful build, so the comparison always reflects the root
            // of the instance in hand.
            sBaseUrl = baseUrl;
        }
        return sRetrofit;
    }
}
