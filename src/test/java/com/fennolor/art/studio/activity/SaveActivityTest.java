/*
 * Robolectric tests that drive SaveActivity through its buttons. Each test starts a fresh activity
 * with startSave, which writes an image into the app files folder and passes its path together
 * with is_save_image. It then idles the main looper, so work posted during start-up has run before
 * anything is checked. Every press goes through click, which idles the looper again, so an
 * activity started from a delayed callback is already recorded when the test asks for it. The
 * rating test depends on state that outlives one activity, because the card appears only on the
 * fifth start.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.config.RemoteConfigLoader;
import com.fennolor.art.studio.fragment.ProfileFragmentTest;
import com.fennolor.art.studio.navigation.FragmentNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The save screen: the saved image is shown and shared, and its buttons lead home, back to the
 * picker or back; each interstitial before them answers "no fill" and the screen goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    /**
     * Set by startSave so the share test can compare the stream URI with the file that was
     * written.
     */
    private File image;

    @Before
    public void setUp() {
        // syncStatus is static, so a value left by another test class would otherwise carry into
        // these tests.
        RemoteConfigLoader.syncStatus = 0;
    }

    private SaveActivity startSave() throws Exception {
        // Every call writes the same saved.jpg, so repeated starts within one test all show one
        // file.
        image = ProfileFragmentTest.writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "saved.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("imagePath", image.getAbsolutePath())
                .putExtra("is_save_image", true);
        // setup() runs create, start and resume, so the views are laid out and bound before the
        // test looks at them.
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return save;
    }

    /** Clicks a button of the screen and lets the ad stand-ins answer. */
    private static void click(SaveActivity save, int id) {
        save.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsImageFullscreenAndSharesItThroughChooser() throws Exception {
        SaveActivity save = startSave();
        // A drawable is present only if the activity loaded the file named by imagePath.
        assertNotNull(((ImageView) save.findViewById(R.id.imvSaveImage)).getDrawable());
        click(save, R.id.btn_freestyle);
        assertTrue(FragmentNavigator.findFullscreenFragment(save).isVisible());

        click(save, R.id.share_image_more);
        // getNextStartedActivity returns the oldest recorded start and removes it, or null when
        // nothing was started.
        Intent chooser = shadowOf(save).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareToMissingAppShowsToastAfterAd() throws Exception {
        SaveActivity save = startSave();
        // With checkActivities on, starting an intent that no installed activity resolves throws,
        // which is how the target app counts as missing here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(save, R.id.share_image_whatsapp);
        assertEquals(save.getString(R.string.no_whatsapp_app), ShadowToast.getTextOfLatestToast());
        // Null shows that the activity caught the failure and started nothing.
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void homeGoesToMainAfterAd() throws Exception {
        SaveActivity save = startSave();
        click(save, R.id.menu_home);
        Intent home = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The openButton extra is what tells this route apart from edit-more, which sends the same
        // screen with it set to true.
        assertFalse(home.getBooleanExtra("openButton", false));
        assertTrue(save.isFinishing());
    }

    @Test
    public void editMoreReopensPickerOnHome() throws Exception {
        SaveActivity save = startSave();
        click(save, R.id.ll_save_social_edit_more);
        Intent home = shadowOf(save).getNextStartedActivity();
        assertTrue(home.getBooleanExtra("openButton", false));
        assertTrue(save.isFinishing());

        // Building MainActivity from the received intent shows what openButton does on the other
        // side.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The request code is checked as a plain value; the test does not name the permission.
        assertEquals(4, request.requestCode);
    }

    @Test
    public void ratingCardAfterFifthSaveOpensStoreOnce() throws Exception {
        // The loop runs for i = 1 to 4, so four starts each find the card hidden before the fifth
        // shows it.
        for (int i = 1; i < 5; i++) {
            assertEquals(View.GONE, startSave().findViewById(R.id.ll_save_help_rating).getVisibility());
        }
        SaveActivity fifth = startSave();
        assertEquals(View.VISIBLE, fifth.findViewById(R.id.ll_save_help_rating).getVisibility());
        click(fifth, R.id.txt_save_social_rating);
        assertEquals("market://details?id=" + fifth.getPackageName(),
                shadowOf(fifth).getNextStartedActivity().getDataString());
        // A sixth start after the click finds the card hidden, so the store is offered only once.
        assertEquals(View.GONE, startSave().findViewById(R.id.ll_save_help_rating).getVisibility());
    }

    @Test
    public void backButtonFinishes() throws Exception {
        SaveActivity save = startSave();
        // The back button finishes the activity without starting another one.
        click(save, R.id.menu_back);
        assertTrue(save.isFinishing());
    }
}
