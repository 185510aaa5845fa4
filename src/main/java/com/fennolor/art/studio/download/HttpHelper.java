/*
 * Routes every GET through one shared static AsyncHttpClient, so cancelRequests can stop all
 * requests started with a given context.
 */
package com.fennolor.art.studio.download;

import android.content.Context;

import com.fennolor.art.studio.util.Logger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpHelper {

    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Cancels the requests tied to the given context, interrupting them if running.
     */
    public static void cancelRequests(Context context) {
        client.cancelRequests(context, true);
    }

    public static void get(Context context, String url, RequestParams params,
                           ResponseHandlerInterface responseHandler) {
        if (client == null) {
            client = new AsyncHttpClient();
            Logger.log("null client");

        }

        // With a null context no request is made and the handler is never called, so the caller
        // gets no result at all.
        if (context != null) {
            client.get(context, url, params, responseHandler);
        }

    }
}
