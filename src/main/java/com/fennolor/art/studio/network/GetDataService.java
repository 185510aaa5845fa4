/*
 * Declares two GET calls parsed as AdsResponse: one for the fixed ads.json and one that
 * substitutes a caller-supplied segment into {link}.
 */
package com.fennolor.art.studio.network;

import com.fennolor.art.studio.n.AdsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GetDataService {
    @GET("ads.json")
    Call<AdsResponse> getFileAds();

    @GET("{link}")
    Call<AdsResponse> getFileAds(@Path("link") String link);
}
