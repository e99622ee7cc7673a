/*
 * Marker subtype of BaseHttpRequest with no members of its own, returned by
 * HttpPostRequestBuilder.
 */
package com.lanvenix.http.request;

public interface HttpPostRequest<Result> extends BaseHttpRequest<Result>
{
}
