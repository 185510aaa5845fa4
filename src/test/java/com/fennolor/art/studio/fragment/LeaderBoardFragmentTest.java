package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.fragment.ProfileFragmentTest.idle;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.readUser;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The leader-board tab: the server's tabs as a header strip, each a list of users ranked by its
 * own count, with a follow button per row.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderBoardFragmentTest {

    @After
    public void clearSession() {
        SessionState.currentUser = null;
        SessionState.config = null;
    }

    private static UserForLeaderBoard ranked(String userId, String name, long likes, long followers) {
        UserForLeaderBoard user = new UserForLeaderBoard();
        user.userId = userId;
        user.displayName = name;
        user.likeTotal = likes;
        user.followerTotal = followers;
        return user;
    }

    private static View row(Fragment tab, int position) {
        RecyclerView list = tab.getView().findViewById(R.id.rcv_leader_board_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(Fragment tab, int position) {
        return ((TextView) row(tab, position).findViewById(R.id.txt_item_leader_board_name)).getText().toString();
    }

    @Test
    public void boardRanksUsersPerTabAndFollowsFromARow() {
        User bob = signIn("bob", "Bob");
        User ann = signIn("ann", "Ann");
        List<UserForLeaderBoard> ranking = Arrays.asList(ranked(bob.userId, "Bob", 3, 9),
                ranked("carl", "Carl", 7, 1));
        FirebaseDatabase.getInstance().d("LeaderBoard/list/0/list").z(ranking);
        FirebaseDatabase.getInstance().d("LeaderBoard/list/1/list").z(ranking);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btn_main_leader_board).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_leader_board_fragment).getVisibility());
        RecyclerView header = main.findViewById(R.id.rcv_leader_board_header);
        assertEquals("Top followers", ((TextView) header.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.txt_item_leader_board_tab)).getText().toString());

        List<Fragment> tabs = FragmentNavigator.findLeaderBoardFragment(main).getChildFragmentManager().getFragments();
        assertEquals("Carl", name(tabs.get(0), 1));
        assertEquals("Bob", name(tabs.get(0), 2));
        assertEquals("Bob", name(tabs.get(1), 1));
        assertEquals("9", ((TextView) row(tabs.get(1), 1).findViewById(R.id.txt_item_leader_board_count)).getText().toString());

        row(tabs.get(1), 1).findViewById(R.id.btn_item_leader_board_follow).performClick();
        idle();
        assertTrue(readUser(bob.userId).followerList.contains(ann.userId));
        assertTrue(readUser(ann.userId).followingList.contains(bob.userId));
        assertEquals(main.getString(R.string.following),
                ((TextView) row(tabs.get(1), 1).findViewById(R.id.btn_item_leader_board_follow)).getText().toString());
    }
}
