/*
 * Requests ads.json asynchronously through ApiClient and passes the result to the given callback.
 * If ApiClient has no base URL, nothing is sent and the callback is never invoked.
 */
package com.fennolor.art.studio.network;

import com.fennolor.art.studio.n.AdsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class AdsFetcher {
    public static void fetchAds(final Callback<AdsResponse> callback) {
        Retrofit retrofit = ApiClient.getRetrofit();
        if (retrofit != null) {
            GetDataService service = retrofit.create(GetDataService.class);
            Call<AdsResponse> fetchingCall = service.getFileAds();

            fetchingCall.enqueue(callback);
        }
    }
}
