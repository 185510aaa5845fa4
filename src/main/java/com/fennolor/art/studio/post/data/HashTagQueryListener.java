/*
 * Turns one tag query's snapshot into post ids and loads those posts. Each child's key is a post
 * id and its value a HashTagInMain whose hide flag filters it out.
 */
package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.social.model.HashTagInMain;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

class HashTagQueryListener implements ValueEventListener {
    final HashTagManager manager;
    final HashTagManager.PostListCallback callback;
    final boolean loadAuthors;

    HashTagQueryListener(HashTagManager manager, HashTagManager.PostListCallback callback, boolean loadAuthors) {
        this.manager = manager;
        this.callback = callback;
        this.loadAuthors = loadAuthors;
    }

    @Override
    public void onDataChange(DataSnapshot dataSnapshot) {
        if (dataSnapshot != null && dataSnapshot.getChildren() != null) {
            List<String> postIds = new ArrayList<>();
            for (DataSnapshot item : dataSnapshot.getChildren()) {
                if (item != null) {
                    HashTagInMain hashTagItem = item.getValue(HashTagInMain.class);
                    // Entries marked hidden by setHashTagsHidden are skipped.
                    if (!hashTagItem.hide) {
                        postIds.add(item.getKey());
                    }
                }
            }
            if (postIds.size() > 0) {
                // Posts are loaded through PostRepository and handed to HashTagPostsListener,
                // which may go on to load authors.
                new PostRepository().loadPostsByIds(postIds, new HashTagPostsListener(this));
            } else {
                // A tag whose entries are all hidden reports null.
                if (callback != null && !manager.cancelled) {
                    callback.onPostsLoaded(null);
                }
            }
        } else {
            if (callback != null && !manager.cancelled) {
                callback.onPostsLoaded(null);
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError databaseError) {
        // A cancelled read reports null like an empty tag, unless the manager is cancelled.
        if (callback != null && !manager.cancelled) {
            callback.onPostsLoaded(null);
        }
    }

}
