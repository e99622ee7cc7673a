/*
 * Marker subtype of BaseHttpRequest with no members of its own, returned by HttpGetRequestBuilder.
 */
package com.lanvenix.http.request;

public interface HttpGetRequest<Result> extends BaseHttpRequest<Result>
{
}
