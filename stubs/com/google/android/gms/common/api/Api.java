/*
 * Stand-in for Play services' common.api.Api (not in the served play-services-basement): names one
 * API a GoogleApiClient can be built with.
 */
package com.google.android.gms.common.api;

/**
 * One API, with the type of the options it takes; each instance is a distinct API.
 */
public final class Api<O> {
}
