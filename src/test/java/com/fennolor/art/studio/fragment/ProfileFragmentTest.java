/*
 * Robolectric tests of the profile tab and its edit screen, together with static helpers that the
 * other fragment tests import. signIn builds a fake Google ID token, signs in through FirebaseAuth
 * and loads or creates the app user into SessionState.currentUser. Every later action is followed
 * by idle so that queued main-looper work, including repository callbacks, runs before the
 * assertions. The tests cover a signed-in user's counts and grid, logout from the settings popup,
 * saving name and gender, and cropping and storing a picked avatar.
 */
package com.fennolor.art.studio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.post.data.PostRepository;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * The profile tab of a signed-in user (counts, post grid, logout) and its edit screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @After
    public void clearSession() {
        SessionState.currentUser = null;
        SessionState.config = null;
        SessionState.currentPost = null;
    }

    /**
     * Runs every task queued on the main looper. Repository callbacks are delivered there, so
     * callers idle before reading any result.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs a Google account in as SocialRegisterFragment does and returns the session user. */
    static User signIn(String subject, String name) {
        // Builds the middle segment of a three-part token as URL-safe Base64 JSON without padding.
        // For subject ann and name Ann the JSON is {"sub":"ann","name":"Ann"}. The tests rely on
        // signing in with the same subject again to return the same user.
        String claims = Base64.getUrlEncoder().withoutPadding().encodeToString(
                ("{\"sub\":\"" + subject + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // The returned task is not awaited; getCurrentUser is read on the next line right after
        // the call.
        auth.signInWithCredential(GoogleAuthProvider.getCredential("header." + claims + ".signature", null));
        // Loads the record for this uid, or creates it if absent; SessionState.currentUser is set
        // once idle runs the callback.
        UserRepository.loadOrCreateUser("app", auth.getCurrentUser(), auth.getCurrentUser().getUid(), null);
        idle();
        // Returns the session user, so each call switches the session to the account just signed
        // in.
        return SessionState.currentUser;
    }

    /** Starts the home screen and opens the profile tab through its (hidden) tab button. */
    static MainActivity openProfileTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btn_main_profile).performClick();
        idle();
        return main;
    }

    /**
     * Reads one user record through a listener; the one-slot array lets the anonymous class hand
     * back the result. It stays null if the read is cancelled or has not arrived by the end of
     * idle.
     */
    public static User readUser(String userId) {
        final User[] read = new User[1];
        UserRepository.loadUser(userId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return read[0];
    }

    /** Clicks the item at the position in the popup menu shown last. */
    static void clickPopupItem(int position) {
        // Finds the ListView inside the latest popup window shown in the application and clicks a
        // row by position, then idles.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Descends through first children until it reaches a ListView. A view that is neither a
     * ListView nor a group makes the cast throw.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        return findList(((android.view.ViewGroup) view).getChildAt(0));
    }

    /**
     * Writes a 60 by 40 bitmap filled with one opaque colour as a JPEG at quality 90, creating the
     * parent directories first, and returns the same file.
     */
    public static File writeImage(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void profileTabShowsSignedInUserAndLogsOut() throws Exception {
        User ann = signIn("ann", "Ann");
        PostRepository.createPost(writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.jpg")),
                ann, "hello", new ArrayList<String>(), false, null);
        User fan = signIn("fan", "Fan");
        // Fan becomes Ann's follower, which gives the follower count of 1 checked below.
        UserRepository.followUser(ann, fan, null);
        idle();
        // Signing in again makes Ann the session user after Fan.
        signIn("ann", "Ann");

        MainActivity main = openProfileTab();
        View profile = main.findViewById(R.id.fml_main_profile_fragment);
        assertEquals(View.VISIBLE, profile.getVisibility());
        assertEquals("Ann", ((TextView) profile.findViewById(R.id.txt_profile_user_name)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.txt_profile_follower)).getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.txt_profile_posted)).getText().toString());
        // getChildCount counts the laid-out cells, and the one post gives one cell.
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.rcv_profile_list_post)).getChildCount());

        profile.findViewById(R.id.imb_profile_setting).performClick();
        // Popup item 1 logs out: both Firebase and the session are cleared, and the profile
        // container turns invisible.
        clickPopupItem(1);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(SessionState.currentUser);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fml_main_profile_fragment).getVisibility());
    }

    @Test
    public void editProfileSavesNameAndGender() {
        User ann = signIn("ann", "Ann");
        MainActivity main = openProfileTab();
        main.findViewById(R.id.imb_profile_setting).performClick();
        // Popup item 0 opens the edit screen.
        clickPopupItem(0);
        View edit = FragmentNavigator.findProfileEditingFragment(main).getView();

        ((EditText) edit.findViewById(R.id.edt_profile_edit_display_name)).setText("Annie");
        ((Spinner) edit.findViewById(R.id.spn_profile_edit_gender)).setSelection(1);
        edit.findViewById(R.id.imb_profile_edit_done).performClick();
        idle();

        User stored = readUser(ann.userId);
        assertEquals("Annie", stored.displayName);
        // Spinner position 1 is stored as gender 2, so the stored value is one more than the
        // spinner index.
        assertEquals(2, stored.gender);
        // Done closes the edit screen, and the profile tab shows the new name.
        assertNull(FragmentNavigator.findProfileEditingFragment(main));
        assertEquals("Annie", ((TextView) main.findViewById(R.id.txt_profile_user_name)).getText().toString());
    }

    /**
     * Native graphics mode lets the real crop activity decode and draw the picked bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileCropsPickedAvatarAndUploadsIt() throws Exception {
        User ann = signIn("ann", "Ann");
        MainActivity main = openProfileTab();
        main.findViewById(R.id.imb_profile_setting).performClick();
        clickPopupItem(0);
        View edit = FragmentNavigator.findProfileEditingFragment(main).getView();
        edit.findViewById(R.id.imv_profile_edit_avatar).performClick();

        ShadowActivity shadow = shadowOf(main);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picked = writeImage(new File(main.getFilesDir(), "avatar.jpg"));
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Answering the picker starts a crop request. A real CropImageActivity is built from that
        // intent, and its result code and intent are passed back to the screen.
        Intent cropRequest = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        shadow.receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        edit.findViewById(R.id.imb_profile_edit_done).performClick();
        idle();

        Bitmap avatar = BitmapFactory.decodeFile(Uri.parse(readUser(ann.userId).avatarUrl).getPath());
        // The avatar read from the stored path is square, although the picked image was 60 by 40,
        // so the crop result was used.
        assertEquals(avatar.getWidth(), avatar.getHeight());
    }
}
