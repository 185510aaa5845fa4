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
import com.fennolor.art.studio.utils.AppState;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.e.c.a_2;
import com.ogaclejapan.smarttablayout.e.c.b_2;
import com.ogaclejapan.smarttablayout.e.c.c_2;
import com.ogaclejapan.smarttablayout.e.c.d_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Shop screen with these tabs in order: All, New, one tab per online type, then Downloaded last.
 */
public class StickerShopFragment extends Fragment {
    public static final int STICKER_ALL = 0;
    public static final int STICKER_DOWNLOADED = 1;
    public static final int STICKER_NEW = 2;
    /**
     * Only used for the per-type tabs. It is not a public filter value.
     */
    private static final int STICKER_TYPE = 3;

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private c_2 pagerAdapter;
    private int currentTab = 0;
    private boolean isFrameShop;

    private ArrayList<StickerItem> stickerList;
    private ArrayList<StickerItem> frameList;
    private List<Integer> stalePages;

    @Override
    public View K0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_shop, container, false);

        tabLayout = view.findViewById(R.id.stl_fragment_sticker_shop);
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_shop);

        isFrameShop = P().getBoolean("shop_type");

        TextView title = view.findViewById(R.id.txt_fragment_shop_header);
        if (isFrameShop) {
            title.setText(k0(R.string.frame_shop_header));
        } else {
            title.setText(k0(R.string.sticker_shop_header));
        }

        frameList = P().getParcelableArrayList("frame_list");
        stickerList = P().getParcelableArrayList("sticker_list");
        ArrayList<String> onlineList = P().getStringArrayList("type_list");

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
        if (!AppSettings.isDeviceVerified(K())) {
            AdController.showBanner(K(), bannerContainer, 1);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
        return view;
    }

    public static StickerShopFragment newInstance(boolean isFrameShop, ArrayList<StickerItem> frameItems, ArrayList<StickerItem> stickerItems, ArrayList<String> onlineItems) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("shop_type", isFrameShop);
        bundle.putParcelableArrayList("frame_list", frameItems);
        bundle.putParcelableArrayList("sticker_list", stickerItems);
        bundle.putStringArrayList("type_list", onlineItems);
        StickerShopFragment fragment = new StickerShopFragment();
        fragment.N1(bundle);
        return fragment;
    }

    @Override
    public void N0() {
        super.N0();
    }

    private void showPreview(int item) {
        if (pagerAdapter != null) {
            StickerPagerFragment fragment = (StickerPagerFragment) pagerAdapter.w(currentTab);
            if (fragment != null) {
                FragmentNavigator.showPreviewThumbnail(K(), R.id.fml_preview_thumb_fragment, fragment.getDisplayList(), item, isFrameShop);
            }
        }
    }

    /**
     * Marks every tab except the last (Downloaded) as needing a refresh on its next selection. The
     * Downloaded tab refreshes on every selection instead. The argument is not used.
     */
    public void markAllStale(String stickerPath) {
        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.d() - 1; i++) {
                if (!stalePages.contains(i)) {
                    stalePages.add(i);
                }
            }
        }
    }

    private void setupTabs(boolean isFrameShop, ArrayList<String> onlineList) {
        stalePages = new ArrayList<>();
        d_2 adapter = new d_2(K());

        a_2 bundler = new a_2();
        bundler.c("type", STICKER_ALL);
        bundler.b("is_frame", isFrameShop);
        bundler.e("frame_list", frameList);
        bundler.e("sticker_list", stickerList);
        adapter.add(b_2.d("All ", StickerPagerFragment.class, bundler.a()));

        bundler = new a_2();
        bundler.c("type", STICKER_NEW);
        bundler.b("is_frame", isFrameShop);
        bundler.e("frame_list", frameList);
        bundler.e("sticker_list", stickerList);
        adapter.add(b_2.d("New ", StickerPagerFragment.class, bundler.a()));

        // The per-type tabs need resource paths. Without them, the shop closes the activity after
        // showing an error, and no pager adapter is created.
        ResourcePaths resourcePaths = AppState.resourcePaths;
        if (resourcePaths != null) {
          for (String online : onlineList) {
                bundler = new a_2();
                bundler.c("type", STICKER_TYPE);
                bundler.f("online_type", online);
                bundler.b("is_frame", isFrameShop);
                bundler.e("frame_list", frameList);
                bundler.e("sticker_list", stickerList);
                adapter.add(b_2.d(online, StickerPagerFragment.class, bundler.a()));
            }
        } else {
            Toast.makeText(K(), k0(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
            if (closeListener != null) {
                closeListener.onClose();
            }
            K().finish();
            return;
        }

        bundler = new a_2();
        bundler.c("type", STICKER_DOWNLOADED);
        bundler.b("is_frame", isFrameShop);
        bundler.e("frame_list", frameList);
        bundler.e("sticker_list", stickerList);
        adapter.add(b_2.d("Downloaded ", StickerPagerFragment.class, bundler.a()));
        pagerAdapter = new c_2(K().r(), adapter);
    }

    private void setupPagerListener() {
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        tabLayout.setOnPageChangeListener(new ViewPager.j() {
            @Override
            public void b(int i) {

            }

            @Override
            public void a(int i, float v, int i1) {

            }

            @Override
            public void c(int i) {
                currentTab = i;
                StickerPagerFragment fragment = (StickerPagerFragment) pagerAdapter.w(i);
                if (fragment != null) {
                    // The Downloaded tab always reloads its paid items when selected. Other tabs
                    // reload only when marked stale.
                    if (fragment.getType() == STICKER_DOWNLOADED) {
                        fragment.refreshPaidItems();
                    } else {
                        if (stalePages.contains(i)) {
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
     * Returns true when the back press was consumed: either an open preview was closed, or the
     * close listener was told.
     */
    public boolean onBackPressed() {
        boolean handle = false;
        StickerPreviewFragment fragment = FragmentNavigator.findPreviewThumbnailFragment(K());
        if (fragment != null && fragment.y0()) {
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
     * Updates only the currently selected tab's item at position. Other tabs catch up through the
     * stale marking.
     */
    public void updateCurrentItem(int position) {
        if (pagerAdapter != null) {
            StickerPagerFragment fragment = (StickerPagerFragment) pagerAdapter.w(currentTab);
            if (fragment != null) {
                fragment.notifyItemChanged(position);
            }
        }
    }
}
