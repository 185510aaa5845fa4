/*
 * Stores a single hide flag for a hashtag entry and builds the map used to update just that flag.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.IgnoreExtraProperties;

import java.util.HashMap;
import java.util.Map;

@IgnoreExtraProperties
public class HashTagInMain {
    private static final String HASH_TAG_HIDE_PROPERTIES = "hide";

    public boolean hide;

    public HashTagInMain() {

    }

    public HashTagInMain(boolean hide) {
        this.hide = hide;
    }


    /**
     * Ignores this object's own hide field. The result holds only the argument under the key
     * "hide".
     */
    public Map<String,Object> toMap(boolean isHide){
        Map<String, Object> result = new HashMap<>();
        result.put(HASH_TAG_HIDE_PROPERTIES, isHide);
        return result;
    }
}
