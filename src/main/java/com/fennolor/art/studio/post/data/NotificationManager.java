/*
 * Records and removes activity notifications (follows, comments, replies) in the receiving user's
 * stored notificationsList, then saves that whole user through UserRepository.
 * addNotificationToUser and removeNotification load the receiver asynchronously and pass it to the
 * merge or prune logic. notifyCommentAuthors and removeCommentNotifications pick the receivers:
 * the post author when someone else comments, or each other commenter when the author comments.
 * Results come back through NotifyCallback. The fan-out methods count finished calls in the shared
 * pendingCount field and report once that count reaches the number of receivers.
 */
package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.database.ServerValue;

import java.util.ArrayList;
import java.util.List;

public class NotificationManager {
    /**
     * Reset to 0 when a fan-out starts and raised by each receiver's callback. The outer callback
     * fires once the count reaches the receiver count, so with 3 commenters it fires on the third
     * result.
     */
    private int pendingCount;
    /**
     * Uses a fresh push key from the posts reference only as a unique id. push().getKey()
     * generates the key without writing anything there.
     */
    private static String newNotificationId(){
        return PostRepository.postsReference().push().getKey();
    }

    /**
     * Merges the sender into a matching notification or appends a new one, then saves the
     * receiver. Nothing is changed when the receiver is null or is the sender, but the callback
     * still gets true. A follow matches any existing follow entry whatever its post, while other
     * types need both the post id and the type to match.
     */
    public void addNotification(final long timestamp, final UserForNotification user, final String postId, final User userReceive, final int type, final NotifyCallback callback){
        if(userReceive!=null&&!userReceive.userId.equals(user.userId)) {
            boolean found=false;
            // The receiver's notificationsList is iterated without a null check, so it must be
            // present.
            for (Notification notification : userReceive.notificationsList) {
                boolean isFound=false;
                if(type==Notification.TYPE_FOLLOW){
                    isFound=notification!=null&&type==notification.type;
                }
                else {
                    isFound=notification!=null&&notification.postId!=null&&notification.postId.equals(postId)&&type==notification.type;
                }
                if (isFound) {
                    // keep only the users not seen yet
                    List<UserForNotification> unseenUsers=new ArrayList<>();
                    for (UserForNotification listedUser : notification.listUser) {
                        if(!listedUser.seen){
                            unseenUsers.add(listedUser);
                        }
                    }
                    // Seen users are dropped, so a re-raised notification lists only new actors.
                    // For example, [A seen, B unseen] plus sender C becomes [B, C]. Adding after
                    // the assignment still lands in the notification, because both names refer to
                    // the same list.
                    notification.listUser=unseenUsers;
                    unseenUsers.add(user);
                    notification.type=type;
                    // A fresh server time and the unseen flag bring the merged entry back as new
                    // for the receiver.
                    notification.setDateTime(ServerValue.TIMESTAMP);
                    notification.seen=false;
                    found=true;
                    break;
                }
            }

            // With no match, a new entry holding only the sender is created, unseen, with a
            // generated id.
            if(!found){
                List<UserForNotification> list=new ArrayList<>();
                list.add(user);
                Notification notification=new Notification(newNotificationId(),type,postId, list,
                        Notification.getDateTime(ServerValue.TIMESTAMP),false);
                userReceive.notificationsList.add(notification);
            }
            // Saved whether an entry was merged or appended.
            UserRepository.saveUser(userReceive);
        }
        if(callback!=null){
            callback.onResult(true);
        }
    }
    /**
     * Loads the receiver once by id and hands the result to addNotification. A user that does not
     * exist deserializes to null, which addNotification skips while still reporting success.
     */
    public void addNotificationToUser(final long timestamp, final UserForNotification user, final String postId, String userReceiveId, final int type, final NotifyCallback callback){
        UserRepository.loadUser(userReceiveId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot!=null){
                    User userReceive=dataSnapshot.getValue(User.class);
                    addNotification(timestamp, user,postId,userReceive,type, callback);
                }
                else {
                    if(callback!=null){
                        callback.onResult(true);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if(callback!=null){
                    callback.onResult(false);
                }
            }
        });
    }
    /**
     * Chooses who hears about a comment by user on the post. When the commenter is the post
     * author, each distinct other commenter gets a reply notification. Otherwise only the post
     * author gets a comment notification. An empty comment list, or one with no other commenters,
     * reports success at once.
     */
    public void notifyCommentAuthors(final long timestamp, final UserForNotification user, final String postId, String postAuthorId, List<Comment> comments, final NotifyCallback callback) {
        if(postAuthorId.equals(user.userId)){
            //notify comment authors
            if(comments.size()>0){
                final List<String> commenterIds=new ArrayList<>();
                for (Comment comment : comments) {
                    // Deduplicates and skips the author. For example, comments by X, Y, X and the
                    // author give the receivers [X, Y].
                    if(!comment.authorId.equals(postAuthorId)&&!commenterIds.contains(comment.authorId)){
                        commenterIds.add(comment.authorId);
                    }
                }
                if(commenterIds.size()>0){
                    pendingCount=0;
                    for (String commenterId : commenterIds) {
                        addNotificationToUser(timestamp,user, postId,commenterId,Notification.TYPE_REPLY, new NotifyCallback() {
                            @Override
                            public void onResult(boolean success) {
                                pendingCount++;
                                // The outer callback receives the flag from whichever call
                                // finished last. Earlier results are not combined.
                                if(pendingCount>=commenterIds.size()){
                                    if(callback!=null){
                                        callback.onResult(success);
                                    }
                                }
                            }
                        });
                    }
                }
                else {
                    if(callback!=null){
                        callback.onResult(true);
                    }
                }
            }
            else {
                if(callback!=null){
                    callback.onResult(true);
                }
            }

        }
        else {
            //notify post author
            addNotificationToUser(timestamp, user,postId,postAuthorId,Notification.TYPE_COMMENT, callback);
        }

    }

    /**
     * Loads the receiver, removes userId from each notification of the given type (and post,
     * except for follows), prunes emptied entries, and saves only if something changed. Success is
     * reported even when the user or their list is missing.
     */
    public void removeNotification(final String postId, String userReceiveId, final String userId, final String commentId, final int type, final NotifyCallback callback) {
        UserRepository.loadUser(userReceiveId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot!=null){
                    User user=dataSnapshot.getValue(User.class);
                    if(user!=null){
                        if(user.notificationsList!=null){
                            boolean updateUser=false;
                            // Walks from the end so that removing index i does not shift entries
                            // that are still to be visited.
                            for (int i=user.notificationsList.size()-1;i>=0;i--) {
                                Notification notification = user.notificationsList.get(i);
                                boolean isFound=false;
                                if(type==Notification.TYPE_FOLLOW){
                                    isFound=notification!=null&&type==notification.type;
                                }
                                else {
                                    isFound=notification!=null&&notification.postId!=null&&notification.postId.equals(postId)&&type==notification.type;
                                }
                                if(isFound){
                                    // At most one listed user is removed per notification: the
                                    // last match, because of the backward scan and the break.
                                    for (int j=notification.listUser.size()-1;j>=0;j--){
                                        UserForNotification listedUser=notification.listUser.get(j);
                                        boolean found=false;
                                        if(type==Notification.TYPE_COMMENT||type==Notification.TYPE_REPLY){
                                            // For comment and reply types the comment id must also
                                            // match, so a null commentId removes nobody.
                                            found=listedUser!=null&&listedUser.userId.equals(userId)&&commentId!=null&&listedUser.commentId.equals(commentId);
                                        }
                                        else {
                                            found=listedUser!=null&&listedUser.userId.equals(userId);
                                        }
                                        if(found){
                                            updateUser=true;
                                            notification.listUser.remove(j);
                                            break;
                                        }
                                    }
                                }
                                // Any entry left with no users is dropped, even one that did not
                                // match this removal. An empty slot in the list is passed over.
                                if(notification!=null&&notification.listUser.size()<=0){
                                    updateUser=true;
                                    user.notificationsList.remove(i);
                                }
                            }
                            if(updateUser){
                                UserRepository.saveUser(user);
                            }
                        }
                    }
                }
                // Reached after any snapshot, including one with nothing to remove.
                if(callback!=null){
                    callback.onResult(true);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                if(callback!=null){
                    callback.onResult(false);
                }
            }
        });
    }

    /**
     * Reverses what notifyCommentAuthors recorded for comment commentId. If the deleter is the
     * post author, the reply entry from the author is removed for each distinct commenter whose
     * comment comes before it in comments. Otherwise the post author loses the entry from userId
     * of the given type.
     */
    public void removeCommentNotifications(String postId, String postAuthorId, String userId, final String commentId, int type, List<Comment> comments, final NotifyCallback callback) {
        if(userId.equals(postAuthorId)){
            //remove from the authors of earlier comments
            if(comments.size()>0){
                final List<String> commenterIds=new ArrayList<>();
                for (int i=0;i<comments.size();i++) {
                    Comment comment =comments.get(i);
                    // Stops at the deleted comment. With [X, Y, deleted, Z] only X and Y are
                    // collected, and if commentId is absent the whole list is scanned.
                    if(comment.commentId.equals(commentId)){
                        break;
                    }
                    if(!comment.authorId.equals(postAuthorId)&&!commenterIds.contains(comment.authorId)){
                        commenterIds.add(comment.authorId);
                    }
                }
                if(commenterIds.size()>0){
                    pendingCount=0;
                    for (String commenterId : commenterIds) {
                        // postAuthorId is passed as the user to remove, because it was the sender
                        // of those reply notifications.
                        removeNotification(postId,commenterId, postAuthorId, commentId,Notification.TYPE_REPLY, new NotifyCallback() {
                            @Override
                            public void onResult(boolean success) {
                                pendingCount++;
                                if(pendingCount>=commenterIds.size()){
                                    if(callback!=null){
                                        callback.onResult(success);
                                    }
                                }
                            }
                        });
                    }
                }
                else {
                    if(callback!=null){
                        callback.onResult(true);
                    }
                }
            }
            else {
                if(callback!=null){
                    callback.onResult(true);
                }
            }
        }
        else {
            //remove from post author
            removeNotification(postId,postAuthorId, userId, commentId,type, callback);
        }
    }
    /**
     * Receives true when the work finished or was skipped, and false only when a user read was
     * cancelled.
     */
    public interface NotifyCallback{
        void onResult(boolean success);
    }
}
