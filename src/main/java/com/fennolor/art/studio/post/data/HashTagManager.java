/*
 * Maintains the HashTag node of the Firebase Realtime Database, stored as tag/postId entries, and
 * pages posts by tag. queryPostsByTag reads a key range of one tag, HashTagQueryListener turns the
 * visible keys into posts, and HashTagPostsListener optionally passes them to loadAuthorsForPosts.
 * loadPostsForTags runs one such query per tag, merges the posts without duplicates and records a
 * post id per tag. The cancelled flag, read by both listener classes, suppresses every callback
 * once set.
 */
package com.fennolor.art.studio.post.data;

import android.text.TextUtils;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.HashTagInMain;
import com.fennolor.art.studio.social.model.Post;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HashTagManager {
    /**
     * Package-private so HashTagQueryListener and HashTagPostsListener can test it before each
     * callback.
     */
    boolean cancelled;

    private static DatabaseReference hashTagReference() {
        return FirebaseDatabase.getInstance().getReference("HashTag");
    }

    private boolean containsPost(Post finalPost, List<Post> posts){
        for (Post post: posts) {
            if (post.postId.equals(finalPost.postId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Removes from posts every entry whose postId already appears in finalPostList; the backward
     * loop keeps indexes valid while removing.
     */
    private void removeDuplicates(List<Post> finalPostList, List<Post> posts){
        for (int i = posts.size() - 1; i >= 0 ; i--){
            Post post = posts.get(i);

            if (containsPost(post, finalPostList)){
                posts.remove(i);
            }
        }
    }

    /**
     * Setting each tag/postId path to null in one updateChildren call deletes all the entries
     * together; a null or empty list writes nothing.
     */
    public static void removeHashTags(String postId, List<String> hashTags) {
        if (hashTags != null && hashTags.size() > 0) {
            Map<String, Object> values = new HashMap<>();
            for (String hash : hashTags) {
                values.put(hash + "/" + postId, null);
            }
            hashTagReference().updateChildren(values);
        }
    }

    /**
     * Overwrites each tag/postId entry with the map from HashTagInMain.toMap; HashTagQueryListener
     * skips entries whose hide flag is set.
     */
    public static void setHashTagsHidden(String postId, List<String> hashTags, boolean isHidden) {
        if (hashTags != null && hashTags.size() > 0) {
            Map<String, Object> values = new HashMap<>();
            for (String hash : hashTags) {
                values.put(hash + "/" + postId, new HashTagInMain().toMap(isHidden));
            }

            hashTagReference().updateChildren(values);
        }
    }

    /**
     * Marks posts liked by the current user, collects the distinct author ids, and loads their
     * authors. An empty or null list reports null. Nothing is reported once cancelled.
     */
    final void loadAuthorsForPosts(List<Post> posts, final PostListCallback callback) {
        if (posts != null && posts.size() > 0) {
            List<String> userIds = new ArrayList<>();
            for (Post post : posts) {
                if (SessionState.currentUser != null) {
                    boolean find = false;
                    // Each post must carry a non-null likedList, since it is iterated directly.
                    for (String likeId : post.likedList) {
                        if (likeId.equals(SessionState.currentUser.userId)) {
                            find = true;
                            break;
                        }
                    }
                    if (find) {
                        post.setLikedByCurrentUser(true);
                    }
                }
                // Each author id is collected once for loadPostAuthors.
                if (!SocialUtils.containsExact(post.authorId, userIds)) {
                    userIds.add(post.authorId);
                }
            }
            if (userIds.size() <= 0) {
                if (callback != null && !cancelled) {
                    callback.onPostsLoaded(null);
                }
                return;
            }
            new UserRepository().loadPostAuthors(userIds, posts, new UserRepository.PostsCallback() {
                @Override
                public void onResult(List<Post> posts) {
                    if (callback != null && !cancelled) {
                        callback.onPostsLoaded(posts);
                    }
                }
            });
        } else {
            if (callback != null && !cancelled) {
                callback.onPostsLoaded(null);
            }
        }
    }

    /**
     * A null startAt gives the last limit keys of the tag; otherwise the last limit keys up to and
     * including startAt. The tag is lowercased before the lookup.
     */
    public void queryPostsByTag(String startAt, String tag, int limit, boolean needLoadAuthors, final PostListCallback callback) {
        Query postRef = startAt == null ? hashTagReference().child(tag.toLowerCase()).orderByKey().limitToLast(limit) :
                hashTagReference().child(tag.toLowerCase()).orderByKey().endAt(startAt).limitToLast(limit);
        HashTagQueryListener queryListener = new HashTagQueryListener(this, callback, needLoadAuthors);
        postRef.addListenerForSingleValueEvent(queryListener);
    }

    public void loadPostsForTags(Map<String, String> hashTagAndKeys, int totalLimit, final HashTagsCallback callback) {
        if (hashTagAndKeys != null && hashTagAndKeys.size() > 0) {
            // A one-element array acts as a counter the anonymous callbacks can change.
            final int[] loadedCount = {0};
            final int numOfTags = hashTagAndKeys.size();
            final Map<String, String> firstPostIds = new HashMap<>();
            final List<Post> allPosts = new ArrayList<>();

            // The final step ignores its argument and reports the shared firstPostIds and
            // allPosts.
            final PostListCallback finish = new PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    if (callback != null && !cancelled) {
                        callback.onTagsLoaded(firstPostIds, allPosts);
                    }
                }
            };
            // Splits totalLimit evenly over the tags with a floor of 2: 10 posts over 3 tags asks
            // 3 per tag, 3 posts over 4 tags gives 0 and is raised to 2. The size check above
            // rules out division by zero.
            int minPostOfTag = totalLimit / hashTagAndKeys.size();
            if (minPostOfTag < 2) {
                minPostOfTag = 2;
            }
            for (Map.Entry<String, String> hashTagEntry : hashTagAndKeys.entrySet()) {
                final String startAt = hashTagEntry.getValue();
                final String tag = hashTagEntry.getKey();
                final int minCount = minPostOfTag;
                queryPostsByTag(startAt, tag, minCount, false, new PostListCallback() {
                    @Override
                    public void onPostsLoaded(List<Post> posts) {
                        loadedCount[0]++;
                        if (posts != null && posts.size() > 0) {
                            if (posts.size() == 1) {
                                // A single post is kept only on a first page (empty startAt) and
                                // never records an id for the tag.
                                if (TextUtils.isEmpty(startAt)) {
                                    removeDuplicates(allPosts, posts);
                                    allPosts.addAll(posts);
                                }
                            } else {
                                if (TextUtils.isEmpty(startAt)) {
                                    // if the number of posts >= min count, the tag is acceptable
                                    if (posts.size() >= minCount) {
                                        // On a first page the tag records its first post id only
                                        // when at least minCount posts came back.
                                        firstPostIds.put(tag, posts.get(0).postId);
                                    }
                                } else {
                                    // If the startAt value is not null: remove the last post
                                    posts.remove(posts.size() - 1);
                                    // The +1 counts the dropped post: with minCount 3 and three
                                    // posts returned, two remain and 2 + 1 >= 3 records the first
                                    // remaining post's id.
                                    if (posts.size() + 1 >= minCount) {
                                        firstPostIds.put(tag, posts.get(0).postId);
                                    }
                                }
                                // Posts already gathered from another tag are dropped before this
                                // tag's posts are added.
                                removeDuplicates(allPosts, posts);
                                allPosts.addAll(posts);
                            }
                        }
                        // Author loading starts only after every tag has answered; a tag that
                        // reports null still counts, but once cancelled is set the query listeners
                        // stop calling back and this point is not reached.
                        if (loadedCount[0] >= numOfTags) {
                            loadAuthorsForPosts(allPosts, finish);
                        }
                    }
                });
            }
        } else {
            if (callback != null && !cancelled) {
                callback.onTagsLoaded(null, null);
            }
        }
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public interface PostListCallback {
        void onPostsLoaded(List<Post> posts);
    }

    public interface HashTagsCallback {
        void onTagsLoaded(Map<String, String> hashTagAndNextKey, List<Post> posts);
    }
}
