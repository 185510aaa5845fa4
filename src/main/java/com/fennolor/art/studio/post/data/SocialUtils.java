package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Small helpers of the social side: stored times, tag lists and the paging of a category's tags.
 */
public class SocialUtils {

    /**
     * Reads a time nested as {"value": time}. A Long comes back from the database, a String from
     * setDateTime(long), and a Map is a server timestamp that was not written yet, which gives 0.
     */
    public static long getLongValue(Map<String, Object> map, String key) {
        // A null map, and a value that is missing or of another type, both read as 0.
        if (map == null) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong((String) value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean containsExact(String value, List<String> list) {
        if (list == null) {
            return false;
        }
        for (String item : list) {
            if (item != null && item.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsInteger(int value, List<Integer> list) {
        if (list == null) {
            return false;
        }
        for (Integer item : list) {
            // Compares as int by unboxing; the null check comes first because unboxing a null
            // Integer throws.
            if (item != null && item == value) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tags as they are keyed under HashTag/: no leading '#', trimmed, lowercase, no empties and no
     * repeats, in the given order.
     */
    public static List<String> normalizeTags(List<String> tags) {
        Set<String> result = new LinkedHashSet<>();
        if (tags != null) {
            for (String tag : tags) {
                String normalized = normalizeTag(tag);
                // Tags made only of '#' and spaces normalize to "" and are dropped here.
                if (normalized.length() > 0) {
                    result.add(normalized);
                }
            }
        }
        return new ArrayList<>(result);
    }

    /**
     * The tags typed in a caption, as normalizeTags gives them, without the characters that a
     * database key cannot hold.
     */
    public static List<String> toHashTagList(List<String> tags) {
        List<String> cleaned = new ArrayList<>();
        if (tags != null) {
            for (String tag : tags) {
                if (tag != null) {
                    // Removes . $ # [ ] and / anywhere in the tag before normalizing, so "#my.tag"
                    // becomes "mytag".
                    cleaned.add(tag.replaceAll("[.$#\\[\\]/]", ""));
                }
            }
        }
        return normalizeTags(cleaned);
    }

    private static String normalizeTag(String tag) {
        if (tag == null) {
            return "";
        }
        String result = tag.trim();
        // Strips every leading '#', along with spaces between them, so " # #Cat " becomes "cat".
        while (result.startsWith("#")) {
            result = result.substring(1).trim();
        }
        return result.toLowerCase();
    }

    public static boolean isGifFile(String path) {
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /**
     * Adds the category's tags from cursor on to tagsMap, each with no start key, until the map
     * holds half a page of tags (at least one), and returns the cursor after the last tag used.
     * While tags remain the cursor moves on by at least one, and past the end nothing is added, so
     * a caller that retries on an empty page always comes to an end. With include, the category
     * name also counts as one of its tags.
     */
    public static int fillTagMap(boolean include, HashTagCategory category, Map<String, String> tagsMap,
                                 int pageLength, int cursor) {
        if (category == null || tagsMap == null) {
            return cursor;
        }
        // Half a page rounded down, never below one: a pageLength of 10 gives 5, and 1 gives 1.
        int tagCount = Math.max(1, pageLength / 2);
        // The name is added before the tags and counts toward tagCount, but it does not move the
        // cursor.
        if (include && category.name != null) {
            String name = normalizeTag(category.name);
            if (name.length() > 0 && !tagsMap.containsKey(name)) {
                tagsMap.put(name, null);
            }
        }
        List<String> tags = category.hashTagList;
        if (tags == null) {
            return cursor;
        }
        // A negative cursor starts from the first tag.
        int next = Math.max(0, cursor);
        boolean first = true;
        // first keeps the loop going until one new tag is added, even when the map is already
        // full. Empty and repeated tags are skipped but still advance next.
        while (next < tags.size() && (first || tagsMap.size() < tagCount)) {
            String tag = normalizeTag(tags.get(next));
            next++;
            if (tag.length() > 0 && !tagsMap.containsKey(tag)) {
                tagsMap.put(tag, null);
                first = false;
            }
        }
        return next;
    }

    /**
     * Brings a user read from the database to the current shape: every list and map present, and
     * no one listed twice as follower or followed. The user is saved only when something changed.
     */
    public static void migrateUserVersion(User user) {
        if (user == null || user.userId == null) {
            return;
        }
        boolean changed = false;
        if (user.followerList == null) {
            user.followerList = new ArrayList<>();
            changed = true;
        }
        if (user.followingList == null) {
            user.followingList = new ArrayList<>();
            changed = true;
        }
        if (user.postIdList == null) {
            user.postIdList = new HashMap<>();
            changed = true;
        }
        if (user.notificationsList == null) {
            user.notificationsList = new ArrayList<>();
            changed = true;
        }
        // LinkedHashSet drops repeats and keeps each id at its first position; equal sizes mean
        // nothing was repeated.
        List<String> followers = new ArrayList<>(new LinkedHashSet<>(user.followerList));
        if (followers.size() != user.followerList.size()) {
            user.followerList = followers;
            changed = true;
        }
        List<String> following = new ArrayList<>(new LinkedHashSet<>(user.followingList));
        if (following.size() != user.followingList.size()) {
            user.followingList = following;
            changed = true;
        }
        // A user already in shape causes no write.
        if (changed) {
            UserRepository.saveUser(user);
        }
    }
}
