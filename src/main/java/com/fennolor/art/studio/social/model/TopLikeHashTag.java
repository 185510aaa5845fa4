/*
 * Holds two lists of top-liked posts, one for categories and one for the funny group, as stored in
 * Firebase. Each list starts empty, so a missing child reads as an empty list.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class TopLikeHashTag {

    public List<TopLikePost> topLikeCategory = new ArrayList<>();
    public List<TopLikePost> topLikeFunny = new ArrayList<>();

    public TopLikeHashTag() {

    }

    public TopLikeHashTag(List<TopLikePost> topLikeCategory, List<TopLikePost> topLikeFunny) {
        this.topLikeCategory = topLikeCategory;
        this.topLikeFunny = topLikeFunny;
    }

    @Exclude
    public void setTopLikeCategory(List<TopLikePost> topLikeCategory) {
        this.topLikeCategory = topLikeCategory;
    }

    @Exclude
    public void setTopLikeFunny(List<TopLikePost> topLikeFunny) {
        this.topLikeFunny = topLikeFunny;
    }
}
