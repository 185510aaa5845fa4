/*
 * Builds a tabbed sticker picker in which each tab is a StickerPageFragment: first one tab per
 * sticker folder in storage, then one per pattern row, then one per built-in sticker row. The tab
 * index, the stickerItems list and itemCounter advance together, so stickerItems.get(i) always
 * describes tab i. Arguments can preselect a tab by name and an item inside it. refresh() rebuilds
 * every tab and marks all pages stale, and a stale page reloads its items from stickerItems the
 * next time it is selected, through reloadIfStale.
 */
package com.fennolor.art.studio.filter;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.n.NamedValues;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.frames.PatternLoader;
import com.fennolor.art.studio.sticker.BuiltInStickers;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.sticker.StickerSource;
import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.AppUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.Bundler;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerFrameFragment extends Fragment {

    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private FragmentPagerItemAdapter tabAdapter;
    /**
     * One entry per tab, in tab order: a folder path for folder tabs, or the id array for resource
     * tabs. reloadIfStale reads it by page index.
     */
    private List<NamedValues> stickerItems;
    /**
     * Page indexes whose fragment must reload its items when next selected. refresh fills it and
     * reloadIfStale drains it.
     */
    private List<Integer> stalePages;
    /**
     * Tab index whose name matched the requested selection, or -1 when nothing matched.
     */
    private int selectedPosition = -1;
    /**
     * Last page passed to reloadIfStale. refresh returns the pager to this page after the tabs are
     * rebuilt.
     */
    int currentPage;
    public void onUpdate() {

    }

    /**
     * Item index to click on a matching resource tab. Folder tabs use selectedName instead.
     */
    private int selectedStickerPos;
    private String selectedName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sticker_frame, container, false);
        tabLayout = view.findViewById(R.id.stl_fragment_sticker_frame);
        viewPager = view.findViewById(R.id.vpg_fragment_sticker_frame);

        // Arguments are optional. A missing key keeps null or -1, so no tab or item is
        // preselected.
        String selectedSticker = null;
        if (getArguments() != null) {
            selectedSticker = getArguments().getString("selectedSticker", null);
            selectedStickerPos = getArguments().getInt("selectedStickerPos", -1);
            selectedName = getArguments().getString("name", null);
        }
        stalePages = new ArrayList<>();

        loadStickers(selectedSticker);
        setupPager();

        return view;
    }

    /**
     * Index of the next tab to add. addFileItem and addStickerItems share it, so ids and selection
     * positions stay continuous from folder tabs into resource tabs.
     */
    private int itemCounter = 0;

    /**
     * Adds one tab per row of sources. tabs must have at least as many entries as sources,
     * because row i is named by tabs[i].
     */
    private void addStickerItems(int[][] sources, StickerSource[] tabs, FragmentPagerItems adapter, String selectedItem) {
        if (sources != null) {
            Bundler bundler;
            for (int i = 0; i < sources.length; i++) {
                bundler = new Bundler();
                bundler.putIntArray("sticker_list", sources[i]);
                // Added at the same index as the tab, which keeps stickerItems aligned with the
                // pager.
                stickerItems.add(new NamedValues(sources[i]));
                bundler.putInt("id", itemCounter);
                // If several tab names match, the last one sets selectedPosition.
                if (selectedItem != null && selectedItem.equals(tabs[i].name)) {
                    selectedPosition = itemCounter;
                    bundler.putInt("click_item", selectedStickerPos);
                }
                if (tabs[i].isDarkTheme()) {
                    bundler.putInt("bg_color", androidx.core.content.ContextCompat.getColor(getActivity(), R.color.sticker_background_dark_theme));
                }
                adapter.add(FragmentPagerItem.of(tabs[i].name, StickerPageFragment.class, bundler.get()));
                itemCounter++;
            }
        }
    }

    /**
     * Adds one tab for a sticker folder. The raw folder name goes into tabs, but the tab title has
     * "%20" replaced by a space, so "Cute%20Cats" becomes "Cute Cats", and the selection is
     * compared against that title.
     */
    private void addFileItem(List<String> tabs, File source, FragmentPagerItems adapter, String selectedItem) {
        tabs.add(source.getName());
        Bundler bundler = new Bundler();
        bundler.putString("path", source.getAbsolutePath());
        stickerItems.add(new NamedValues(source.getAbsolutePath()));
        bundler.putInt("id", itemCounter);
        String folderName = source.getName().replaceAll("%20", " ");
        bundler.putString("title", folderName);
        adapter.add(FragmentPagerItem.of(folderName, StickerPageFragment.class, bundler.get()));
        if (selectedItem != null && selectedItem.equals(folderName)) {
            selectedPosition = itemCounter;
            if (!TextUtils.isEmpty(selectedName)) {
                // check item position
                String[] files = source.list();
                // The page sorts its files the same way and skips non-image files, so only image
                // files are counted towards the item index on the page.
                Arrays.sort(files);
                // Example: with sorted names [a.png, info, k.png] and only the .png names accepted
                // by isImageFile, selecting k.png gives click_item 1. If the name is not found, no
                // click_item is set.
                int imageIndex = 0;
                // set the item position to connect item
                for (int i = 0; i < files.length; i++) {
                    if (files[i].equals(selectedName)) {
                        bundler.putInt("click_item", imageIndex); break;
                    }
                    if (AppUtils.isImageFile(files[i])) imageIndex++;
                }
            }
        }
        itemCounter++;
    }

    /**
     * Returns true when no sticker list is configured. Otherwise it returns true only when some
     * configured item's title equals the folder name exactly.
     */
    private boolean isAllowedFolder(String folderName) {
        // allow only names of the first items of the resource paths
        // without resource paths every folder is allowed
        ResourcePaths resourcePaths = AppState.resourcePaths;
        if (resourcePaths == null || resourcePaths.getStickers() == null) {
            return true;
        }

        for (StickerItem item : AppState.resourcePaths.getStickers()) {
            if (item.getTitle().equals(folderName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Rebuilds the tabs from scratch: resets stickerItems and itemCounter, then adds folder tabs
     * in listFiles order, which is not sorted, then pattern rows, then built-in rows.
     */
    private void loadStickers(String selectedItem) {
        FragmentPagerItems adapter = new FragmentPagerItems(getActivity());
        stickerItems = new ArrayList<>();
        itemCounter = 0;
        File root = AppUtils.getStorageDir(getActivity(), "/s/", "");
        List<String> tabs = new ArrayList<>();
        File[] files = root.listFiles();
        for (int i = 0; i < files.length; i++) {
            // The "Troll" folder needs only one entry. Other folders need more than one entry and
            // must pass isValidFolder.
            if (files[i].isDirectory() && files[i].getName().equals("Troll") && files[i].listFiles().length > 0) {
                addFileItem(tabs, files[i], adapter, selectedItem);
            } else if (files[i].isDirectory() && isAllowedFolder(files[i].getName()) && files[i].listFiles().length > 1) {
                if (AppUtils.isValidFolder(files[i])) {
                    addFileItem(tabs, files[i], adapter, selectedItem);
                } else {
                    // A folder that fails validation is removed together with its sibling file, so
                    // "Animals" also removes "Animals.dat".
                    AppUtils.deletePath(files[i].getAbsolutePath());
                    // delete incorrect resource file now
                    File file = new File(files[i].getAbsolutePath() + ".dat");
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

        // Row i of the first array is paired with entry i of the second, which also names the tab.
        addStickerItems(PatternLoader.getSizes(), PatternLoader.loadThumbnails(getActivity()), adapter, selectedItem);

        // add built-in stickers items
        addStickerItems(BuiltInStickers.getStickerIds(), BuiltInStickers.getSources(getActivity()), adapter, selectedItem);

        // The adapter uses the activity's fragment manager, not this fragment's child manager.
        tabAdapter = new FragmentPagerItemAdapter(getActivity().getSupportFragmentManager(), adapter);
    }

    /**
     * Attaches the adapter, jumps to the preselected tab and routes every page selection to
     * reloadIfStale.
     */
    private void setupPager() {
        viewPager.setAdapter(tabAdapter);
        tabLayout.setViewPager(viewPager);
        // The pager already starts on page 0, and -1 means no match, so only later pages need a
        // jump.
        if (selectedPosition > 0) {
            viewPager.setCurrentItem(selectedPosition);
        }
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                reloadIfStale(i);
            }
        });
    }

    /**
     * The stale mark is removed even when the page fragment does not exist yet. Integer.valueOf
     * makes remove() delete the value rather than the element at that index.
     */
    private void reloadIfStale(int position) {
        if (stalePages.contains(position)) {
            stalePages.remove(Integer.valueOf(position));
            StickerPageFragment fragment = (StickerPageFragment) tabAdapter.getPage(position);
            if (fragment != null) {
                NamedValues item = stickerItems.get(position);
                // An empty name means a resource tab, so the fragment reloads ids. Otherwise the
                // name is a folder path.
                if (item.getName() == null || item.getName().equals("")) {
                    fragment.loadResources(item.getValues());
                } else {
                    // Reloaded folder items get an empty title.
                    fragment.loadFolder(item.getName(), "");
                }
                fragment.refreshAdapter();
            }
        }
        currentPage = position;
    }

    /**
     * Returns null when the page fragment is not created or the item has no bound view holder.
     */
    public View getItemView(int page, int position) {
        View view = null;
        StickerPageFragment fragment = (StickerPageFragment) tabAdapter.getPage(page);
        if (fragment != null) {
           view = fragment.getItemView(position);
        }
        return view;
    }

    /**
     * Selects the first tab whose title equals the given one. Null, empty or unmatched titles
     * leave the pager unchanged.
     */
    public void selectPage(String title) {
        if (title != null && !title.equals("")) {
            for (int i = 0; i < tabAdapter.getCount(); i++) {
                if (title.equals(tabAdapter.getPageTitle(i).toString())) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * The current tab's title is passed as the selection, so the same folder tab is selected again
     * if it still exists.
     */
    public void refresh() {
        int currentPosition = viewPager.getCurrentItem();
        String title = tabAdapter.getPageTitle(currentPosition).toString();
        loadStickers(title);

        // The tab strip's scroll position is saved before the tabs are rebuilt and restored after
        // the next layout.
        final int scrollY = tabLayout.getScrollY();
        final int scrollX = tabLayout.getScrollX();

        tabLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first so it runs once. Before API 16 only
                        // the older method name exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            tabLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            tabLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        // Every page is marked stale, so each one reloads when it is next
                        // selected.
                        for (int i = 0; i < tabAdapter.getCount(); i++) {
                            if (!stalePages.contains(i))
                                stalePages.add(i);
                        }
                        // If the pager is already on currentPage, onPageSelected will not fire, so
                        // the page is reloaded directly. Otherwise setCurrentItem triggers
                        // onPageSelected, which reloads it.
                        if (viewPager.getCurrentItem() == currentPage) {
                            reloadIfStale(currentPage);
                        } else {
                            viewPager.setCurrentItem(currentPage, false);
                        }
                        tabLayout.scrollTo(scrollX, scrollY);
                    }
                });
        // The layout that follows attaching the new adapter is what runs the listener registered
        // above.
        setupPager();
    }
}
