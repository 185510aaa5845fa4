/*
 * Robolectric tests of Google sign-in from the profile tab while signed out. answerGooglePicker
 * opens the register screen, taps Google, checks that the picker intent carries the sign-in action
 * and the web client id, and answers it with a fake ID token. signInWithGoogle then idles so that
 * the Firebase sign-in and the user load finish. Tests check the stored user and the screen
 * change, the badge and snackbar for unseen notifications, and that a user with reportStatus 1
 * ends signed out with a block dialog, even when the register screen is closed mid sign-in.
 */
package com.fennolor.art.studio.fragment;

import static com.fennolor.art.studio.fragment.FeedFragmentTest.idle;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.start;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.stored;
import static com.fennolor.art.studio.fragment.FeedFragmentTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.post.data.NotificationManager;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Sign in with Google from the profile tab: the account picker's answer signs in to Firebase and
 * makes the app user; a blocked user is signed out again.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialRegisterFragmentTest {

    @Before
    public void signedOut() {
        // Clears the static session before each test so that it starts signed out, whatever an
        // earlier test left.
        SessionState.currentUser = null;
        SessionState.config = null;
        AppSettings.setHomeTutorialShown(RuntimeEnvironment.getApplication(), true); // seen on a first run
    }

    /** Taps the profile tab while signed out, then Google, and answers the picker with an account. */
    private static void signInWithGoogle(MainActivity main) {
        answerGooglePicker(main);
        idle();
    }

    /** As signInWithGoogle, but returns while the sign-in is still under way. */
    private static void answerGooglePicker(MainActivity main) {
        main.findViewById(R.id.btn_main_profile).performClick();
        idle();
        SocialRegisterFragment register = FragmentNavigator.findRegisterFragment(main);
        tap(register.getView().findViewById(R.id.rlt_social_register_google));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, request.intent.getAction());
        assertEquals(main.getString(R.string.default_web_client_id),
                request.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(
                "{\"sub\":\"g-1\",\"name\":\"Ann\"}".getBytes(StandardCharsets.UTF_8));
        // The token's middle segment encodes sub g-1 and name Ann. The notification test creates
        // Ann with the same subject, so the picker signs in that account.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "h." + claims + ".s"));
    }

    @Test
    public void googleSignInMakesTheUserAndOpensProfile() {
        MainActivity main = start();
        signInWithGoogle(main);

        // The success toast is matched as exact text.
        assertEquals("Login success", ShadowToast.getTextOfLatestToast());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(uid, SessionState.currentUser.userId);
        User stored = stored("User/" + uid, User.class);
        assertEquals("Ann", stored.displayName);
        // The stored user records the app's package name.
        assertEquals(main.getPackageName(), stored.packageName);
        assertNull(FragmentNavigator.findRegisterFragment(main));
        assertNotNull(FragmentNavigator.findProfileFragment(main));
        // A newly made user has no notifications, so the badge is hidden and no snackbar is shown.
        assertEquals(View.GONE, main.findViewById(R.id.vie_home_feed_badge).getVisibility());
        assertEquals(0, views(main, "You have new notifications").size());
    }

    /**
     * Collects every view in the window whose text matches, used to count the snackbar and to find
     * its OK button.
     */
    private static ArrayList<View> views(MainActivity main, String text) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void unseenNotificationsShowBadgeAndSnackbarUntilOpened() {
        // Ann is created with subject g-1 first, so the later Google sign-in loads her record with
        // Bob's like still unseen.
        User ann = ProfileFragmentTest.signIn("g-1", "Ann");
        User bob = ProfileFragmentTest.signIn("bob", "Bob");
        new NotificationManager().addNotificationToUser(0, new UserForNotification(bob.userId, bob.displayName,
                null, null, ServerValue.TIMESTAMP), "post-1", ann.userId, Notification.TYPE_LIKE, null);
        // Both the Firebase sign-in and the session are cleared, so the screen starts signed out
        // with the badge hidden.
        FirebaseAuth.getInstance().signOut();
        SessionState.currentUser = null;
        MainActivity main = start();
        View badge = main.findViewById(R.id.vie_home_feed_badge);
        assertEquals(View.GONE, badge.getVisibility());

        signInWithGoogle(main);
        assertEquals(ann.userId, SessionState.currentUser.userId);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(1, views(main, "You have new notifications").size());

        // Tapping OK opens the notification screen and hides the badge and the snackbar.
        tap(views(main, "OK").get(0));
        assertNotNull(FeedFragmentTest.shown(main, NotificationFragment.class));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, views(main, "You have new notifications").size());
    }

    @Test
    public void blockedUserIsSignedOut() {
        MainActivity main = start();
        signInWithGoogle(main);
        String uid = SessionState.currentUser.userId;
        // Setting reportStatus to 1 on the stored record marks the user blocked; the next sign-in
        // of the same account reads it.
        FirebaseDatabase.getInstance().getReference("User/" + uid + "/reportStatus").setValue(1);
        FirebaseAuth.getInstance().signOut();
        SessionState.currentUser = null;

        signInWithGoogle(main);

        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SessionState.currentUser);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.block_user_title), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void blockedUserClosingTheScreenDuringSignInIsStillSignedOut() {
        MainActivity main = start();
        signInWithGoogle(main);
        FirebaseDatabase.getInstance().getReference("User/" + SessionState.currentUser.userId + "/reportStatus").setValue(1);
        FirebaseAuth.getInstance().signOut();
        SessionState.currentUser = null;

        answerGooglePicker(main);
        // answerGooglePicker returns before idle, so the register screen is closed while sign-in
        // is still pending. The block check still signs the user out and shows the block dialog.
        FragmentNavigator.findRegisterFragment(main).getView().findViewById(R.id.rtl_preview_sticker_close).performClick();
        idle();

        assertNull(FragmentNavigator.findRegisterFragment(main));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SessionState.currentUser);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.block_user_title), shadowOf(dialog).getTitle().toString());
    }
}
