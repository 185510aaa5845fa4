/*
 * Tests the editor's filter panel and the sticker shop fragments inside a real host activity
 * instead of building them in isolation. startEditor writes a photo, launches FrameEditorActivity
 * with it and drains the main looper. Each test then finds a fragment by tag or through the
 * fragment manager and checks its views. The shop test loads a sticker config through
 * RemoteConfigLoader and lays out the list by hand, because the tests run without a real screen.
 * It then recreates the activity. AppState.resourcePaths is static and is reset after every test
 * so no state leaks into the next one.
 */
package com.fennolor.art.studio.filter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.activity.ShopActivity;
import com.fennolor.art.studio.ads.config.RemoteConfigLoader;
import com.fennolor.art.studio.fragment.ProfileFragmentTest;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.util.AppState;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The editor's filter panel and the sticker pages and preview, each on its own in a real host.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterFragmentsTest {

    /**
     * Runs every task queued on the main looper, without advancing the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FrameEditorActivity startEditor() throws Exception {
        // Reuses the profile test's image writer to put a real image in the files directory for
        // the editor to open.
        File photo = ProfileFragmentTest.writeImage(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrameEditorActivity.class)
                .putExtra("selectedImagePath", photo.getPath()).putExtra("MAX_SIZE", 1500)
                .putExtra("selectedFrameType", -2);
        // setup drives the activity through create, start and resume; the idle that follows lets
        // posted work, such as fragment transactions, finish.
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    @After
    public void tearDown() {
        // A static field outlives each test, so it is cleared to keep one test's value away from
        // the next.
        AppState.resourcePaths = null;
    }

    @Test
    public void filterPanelWithoutAButtonShowsTheGenericTitle() throws Exception {
        FrameEditorActivity editor = startEditor();
        // The outer filter screen is found by its tag in the activity, and the inner
        // FilterFragment by its tag in the screen's child manager.
        FullFilterFragment screen = (FullFilterFragment) editor.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        FilterFragment filter = (FilterFragment) screen.getChildFragmentManager().findFragmentByTag("MY_FRAGMENT");
        // Panel 4 is opened by a direct call rather than a button tap, so the outer title stays
        // generic ("Effect") while the inner label reads "Light".
        filter.showPanel(4);
        assertEquals("Effect", ((TextView) screen.getView().findViewById(R.id.txt_fragment_effect_title)).getText().toString());
        assertEquals("Light", ((TextView) filter.getView().findViewById(R.id.lib_current_adjustmen_label)).getText().toString());
    }

    @Test
    public void stickerPageWithoutArgumentsShowsAnEmptyGrid() throws Exception {
        FragmentActivity host = startEditor();
        // Created with no arguments bundle; commitNow attaches it at once so its view exists on
        // the next line.
        StickerPageFragment page = new StickerPageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        RecyclerView grid = page.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
        // The adapter exists even without arguments and holds zero items.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void stickerPreviewKeepsItsPagesAfterAConfigurationChange() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // One sticker pack, "Dogs" of type Animals, is loaded before the shop starts so the shop's
        // first tab has a row.
        new RemoteConfigLoader().processConfigArray(app, new JSONArray("[{\"common\": {"
                + "\"sticker\": [{\"name\": \"Dogs\", \"type\": \"Animals\", \"is_new\": true, \"thumb\": 3}],"
                + "\"frame\": [], \"sticker_type\": [\"Animals\"], \"frame_type\": []}}]"), app.getPackageName(), 21);
        // The false is_frame_shop extra opens the sticker shop rather than the frame shop.
        ActivityController<ShopActivity> controller = Robolectric.buildActivity(ShopActivity.class,
                new Intent(app, ShopActivity.class).putExtra("is_frame_shop", false)).setup();
        idle();
        ViewPager tabs = controller.get().findViewById(R.id.vpg_fragment_sticker_shop);
        // Page 0 of the tab adapter is the list holding every sticker pack.
        StickerPagerFragment all = (StickerPagerFragment) ((FragmentPagerItemAdapter) tabs.getAdapter()).getPage(0);
        RecyclerView list = all.getView().findViewById(R.id.rcv_fragment_sticker_frame_pager);
        // A fixed 720×1280 layout makes the RecyclerView create and bind rows; without it
        // findViewHolderForAdapterPosition would find nothing.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        // Tapping the first row's download button opens the preview for the Dogs pack.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_item_shop_download).performClick();
        idle();

        // recreate mimics a configuration change; the restored preview must still have one page,
        // not an empty pager.
        ShopActivity shop = controller.recreate().get();
        idle();
        View preview = FragmentNavigator.findPreviewThumbnailFragment(shop).getView();
        assertEquals(1, ((ViewPager) preview.findViewById(R.id.vpg_preview_img)).getAdapter().getCount());
    }
}
