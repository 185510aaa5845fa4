/*
 * Holds the app's settings as read from Firebase Realtime Database: upload size caps, ad placement
 * and feed paging numbers, forced-update and leaderboard switches, and hashtag categories and
 * thresholds. Instance fields map by name to database children. Fields missing from a snapshot
 * keep their Java initial values, so leaderBoardActive and showAdsSocialLeaderBoard start true
 * while the other numbers start at zero. The static constants are fixed values kept beside them
 * and are not written with the object.
 */
package com.fennolor.art.studio.social.model;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;

import java.util.ArrayList;
import java.util.List;

@IgnoreExtraProperties
public class Config {

    public boolean leaderBoardActive= true;
    public int forceUpdateStatus;
    public int forceUpdateVersionCode;
    public long maxLengthUploadImage;
    public long maxLengthUploadGifImage;
    public boolean showAdsSocialProfile;
    public boolean showAdsSocialFeed;
    public boolean showAdsSocialLeaderBoard = true;
    public int feedFirstAdsPosition;
    public int feedAdsPosition;
    public int feedAmountOfPreloadAds;
    public int feedPagingLength;
    public long notificationRemoveDuration;
    public String leaderBoardMaintenanceMessage;
    public int hashTagLimitInMain;
    public int helpRatingCount;
    public int notFunnyToHide;

    /**
     * Starts empty, so a config with no categories yields an empty list rather than null.
     */
    public List<HashTagCategory> hashTagCategory = new ArrayList<>();
    @Exclude
    public static final long MAX_LENGTH_UPLOAD_IMAGE = 6 * 256 * 1024;
    @Exclude
    public static final long MAX_LENGTH_UPLOAD_GIF_IMAGE = 50 * 1024 * 1024; // unit is byte = 50MB
    @Exclude
    public static final int FEED_AMOUNT_PRELOAD_ADS = 1;
    @Exclude
    public static final int FEEDS_PAGING_LENGTH = 10;
    @Exclude
    public static final int LOAD_MORE_THRESHOLD = 3;
    @Exclude
    public static final int LIMIT_HASH_TAG_IN_MAIN = 10;
    @Exclude
    public static final int FEED_ADS_POSITION = 8;
    @Exclude
    public static final int FEED_FIRST_ADS_POSITION = 3;
    /**
     * The product is computed in int arithmetic: 48 * 60 * 60 * 1000 = 172,800,000 ms (48 hours).
     * This is below the int maximum of 2,147,483,647, so it does not overflow before being widened
     * to long.
     */
    @Exclude
    public static final long NOTIFICATION_REMOVE_DURATION = 48 * 60 * 60 * 1000;
    @Exclude
    public static final int HELP_RATING_COUNT = 5;
    @Exclude
    public static final int NOT_FUNNY_TO_HIDE = 5;

    public Config() {
        // Default constructor required for calls to DataSnapshot.getValue(Config.class)
    }

    /**
     * The parameter order differs from the field declaration order, so callers must follow this
     * signature exactly. Each of the 18 instance fields is assigned here, including the two that
     * default to true.
     */
    public Config(long maxLengthUploadImage, boolean showAdsSocialProfile, boolean showAdsSocialFeed,
                  int feedPagingLength, int feedAdsPosition, int feedAmountOfPreloadAds, int feedFirstAdsPosition,
                  long notificationRemoveDuration, int forceUpdateVersionCode, int forceUpdateStatus,
                  boolean leaderBoardActive,  String leaderBoardMaintenanceMessage,
                  int hashTagLimitInMain, List<HashTagCategory> hashTagCategory, long maxLengthUploadGifImage,
                  int helpRatingCount, int notFunnyToHide, boolean showAdsSocialLeaderBoard) {
        this.maxLengthUploadImage = maxLengthUploadImage;
        this.showAdsSocialProfile = showAdsSocialProfile;
        this.showAdsSocialFeed = showAdsSocialFeed;
        this.feedPagingLength = feedPagingLength;
        this.feedAdsPosition = feedAdsPosition;
        this.feedAmountOfPreloadAds = feedAmountOfPreloadAds;
        this.feedFirstAdsPosition = feedFirstAdsPosition;
        this.notificationRemoveDuration = notificationRemoveDuration;
        this.forceUpdateVersionCode = forceUpdateVersionCode;
        this.forceUpdateStatus = forceUpdateStatus;
        this.leaderBoardActive = leaderBoardActive;
        this.leaderBoardMaintenanceMessage = leaderBoardMaintenanceMessage;
        this.hashTagLimitInMain = hashTagLimitInMain;
        this.maxLengthUploadGifImage = maxLengthUploadGifImage;
        this.hashTagCategory = hashTagCategory;
        this.helpRatingCount = helpRatingCount;
        this.notFunnyToHide = notFunnyToHide;
        this.showAdsSocialLeaderBoard = showAdsSocialLeaderBoard;

    }

}
