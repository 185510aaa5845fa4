/*
 * Drives UserRepository's follow and unfollow calls on users made through loadOrCreateUser and
 * checks the stored copies read back with ProfileFragmentTest.readUser. Each call reports through
 * the shared callback into results, and idle() follows each step because the answers arrive on the
 * main looper. The first test follows through a User object read before another follower was
 * added, and expects the stored lists to keep that earlier follower. The second test uses an id
 * with no stored user.
 */
package com.fennolor.art.studio.post.data;

import static com.fennolor.art.studio.fragment.ProfileFragmentTest.readUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Follow and unfollow: both users' stored lists and the followed user's notification.
 */
@RunWith(RobolectricTestRunner.class)
public class UserRepositoryTest {

    /**
     * Success flags from the callback, in the order the calls finished.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final NotificationManager.NotifyCallback callback = new NotificationManager.NotifyCallback() {
        @Override
        public void onResult(boolean success) {
            results.add(success);
        }
    };

    @After
    public void clearSession() {
        SessionState.currentUser = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static User create(String userId) {
        UserRepository.loadOrCreateUser("app", null, userId, null);
        idle();
        // The new user is read from the static SessionState.currentUser only after the looper has
        // run.
        return SessionState.currentUser;
    }

    @Test
    public void followAndUnfollowKeepBothUsersListsInStep() {
        User ann = create("ann");
        User bob = create("bob");
        User carl = create("carl");
        // Read before the first follow, so this copy's follower list is empty while the stored one
        // gains a follower.
        User staleBob = readUser("bob");
        // The first argument is the user being followed, the second the follower: the followed
        // user's followerList gains the follower's id.
        UserRepository.followUser(bob, carl, callback);
        idle();

        UserRepository.followUser(staleBob, ann, callback);
        // A repeated follow: all three calls are expected to report true, yet the follower appears
        // only once in each list.
        UserRepository.followUser(staleBob, ann, callback);
        idle();
        assertEquals(Arrays.asList(true, true, true), results);
        User storedBob = readUser("bob");
        assertEquals(Arrays.asList("carl", "ann"), storedBob.followerList);
        assertEquals(Arrays.asList("bob"), readUser("ann").followingList);
        // Both follows are expected to share one follow notification at index 0, which lists the
        // followers in the order they came.
        assertEquals(Notification.TYPE_FOLLOW, storedBob.notificationsList.get(0).type);
        assertEquals(Arrays.asList("carl", "ann"), storedBob.notificationsList.get(0).getListUserId());

        UserRepository.unfollowUser(staleBob, ann, callback);
        idle();
        storedBob = readUser("bob");
        assertEquals(Arrays.asList("carl"), storedBob.followerList);
        assertTrue(readUser("ann").followingList.isEmpty());
        assertEquals(Arrays.asList("carl"), storedBob.notificationsList.get(0).getListUserId());
        // The stale in-memory copy is also expected to stop counting the unfollower as a follower.
        assertFalse(staleBob.isFollowedByUser("ann"));
    }

    @Test
    public void followByIdOfMissingUserLeavesFollowingAsItWas() {
        User ann = create("ann");
        // There is no stored user under this id, so the call is expected to report false and leave
        // followingList empty.
        UserRepository.addFollower("ghost", ann, callback);
        idle();
        assertTrue(ann.followingList.isEmpty());
        assertNull(readUser("ghost"));

        // Added by hand so the removal has an entry to act on; because the user is missing, the
        // entry is expected to stay.
        ann.followingList.add("ghost");
        UserRepository.removeFollower("ghost", ann, callback);
        idle();
        assertEquals(Arrays.asList("ghost"), ann.followingList);
        // One false from each of the two calls on the missing user.
        assertEquals(Arrays.asList(false, false), results);
    }
}
