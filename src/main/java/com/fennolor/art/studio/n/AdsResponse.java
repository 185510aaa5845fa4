/*
 * Wraps the ad list that Gson reads from the adsApp key; getAds returns null when that key is
 * absent.
 */
package com.fennolor.art.studio.n;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AdsResponse implements Serializable {

    @SerializedName("adsApp")
    private ArrayList<AdApp> ads;

    public ArrayList<AdApp> getAds() {
        return ads;
    }
}
