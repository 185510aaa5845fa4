/*
 * Robolectric test that builds two members with one post each, one like and one follow, then
 * drives the home screen's leader-board tab and checks row text, the follow button and the jump to
 * a profile. The helpers signIn, writeImage, idle, readUser and shown come from sibling test
 * classes. idle runs after each repository call so that its callbacks land before the next step
 * reads anything. The after hook clears the static session so that a later test starts signed out.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.fragment.FeedFragmentTest.shown;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.idle;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.readUser;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.signIn;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.writeImage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.post.data.PostRepository;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.social.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The leader-board tab: the server's tabs as a header strip, each a list of members ranked by the
 * likes their posts hold or by followers, with a follow button per row and the profile a tap away.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardFragmentTest {

    /**
     * SessionState fields are static, so a user signed in here would otherwise carry over into the
     * next test in the same process.
     */
    @After
    public void clearSession() {
        SessionState.currentUser = null;
        SessionState.config = null;
    }

    /**
     * Returns the item view at an adapter position in one tab's list.
     * findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers only
     * ask for rows this small list shows.
     */
    private static View row(Fragment tab, int position) {
        RecyclerView list = tab.getView().findViewById(R.id.rcv_leader_board_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the text of a view inside a row; the id must point at a TextView or the cast throws.
     */
    private static String text(Fragment tab, int position, int id) {
        return ((TextView) row(tab, position).findViewById(id)).getText().toString();
    }

    @Test
    public void boardRanksMembersByLikesAndFollowersAndFollowsFromARow() throws Exception {
        // Bob's post is created while he is the session user; Ann signs in after him, so she is
        // the session user when the screen starts.
        User bob = signIn("bob", "Bob");
        PostRepository.createPost(writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.jpg")),
                bob, "bob's", new ArrayList<String>(), false, null);
        User ann = signIn("ann", "Ann");
        PostRepository.createPost(writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg")),
                ann, "ann's", new ArrayList<String>(), false, null);
        idle();
        // The first key of Bob's postIdList is his only post. Ann likes it, which gives Bob a
        // count of one on the likes board.
        PostRepository.loadPost(bob.postIdList.keySet().iterator().next(),
                post -> new PostRepository().likePost(post, ann, null));
        idle();
        // After this call Ann is in Bob's follower list, which is why the first click on Bob's
        // follow button below removes her.
        UserRepository.followUser(bob, ann, null);
        idle();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btn_main_leader_board).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
        RecyclerView header = main.findViewById(R.id.rcv_leader_board_header);
        // Header position 1 is the second tab, and its label is expected to read Top followers.
        assertEquals("Top followers", ((TextView) header.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.txt_item_leader_board_tab)).getText().toString());

        // Each child fragment of the leader board holds one tab's list.
        List<Fragment> tabs = FragmentNavigator.findLeaderBoardFragment(main).getChildFragmentManager().getFragments();
        // Bob has one like and one follower, and Ann has none of either, so both boards rank Bob
        // at position 1 and Ann at position 2 with counts 1 and 0.
        for (Fragment tab : tabs) {
            assertEquals("Bob", text(tab, 1, R.id.txt_item_leader_board_name));
            assertEquals("1", text(tab, 1, R.id.txt_item_leader_board_count));
            assertEquals("Ann", text(tab, 2, R.id.txt_item_leader_board_name));
            assertEquals("0", text(tab, 2, R.id.txt_item_leader_board_count));
        }

        // Ann already follows Bob, so the first click unfollows him and the second follows him
        // again; the stored records are checked after each click.
        row(tabs.get(1), 1).findViewById(R.id.btn_item_leader_board_follow).performClick();
        idle();
        assertFalse(readUser(bob.userId).followerList.contains(ann.userId));
        row(tabs.get(1), 1).findViewById(R.id.btn_item_leader_board_follow).performClick();
        idle();
        assertTrue(readUser(bob.userId).followerList.contains(ann.userId));
        assertTrue(readUser(ann.userId).followingList.contains(bob.userId));
        // After the second click the button text switches to the following string.
        assertEquals(main.getString(R.string.following), text(tabs.get(1), 1, R.id.btn_item_leader_board_follow));

        // Tapping Bob's name in the first tab opens his profile, checked by the name shown there.
        row(tabs.get(0), 1).findViewById(R.id.txt_item_leader_board_name).performClick();
        idle();
        assertEquals("Bob", ((TextView) shown(main, ProfileFragment.class).getView()
                .findViewById(R.id.txt_profile_user_name)).getText().toString());
    }
}
