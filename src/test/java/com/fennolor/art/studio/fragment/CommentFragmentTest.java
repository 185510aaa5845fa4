/*
 * Tests commenting on a feed post end to end through MainActivity, using FeedFragmentTest's static
 * helpers to seed users and posts, tap rows, read database values back and lay out lists. Each
 * test starts signed in, opens the feed and taps the first row's comment button. It then checks
 * what was stored under Post/ and User/ and what the comment list shows. The second test also
 * signs out through the profile settings menu before tapping a commenter, and checks that no new
 * screen is stacked on top. SessionState is static, so it is reset before every test.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.fragment.FeedFragmentTest.idle;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.list;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.openFeed;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.post;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.row;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.shown;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.start;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.stored;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.text;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.texts;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.user;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.clickPopupItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Commenting on a feed post: the comment is stored under the post, shown in the list, told to the
 * post's author and counted on the feed row.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentFragmentTest {

    @Before
    public void signedOut() {
        // SessionState is static and shared by all tests, so each test starts signed out with no
        // config.
        SessionState.currentUser = null;
        SessionState.config = null;
    }

    @Test
    public void commentIsStoredShownAndNotified() {
        // Seeded before the activity starts so the feed's first load includes it.
        Post post = post(user("u-bob", "Bob"), "cat", 1000);
        SessionState.currentUser = user("u-me", "Me");
        MainActivity main = start();
        FeedFragment feed = openFeed(main);

        row(feed, 0).findViewById(R.id.btn_item_social_comment).performClick();
        idle();
        // shown returns the most recently added CommentFragment, the one the tap just opened.
        View comments = shown(main, CommentFragment.class).getView();
        ((EditText) comments.findViewById(R.id.edt_comment_social_comment)).setText("nice one");
        comments.findViewById(R.id.imv_comment_social_post_btn).performClick();
        idle();

        // The first element of commentList, read back from the stored post.
        Comment comment = stored("Post/" + post.postId, Post.class).commentList.get(0);
        assertEquals("nice one", comment.content);
        assertEquals("u-me", comment.authorId);
        // Bob is the post's author, so the comment notification lands in his user record and
        // points back to the comment by id.
        Notification notification = stored("User/u-bob", User.class).notificationsList.get(0);
        assertEquals(Notification.TYPE_COMMENT, notification.type);
        assertEquals(comment.commentId, notification.listUser.get(0).commentId);
        // A 4000-pixel-tall layout binds every comment row so their texts can be read.
        RecyclerView list = list(comments, R.id.rcv_comment_social_list, 4000);
        assertEquals(List.of("nice one"), texts(list, R.id.txt_item_comment_content));
        assertEquals(List.of("Me"), texts(list, R.id.txt_item_comment_name));

        // Back removes the comment screen; the feed row's counter must then show the new total.
        main.onBackPressed();
        idle();
        assertNull(shown(main, CommentFragment.class));
        assertEquals("1 comment", text(row(feed, 0), R.id.txt_item_social_comment));
    }

    @Test
    public void afterLogoutATapOnACommenterWithoutAccountOpensNothing() {
        Post post = post(user("u-bob", "Bob"), "cat", 1000);
        // "u-gone" was never saved with user(), so the commenter has no account record.
        post.commentList.add(new Comment("c-1", "old one", 500, "u-gone"));
        // Rewrites the post so the seeded comment is stored with it before the feed loads.
        FirebaseDatabase.getInstance().getReference("Post/" + post.postId).setValue(post);
        SessionState.currentUser = user("u-me", "Me");
        MainActivity main = start();
        row(openFeed(main), 0).findViewById(R.id.btn_item_social_comment).performClick();
        idle();
        View comments = shown(main, CommentFragment.class).getView();
        // Opens the profile tab and picks item 1 of its settings popup, which this test uses to
        // sign out, then switches back to the feed.
        main.findViewById(R.id.btn_main_profile).performClick();
        idle();
        main.findViewById(R.id.imb_profile_setting).performClick();
        clickPopupItem(1);
        main.findViewById(R.id.btn_main_feed).performClick();
        idle();
        // The ProfileFragment present after these taps, kept to show later that no new one was
        // added.
        ProfileFragment profile = shown(main, ProfileFragment.class);

        // The comments view captured earlier is still attached, so its list can be laid out and
        // tapped.
        RecyclerView list = list(comments, R.id.rcv_comment_social_list, 4000);
        list.getChildAt(0).findViewById(R.id.txt_item_comment_name).performClick();
        idle();

        // The same instance is still the last ProfileFragment and the comment screen is still
        // visible, so tapping the account-less commenter opened nothing.
        assertSame(profile, shown(main, ProfileFragment.class));
        assertTrue(comments.isShown());
    }
}
