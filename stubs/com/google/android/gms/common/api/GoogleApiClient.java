/*
 * Stand-in for Play services' common.api.GoogleApiClient (not in the served play-services-basement;
 * ApiException and Status there are the real ones). There is no Play services process: an
 * auto-managed client counts as connected to the APIs it was built with until it is disconnected.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

/**
 * Client of Play services APIs.
 */
public class GoogleApiClient {

    private final Set<Api<?>> apis;
    private boolean connected;

    private GoogleApiClient(Set<Api<?>> apis, boolean connected) {
        this.apis = apis;
        this.connected = connected;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.contains(api);
    }

    /**
     * No account is kept by the stand-in, so there is none to clear; the client stays connected.
     */
    public void clearDefaultAccountAndReconnect() {
    }

    public void disconnect() {
        connected = false;
    }

    /**
     * Does nothing here, so the client stays connected; Play services disconnects it and ends the
     * automatic management.
     */
    public void stopAutoManage(FragmentActivity activity) {
    }

    /**
     * Hears that a connection failed; the stand-in's connections never fail, and the app passes
     * no listener.
     */
    public interface OnConnectionFailedListener {
    }

    /**
     * Builds a client; one that is auto-managed connects at once.
     */
    public static final class Builder {

        private final Set<Api<?>> apis = new HashSet<>();
        private boolean autoManaged;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(apis, autoManaged);
        }
    }
}
