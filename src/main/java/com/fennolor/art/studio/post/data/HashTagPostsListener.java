/*
 * Receives the posts loaded for one tag query and either loads their authors through the manager
 * or passes them straight to the query's callback, respecting the manager's cancelled flag.
 */
package com.fennolor.art.studio.post.data;

import com.fennolor.art.studio.social.model.Post;

import java.util.List;

class HashTagPostsListener implements PostRepository.PostListCallback {
    final HashTagQueryListener queryListener;

    HashTagPostsListener(HashTagQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void onPostsLoaded(List<Post> posts) {
        // load post author
        if (queryListener.loadAuthors) {
            // loadAuthorsForPosts checks cancelled itself before reporting.
            queryListener.manager.loadAuthorsForPosts(posts, queryListener.callback);
        } else {
            if (queryListener.callback != null && !queryListener.manager.cancelled) {
                queryListener.callback.onPostsLoaded(posts);
            }
        }
    }
}
