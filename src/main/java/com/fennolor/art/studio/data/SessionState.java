/*
 * Holds process-wide static session data (config, current user, current post and meme state) and
 * exposes config-backed settings with built-in fallbacks. Each getter returns the config field
 * when config is set, and also requires the field to be above zero for every getter except the
 * first ads position; otherwise the hard-coded default is used. Config is read on every call, so
 * assigning a new Config changes later results without any reset.
 */
package com.fennolor.art.studio.data;

import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.MakeMeme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

public class SessionState {

    //global data:
    public static Config config;

    public static User currentUser;
    public static Post currentPost;

    public static MakeMeme makeMeme;

    public static long getNotificationRemoveDuration() {
        long defaultValue = 172800000L;
        // Example: a null config, or a notificationRemoveDuration of 0 or below, gives 172800000.
        // A config value of 86400000 is returned unchanged.
        if (config != null && config.notificationRemoveDuration > 0) {
            return config.notificationRemoveDuration;
        }
        return defaultValue;
    }

    public static int getFeedPagingLength() {
        int defaultValue = 10;
        if (config != null && config.feedPagingLength > 0) {
            return config.feedPagingLength;
        }
        return defaultValue;
    }

    public static int getNotFunnyToHide() {
        int defaultValue = 5;
        if (config != null && config.notFunnyToHide > 0) {
            return config.notFunnyToHide;
        }
        return defaultValue;
    }

    public static int getHelpRatingCount() {
        int defaultValue = 5;
        if (config != null && config.helpRatingCount > 0) {
            return config.helpRatingCount;
        }
        return defaultValue;
    }

    public static int getFeedFirstAdsPosition() {
        int defaultValue = 3;
        // Unlike the other getters, there is no positive check here. Once config exists, its value
        // is returned even when it is zero or negative, so a config value of 0 is returned instead
        // of 3.
        if (config != null) {
            return config.feedFirstAdsPosition;
        }
        return defaultValue;
    }

    public static int getFeedAdsPosition() {
        int defaultValue = 8;
        if (config != null && config.feedAdsPosition > 0) {
            return config.feedAdsPosition;
        }
        return defaultValue;
    }

    public static long getMaxImageUploadSize() {
        long defaultValue = 1572864L;
        if (config != null && config.maxLengthUploadImage > 0) {
            return config.maxLengthUploadImage;
        }
        return defaultValue;
    }

    public static long getMaxGifUploadSize() {
        long defaultValue = 52428800L;
        if (config != null && config.maxLengthUploadGifImage > 0) {
            return config.maxLengthUploadGifImage;
        }
        return defaultValue;
    }

    /**
     * These two values are fixed and never read from config.
     */
    public static long getDefaultRetryCount() {
        return 3L;
    }

    public static int getDefaultPageIndex() {
        return 1;
    }
}
