package com.fennolor.art.studio.post.data;

import android.app.Activity;
import android.net.Uri;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the "User" node of the realtime database: single user reads, profile and
 * post-list updates, sign-in, and follow and unfollow, which change both users' lists and the
 * followed user's notifications.
 */
public class UserRepository {

    public interface UsersCallback {
        void onResult(List<User> users);
    }

    public interface PostsCallback {
        void onResult(List<Post> posts);
    }

    public interface CompletionCallback {
        void onSuccess();

        void onFailure();
    }

    public interface UpdateCallback extends CompletionCallback {
    }

    /**
     * Every user is stored at User/<userId>.
     */
    private static DatabaseReference usersReference() {
        return FirebaseDatabase.getInstance().getReference("User");
    }

    /**
     * A single read of User/<userId>. The listener fires once; a missing user gives a snapshot
     * whose value is null.
     */
    public static void loadUser(String userId, ValueEventListener listener) {
        usersReference().child(userId).addListenerForSingleValueEvent(listener);
    }

    /**
     * The whole user is written, notifications and lists included.
     */
    public static void saveUser(User user) {
        // setValue replaces the whole node, so fields changed elsewhere since this user was read
        // are overwritten.
        usersReference().child(user.userId).setValue(user);
    }

    /**
     * Only the fields the profile screen edits are written, so lists changed elsewhere meanwhile
     * are kept.
     */
    public static void updateProfile(User user) {
        Map<String, Object> values = new HashMap<>();
        values.put("displayName", user.displayName);
        values.put("gender", user.gender);
        values.put("avatarUrl", user.avatarUrl);
        // updateChildren writes only these three keys; a null value among them removes that key.
        usersReference().child(user.userId).updateChildren(values);
    }

    /**
     * Uploads the new avatar to storage, stores its download URL as the avatar and then writes the
     * profile. Any failure on the way reports onFailure and leaves the stored profile unchanged.
     */
    public static void updateProfileWithAvatar(Activity activity, final User user, Uri avatarUri,
                                               final UpdateCallback callback) {
        final StorageReference storageRef = ImageStorage.getImageReference(user.userId, true);
        storageRef.putFile(avatarUri)
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // Rethrowing fails the chained task, so the download URL is never
                        // requested and the listener below reports failure.
                        if (!task.isSuccessful()) {
                            throw task.getException();
                        }
                        return storageRef.getDownloadUrl();
                    }
                })
                .addOnCompleteListener(activity, new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(Task<Uri> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            user.avatarUrl = task.getResult().toString();
                            // The profile write is not awaited; onSuccess means the URL was
                            // obtained, not that the write has landed.
                            updateProfile(user);
                            if (callback != null) {
                                callback.onSuccess();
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
     * Writes the user's notification list, then reads the user back into the listener.
     */
    public static void saveNotifications(User user, ValueEventListener listener) {
        usersReference().child(user.userId).child("notificationsList").setValue(user.notificationsList);
        // The read is issued right after the write, without waiting for it to complete.
        loadUser(user.userId, listener);
    }

    public static void updatePostCount(String userId, int postCount) {
        // Overwrites the stored count with the given value; nothing is incremented.
        usersReference().child(userId).child("postCount").setValue(postCount);
    }

    public static void addPostToUser(String userId, String postId) {
        // Posts are keys with true as the value, so adding the same post twice keeps a single
        // entry.
        usersReference().child(userId).child("postIdList").child(postId).setValue(true);
    }

    public static void removePostFromUser(String userId, String postId) {
        usersReference().child(userId).child("postIdList").child(postId).removeValue();
    }

    public static void updatePostIdList(String userId, Map<String, Object> postIdList) {
        // Replaces the whole map.
        usersReference().child(userId).child("postIdList").setValue(postIdList);
    }

    /**
     * After a sign-in: loads the stored user, or creates one from the signed-in account, and makes
     * it SessionState.currentUser before onSuccess.
     */
    public static void loadOrCreateUser(final String packageName, final FirebaseUser firebaseUser,
                                        final String userId, final CompletionCallback callback) {
        loadUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User user = dataSnapshot != null ? dataSnapshot.getValue(User.class) : null;
                if (user != null) {
                    // This may write the user back before the session takes it.
                    SocialUtils.migrateUserVersion(user);
                    SessionState.currentUser = user;
                    if (callback != null) {
                        callback.onSuccess();
                    }
                    return;
                }
                String displayName = firebaseUser != null ? firebaseUser.getDisplayName() : null;
                Uri photoUrl = firebaseUser != null ? firebaseUser.getPhotoUrl() : null;
                // The new user takes the account's display name and photo, and either may be null.
                final User newUser = new User(userId, displayName, photoUrl != null ? photoUrl.toString() : null);
                newUser.packageName = packageName;
                // currentUser is set only after the write succeeds; a failed creation leaves it as
                // it was.
                usersReference().child(userId).setValue(newUser).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            SessionState.currentUser = newUser;
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure();
                            }
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Loads each listed user once, in list order. Users that are missing or fail to load are left
     * out; the callback fires once, after every read has answered.
     */
    public void loadUsers(List<String> userIds, final UsersCallback callback) {
        // Repeated ids are read once, with each id kept at its first position.
        final List<String> ids = userIds == null ? new ArrayList<String>()
                : new ArrayList<>(new LinkedHashSet<>(userIds));
        if (ids.isEmpty()) {
            if (callback != null) {
                callback.onResult(new ArrayList<User>());
            }
            return;
        }
        // Each result goes to its id's slot, so the list keeps id order whatever order the answers
        // arrive in.
        final User[] loaded = new User[ids.size()];
        // A one-element array, so the anonymous listeners can share and change the count.
        final int[] answered = {0};
        for (int i = 0; i < ids.size(); i++) {
            final int index = i;
            loadUser(ids.get(i), new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    loaded[index] = dataSnapshot != null ? dataSnapshot.getValue(User.class) : null;
                    answer();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    answer();
                }

                private void answer() {
                    answered[0]++;
                    // The last answer, success or failure, delivers the result; slots left null by
                    // missing or failed reads are skipped.
                    if (answered[0] >= loaded.length && callback != null) {
                        List<User> users = new ArrayList<>();
                        for (User user : loaded) {
                            if (user != null) {
                                users.add(user);
                            }
                        }
                        callback.onResult(users);
                    }
                }
            });
        }
    }

    /**
     * Loads each author once and sets it on every post of that author, marked as followed when
     * the session user is among its followers. Posts whose author fails to load keep a null
     * author. The callback fires once, after every read has answered.
     */
    public void loadPostAuthors(List<String> userIds, final List<Post> posts, final PostsCallback callback) {
        // Repeated ids are read once; the callback gets the same posts list, changed in place.
        final List<String> ids = userIds == null ? new ArrayList<String>()
                : new ArrayList<>(new LinkedHashSet<>(userIds));
        if (ids.isEmpty()) {
            if (callback != null) {
                callback.onResult(posts);
            }
            return;
        }
        final int[] answered = {0};
        for (final String userId : ids) {
            loadUser(userId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    User author = dataSnapshot != null ? dataSnapshot.getValue(User.class) : null;
                    if (author != null) {
                        if (SessionState.currentUser != null
                                && author.followerList.contains(SessionState.currentUser.userId)) {
                            author.followByCurrentUser(true);
                        }
                        for (Post post : posts) {
                            // Posts are matched by authorId, so one read serves every post of that
                            // author.
                            if (userId.equals(post.authorId)) {
                                post.author = author;
                            }
                        }
                    }
                    answer();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    answer();
                }

                private void answer() {
                    answered[0]++;
                    // Answers are counted against the deduplicated ids.
                    if (answered[0] >= ids.size() && callback != null) {
                        callback.onResult(posts);
                    }
                }
            });
        }
    }

    /**
     * Both users' lists change at once, so the screens can redraw right after the call. The
     * followed user is then read again, so followers added by others meanwhile are kept, and gets
     * the follower and a type 4 notification in one write. The callback fires once.
     */
    public static void followUser(final User target, final User current,
                                  final NotificationManager.NotifyCallback callback) {
        // Checked first, so a repeated follow adds no duplicate.
        if (!target.followerList.contains(current.userId)) {
            target.followerList.add(current.userId);
        }
        target.followByCurrentUser(true);
        if (!current.followingList.contains(target.userId)) {
            current.followingList.add(target.userId);
        }
        // Written without waiting and before the target is read, so it stays written even when
        // that read fails.
        usersReference().child(current.userId).child("followingList").setValue(current.followingList);
        loadUser(target.userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The stored target, not the one passed in, receives the follower, which keeps
                // followers others added since it was loaded.
                User storedTarget = dataSnapshot != null ? dataSnapshot.getValue(User.class) : null;
                if (storedTarget == null) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                if (!storedTarget.followerList.contains(current.userId)) {
                    storedTarget.followerList.add(current.userId);
                }
                usersReference().child(storedTarget.userId).child("followerList").setValue(storedTarget.followerList);
                // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own
                // time on write.
                new NotificationManager().addNotification(System.currentTimeMillis(),
                        new UserForNotification(current.userId, current.displayName, current.avatarUrl,
                                null, ServerValue.TIMESTAMP), null, storedTarget, Notification.TYPE_FOLLOW, callback);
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
     * The mirror of followUser: both lists lose every entry of the other user at once, then the
     * stored follower list is written and the type 4 notification entry of this user is removed.
     */
    public static void unfollowUser(final User target, final User current,
                                    final NotificationManager.NotifyCallback callback) {
        // removeAll drops every copy, so a list that held the id twice loses both.
        removeAll(target.followerList, current.userId);
        target.followByCurrentUser(false);
        removeAll(current.followingList, target.userId);
        usersReference().child(current.userId).child("followingList").setValue(current.followingList);
        loadUser(target.userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User storedTarget = dataSnapshot != null ? dataSnapshot.getValue(User.class) : null;
                if (storedTarget == null) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                    return;
                }
                // The freshly read list loses this user and keeps any other changes made
                // meanwhile.
                removeAll(storedTarget.followerList, current.userId);
                usersReference().child(storedTarget.userId).child("followerList").setValue(storedTarget.followerList);
                new NotificationManager().removeNotification(null, storedTarget.userId, current.userId,
                        null, Notification.TYPE_FOLLOW, callback);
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
     * Follow by id, from the leader board: the followed user is loaded first. A user that does not
     * exist reports false and the following list is left as it was.
     */
    public static void addFollower(final String targetId, final User current,
                                   final NotificationManager.NotifyCallback callback) {
        // Copied before the change, so a failed read can restore it.
        List<String> before = new ArrayList<>(current.followingList);
        if (!current.followingList.contains(targetId)) {
            current.followingList.add(targetId);
        }
        changeFollowById(targetId, current, before, true, callback);
    }

    /**
     * Unfollow by id, from the leader board; the mirror of addFollower.
     */
    public static void removeFollower(final String targetId, final User current,
                                      final NotificationManager.NotifyCallback callback) {
        List<String> before = new ArrayList<>(current.followingList);
        removeAll(current.followingList, targetId);
        changeFollowById(targetId, current, before, false, callback);
    }

    /**
     * Loads the user by id and follows or unfollows it; a user that can't be read puts the
     * following list back as it was before and reports false.
     */
    private static void changeFollowById(String targetId, final User current, final List<String> before,
                                         final boolean follow,
                                         final NotificationManager.NotifyCallback callback) {
        loadUser(targetId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                User target = dataSnapshot != null ? dataSnapshot.getValue(User.class) : null;
                if (target == null) {
                    // A missing user takes the cancelled path; onCancelled does not use its
                    // argument, so null is passed.
                    onCancelled(null);
                } else if (follow) {
                    followUser(target, current, callback);
                } else {
                    unfollowUser(target, current, callback);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only the local list is restored, since nothing was written before this read.
                current.followingList = before;
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }

    private static void removeAll(List<String> list, String value) {
        // Walks backwards, so removing an entry does not shift the ones still to be checked.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (value.equals(list.get(i))) {
                list.remove(i);
            }
        }
    }
}
