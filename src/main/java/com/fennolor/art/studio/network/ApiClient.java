/*
 * Lazily builds one Retrofit client for the configured base URL. It uses Gson conversion and an
 * OkHttp client with a ten-second connect timeout and no retry on connection failure.
 */
package com.fennolor.art.studio.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static Retrofit retrofit = null;
    public static String baseUrl;

    public static Retrofit getRetrofit() {
        // The client is built only once. setBaseUrl must be called before the first build, because
        // later URL changes do not rebuild it, and until a URL is set this returns null.
        if (retrofit == null) {
            if (baseUrl != null && !baseUrl.equals("")) {
                OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
                OkHttpClient client = httpClient
                        .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(false)
                        .build();

                Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client);

                retrofit = retrofitBuilder.build();
            }
        }

        return retrofit;
    }

    public static void setBaseUrl(String _baseUrl) {
        baseUrl = _baseUrl;
    }
}
