/*
 * Marker subtype of BaseHttpRequest with no members of its own, returned by HttpPutRequestBuilder.
 */
package com.lanvenix.http.request;

public interface HttpPutRequest<Result> extends BaseHttpRequest<Result>
{
}
