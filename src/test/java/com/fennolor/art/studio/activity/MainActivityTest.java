/*
 * Drives the home activity under Robolectric through each user path and checks the intents,
 * dialogs, fragments, toasts, broadcasts and pixels that path leaves behind. A test starts the
 * activity with startMain, clicks a view, answers the permission prompt with grantLastRequest,
 * then hands a result back through the shadow activity so the activity's own result handling runs.
 * FakeMediaStore answers queries and deletes for the media authority from a static file list. That
 * list, the static sync status and the resource paths outlive a single test, so setUp resets all
 * three before every test.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.fennolor.art.studio.fragment.ProfileFragmentTest.writeImage;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.AppStart;
import com.fennolor.art.studio.ads.config.RemoteConfigLoader;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.filter.BuyPremiumDialogFragment;
import com.fennolor.art.studio.filter.FullscreenPreviewFragment;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.network.ApiClient;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.AppState;
import com.sun.net.httpserver.HttpServer;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's jobs: pick or shoot a photo for the editor, instant share, the collection,
 * collage, shop, rate, the page link, exit, tutorial, premium offer and the social tab's update
 * check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // syncStatus is static, and later tests leave it at 2; resetting it keeps one test's
        // config state from reaching the next.
        RemoteConfigLoader.syncStatus = 0;
        // With no resource paths the shop button shows its wait toast; a test that needs the shop
        // sets them itself.
        AppState.resourcePaths = null;
        // The file list is static and shared by every provider instance, so files added by an
        // earlier test would otherwise show up in this one.
        FakeMediaStore.files.clear();
    }

    @After
    public void tearDown() {
        // Cleared again after each test so paths set by the shop test do not reach whatever runs
        // next in the same process.
        AppState.resourcePaths = null;
    }

    private static MainActivity startMain() {
        // setup() takes the activity through create, start and resume; the idle then runs work
        // posted to the main looper, so fragments and views added after resume exist before the
        // test touches them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Grants the permission the last request asked for, as the user would. */
    private static void grantLastRequest(Activity activity, int expectedCode) {
        // Requires that the activity has already asked for a permission; if it has not, the
        // request is null and the next line fails the test.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(expectedCode, request.requestCode);
        // Granting at application level first means later permission checks inside the activity
        // also see the grant, not just this one callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
        // One result slot per requested permission; the callback is delivered with the same code
        // the activity asked with.
        activity.onRequestPermissionsResult(expectedCode, request.requestedPermissions, granted);
        // Idling runs anything the permission callback posted, such as launching the chooser.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a home button that picks a photo, grants storage and answers the chooser with a file. */
    private static File pickPhoto(MainActivity main, int button, int requestCode) throws Exception {
        main.findViewById(button).performClick();
        // The chooser opens only after the storage grant, so the grant must come before the
        // started activity is read.
        grantLastRequest(main, 4);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, chooser.requestCode);
        // The started intent is a chooser; the real GET_CONTENT intent travels inside it under
        // EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = writeImage(new File(main.getFilesDir(), "picked.jpg"));
        // receiveResult routes the answer to the activity with the chooser's request code; a file
        // Uri is used so the activity can turn it into the absolute path that the callers compare.
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
        return image;
    }

    @Test
    public void editButtonPicksPhotoAndOpensEditor() throws Exception {
        MainActivity main = startMain();
        File image = pickPhoto(main, R.id.rlt_main_edit_btn, 123);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
        // The default of 0 differs from the expected -2, so a missing extra fails here rather than
        // passing by accident.
        assertEquals(-2, editor.getIntExtra("selectedFrameType", 0));
    }

    @Test
    public void cameraShotOpensEditor() throws Exception {
        MainActivity main = startMain();
        main.findViewById(R.id.rlt_main_camera_btn).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        assertEquals(54, camera.requestCode);
        // The camera intent carries the Uri it will write to under "output"; the image is written
        // there, and the result carries no data because the activity reads the photo back from
        // that Uri.
        Uri output = camera.intent.getParcelableExtra("output");
        writeImage(new File(output.getPath()));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(FrameEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(output.getPath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void instantShareOpensSaveScreenWithPickedImage() throws Exception {
        MainActivity main = startMain();
        File image = pickPhoto(main, R.id.rlt_main_btn_share_intant, 1905);
        Intent save = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(image.getAbsolutePath(), save.getStringExtra("imagePath"));
    }

    @Test
    public void collectionShowsSavedWorksOpensFullscreenAndDeletes() throws Exception {
        File external = android.os.Environment.getExternalStorageDirectory();
        // Only the file under PhotoEditor should reach the collection; the DCIM file checks that
        // the activity's path filter leaves other images out, so the grid holds 1 of 2.
        File saved = writeImage(new File(external, "PhotoEditor/1.jpg"));
        FakeMediaStore.files.add(saved);
        FakeMediaStore.files.add(writeImage(new File(external, "DCIM/other.jpg")));
        // Registers FakeMediaStore under "media", the authority MediaStore content URIs use, so
        // the activity's queries land here.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        MainActivity main = startMain();

        main.findViewById(R.id.rlt_main_collection_btn).performClick();
        grantLastRequest(main, 3);
        RecyclerView grid = main.findViewById(R.id.rcv_collection);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A RecyclerView makes view holders only after measure and layout; without these two calls
        // the lookup below returns null.
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 1280);
        grid.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_collection_thumbnail).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FullscreenPreviewFragment fullscreen = FragmentNavigator.findFullscreenFragment(main);
        assertTrue(fullscreen.isVisible());

        fullscreen.getView().findViewById(R.id.imb_collection_delete).performClick();
        // Deleting asks for confirmation first; the positive button leads to a delete by path,
        // which FakeMediaStore applies to both its list and the disk.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, FakeMediaStore.files.size());
        assertFalse(FakeMediaStore.files.contains(saved));
    }

    @Test
    public void collectionClosesEachMediaQuery() throws Exception {
        final List<Cursor> cursors = new ArrayList<>();
        // An anonymous subclass records every cursor the activity gets back, so the test can check
        // afterwards that each one was closed.
        ShadowContentResolver.registerProviderInternal("media", new FakeMediaStore() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
                Cursor cursor = super.query(uri, projection, selection, args, sort);
                cursors.add(cursor);
                return cursor;
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.rlt_main_collection_btn).performClick();
        grantLastRequest(main, 3);
        // Empty at first; the screen reloads with a saved work when the user comes back to it.
        FakeMediaStore.files.add(writeImage(new File(android.os.Environment.getExternalStorageDirectory(), "PhotoEditor/1.jpg")));
        // Pausing and resuming makes the collection reload, so at least two queries have run by
        // the assertions: the first load and the reload.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rcv_collection)).getAdapter().getItemCount());
        assertTrue(cursors.size() >= 2);
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void collagePicksPhotosAndSavesCollage() throws Exception {
        File external = android.os.Environment.getExternalStorageDirectory();
        FakeMediaStore.files.add(writeImage(new File(external, "DCIM/a.jpg")));
        FakeMediaStore.files.add(writeImage(new File(external, "DCIM/b.jpg")));
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // Ids 1 and 2 match FakeMediaStore's rule of id = place + 1, so opening the content Uri of
        // a queried id streams the matching file.
        for (int id = 1; id <= 2; id++) {
            final File file = FakeMediaStore.files.get(id - 1);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                    () -> {
                        try {
                            return new FileInputStream(file);
                        } catch (IOException e) {
                            // The supplier cannot throw a checked exception, so a missing file
                            // surfaces as a RuntimeException.
                            throw new RuntimeException(e);
                        }
                    });
        }
        MainActivity main = startMain();

        main.findViewById(R.id.rlt_main_collage_btn).performClick();
        grantLastRequest(main, 2);
        View gallery = FragmentNavigator.findGalleryFragment(main).getView();
        GridView grid = findFirst((ViewGroup) gallery, GridView.class);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 0);
        findButton((ViewGroup) gallery, "Next").performClick();

        ShadowActivity.IntentForResult collage = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CollageArtActivity.class.getName(), collage.intent.getComponent().getClassName());
        assertEquals(2, collage.intent.getLongArrayExtra("photo_id_list").length);

        // Robolectric records the collage intent without starting it, so the test builds the
        // collage activity from that intent itself.
        CollageArtActivity editor = Robolectric.buildActivity(CollageArtActivity.class, collage.intent).setup().get();
        findButton((ViewGroup) editor.getWindow().getDecorView(), "Save").performClick();
        Intent save = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The first photo's colour fills the middle of the first cell.
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(save.getStringExtra("imagePath")));
        int pixel = saved.getPixel(272, 272);
        // The delta of 8 allows for lossy saving and scaling; for green, any value from 0x5e to
        // 0x6e passes.
        assertEquals(0x66, Color.green(pixel), 8);
        assertEquals(0xcc, Color.blue(pixel), 8);
        // Saving must also finish the collage editor, not only start the save screen.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void packChosenInShopIsSentToEditorWithPickedPhoto() throws Exception {
        MainActivity main = startMain();
        // Calls the result handler directly with the shop's request code, as if the shop had
        // returned with the "Cats" pack chosen; the pick flow that follows is the same one the
        // edit button uses.
        main.onActivityResult(2911, Activity.RESULT_OK, new Intent().putExtra("is_use_sticker", "Cats"));
        grantLastRequest(main, 4);
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        File image = writeImage(new File(main.getFilesDir(), "picked.jpg"));
        shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals("Cats", editor.getStringExtra("selectedSticker"));
        assertEquals(image.getAbsolutePath(), editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void shopButtonWaitsForDataThenOpensShop() {
        MainActivity main = startMain();
        main.findViewById(R.id.imb_main_shop).performClick();
        // Without resource paths the button only shows a toast, and nothing is started.
        assertEquals(main.getString(R.string.wait_for_data), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Four empty lists are enough here: the button checks that paths are present, not what
        // they hold.
        AppState.resourcePaths = new ResourcePaths(new ArrayList<StickerItem>(), new ArrayList<StickerItem>(),
                new ArrayList<String>(), new ArrayList<String>());
        main.findViewById(R.id.imb_main_shop).performClick();
        ShadowActivity.IntentForResult shop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ShopActivity.class.getName(), shop.intent.getComponent().getClassName());
        assertEquals(2911, shop.requestCode);
        // The default true means a missing extra fails here, so the flag must be sent as false.
        assertFalse(shop.intent.getBooleanExtra("is_frame_shop", true));
    }

    @Test
    public void rateAndPageButtonsOpenStoreAndPage() {
        MainActivity main = startMain();
        main.findViewById(R.id.imb_main_rate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store Uri is built from the running package name, so it matches whatever id the app
        // is built with.
        assertEquals("market://details?id=" + main.getPackageName(), rate.getDataString());

        main.findViewById(R.id.imb_main_fb_page).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("https://www.facebook.com/ExampleAppPage", page.getDataString());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        MainActivity main = startMain();
        // The first press only shows the toast and opens a two-second window for a second press.
        main.onBackPressed();
        assertEquals(main.getString(R.string.save_image_lib_press_back), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // 2100 ms passes the two-second window, so the next press counts as a first press again;
        // only the press right after it exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tutorialShowsOnFirstRunOnly() {
        MainActivity first = startMain();
        // The tutorial appears after a delay, so the clock is advanced a second before looking for
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, tutorialViews(first).size());
        // The ring lights the camera tile alone; the edit tile beside it stays dimmed.
        assertEquals(0xFFE53935, pixelAt(first, R.id.rlt_main_camera_btn));
        assertNotEquals(0xFF8E24AA, pixelAt(first, R.id.rlt_main_edit_btn));
        // The shown flag is stored on first run, and the second start below reads it and skips the
        // tutorial.
        assertTrue(AppSettings.isHomeTutorialShown(first));

        MainActivity second = startMain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, tutorialViews(second).size());
    }

    private static int pixelAt(Activity activity, int id) {
        Bitmap screen = AppStart.screen(activity);
        int[] at = new int[2];
        activity.findViewById(id).getLocationInWindow(at);
        // Samples a point 4 px inside the view's top-left corner, in window coordinates, so the
        // check reads the tile itself rather than its edge.
        return screen.getPixel(at[0] + 4, at[1] + 4);
    }

    private static ArrayList<View> tutorialViews(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // The tutorial is found by its camera title text; FIND_VIEWS_WITH_TEXT matches any view
        // whose text contains that string.
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(R.string.tutorial_select_camera_title), View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void premiumOfferOnOddLaunchesGrantsNothingUnpaid() {
        shadowOf(Looper.getMainLooper()).idle(); // the splash's time: the store answers the app's query
        MainActivity first = startMain();
        // Both starts share one app state, so the first launch skips the offer and the second
        // launch shows it.
        assertNull(FragmentNavigator.findBuyPremiumDialog(first));
        MainActivity second = startMain();
        BuyPremiumDialogFragment offer = FragmentNavigator.findBuyPremiumDialog(second);
        assertTrue(offer.isVisible());
        assertEquals("$9.99", ((TextView) offer.getView().findViewById(R.id.btn_buy_premium_dialog_yearly)).getText().toString());
        // Pressing the yearly button and then cancel completes no purchase, so the device must
        // stay unverified and no screen may open.
        offer.getView().findViewById(R.id.btn_buy_premium_dialog_yearly).performClick();
        offer.getView().findViewById(R.id.btn_buy_premium_dialog_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppSettings.isDeviceVerified(second));
        assertNull(FragmentNavigator.findBuyPremiumDialog(second));
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void feedTabOpensWhenConfigAsksNoUpdate() {
        MainActivity main = startMain();
        main.findViewById(R.id.btn_main_feed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog at all means no update prompt was shown before the tab opened.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fml_main_feeds_fragment).getVisibility());
        assertNotNull(FragmentNavigator.findFeedFragment(main));
    }

    @Test
    public void offlineConfigLoadBroadcastsFailureToHome() {
        Context app = RuntimeEnvironment.getApplication();
        // A null active network makes the loader see the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = startMain();
        new RemoteConfigLoader().fetchConfig();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the first broadcast sent in this test, which must be the loader's response.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.fennolor.art.studio.PROCESS_RESPONSE", sent.getAction());
        assertEquals(2, sent.getIntExtra("status", 0));
        // The failure status 2 is both broadcast and kept in syncStatus, and the home screen hides
        // its sponsored slot in answer.
        assertEquals(2, RemoteConfigLoader.syncStatus);
        assertEquals(View.GONE, main.findViewById(R.id.ll_main_sponsored).getVisibility());
    }

    @Test
    public void sponsoredSlotShowsLinkOnlyPromotionListedFirst() throws Exception {
        // The promotion server lists a link-only promotion, with no package name, before an app.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ads.json", exchange -> {
            byte[] body = ("{\"adsApp\": [{\"appName\": \"Our page\", \"link\": \"http://example.com/promo\"},"
                    + " {\"appName\": \"Other app\", \"package\": \"com.other.app\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // ApiClient keeps its Retrofit in a private static field, which is replaced here so
        // requests reach the local server.
        Field retrofit = ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        // As on the device, the answer is handed to the main thread.
        retrofit.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        // Set before startMain so the activity starts with syncStatus 2 rather than the 0 left by
        // setUp.
        RemoteConfigLoader.syncStatus = 2;
        try {
            MainActivity main = startMain();
            TextView headline = main.findViewById(R.id.ll_main_sponsored).findViewById(R.id.ad_headline);
            // Polls for up to 200 × 50 ms, that is 10 s, idling after each sleep to deliver the
            // posted answer, and stops as soon as the headline has text.
            for (int i = 0; i < 200 && headline.getText().length() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Our page", headline.getText().toString());
            // The first entry has a link and no package, so the click must open that link.
            main.findViewById(R.id.onClickItem).performClick();
            assertEquals(Uri.parse("http://example.com/promo"), shadowOf(main).getNextStartedActivity().getData());
        } finally {
            // The finally block clears the static field and stops the server so later tests never
            // reach a server that is gone.
            retrofit.set(null, null);
            server.stop(0);
        }
    }

    /**
     * Searches depth-first in child order and returns the first view of the type, or null if the
     * tree has none.
     */
    private static <T extends View> T findFirst(ViewGroup root, Class<T> type) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof ViewGroup) {
                T found = findFirst((ViewGroup) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Button findButton(ViewGroup root, String text) {
        List<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the given string, ignoring case;
        // if nothing matches, get(0) throws, and a match that is not a Button fails the cast.
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    /**
     * The device's media store: one image row per file (id = place + 1, one album), the "like"
     * filter on the path, and deletes by path that remove the file too.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static so the provider instances Robolectric creates and the tests share one list; tests
         * fill it before starting the activity.
         */
        static final List<File> files = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Columns follow the caller's projection, so a null projection fails here.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < files.size(); i++) {
                String path = files.get(i).getAbsolutePath();
                // Only the first selection argument counts: its % signs are removed and the rest
                // is matched as a substring, so an argument such as "%PhotoEditor%" keeps
                // ".../PhotoEditor/1.jpg" and drops ".../DCIM/other.jpg".
                if (args != null && !path.contains(args[0].replace("%", ""))) {
                    continue;
                }
                Object[] row = new Object[projection.length];
                for (int c = 0; c < projection.length; c++) {
                    String column = projection[c];
                    // Ids come from list position, so after a delete the rows that follow get
                    // smaller ids; every row sits in one album, and unknown columns get 0.
                    row[c] = column.equals("_id") ? i + 1 : column.equals("bucket_id") ? 7
                            : column.equals("bucket_display_name") ? "Album"
                            : column.equals("_data") ? path : 0;
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Loops over a copy so removing from the list inside the loop is allowed; only an
            // exact absolute-path match in args[0] is deleted, and the result is 1 on a match, 0
            // otherwise.
            for (File file : new ArrayList<>(files)) {
                if (file.getAbsolutePath().equals(args[0])) {
                    files.remove(file);
                    file.delete();
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Inserts add no row and return no Uri.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
