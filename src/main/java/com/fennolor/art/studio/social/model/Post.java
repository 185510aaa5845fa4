/*
 * Holds one feed post as stored in Firebase: author, caption, image path and type, time, likes,
 * comments and a map of not-funny marks. Fields marked @Exclude hold per-device state such as
 * whether the current user liked the post, a cached not-funny check, GIF load and hide-category
 * flags, and the author User. The not-funny check caches its first answer, so later calls depend
 * on the first key checked or on setNotFunnyByCurrentUser.
 */
package com.fennolor.art.studio.social.model;

import com.fennolor.art.studio.post.data.SocialUtils;
import com.fennolor.art.studio.data.DateFormatter;
import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public class Post {

    /**
     * Values for imageType.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_GIF = 1;

    /**
     * Keys used with notFunnyList, each of whose values is read as a map holding a "dateTime"
     * entry.
     */
    @Exclude
    public static final String NOT_FUNNY_VALUE = "notFunnyList";

    @Exclude
    public static final String DATETIME_VALUE = "dateTime";

    @Exclude
    public static final String HIDE_PROPERTY_NAME = "hide";

    public String postId;
    public String authorId;
    public String caption;
    public String imagePath;
    public long dateTime;
    public String imageStorageName; //image file name on Firebase Storage
    public List<Like> likeDateTimeList = new ArrayList<>();
    public List<String> likedList = new ArrayList<>();
    public List<Comment> commentList = new ArrayList<>();
    /**
     * Keyed by entries that isNotFunnyByCurrentUser compares against. Each value must be a
     * HashMap, because getNotFunnyValue casts it and any other type throws ClassCastException.
     */
    public Map<String, Object> notFunnyList = new LinkedHashMap<>();
    public int imageType;
    public boolean hide;
    public Post() {
        // Default constructor required for calls to DataSnapshot.getValue(Post.class)
    }

    public Post(String postId, String authorId, String caption, String imagePath, long dateTime, String imageStorageName,
                int imageType) {
        this.postId = postId;
        this.caption = caption;
        this.authorId = authorId;
        this.imagePath = imagePath;
        this.dateTime = dateTime;
        this.imageStorageName = imageStorageName;
        this.imageType = imageType;
    }


    @Exclude
    private boolean mIsLikedByCurrentUser;

    /**
     * Held only in memory and set through setLikedByCurrentUser.
     */
    @Exclude
    public boolean isLiked() {
        return mIsLikedByCurrentUser;
    }

    @Exclude
    public void setLikedByCurrentUser(boolean isLiked) {
        mIsLikedByCurrentUser = isLiked;
    }

    @Exclude
    public boolean isNotFunnyByCurrentUser(String key) {
        if (mIsNotFunnyByCurrentUser == 0) {
            for (Map.Entry<String, Object> stringObjectEntry : notFunnyList.entrySet()) {
                if (stringObjectEntry.getKey().equals(key)) {
                    mIsNotFunnyByCurrentUser = 1;
                    return true;
                }
            }
            mIsNotFunnyByCurrentUser = 2;
            return false;
        }else if (mIsNotFunnyByCurrentUser == 1) {
            return true;
        }
        return false;
    }

    @Exclude
    public void setNotFunnyByCurrentUser(boolean isNotFunny) {
        if (isNotFunny) {
            mIsNotFunnyByCurrentUser = 1;
        } else {
            mIsNotFunnyByCurrentUser = 2;
        }
    }

    @Exclude
    public int getNotFunnyCount() {
        // Counts entries in the map, one per key.
        return notFunnyList.values().size();
    }

    @Exclude
    public String getNotFunnyValue() {
        String value = "";
        for (Object notFunnyDateTime : notFunnyList.values()) {
            HashMap map = (HashMap)notFunnyDateTime;
            long notFunnyTimeStamp = SocialUtils.getLongValue(map, DATETIME_VALUE);
            if (notFunnyTimeStamp > 0) {
                value = DateFormatter.formatTime(notFunnyTimeStamp);
            }
        }
        return value;
    }

    @Exclude
    private boolean mIsLoadedGif;

    @Exclude
    public boolean isIsLoadedGif() {
        return mIsLoadedGif;
    }

    @Exclude
    public void setIsLoadedGif(boolean isLoadedGif) {
        mIsLoadedGif = isLoadedGif;
    }

    // 0 = not checked yet, 1 = marked not funny, 2 = not marked
    @Exclude
    private int mIsNotFunnyByCurrentUser;

    @Exclude
    public boolean isHideCategory() {
        return mHideCategory;
    }

    @Exclude
    public void setHideCategory(boolean hideCategory) {
        mHideCategory = hideCategory;
    }

    @Exclude
    private boolean mHideCategory;

    @Exclude
    public User author;
}
