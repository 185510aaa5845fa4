/*
 * Adds and removes comments on posts stored under the Post node of the Firebase Realtime Database,
 * and fills in comment authors. Both writes read the current post through
 * PostRepository.attachPostListener, change its commentList, write the whole post back with
 * setValue, then ask NotificationManager to add or remove the matching notifications before
 * reporting through BooleanCallback. loadCommentAuthors instead issues one UserRepository.loadUser
 * per comment and reports once all have answered, counted in the count field.
 */
package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class CommentManager {
    /**
     * Replies counted by the current loadCommentAuthors call; reset at its start, so each instance
     * tracks one load at a time.
     */
    private int count;

    /**
     * Prefers the server clock for the comment time; time is used only when the server time cannot
     * be fetched.
     */
    public static void addComment(final Post post, final String commentText, final long time,
                                  final User author, final BooleanCallback callback) {
        // for getting server time
        ServerTimeHelper.fetchServerTime(new ServerTimeHelper.TimeCallback() {
            @Override
            public void onTimeReceived(Long timeInMillis) {
                pushComment(post, commentText, timeInMillis, author, callback);
            }

            @Override
            public void onError() {
                pushComment(post, commentText, time, author, callback);
            }
        });
    }

    private static void pushComment(final Post post, final String commentText, final long newTime,
                                    final User author, final BooleanCallback callback) {
        PostRepository.attachPostListener(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post newPost = dataSnapshot.getValue(Post.class);
                    if (newPost != null) {
                        // push().getKey() creates a unique, time-ordered key locally without
                        // writing anything; here it serves only as the comment id.
                        String newCommentId = postReference().push().getKey();
                        Comment comment = new Comment(newCommentId, commentText, newTime, author.userId);
                        comment.author = author;
                        // The comment goes into the fresh copy read from the database and into the
                        // caller's post, so the caller sees it without reloading.
                        newPost.commentList.add(comment);
                        post.commentList.add(comment);
                        // The whole stored post is overwritten with the fresh copy, replacing its
                        // comment list.
                        postReference().child(newPost.postId).setValue(newPost);
                        // Add a list notification for the comment
                        NotificationManager notificationManager = new NotificationManager();
                        // ServerValue.TIMESTAMP is a placeholder that the database replaces with
                        // its own time when the notification is written.
                        UserForNotification userNotification = new UserForNotification(author.userId, author.displayName,
                                author.avatarUrl, newCommentId, ServerValue.TIMESTAMP);

                        notificationManager.notifyCommentAuthors(newTime, userNotification, post.postId, post.authorId,
                                newPost.commentList, new NotificationManager.NotifyCallback() {
                                    @Override
                                    public void onResult(boolean success) {
                                        if (callback != null) {
                                            // Reports true once notifying finishes, whatever
                                            // success value NotificationManager passes.
                                            callback.onResult(true);
                                        }
                                    }
                                });
                    } else {
                        // A missing or unreadable post reports false and writes nothing.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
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

    /**
     * Deletes every comment whose id matches commentToRemove from the stored post, then removes
     * its notifications; reports false if the post cannot be read or no comment matched.
     */
    public static void removeComment(final Post post, final Comment commentToRemove,
                                     final BooleanCallback callback) {
        final DatabaseReference postRef = postReference();
        PostRepository.attachPostListener(post.postId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    Post newPost = dataSnapshot.getValue(Post.class);
                    if (newPost != null && newPost.commentList != null) {
                        // Copy of the list before removal, passed to NotificationManager along
                        // with the removed comment's ids.
                        ArrayList<Comment> oldCommentList = new ArrayList<>(newPost.commentList);
                        boolean needUpdated = false;
                        // Walking backwards keeps the remaining indexes valid after each remove,
                        // and also removes repeated entries with the same id.
                        for (int i = newPost.commentList.size() - 1; i >= 0; i--) {
                            Comment comment = newPost.commentList.get(i);
                            if (comment.commentId.equals(commentToRemove.commentId)) {
                                newPost.commentList.remove(i);
                                needUpdated = true;
                            }
                        }
                        if (needUpdated) {
                            postRef.child(newPost.postId).setValue(newPost);
                            NotificationManager manager = new NotificationManager();
                            manager.removeCommentNotifications(newPost.postId, newPost.authorId,
                                    commentToRemove.authorId, commentToRemove.commentId,
                                    Notification.TYPE_COMMENT, oldCommentList, new NotificationManager.NotifyCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (callback != null) {
                                                callback.onResult(true);
                                            }
                                        }
                                    });
                            // Returning here keeps the success path from falling through to the
                            // false report below.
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

    private static DatabaseReference postReference() {
        return FirebaseDatabase.getInstance().getReference("Post");
    }

    /**
     * Fills comment.author in place for each comment and hands the same list to the callback once
     * every load has answered, successfully or not.
     */
    public void loadCommentAuthors(final List<Comment> comments, final CommentListCallback callback) {
        count = 0;
        // An empty list reports at once, since no load would ever raise count to the list size.
        if (comments.size() <= 0) {
            if (callback != null) {
                callback.onCommentsLoaded(comments);
            }
            return;
        }
        for (final Comment comment : comments) {
            UserRepository.loadUser(comment.authorId, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Every reply, including a cancelled one, raises count; with three comments
                    // the callback fires on the third reply, whatever order they arrive in.
                    count++;
                    if (dataSnapshot != null) {
                        comment.author = dataSnapshot.getValue(User.class);
                    }
                    if (count >= comments.size() && callback != null) {
                        callback.onCommentsLoaded(comments);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    count++;
                    if (count >= comments.size() && callback != null) {
                        callback.onCommentsLoaded(comments);
                    }
                }
            });
        }
    }

    public interface CommentListCallback {
        void onCommentsLoaded(List<Comment> comments);
    }

    public interface BooleanCallback {
        void onResult(boolean success);
    }
}
