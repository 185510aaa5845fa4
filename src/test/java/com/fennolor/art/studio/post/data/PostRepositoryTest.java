/*
 * Creates a user and a post tagged "cat", then deletes the post with null for the user and checks
 * through FeedFragmentTest.stored that the Post entry and the whole HashTag/cat node are gone. The
 * repositories answer through the main looper, so idle() runs after each call before its result is
 * read.
 */
package com.fennolor.art.studio.post.data;

import static com.fennolor.art.studio.fragment.ProfileFragmentTest.writeImage;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.fragment.FeedFragmentTest;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

/**
 * Deleting a post: the post, its image and its hash tag entries go.
 */
@RunWith(RobolectricTestRunner.class)
public class PostRepositoryTest {

    @After
    public void clearSession() {
        // loadOrCreateUser leaves the user in this static field, so it is cleared between tests.
        SessionState.currentUser = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean exists(String path) {
        // A path counts as present when stored() finds any object at all under it.
        return FeedFragmentTest.stored(path, Object.class) != null;
    }

    @Test
    public void deletingWithoutTheUserStillRemovesPostAndTags() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserRepository.loadOrCreateUser("app", null, "bob", null);
        idle();
        User bob = SessionState.currentUser;
        PostRepository.createPost(writeImage(new File(activity.getFilesDir(), "b.jpg")), bob, "a #cat",
                List.of("cat"), false, null);
        idle();
        // A one-element array lets the callback lambda hand the loaded post out.
        final Post[] post = new Post[1];
        // After a single createPost the user's postIdList holds one key, the new post's id.
        PostRepository.loadPost(bob.postIdList.keySet().iterator().next(), loaded -> post[0] = loaded);
        idle();
        // The tag entry must exist before the delete, or the final check would prove nothing.
        assertTrue(exists("HashTag/cat/" + post[0].postId));

        new PostRepository().deletePost(activity, post[0], null, List.of("cat"));
        idle();

        assertFalse(exists("Post/" + post[0].postId));
        // The whole tag node is expected gone, because the deleted post was its only entry.
        assertFalse(exists("HashTag/cat"));
    }
}
