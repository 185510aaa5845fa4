/*
 * Describes a named group of hashtags with an image, a type and a flag for showing on home, and is
 * stored in Firebase as part of Config. The selected flag is @Exclude and only held in memory.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class HashTagCategory {
    public String name;
    public String imageUrl;
    /**
     * Starts empty, so a category with no tags stored gives an empty list instead of null.
     */
    public List<String> hashTagList = new ArrayList<>();
    public int type;
    public boolean showInHome;

    /**
     * The two values used for the type field.
     */
    public static final int TYPE_ALL = 0; //imply like 'All'
    public static final int TYPE_SPECIFIC = 1;

    @Exclude
    private boolean isSelected;

    public HashTagCategory() {
    }

    public HashTagCategory(String name, String imageUrl, List<String> hashTagList, int type, boolean showInHome) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.hashTagList = hashTagList;
        this.type = type;
        this.showInHome = showInHome;
    }

    @Exclude
    public boolean isItemSelected() {
        return isSelected;
    }

    @Exclude
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
