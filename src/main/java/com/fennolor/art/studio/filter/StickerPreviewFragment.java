/*
 * Pages through previews of stickers or frames, letting the user use a local item or download an
 * online one. newInstance puts the start position and the frame flag in the arguments, and
 * setStickers supplies the list. onCreateView hands that list to the pager adapter and wires arrow
 * buttons whose visibility follows the page. Taps come back through StickerPagerListener: online
 * items go to downloadSticker, and any other item is passed to the host when it implements
 * EditorListener. A finished download marks the item local, relabels its page's button and
 * notifies the host.
 */
package com.fennolor.art.studio.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.art.studio.adapter.ThumbPreviewAdapter;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.ResultCallback;
import com.fennolor.art.studio.download.DownloadHelper;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerItem;

import java.util.ArrayList;
import java.util.List;

import cas2.wild.animal.photo.editor.R;

public class StickerPreviewFragment extends Fragment {
    private FragmentActivity hostActivity;
    /**
     * Null until setStickers is called or the list is restored from saved state in onCreateView.
     */
    private List<StickerItem> stickers;

    private ViewPager previewPager;
    private ThumbPreviewAdapter stickerAdapter;

    private int selectedIndex;
    private StickerItem selectedSticker;

    /**
     * Created in onCreateView, so a download can only start after the view exists.
     */
    private DownloadHelper downloader;
    /**
     * Read from the arguments in onCreateView. It sets the adapter mode, the last argument passed
     * to download and the analytics label.
     */
    private boolean isFrame = false;

    private EditorListener selectListener;


    /**
     * The arguments survive recreation. The sticker list does not, so onSaveInstanceState saves it
     * separately.
     */
    public static StickerPreviewFragment newInstance(int position, boolean isFrame) {
        StickerPreviewFragment fragment = new StickerPreviewFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("is_frame", isFrame);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The page is found by the tag "preview" followed by the position, for example "preview2" for
     * position 2. If no attached view has that tag, only the status change, the host notice and
     * the possible ad happen.
     */
    private void downloadSticker(final StickerItem stickerItem, final int position, final boolean isShowAd){
        DownloadHelper.DownloadListener listener = new DownloadHelper.DownloadListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFilesReady(List<String> filePaths) {
                // The status is set to local first, so a later tap on this item selects it instead
                // of downloading it again.
                stickerItem.setStatus(StickerItem.TYPE_LOCAL);

                View preview = previewPager.findViewWithTag("preview"+position);
                if(preview != null) {
                    TextView addButton = (TextView)preview.findViewById(R.id.txt_preview_download);
                    if(addButton != null) {
                        addButton.setText("USE");
                    }
                }
                if(selectListener != null) {
                    selectListener.onItemDownloaded(position);
                }

                // An interstitial follows only downloads started with isShowAd set, as item taps
                // do, and never on a device that AppSettings reports as verified.
                if(isShowAd && !AppSettings.isDeviceVerified(hostActivity)){
                    AdController.showInterstitial(hostActivity, null);
                }
            }

            @Override
            public void onFailure() {
            }
        };
        // Frames and stickers use the same download call; only the last flag and the analytics
        // label differ.
        if(isFrame){
            downloader.download(hostActivity, stickerItem.getDownloadUrl(), stickerItem.getStoragePath(), stickerItem.getName(), stickerItem.getName(), listener, true);
            ScreenAnalytics.logScreenAction(hostActivity, "ShopDownload", "Frame: "+stickerItem.getName());
        }else {
            downloader.download(hostActivity, stickerItem.getDownloadUrl(), stickerItem.getStoragePath(), stickerItem.getName(), stickerItem.getName(), listener, false);
            ScreenAnalytics.logScreenAction(hostActivity, "ShopDownload", "Sticker: "+stickerItem.getName());
        }
    }

    /**
     * With 4 items, position 0 hides the left arrow, position 3 hides the right one, and positions
     * 1 and 2 show both. INVISIBLE keeps a hidden arrow's space in the layout.
     */
    private void updateArrowVisibility(int position, View leftArrow, View rightArrow){
        if(position == 0){
            leftArrow.setVisibility(View.INVISIBLE);
        }else{
            leftArrow.setVisibility(View.VISIBLE);
        }
        // getCount() is the adapter's item count; on a single page both arrows are hidden.
        if(position == stickerAdapter.getCount()-1){
            rightArrow.setVisibility(View.INVISIBLE);
        }else{
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement EditorListener leaves selectListener null. Both uses
        // check for null, so selection and download notices are then dropped.
        try { selectListener = (EditorListener)context;
        } catch (ClassCastException e) {

        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_thumbnail, container, false);

        hostActivity = getActivity();
        // A preview rebuilt by the system after a configuration change gets its items back from
        // the saved state, since setStickers is not called on the new instance.
        if (stickers == null && savedInstanceState != null) {
            stickers = savedInstanceState.getParcelableArrayList("stickers");
        }
        Bundle args = getArguments();
        // The start position defaults to 0 when there are no arguments.
        int position = 0;
        if(args != null){
            position = args.getInt("position");
        }

        downloader = new DownloadHelper(getActivity());
        // This calls getArguments() without the null check used for position just above.
        isFrame = getArguments().getBoolean("is_frame", false);

        stickerAdapter = new ThumbPreviewAdapter(getActivity(), stickers, isFrame);
        stickerAdapter.setListener(new StickerPagerListener());

        AdController.loadWithResult(getActivity(), new ResultCallback() {
            @Override
            public void onResult(boolean success) {
                if(success) {
                    if(selectedSticker != null) {
                        downloadSticker(selectedSticker, selectedIndex, false);
                    }
                }
            }
        });

        // The arrow listeners read previewPager only when clicked, so it can be assigned further
        // down.
        final View leftArrow = view.findViewById(R.id.imv_preview_arrow_left);
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is checked before moving, so taps at either end do nothing.
                if(previewPager.getCurrentItem() > 0){
                    previewPager.setCurrentItem(previewPager.getCurrentItem()-1);
                }
            }
        });
        final View rightArrow = view.findViewById(R.id.imv_preview_arrow_right);
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(previewPager.getCurrentItem() < stickerAdapter.getCount()-1){
                    previewPager.setCurrentItem(previewPager.getCurrentItem()+1);
                }
            }
        });

        previewPager = (ViewPager)view.findViewById(R.id.vpg_preview_img);
        previewPager.setAdapter(stickerAdapter);
        previewPager.setCurrentItem(position);
        // The page-change listener is added after the first setCurrentItem, so the starting arrows
        // are set directly here.
        updateArrowVisibility(position, leftArrow, rightArrow);
        previewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {

            }

            @Override
            public void onPageSelected(int position) {
                updateArrowVisibility(position, leftArrow, rightArrow);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list is copied into an ArrayList because putParcelableArrayList takes one. A null
        // list saves nothing.
        if (stickers != null) {
            outState.putParcelableArrayList("stickers", new ArrayList<>(stickers));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void closeFragment(){
        // The fragment removes itself from the host's fragment manager. commitAllowingStateLoss
        // lets this go ahead even after the host's state has been saved.
        FragmentTransaction ft = hostActivity.getSupportFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commitAllowingStateLoss();
    }

    class StickerPagerListener implements ThumbPreviewAdapter.OnPreviewActionListener{

        @Override
        public void onItemClick(View v, StickerItem sticker, int index) {
            // Items with status 1 are downloaded before they can be used.
            if(sticker.getStatus() == StickerItem.TYPE_ONLINE){
                downloadSticker(sticker, index, true);
            }else {
                // Any status other than online counts as usable and is handed to the host as a
                // selection with its index.
                if(selectListener != null) {
                    selectListener.onItemSelected(sticker, index);
                }
            }
        }

        @Override
        public void onCloseClick(View v) {
            closeFragment();
        }

    }

    /**
     * This must be called before the view is created, because the adapter is built from this list
     * in onCreateView; a rebuilt preview takes the list from its saved state instead.
     */
    public void setStickers(List<StickerItem> stickers){
        this.stickers = stickers;
    }
}
