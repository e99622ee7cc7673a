/*
 * Declares the Retrofit endpoints used by the network layer. Every method takes the full target
 * URL at call time through @Url and returns an unparsed Call<ResponseBody>, so callers read the
 * raw body text themselves.
 */
package com.ixlerex.network;

import com.ixlerex.data.ForgotPassword;
import com.ixlerex.data.UpdatePassword;
import com.ixlerex.request.SalonBrandServiceRequest;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {
	/**
	 * A relative URL given here is resolved against the Retrofit client's base URL, while an
	 * absolute one replaces it.
	 */
	@GET
	public Call<ResponseBody> getResponseFor(@Url String apiUrl);

	@POST
	public Call<ResponseBody> getPostResponseBodyFor(@Url String apiUrl);

	/**
	 * The Authorization value is sent exactly as given, so the caller supplies the scheme, for
	 * example "Bearer abc".
	 */
	@Headers({"Content-Type: application/json", "Accept: application/json"})
	@POST
	public Call<ResponseBody> getPostResponseBodyFor(@Header("Authorization") String authorization, @Url String apiUrl, @Body RequestBody body);

	@POST
	public Call<ResponseBody> getPostResponseBodyFor(@Url String apiUrl, @Body RequestBody body);

	@POST
	public Call<ResponseBody> getSalonBrandServiceUrl(@Url String apiUrl, @Body SalonBrandServiceRequest salonBrandServiceRequest);

	@POST
	public Call<ResponseBody> getForgotPasswordUrl(@Url String apiUrl, @Body ForgotPassword forgotPassword);

	@POST
	public Call<ResponseBody> getUpdatePasswordUrl(@Url String apiUrl, @Body UpdatePassword updatePassword);

}
