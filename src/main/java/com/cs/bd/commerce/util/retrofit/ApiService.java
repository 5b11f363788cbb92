/*
 * Declares the Retrofit endpoints that RetrofitRequest.buildCall chooses from: a single GET with a
 * query map, and a raw-body variant and a url-encoded form variant for each of POST, PUT and
 * DELETE. Every method takes the full target through @Url plus a header map. Every method returns
 * the untouched ResponseBody, so parsing is left to the caller.
 */
package com.cs.bd.commerce.util.retrofit;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HTTP;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers, @QueryMap Map<String, String> query);

    @POST
    Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> header, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> params);

    @PUT
    Call<ResponseBody> put(@Url String url, @HeaderMap Map<String, String> header, @Body RequestBody body);

    @FormUrlEncoded
    @PUT
    Call<ResponseBody> putForm(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> params);

    @HTTP(method = "DELETE", hasBody = true)
    Call<ResponseBody> delete(@Url String url, @HeaderMap Map<String, String> header, @Body RequestBody body);

    @HTTP(method = "DELETE", hasBody = true)
    @FormUrlEncoded
    Call<ResponseBody> deleteForm(@Url String url, @HeaderMap Map<String, String> header, @FieldMap Map<String, String> params);
}
