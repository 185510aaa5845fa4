/*
 * Robolectric tests that post an image from the profile tab and then delete it from the post's
 * detail feed. postPicture drives the posting flow: it grants storage permission, answers the
 * chooser with a small JPEG, types a caption into the share screen and taps share. postsBy and
 * readUser then check what was stored. One test writes a category config before sign-in to check
 * that posting still works when no category offers tags. The session, including the current post,
 * is cleared after each test.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.fragment.FeedFragmentTest.tap;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.clickPopupItem;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.idle;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.openProfileTab;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.readUser;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.signIn;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.post.data.PostRepository;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Posting a picture from the profile tab, and deleting it again from the post's detail feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PostShareFragmentTest {

    @After
    public void clearSession() {
        SessionState.currentUser = null;
        SessionState.config = null;
        SessionState.currentPost = null;
    }

    /**
     * Collects one author's posts through the repository callback. That callback only fires during
     * idle, so the list is empty until idle has run.
     */
    private static List<Post> postsBy(User author) {
        final List<Post> posts = new ArrayList<>();
        new PostRepository().loadPostsByAuthor(author, new PostRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(List<Post> loaded) {
                posts.addAll(loaded);
            }
        });
        idle();
        return posts;
    }

    /** Picks an image on the profile tab, writes a caption and shares it. */
    private static MainActivity postPicture(String caption) throws Exception {
        MainActivity main = openProfileTab();
        // The write-storage permission is granted before the navigation click, so the click goes
        // on to start the picker that the next lines answer.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.rlt_profile_btn_navigation).performClick();
        // The chooser was started for a result; answering it with a file URI to a 60 by 40 JPEG
        // loads the picture into the share screen's preview.
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        File image = writeImage(new File(main.getFilesDir(), "cat.jpg"));
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        idle();

        View share = FragmentNavigator.findPostFragment(main).getView();
        assertNotNull(((ImageView) share.findViewById(R.id.imv_post_social_preview)).getDrawable());
        TextView captionBox = share.findViewById(R.id.edt_post_dialog_content);
        // tap gives the caption box focus, which is asserted before the text is set.
        tap(captionBox);
        assertTrue(captionBox.hasFocus());
        captionBox.setText(caption);
        tap(share.findViewById(R.id.txt_create_post_share));
        return main;
    }

    @Test
    public void pictureFromProfileIsPostedWithItsImage() throws Exception {
        User ann = signIn("ann", "Ann");
        MainActivity main = postPicture("my cat #cat");

        assertEquals(main.getString(R.string.post_feed_success), ShadowToast.getTextOfLatestToast());
        List<Post> posts = postsBy(ann);
        assertEquals(1, posts.size());
        assertEquals("my cat #cat", posts.get(0).caption);
        // The stored imagePath is a URI whose path must name an existing file.
        assertTrue(new File(Uri.parse(posts.get(0).imagePath).getPath()).isFile());
        assertEquals(1, readUser(ann.userId).postCount);
        // The profile's posted count and post grid both show the one new post.
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_profile_posted)).getText().toString());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcv_profile_list_post)).getAdapter().getItemCount());
    }

    @Test
    public void ownPostIsDeletedFromItsDetailFeed() throws Exception {
        User ann = signIn("ann", "Ann");
        MainActivity main = postPicture("to delete");
        File image = new File(Uri.parse(postsBy(ann).get(0).imagePath).getPath());

        RecyclerView grid = main.findViewById(R.id.rcv_profile_list_post);
        // Tapping the only grid cell opens the detail feed with that post at position 0.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        RecyclerView feed = main.findViewById(R.id.rcv_social_main);
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imv_item_social_edit_post).performClick();
        // The first item of the edit popup brings up a confirm dialog, and its positive button
        // deletes the post.
        clickPopupItem(0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, postsBy(ann).size());
        // Deletion also removes the image file and resets the user's post count and post id map.
        assertFalse(image.exists());
        User stored = readUser(ann.userId);
        assertEquals(0, stored.postCount);
        assertTrue(stored.postIdList.isEmpty());
    }

    @Test
    public void pictureIsPostedWhenNoCategoryOffersTags() throws Exception {
        // Writes a single hashtag category named All with type 0 before sign-in. The caption has
        // no category tags, and the post must still be stored.
        FirebaseDatabase.getInstance().getReference("Config/hashTagCategory").setValue(List.of(Map.of("name", "All", "type", 0)));
        User ann = signIn("ann", "Ann");
        postPicture("just a cat");

        List<Post> posts = postsBy(ann);
        assertEquals(1, posts.size());
        assertEquals("just a cat", posts.get(0).caption);
    }
}
