/*
 * Runs the request's fetchResult, writes the request's own getError value back through setError
 * and returns the fetched value.
 */
package com.ixlerex.util;

import android.util.Pair;

import com.lanvenix.http.request.BaseHttpRequest;

/**
 * Http utilities.
 */
public class HttpUtils {

	/**
	 * Methods fetches result and sets error.
	 */
	public static <T> T fetchResult(final BaseHttpRequest<T> request) {
		final Pair<BaseHttpRequest<T>, T> p = Pair.<BaseHttpRequest<T>, T>create(request, request.fetchResult());
		request.setError(p.first.getError());
		return p.second;
	}
}
