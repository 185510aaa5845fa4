/*
 * Turns the snapshot of a post page query into Post objects and hands each one to an
 * AuthorValueListener that reads its author. All those listeners share one list and the
 * repository's loadedCount, and the last one to finish delivers the page. An empty page is
 * delivered at once, and a cancelled query answers null.
 */
package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Post;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PostsValueListener implements ValueEventListener {
    final PostRepository repository;

    PostsValueListener(PostRepository postRepository, PostRepository.PostListCallback callback) {
        repository = postRepository;
        this.callback = callback;
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        if (callback != null) {
            callback.onPostsLoaded(null);
        }
    }

    final PostRepository.PostListCallback callback;

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        final List<Post> posts = new ArrayList<>();
        // getChildrenCount() gives the number of children in the page. An author callback fires
        // once that many have been counted.
        Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
        final long expectedCount = dataSnapshot.getChildrenCount();
        // No author reads start for an empty page, so the callback gets the empty list here and
        // the loop then ends straight away.
        if (expectedCount <= 0) {
            if (callback != null) {
                callback.onPostsLoaded(posts);
            }
        }
        while (true) {
            if (it.hasNext()) {
                DataSnapshot postDataSnapshot = it.next();
                final Post post = postDataSnapshot.getValue(Post.class);
                // A child that does not map to a Post is left out of the list.
                if (post != null) {
                    if (SessionState.currentUser != null) {
                        for (String userId : post.likedList) {
                            if (userId.equals(SessionState.currentUser.userId)) {
                                post.setLikedByCurrentUser(true);
                                break;
                            }
                        }
                    }
                    // Every author listener gets this same list, so posts added after this call
                    // are part of what the last listener delivers.
                    UserRepository.loadUser(post.authorId,
                            new AuthorValueListener(this, post, expectedCount, posts));
                    posts.add(post);
                }
            } else {
                return;
            }
        }
    }
}
