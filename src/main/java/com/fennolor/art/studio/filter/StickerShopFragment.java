/*
 * Shop screen for stickers or frames. newInstance packs the mode and item lists into arguments,
 * and onCreateView reads them, sets the header and builds the tabs. The tabs are All, New, one per
 * online type, and Downloaded last; each is a StickerPagerFragment that gets the same lists plus
 * its type. The selected tab is tracked for previews and item updates. Stale tabs refresh when
 * selected, and the Downloaded tab refreshes on every selection. Back handling closes an open
 * preview first, then notifies the close listener.
 */
package com.fennolor.art.studio.filter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.util.AppState;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.util.ArrayList;
import java.util.List;

public class StickerShopFragment extends Fragment {
    /**
     * The type values are passed to each tab under "type". STICKER_TYPE marks the online category
     * tabs.
     */
    public static final int STICKER_ALL = 0;
    public static final int STICKER_DOWNLOADED = 1;
    public static final int STICKER_NEW = 2;
    private static final int STICKER_TYPE = 3;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter pagerAdapter;
    /**
     * Changed only by onPageSelected, and it starts on the All tab.
     */
    private int currentTab = 0;
    private boolean isFrameShop;

    private ArrayList<StickerItem> stickerList;
    private ArrayList<StickerItem> frameList;
    /**
     * Tab indexes that must refresh their data when next selected.
     */
    private List<Integer> stalePages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop, container, false);

        tabLayout = view.findViewById(R.id.stl_fragment_sticker_shop);
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_shop);

        // Arguments are expected from newInstance. "shop_type" true means the frame shop.
        isFrameShop = getArguments().getBoolean("shop_type");

        TextView title = view.findViewById(R.id.txt_fragment_shop_header);
        if (isFrameShop) {
            title.setText(getString(R.string.frame_shop_header));
        } else {
            title.setText(getString(R.string.sticker_shop_header));
        }

        frameList = getArguments().getParcelableArrayList("frame_list");
        stickerList = getArguments().getParcelableArrayList("sticker_list");
        ArrayList<String> onlineList = getArguments().getStringArrayList("type_list");

        ImageButton back = view.findViewById(R.id.imb_shop_fragment_header_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        setupTabs(isFrameShop, onlineList);
        setupPagerListener();

        FrameLayout bannerContainer = view.findViewById(R.id.ll_shop_a);
        // The banner is shown only for devices that are not verified. Otherwise its container is
        // hidden.
        if (!AppSettings.isDeviceVerified(getActivity())) {
            AdController.showBanner(getActivity(), bannerContainer, 1);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Creates the shop with its mode, frame and sticker lists and the online category names that
     * become extra tabs.
     */
    public static StickerShopFragment newInstance(boolean isFrameShop, ArrayList<StickerItem> frameItems, ArrayList<StickerItem> stickerItems, ArrayList<String> onlineItems) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shop_type", isFrameShop);
        bundle.putParcelableArrayList("frame_list", frameItems);
        bundle.putParcelableArrayList("sticker_list", stickerItems);
        bundle.putStringArrayList("type_list", onlineItems);
        StickerShopFragment fragment = new StickerShopFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * item is an index into the current tab's display list.
     */
    private void showPreview(int item) {
        if (pagerAdapter != null) {
            StickerPagerFragment fragment = (StickerPagerFragment) pagerAdapter.getPage(currentTab);
            if (fragment != null) {
                FragmentNavigator.showPreviewThumbnail(getActivity(), R.id.fml_preview_thumb_fragment, fragment.getDisplayList(), item, isFrameShop);
            }
        }
    }

    /**
     * Marks every tab except the last, which is Downloaded and refreshes on each selection anyway.
     * With five tabs, indexes 0 to 3 are marked.
     */
    public void markAllStale(String stickerPath) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount() - 1; i++) {
                if (!stalePages.contains(i)) {
                    stalePages.add(i);
                }
            }
        }
    }

    /**
     * Downloaded must stay the last tab, because markAllStale skips the last index.
     */
    private void setupTabs(boolean isFrameShop, ArrayList<String> onlineList) {
        stalePages = new ArrayList<>();
        FragmentPagerItems adapter = new FragmentPagerItems(getActivity());

        Bundler bundler = new Bundler();
        bundler.putInt("type", STICKER_ALL);
        bundler.putBoolean("is_frame", isFrameShop);
        bundler.putParcelableArrayList("frame_list", frameList);
        bundler.putParcelableArrayList("sticker_list", stickerList);
        adapter.add(FragmentPagerItem.of("All ", StickerPagerFragment.class, bundler.get()));

        bundler = new Bundler();
        bundler.putInt("type", STICKER_NEW);
        bundler.putBoolean("is_frame", isFrameShop);
        bundler.putParcelableArrayList("frame_list", frameList);
        bundler.putParcelableArrayList("sticker_list", stickerList);
        adapter.add(FragmentPagerItem.of("New ", StickerPagerFragment.class, bundler.get()));

        ResourcePaths resourcePaths = AppState.resourcePaths;
        // Without configured resource paths the shop cannot be built: it shows an error, notifies
        // the close listener, finishes the activity and leaves pagerAdapter null. showPreview,
        // markAllStale and updateCurrentItem check for null and then do nothing.
        if (resourcePaths != null) {
          for (String online : onlineList) {
                bundler = new Bundler();
                bundler.putInt("type", STICKER_TYPE);
                bundler.putString("online_type", online);
                bundler.putBoolean("is_frame", isFrameShop);
                bundler.putParcelableArrayList("frame_list", frameList);
                bundler.putParcelableArrayList("sticker_list", stickerList);
                adapter.add(FragmentPagerItem.of(online, StickerPagerFragment.class, bundler.get()));
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            if (closeListener != null) {
                closeListener.onClose();
            }
            getActivity().finish();
            return;
        }

        bundler = new Bundler();
        bundler.putInt("type", STICKER_DOWNLOADED);
        bundler.putBoolean("is_frame", isFrameShop);
        bundler.putParcelableArrayList("frame_list", frameList);
        bundler.putParcelableArrayList("sticker_list", stickerList);
        adapter.add(FragmentPagerItem.of("Downloaded ", StickerPagerFragment.class, bundler.get()));
        // Tabs are registered with the activity's fragment manager.
        pagerAdapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), adapter);
    }

    /**
     * Attaches the adapter and refreshes tabs on selection.
     */
    private void setupPagerListener() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentTab = i;
                // The fragment is null if the pager has not created this page yet.
                StickerPagerFragment fragment = (StickerPagerFragment) pagerAdapter.getPage(i);
                if (fragment != null) {
                    // The Downloaded tab always reloads its downloaded items when selected. Other
                    // tabs reload only when marked stale.
                    if (fragment.getType() == STICKER_DOWNLOADED) {
                        fragment.refreshDownloadedItems();
                    } else {
                        if (stalePages.contains(i)) {
                            // Integer.valueOf makes remove() delete the value rather than the
                            // element at that index.
                            stalePages.remove(Integer.valueOf(i));
                            fragment.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    public interface OnShopCloseListener {
        void onClose();
    }

    private OnShopCloseListener closeListener;

    public void setCloseListener(OnShopCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Returns true when the back press was handled: an open preview is closed first, otherwise the
     * close listener is called. With neither, it returns false.
     */
    public boolean onBackPressed() {
        boolean handle = false;
        StickerPreviewFragment fragment = FragmentNavigator.findPreviewThumbnailFragment(getActivity());
        if (fragment != null && fragment.isVisible()) {
            fragment.closeFragment();
            handle = true;
        } else if (closeListener != null) {
            closeListener.onClose();
            handle = true;
        }
        return handle;
    }

    public void previewItem(int item) {
        showPreview(item);
    }

    /**
     * Only the currently selected tab is notified.
     */
    public void updateCurrentItem(int position) {
        if (pagerAdapter != null) {
            StickerPagerFragment fragment = (StickerPagerFragment) pagerAdapter.getPage(currentTab);
            if (fragment != null) {
                fragment.notifyItemChanged(position);
            }
        }
    }
}
