/*
 * Robolectric tests of ShopActivity in sticker mode. setUp writes two files into files/s/Cats and
 * feeds RemoteConfigLoader a config array naming Cats and Dogs, which fills the static
 * AppState.resourcePaths; tearDown clears it again. Tests start the shop with startShop and open a
 * ViewPager tab with openTab. openTab lays the tab's RecyclerView out at 720x1280 so that its rows
 * are bound, and rowButton picks a button out of one row. The offline download test polls for the
 * failure toast because that result arrives asynchronously.
 */
package com.fennolor.art.studio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.config.RemoteConfigLoader;
import com.fennolor.art.studio.filter.StickerPagerFragment;
import com.fennolor.art.studio.fragment.ProfileFragmentTest;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.util.AppState;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The sticker shop: tabs from the remote pack list, the Downloaded tab with the pack folders under
 * /s/, use and delete, and a download that fails offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopActivityTest {

    /**
     * Kept so the delete test can check that the folder itself is gone.
     */
    private File packFolder;

    /** A "Cats" pack on disk and the remote list naming it and the not yet downloaded "Dogs". */
    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The folder name matches the pack name "Cats" in the config below, which is how the shop
        // links a remote pack to one on disk.
        packFolder = new File(app.getFilesDir(), "s/Cats");
        ProfileFragmentTest.writeImage(new File(packFolder, "1.png"));
        ProfileFragmentTest.writeImage(new File(packFolder, "2.png"));
        // The array holds only a common entry: two Animals sticker packs, where Dogs is marked new
        // and Cats is not, an empty frame list and one type per kind.
        JSONArray config = new JSONArray("[{\"common\": {"
                + "\"sticker\": [{\"name\": \"Cats\", \"type\": \"Animals\", \"is_new\": false, \"thumb\": 2},"
                + " {\"name\": \"Dogs\", \"type\": \"Animals\", \"is_new\": true, \"thumb\": 3}],"
                + "\"frame\": [], \"sticker_type\": [\"Animals\"], \"frame_type\": [\"Nature\"]}}]");
        // There is no entry keyed by the package name, so only the pack lists are taken from this
        // answer.
        new RemoteConfigLoader().processConfigArray(app, config, app.getPackageName(), 21);
        // Fails early if processing did not fill the shared static that the shop reads.
        assertNotNull(AppState.resourcePaths);
    }

    @After
    public void tearDown() {
        // Cleared because resourcePaths is static and would leak into tests that expect it unset.
        AppState.resourcePaths = null;
    }

    private static ShopActivity startShop() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra("is_frame_shop", false);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shop;
    }

    /** Selects a tab and returns its list, laid out so that its rows exist. */
    private static RecyclerView openTab(ShopActivity shop, int tab) {
        ViewPager pager = shop.findViewById(R.id.vpg_fragment_sticker_shop);
        pager.setCurrentItem(tab);
        // Idling lets the pager attach the fragment for the new tab before its page is read.
        shadowOf(Looper.getMainLooper()).idle();
        StickerPagerFragment page = (StickerPagerFragment) ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(tab);
        RecyclerView list = page.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
        // Without an explicit measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static Button rowButton(RecyclerView list, int row, int id) {
        // Throws a NullPointerException if that row has not been laid out.
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    @Test
    public void downloadedTabListsPackOnDiskAndUsesIt() {
        ShopActivity shop = startShop();
        ViewPager pager = shop.findViewById(R.id.vpg_fragment_sticker_shop);
        // Four tabs, of which the last (index 3) is titled "Downloaded " with a trailing space.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("Downloaded ", pager.getAdapter().getPageTitle(3));

        RecyclerView downloaded = openTab(shop, 3);
        // Only Cats is on disk, so the Downloaded tab has exactly one row.
        assertEquals(1, downloaded.getAdapter().getItemCount());
        Button use = rowButton(downloaded, 0, R.id.btn_item_shop_download);
        assertEquals(shop.getString(R.string.use), use.getText().toString());
        use.performClick();
        assertTrue(shop.isFinishing());
        // Use hands the pack name back to the caller as an OK result under is_use_sticker, then
        // finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(shop).getResultCode());
        assertEquals("Cats", shadowOf(shop).getResultIntent().getStringExtra("is_use_sticker"));
    }

    @Test
    public void headerBackClosesShopAfterRotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class);
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class, intent).setup();
        // recreate replaces the activity instance as a rotation would, so the one fetched below is
        // the rebuilt activity.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ShopActivity shop = controller.get();
        shop.findViewById(R.id.imb_shop_fragment_header_back).performClick();
        assertTrue(shop.isFinishing());
    }

    @Test
    public void deleteOnDownloadedTabRemovesPackFolder() {
        ShopActivity shop = startShop();
        RecyclerView downloaded = openTab(shop, 3);
        rowButton(downloaded, 0, R.id.btn_item_shop_delete).performClick();
        // Delete removes the pack folder from disk and drops its row from the list at once.
        assertFalse(packFolder.exists());
        assertEquals(0, downloaded.getAdapter().getItemCount());
    }

    @Test
    public void downloadOfflineShowsFailure() throws Exception {
        ShopActivity shop = startShop();
        RecyclerView all = openTab(shop, 0);
        // Tab 0 lists both packs, downloaded or not.
        assertEquals(2, all.getAdapter().getItemCount());
        Button download = rowButton(all, 0, R.id.btn_item_shop_download);
        // The row at position 0 is a pack that is not on disk, so its button reads Download.
        assertEquals(shop.getString(R.string.download), download.getText().toString());
        download.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View preview = FragmentNavigator.findPreviewThumbnailFragment(shop).getView();
        ViewPager pages = preview.findViewById(R.id.vpg_preview_img);
        // measure(0, 0) passes UNSPECIFIED specs; the layout that follows gives the preview pages
        // real bounds so the tagged page can be found.
        pages.measure(0, 0);
        pages.layout(0, 0, 720, 1280);
        // Clicking the bar on the first preview page starts the download, which cannot succeed in
        // this offline test.
        pages.findViewWithTag("preview0").findViewById(R.id.ll_full_screen_navigation_bar).performClick();

        String failure = shop.getString(R.string.download_failure);
        // Polls up to 200 times at 50 ms, about ten seconds, idling the looper each time so that a
        // toast posted from the download's result can appear.
        for (int i = 0; i < 200 && !failure.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(failure, ShadowToast.getTextOfLatestToast());
    }
}
