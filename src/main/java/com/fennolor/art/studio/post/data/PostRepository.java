/*
 * Reads and writes posts under the "Post" node of the Firebase Realtime Database and keeps related
 * data in step: images in storage through ImageStorage, each author's post count and post id map
 * through UserRepository, and hashtag visibility through HashTagManager. Creating a post runs in
 * order: server time fetch, image upload, download URL lookup, record write. Every load answers
 * through a callback and marks the posts that SessionState.currentUser has liked, except
 * loadPostsByIds, which sets no liked flags. Loads that issue many reads count finished reads in
 * per-instance counters, and each load resets its counter. Likes and unlikes change the local Post
 * at once, then re-read the server copy and write it back whole.
 */
package com.fennolor.art.studio.post.data;

import android.app.Activity;
import android.net.Uri;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Like;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static members need no instance. The page, per-user, per-id and like methods are instance
 * methods because they share the counters at the end of the class, so two loads of one kind
 * started on the same instance count on one counter.
 */
public class PostRepository {

    // Callback cho single load
    public interface PostCallback {
        void onResult(Post post);
    }

    // Các interface callback khác
    public interface PostUploadCallback {
        void onSuccess(Post post);

        void onFailure();
    }

    /**
     * The post's timestamp comes from the server clock, or from the device clock if that fetch
     * reports an error. Both paths continue in uploadImageAndCreatePost with the same file,
     * caption, hashtags and GIF flag.
     */
    public static void createPost(final File file, final User user, final String caption, final List<String> hashTags,
                                  final boolean isGif, final PostUploadCallback callback) {
        // Fetch server time first
        ServerTimeHelper.fetchServerTime(new ServerTimeHelper.TimeCallback() {
            @Override
            public void onError() {
                // Fallback to local time if server time fails
                uploadImageAndCreatePost(file, user, caption, callback,
                        System.currentTimeMillis(), hashTags, isGif);
            }

            @Override
            public void onTimeReceived(Long timestamp) {
                uploadImageAndCreatePost(file, user, caption, callback,
                        timestamp, hashTags, isGif);
            }
        });

    }

    /**
     * Reads one post once. The snapshot's value is null when no post has that id, and the callers
     * in this class treat that as a missing post.
     */
    @SuppressWarnings({"ConstantConditions"})
    public static void attachPostListener(String postId, ValueEventListener listener) {
        postsReference().child(postId).addListenerForSingleValueEvent(listener);
    }

    /**
     * Chains two single reads, the post and then its author. The result is null when either read
     * is cancelled or the post is missing. A missing author still yields the post, with its author
     * unset.
     */
    public static void loadPost(String postId, final PostCallback callback) {
        postsReference().child(postId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onResult(null);
                }
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    final Post post = dataSnapshot.getValue(Post.class);
                    if (post != null) {
                        if (SessionState.currentUser != null) {
                            // The post is marked liked if the current user's id is anywhere in
                            // likedList; with no signed-in user the flag is left as loaded.
                            for (String userId : post.likedList) {
                                if (userId.equals(SessionState.currentUser.userId)) {
                                    post.setLikedByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        UserRepository.loadUser(post.authorId, new ValueEventListener() {
                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }

                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (dataSnapshot != null) {
                                    final User user = dataSnapshot.getValue(User.class);
                                    if (user != null) {
                                        post.author = user;
                                        if (SessionState.currentUser != null) {
                                            for (String userId : user.followerList) {
                                                if (userId.equals(SessionState.currentUser.userId)) {
                                                    post.author.followByCurrentUser(true);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (callback != null) {
                                    callback.onResult(post);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(null);
                    }
                }
            }
        });
    }

    /**
     * Root of the post records; buildPost and unlikePost reach the same node through
     * getReference("Post").
     */
    @SuppressWarnings({"ConstantConditions"})
    public static DatabaseReference postsReference() {
        return FirebaseDatabase.getInstance().getReference().child("Post");
    }

    /**
     * Linear scan with value.equals, so value must be non-null, while null items in the list are
     * tolerated.
     */
    private boolean contains(List<String> list, String value) {
        for (String item : list) {
            if (value.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * push() makes a unique key on the device, so the id is known before the write. setValue is
     * not awaited, so the returned post may reach the caller before the server has it.
     */
    private static Post buildPost(User user, String caption, String imageUrl,
                                  long timestamp, String imageStorageName, boolean isGif) {
        DatabaseReference postsReference = FirebaseDatabase.getInstance().getReference("Post");
        String postId = postsReference.push().getKey();

        Post post = new Post(postId, user.userId, caption, imageUrl, timestamp, imageStorageName,
                isGif ? Post.TYPE_GIF : Post.TYPE_NORMAL);
        postsReference.child(postId).setValue(post);
        return post;
    }

    private static void uploadImageAndCreatePost(final File file, final User user, final String caption,
                                                 final PostUploadCallback callback, final long timestamp,
                                                 final List<String> hashTags, final boolean isGif) {
        final StorageReference storageRef = ImageStorage.getImageReference(user.userId, false);
        // The path inside the storage bucket is saved on the post so that deletePost can later
        // remove the image through ImageStorage.deleteImage.
        final String storageName = storageRef.getPath();
        storageRef
                .putFile(Uri.fromFile(file))
                .continueWithTask(
                        new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                            // Turns a finished upload into a request for its download URL.
                            // Rethrowing the upload's error makes the following listener see a
                            // failed task and report onFailure.
                            @Override
                            public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                                if (task.isSuccessful()) {
                                    return storageRef.getDownloadUrl();
                                } else {
                                    throw task.getException();
                                }
                            }
                        })
                .addOnCompleteListener(
                        new OnCompleteListener<Uri>() {
                            @Override
                            public void onComplete(Task<Uri> task) {
                                if (task.isSuccessful()) {
                                    // The timestamp is stored negated, so 1000 becomes -1000 and
                                    // an ascending sort on that field lists newer posts first. The
                                    // download URL, the storage path and the GIF or normal type
                                    // also go into the record.
                                    Post post = buildPost(user, caption, task.getResult().toString(), -timestamp, storageName, isGif);
                                    // The caller's User is updated in place alongside the server
                                    // (post count, post id map and author link), so anything
                                    // holding that object sees the new post without reloading.
                                    int postCount = user.postCount + 1;
                                    user.postCount = postCount;
                                    post.author = user;
                                    UserRepository.updatePostCount(user.userId, postCount);
                                    UserRepository.addPostToUser(user.userId, post.postId);
                                    user.postIdList.put(post.postId, true);
                                    // false marks the post's hashtags visible; markNotFunny may
                                    // later set them hidden.
                                    HashTagManager.setHashTagsHidden(post.postId, hashTags, false);
                                    if (callback != null) {
                                        callback.onSuccess(post);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onFailure();
                                    }
                                }
                            }
                        });
    }

    /**
     * Does nothing without a post id. It removes the record, then the image when a storage path
     * was saved, then the author bookkeeping and hashtags, and it awaits none of these writes.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void deletePost(final Activity activity, final Post post, final User user, final List<String> hashTags) {
        if (post != null && post.postId != null) {
            postsReference().child(post.postId).removeValue();
            if (post.imageStorageName != null && !post.imageStorageName.equals("")) {
                ImageStorage.deleteImage(activity, post.imageStorageName);
            }
            if (user != null) {
                // The count is clamped so it never goes negative: a user at 0 stays at 0 instead
                // of -1.
                int postCount = user.postCount - 1;
                if (postCount < 0) {
                    postCount = 0;
                }
                user.postCount = postCount;
                UserRepository.updatePostCount(user.userId, user.postCount);
                UserRepository.removePostFromUser(user.userId, post.postId);
                user.postIdList.remove(post.postId);
            }

            HashTagManager.removeHashTags(post.postId, hashTags);
        }
    }

    /**
     * Picks the query from the arguments. A negative pageSize reads every post, a null key reads
     * the last pageSize posts by key, and a given key reads the pageSize posts ending at it. endAt
     * is inclusive, so with pageSize 10 and key k the page holds up to 10 posts with keys up to
     * and including k.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void loadPostsPage(String postKey, int pageSize, PostListCallback callback) {
        // Reset before the query so that AuthorValueListener counts this page's author reads from
        // zero.
        this.loadedCount = 0;
        Query query;
        if (pageSize < 0) {
            query = postsReference();
        } else if (postKey == null) {
            query = postsReference().orderByKey().limitToLast(pageSize);
        } else {
            query = postsReference().orderByKey().endAt(postKey).limitToLast(pageSize);
        }
        query.addListenerForSingleValueEvent(new PostsValueListener(this, callback));
    }

    /**
     * Matches posts whose authorId equals the given user's id and attaches that same User object
     * to each, without reading authors or setting follow flags. A cancelled query answers null,
     * and a null snapshot answers an empty list.
     */
    public void loadPostsByAuthor(final User author, final PostListCallback callback) {
        postsReference()
                .orderByChild("authorId")
                .equalTo(author.userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        if (callback != null) {
                            callback.onPostsLoaded(null);
                        }
                    }

                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        final List<Post> posts = new ArrayList<>();
                        if (dataSnapshot != null && dataSnapshot.getChildren() != null) {
                            for (DataSnapshot postDataSnapshot : dataSnapshot.getChildren()) {
                                if (postDataSnapshot != null) {
                                    Post post = postDataSnapshot.getValue(Post.class);
                                    if (post != null) {
                                        posts.add(post);
                                    }
                                }
                            }
                            for (Post post : posts) {
                                if (SessionState.currentUser != null) {
                                    for (String userId : post.likedList) {
                                        if (userId.equals(SessionState.currentUser.userId)) {
                                            post.setLikedByCurrentUser(true);
                                            break;
                                        }
                                    }
                                }
                                post.author = author;
                            }
                            if (callback != null) {
                                callback.onPostsLoaded(posts);
                            }
                        } else {
                            if (callback != null) {
                                callback.onPostsLoaded(posts);
                            }
                        }
                    }
                });
    }

    //filter funny hashTags
    public List<String> getFunnyHashTags(List<String> hashTags) {
        // Only categories named exactly "Funny" in SessionState.config take part; without a config
        // or category list the result is empty.
        List<String> funnyHashTags = new ArrayList<>();
        if (SessionState.config != null && SessionState.config.hashTagCategory != null) {
            for (HashTagCategory category : SessionState.config.hashTagCategory) {
                if (category.name.equals("Funny")) {
                    // The category's tag list is copied, so adding the name "Funny" itself leaves
                    // the shared config unchanged.
                    List<String> tags = new ArrayList<>(category.hashTagList);
                    if (!SocialUtils.containsExact("Funny", tags)) {
                        tags.add("Funny");
                    }
                    for (int i = 0; i < tags.size(); i++) {
                        // Category tags are lowercased and trimmed before the lookup, so "Funny"
                        // is searched as "funny"; markNotFunny passes its tags through
                        // SocialUtils.normalizeTags before calling here.
                        String hashTagName = tags.get(i).toLowerCase().trim();
                        if (SocialUtils.containsExact(hashTagName, hashTags)) {
                            funnyHashTags.add(hashTagName);
                        }
                    }
                }
            }
        }
        return funnyHashTags;
    }

    /**
     * Starts one read per key of user.postIdList and answers once every read has come back,
     * whether it succeeded or not. Missing posts are skipped, so the list may be shorter than the
     * map, and its order follows the order in which the reads finish. An empty or absent map
     * answers null right away.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void loadUserPosts(final User user, final PostListCallback callback) {
        if (user.postIdList != null && user.postIdList.size() > 0) {
            // Shared by every listener of this load. Each finished read adds one, and the read
            // that reaches totalCount delivers the list.
            this.loadedUserCount = 0;
            final int totalCount = user.postIdList.size();
            final List<Post> posts = new ArrayList<>();
            for (Map.Entry<String, Object> entry : user.postIdList.entrySet()) {
                attachPostListener(entry.getKey(), new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loadedUserCount++;
                        Post post = dataSnapshot.getValue(Post.class);
                        if (post != null) {
                            if (SessionState.currentUser != null) {
                                for (String userId : post.likedList) {
                                    if (userId.equals(SessionState.currentUser.userId)) {
                                        post.setLikedByCurrentUser(true);
                                        break;
                                    }
                                }
                            }
                            post.author = user;
                            posts.add(post);
                        }
                        if (callback != null) {
                            // With 4 ids and one cancelled read, the fourth callback to run still
                            // brings the count to 4 and delivers the 3 loaded posts.
                            if (loadedUserCount >= totalCount) {
                                callback.onPostsLoaded(posts);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        loadedUserCount++;
                        if (callback != null) {
                            if (loadedUserCount >= totalCount) {
                                callback.onPostsLoaded(posts);
                            }
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onPostsLoaded(null);
            }
        }
    }

    /**
     * Uses the same counting scheme as loadUserPosts, over a list of ids. It keeps only posts
     * whose hide flag is false and sets neither liked flags nor authors.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void loadPostsByIds(List<String> postIdList, final PostListCallback callback) {
        if (postIdList != null && postIdList.size() > 0) {
            this.loadedListCount = 0;
            final int totalCount = postIdList.size();
            final List<Post> posts = new ArrayList<>();
            for (String postId : postIdList) {
                attachPostListener(postId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        loadedListCount++;
                        Post post = dataSnapshot.getValue(Post.class);
                        if (post != null) {
                            if (!post.hide) {
                                posts.add(post);
                            }
                        }
                        if (callback != null) {
                            if (loadedListCount >= totalCount) {
                                callback.onPostsLoaded(posts);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        loadedListCount++;
                        if (callback != null) {
                            if (loadedListCount >= totalCount) {
                                callback.onPostsLoaded(posts);
                            }
                        }
                    }
                });
            }
        } else {
            if (callback != null) {
                callback.onPostsLoaded(null);
            }
        }
    }

    /**
     * A null value in updateChildren deletes that child, so only this user's entry under
     * notFunnyList is removed. The local post is changed to match without waiting for the write.
     */
    public void removeNotFunny(Post post, User user) {
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("notFunnyList/" + user.userId, null);
        postsReference().child(post.postId).updateChildren(childUpdates);

        post.setNotFunnyByCurrentUser(false);
        post.notFunnyList.remove(user.userId);
    }

    /**
     * Each vote is stored as a small map with hide set to false under the user's id. It is written
     * on the server and mirrored on the local post.
     */
    @SuppressWarnings("ConstantConditions")
    public void markNotFunny(final Post post, final User user, final List<String> hashTags) {
        Map<String, Object> notFunnyObj = new HashMap<>();
        notFunnyObj.put("hide", false);
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("notFunnyList/" + user.userId, notFunnyObj);
        postsReference().child(post.postId).updateChildren(childUpdates);

        post.setNotFunnyByCurrentUser(true);
        post.notFunnyList.put(user.userId, notFunnyObj);

        // Hiding is judged from the local post's count. With a threshold of 3 from
        // SessionState.getNotFunnyToHide(), the vote that brings getNotFunnyCount() to 3 hides
        // this post's funny hashtags, and every later vote hides them again.
        int notFunnyCount = post.getNotFunnyCount();
        if (notFunnyCount >= SessionState.getNotFunnyToHide()) {
            //set all hashTag is funny is hidden
            List<String> fHashTags = SocialUtils.normalizeTags(hashTags);
            fHashTags = getFunnyHashTags(fHashTags);
            HashTagManager.setHashTagsHidden(post.postId, fHashTags, true);
        }
    }

    /**
     * The local post is marked liked first so the screen can update at once. The server copy is
     * then read fresh, so likes that others added in the meantime are kept when the whole post is
     * written back.
     */
    @SuppressWarnings({"ConstantConditions"})
    public void likePost(final Post post, final User user, final NotificationManager.NotifyCallback callback) {
        post.setLikedByCurrentUser(true);
        if (!contains(post.likedList, user.userId)) {
            post.likedList.add(user.userId);
        }

        attachPostListener(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                final Post currentPost = dataSnapshot.getValue(Post.class);
                // Only a user not already in the server's likedList adds a like, a Like entry with
                // the server timestamp placeholder and a notification to the author, and the
                // callback result then comes from NotificationManager. A missing post or a
                // repeated like answers false.
                if (currentPost != null && !contains(currentPost.likedList, user.userId)) {
                    currentPost.likedList.add(user.userId);
                    currentPost.likeDateTimeList.add(new Like(ServerValue.TIMESTAMP, user.userId));
                    // The local post takes the server's list so that its likes match what is being
                    // written.
                    post.likedList = currentPost.likedList;
                    postsReference().child(currentPost.postId).setValue(currentPost);
                    new NotificationManager().addNotificationToUser(System.currentTimeMillis(),
                            new UserForNotification(user.userId, user.displayName, user.avatarUrl,
                                    null, ServerValue.TIMESTAMP), currentPost.postId,
                            currentPost.authorId, Notification.TYPE_LIKE, callback);
                } else {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    @SuppressWarnings({"ConstantConditions"})
    public void unlikePost(final Post post, final User user, final NotificationManager.NotifyCallback callback) {
        // Walks backwards because remove(i) shifts later items down, and going forwards would skip
        // the entry right after a removed one. Every copy of the id is removed, not just the
        // first.
        for (int i = post.likedList.size() - 1; i >= 0; i--) {
            if (post.likedList.get(i).equals(user.userId)) {
                post.likedList.remove(i);
                post.setLikedByCurrentUser(false);
            }
        }
        DatabaseReference postsReference = FirebaseDatabase.getInstance().getReference("Post");
        attachPostListener(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    final Post currentPost = dataSnapshot.getValue(Post.class);
                    if (currentPost != null) {
                        boolean changed = false;
                        for (int i = currentPost.likedList.size() - 1; i >= 0; i--) {
                            if (currentPost.likedList.get(i).equals(user.userId)) {
                                currentPost.likedList.remove(i);
                                changed = true;
                            }
                        }
                        // Like entries are matched by authorId, which holds the liker's id as set
                        // in likePost.
                        for (int i = currentPost.likeDateTimeList.size() - 1; i >= 0; i--) {
                            if (currentPost.likeDateTimeList.get(i).authorId.equals(user.userId)) {
                                currentPost.likeDateTimeList.remove(i);
                                changed = true;
                            }
                        }
                        // Writes back and removes the like notification only if something was
                        // removed; otherwise nothing is written and the callback gets false.
                        if (changed) {
                            post.likedList = currentPost.likedList;
                            postsReference.child(currentPost.postId).setValue(currentPost);
                            new NotificationManager().removeNotification(currentPost.postId,
                                    currentPost.authorId, user.userId, null, Notification.TYPE_LIKE, callback);
                            return;
                        }
                    }
                }
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Receives null for a cancelled page or author query and for an empty id list or map; other
     * empty results arrive as an empty list.
     */
    public interface PostListCallback {
        void onPostsLoaded(List<Post> posts);
    }

    /**
     * Package-visible so that AuthorValueListener can count through outer.repository;
     * loadPostsPage resets it.
     */
    int loadedCount;
    /**
     * Counts finished reads for loadUserPosts only.
     */
    private int loadedUserCount;

    /**
     * Counts finished reads for loadPostsByIds only.
     */
    private int loadedListCount;
}
