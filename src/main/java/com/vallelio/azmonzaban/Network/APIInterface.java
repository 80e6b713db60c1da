/*
 * Retrofit GET request for ad info: the caller supplies the full URL, the headers and a "package"
 * query parameter.
 */
package com.vallelio.azmonzaban.Network;

import com.vallelio.azmonzaban.Entities.Ad;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIInterface {

    @GET
    Call<Ad> getAdInfo(@Url String uri, @HeaderMap Map<String, String> headers, @Query("package") String pkg);
}
