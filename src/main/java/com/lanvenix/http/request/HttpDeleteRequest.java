/*
 * Marker subtype of BaseHttpRequest with no members of its own, returned by
 * HttpDeleteRequestBuilder.
 */
package com.lanvenix.http.request;

public interface HttpDeleteRequest<Result> extends BaseHttpRequest<Result>
{
}
