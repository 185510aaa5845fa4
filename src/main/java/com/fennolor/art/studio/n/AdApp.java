/*
 * Holds one advertised app entry, filled by Gson from JSON keys and read through getters. The only
 * derived value is the image URL, which uses the icon and falls back to the cover.
 */
package com.fennolor.art.studio.n;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdApp implements Serializable {

    @SerializedName("appName")
    private String appName;
    @SerializedName("description")
    private String description;

    @SerializedName("icon")
    private String icon;

    @SerializedName("cover")
    private String cover;

    /**
     * The JSON key is package, a Java keyword, so the field needs a different name.
     */
    @SerializedName("package")
    private String packageName;

    @SerializedName("link")
    private String link;

    @SerializedName("actionText")
    private String actionText;

    public String getActionText() {
        return actionText;
    }

    public String getAppName() {
        return appName;
    }

    public String getCover() {
        return cover;
    }

    public String getDescription() {
        return description;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing or blank icon returns the cover,
     * which may also be null.
     */
    public String getImageUrl() {
        if (TextUtils.isEmpty(icon)) {
            return cover;
        }
        return icon;
    }

    public String getLink() {
        return link;
    }

    public String getPackageName() {
        return packageName;
    }
}
