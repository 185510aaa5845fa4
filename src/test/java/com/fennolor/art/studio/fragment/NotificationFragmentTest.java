/*
 * Robolectric tests of notifications stored on a user's record. They cover how
 * addNotificationToUser merges entries, how removeNotification drops one actor or a whole entry,
 * how the feed bell opens the list and stores a tapped row as seen, and how closing the home
 * screen prunes old entries. Notifications are written through NotificationManager with an actor
 * built from a User and are read back with readUser. Each write is followed by idle so that it is
 * stored before the next step.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.fragment.ProfileFragmentTest.idle;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.readUser;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.post.data.NotificationManager;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.firebase.database.ServerValue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The notification screen opened from the feed's bell, the rules that group notifications, and
 * the pruning of old ones when the home screen closes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @After
    public void clearSession() {
        SessionState.currentUser = null;
        SessionState.config = null;
    }

    /**
     * Builds the actor record that a notification carries: id, display name, two null fields and
     * the database's server-timestamp placeholder, which the database replaces with its own time
     * on write.
     */
    private static UserForNotification actor(User user) {
        return new UserForNotification(user.userId, user.displayName, null, null, ServerValue.TIMESTAMP);
    }

    /**
     * Writes one notification for receiverId and idles, so each call is stored before the next
     * merges with it.
     */
    private static void notify(User actor, String postId, String receiverId, int type) {
        new NotificationManager().addNotificationToUser(0, actor(actor), postId, receiverId, type, null);
        idle();
    }

    /**
     * Returns the first stored notification of the type, or null if there is none. Since only the
     * first match is returned, it is used only for a type that has a single entry.
     */
    private static Notification ofType(List<Notification> notifications, int type) {
        for (Notification notification : notifications) {
            if (notification.type == type) {
                return notification;
            }
        }
        return null;
    }

    @Test
    public void bellListsNotificationsAndTappedOneIsStoredSeen() {
        User ann = signIn("ann", "Ann");
        User bob = signIn("bob", "Bob");
        notify(bob, null, ann.userId, Notification.TYPE_FOLLOW);
        notify(bob, "post-1", ann.userId, Notification.TYPE_LIKE);
        // signIn leaves the last account as the session user, so signing in as Ann again puts her
        // back in the session after Bob.
        signIn("ann", "Ann");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btn_main_feed).performClick();
        idle();
        // The badge counts the two unseen notifications.
        assertEquals("2", ((TextView) main.findViewById(R.id.txt_social_badge)).getText().toString());
        main.findViewById(R.id.fml_notification_badge).performClick();
        idle();

        RecyclerView list = main.findViewById(R.id.rcv_social_list_notification);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not asserted, so the loop finds which row holds the follow text and
        // requires the other row to hold the like text.
        int followRow = -1;
        for (int i = 0; i < 2; i++) {
            String text = ((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.txt_item_notification_content)).getText().toString();
            if (text.equals("Bob " + main.getString(R.string.notification_action_follow))) {
                followRow = i;
            } else {
                assertEquals("Bob " + main.getString(R.string.notification_action_like), text);
            }
        }
        // Tapping the follow row opens the actor's profile, which is why Bob's name is expected
        // next.
        list.findViewHolderForAdapterPosition(followRow).itemView.performClick();
        idle();

        assertEquals("Bob", ((TextView) main.findViewById(R.id.txt_profile_user_name)).getText().toString());
        List<Notification> stored = readUser(ann.userId).notificationsList;
        // Only the tapped entry is stored as seen; the like stays unseen.
        assertTrue(ofType(stored, Notification.TYPE_FOLLOW).seen);
        assertFalse(ofType(stored, Notification.TYPE_LIKE).seen);
    }

    @Test
    public void notificationsGroupByTypeAndPostAndSkipOwnActions() {
        User ann = signIn("ann", "Ann");
        User bob = signIn("bob", "Bob");
        User carl = signIn("carl", "Carl");
        // Both follows merge into one entry with two actors. Likes merge by post, so post-1 holds
        // Bob and Carl and post-2 holds Bob. Ann's like on her own post is not stored, which
        // leaves three entries.
        notify(bob, null, ann.userId, Notification.TYPE_FOLLOW);
        notify(carl, null, ann.userId, Notification.TYPE_FOLLOW);
        notify(bob, "post-1", ann.userId, Notification.TYPE_LIKE);
        notify(carl, "post-1", ann.userId, Notification.TYPE_LIKE);
        notify(bob, "post-2", ann.userId, Notification.TYPE_LIKE);
        notify(ann, "post-1", ann.userId, Notification.TYPE_LIKE);

        List<Notification> stored = readUser(ann.userId).notificationsList;
        assertEquals(3, stored.size());
        assertEquals(2, ofType(stored, Notification.TYPE_FOLLOW).listUser.size());
        // Entries keep their order of first write: the follow at 0, the post-1 like at 1 and the
        // post-2 like at 2.
        assertEquals("post-1", stored.get(1).postId);
        assertEquals(2, stored.get(1).listUser.size());
        assertEquals(1, stored.get(2).listUser.size());

        // Removing Bob, the only actor of the post-2 like, removes that whole entry. Removing Carl
        // from the follow entry leaves it in place with Bob alone.
        new NotificationManager().removeNotification("post-2", ann.userId, bob.userId, null,
                Notification.TYPE_LIKE, null);
        idle();
        new NotificationManager().removeNotification(null, ann.userId, carl.userId, null,
                Notification.TYPE_FOLLOW, null);
        idle();
        stored = readUser(ann.userId).notificationsList;
        assertEquals(2, stored.size());
        assertEquals(bob.userId, ofType(stored, Notification.TYPE_FOLLOW).listUser.get(0).userId);
        assertEquals(1, ofType(stored, Notification.TYPE_FOLLOW).listUser.size());
    }

    @Test
    public void removalPassesOverAnEmptySlotInTheStoredList() {
        User ann = signIn("ann", "Ann");
        User bob = signIn("bob", "Bob");
        notify(bob, null, ann.userId, Notification.TYPE_FOLLOW);
        notify(bob, "post-1", ann.userId, Notification.TYPE_LIKE);
        notify(bob, "post-2", ann.userId, Notification.TYPE_LIKE);
        User stored = readUser(ann.userId);
        // A null is written into the middle slot of the stored list, so the removal below must
        // pass over the empty slot to reach the post-2 entry.
        stored.notificationsList.set(1, null);
        UserRepository.saveUser(stored);
        // Collects what removeNotification reports through its callback; a single true is
        // expected.
        final List<Boolean> results = new ArrayList<>();

        new NotificationManager().removeNotification("post-2", ann.userId, bob.userId, null,
                Notification.TYPE_LIKE, results::add);
        idle();

        // After removal the list read back holds only the follow entry, neither the emptied slot
        // nor the post-2 like.
        assertEquals(List.of(true), results);
        List<Notification> left = readUser(ann.userId).notificationsList;
        assertEquals(1, left.size());
        assertEquals(Notification.TYPE_FOLLOW, left.get(0).type);
    }

    @Test
    public void closingHomeScreenPrunesOldNotifications() {
        User ann = signIn("ann", "Ann");
        User bob = signIn("bob", "Bob");
        notify(bob, null, ann.userId, Notification.TYPE_FOLLOW);
        notify(bob, "post-1", ann.userId, Notification.TYPE_LIKE);
        // Signing in again returns Ann's record with both notifications. Her like's time is then
        // changed only on this session copy, which is what the close path prunes from.
        ann = signIn("ann", "Ann");
        // With a duration D, the time becomes now − D − 1000 ms, so the like's age is D + 1000 ms,
        // just past the limit, while the follow stays new.
        ofType(ann.notificationsList, Notification.TYPE_LIKE)
                .setDateTime(System.currentTimeMillis() - SessionState.getNotificationRemoveDuration() - 1000);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Pausing, stopping and destroying the activity runs the close path that prunes; idle lets
        // the resulting write complete.
        controller.pause().stop().destroy();
        idle();

        List<Notification> stored = readUser(ann.userId).notificationsList;
        assertEquals(1, stored.size());
        assertEquals(Notification.TYPE_FOLLOW, stored.get(0).type);
    }
}
