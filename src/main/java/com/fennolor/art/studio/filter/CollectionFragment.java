/*
 * Lists media-store images whose path contains the app's directory string in a two-column grid,
 * grouped by media bucket, and opens a full-screen preview on tap. Each onResume requeries and
 * regroups the images, builds a new adapter and restores the previous scroll position. Closing the
 * preview calls onResume again to refresh the grid. Both the grid and the preview show the items
 * of collections.get(0). Back, from the header button or onBackPressed, closes a visible preview
 * first and otherwise goes to the BackCallback. A banner ad is shown unless the device is
 * verified.
 */
package com.fennolor.art.studio.filter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.adapter.FragmentCollectionAdapter;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.n.CreationRecord;
import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.widget.GridSpacingDecoration;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {

    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    FragmentCollectionAdapter adapter;
    /**
     * One record per bucket in cursor order, followed by one extra record whose items summarise
     * each bucket; rebuilt on every loadCollections call.
     */
    List<CreationRecord> collections;

    View backButton;
    BackCallback callback;
    Activity activity;
    /**
     * Layout state saved at the start of onResume, before the adapter is replaced, and applied
     * later by ScrollRestorer.
     */
    Parcelable layoutState;
    private AlertDialog.Builder dialogBuilder;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);

        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.delete_image_message);
        // The negative button's listener is empty, so tapping it only dismisses the dialog.
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });


        backButton = view.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
        layoutManager = new GridLayoutManager(getActivity(), 2);


        // Two columns with 10dp spacing converted to pixels for this device; the span count
        // matches the layout manager's 2.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, AppUtils.dpToPx(getActivity(), 10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        FrameLayout sponsored = (FrameLayout) view.findViewById(R.id.ll_collection_sponsored);
        // Verified devices get no ad slot at all; others get a banner placed in the sponsored
        // frame.
        if (AppSettings.isDeviceVerified(getActivity())) {
            sponsored.setVisibility(View.GONE);
        } else {
            AdController.showBanner(getActivity(), sponsored, 1);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first visible position is read before the adapter is swapped. Only a position above
        // 0 schedules a restore, so a grid already at the top is left alone.
        int position = layoutManager.findFirstVisibleItemPosition();
        if (layoutManager != null) {
            try {
                layoutState = layoutManager.onSaveInstanceState();
            } catch (Exception ex) {

            }
        }
        // Runs the content query and grouping on the main thread at every resume.
        loadCollections();
        setupAdapter();

        if (collections != null) {
            if (position > 0 && recyclerView != null) {
                // Posted so the saved state is applied after the RecyclerView has taken the new
                // adapter.
                recyclerView.post(new ScrollRestorer());
            }

        }
        adapter.notifyDataSetChanged();
    }

    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.gallery_header_back_button) {
                handleBack();
            }
        }
    }

    class ItemClickListener implements FragmentCollectionAdapter.OnCollectionClickListener {

        @Override
        public void onItemClick(View view, int position) {
            openFullscreen(position);
        }
    }

    /**
     * Passes the first bucket's items and the tapped position, which indexes the same list the
     * grid adapter shows. On close, onResume is called directly to requery and rebuild the grid.
     */
    private void openFullscreen(int position) {
        FullscreenPreviewFragment fullscreenFragment = FragmentNavigator.showFullscreen(getActivity(),
                R.id.fml_collection_fullscreen, (ArrayList) collections
                        .get(0)
                        .getItems(), position);

        fullscreenFragment.setCloseListener(new FullscreenPreviewFragment.OnCloseListener() {
            @Override
            public void onClose() {
                onResume();
            }
        });
        ScreenAnalytics.trackActivityEvent(activity, "Collection-FullScreen");

    }

    /**
     * Rows are sorted newest modified first, so the first bucket seen, and thus
     * collections.get(0), is the one holding the most recently modified matching image. Always
     * returns true.
     */
    private boolean loadCollections() {
        collections = new ArrayList<CreationRecord>();
        List<Integer> bucketIds = new ArrayList<Integer>();

        ContentResolver contentResolver = activity.getContentResolver();
        Uri media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cursor = contentResolver.query(media,
                new String[]{android.provider.MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, android.provider.MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.ImageColumns.DATA},
                MediaStore.Images.Media.DATA + " like ? ", new String[]{"%" + getString(R.string.directory) + "%"},
                MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");

        // With no rows, collections is still empty, so the loops add nothing and the result is one
        // record with an empty item list; setupAdapter then shows an empty grid.
        if (cursor == null || !cursor.moveToFirst()) {
            if (cursor != null) {
                cursor.close();
            }

            List<StudioItem> items = new ArrayList<StudioItem>();
            for (int k = 0; k < collections.size(); ++k) {
                items.add(new StudioItem(activity,
                        collections.get(k).getTitle(),
                        collections.get(k).getIds().size(),
                        true, collections.get(k).getTimestamp(),
                        collections.get(k).getOrientations().get(0)));
            }

            collections.add(new CreationRecord());
            collections.get(collections.size() - 1).setItems(items);
            for (int i = 0; i < collections.size() - 1; i++) {
                List<StudioItem> recItems = buildItems(i);
                collections.get(i).setItems(recItems);
            }

            return true;
        }
        int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
        int bucketIdIndex = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.BUCKET_ID);
        int mediaIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
        int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        // Groups rows by bucket ID. A bucket's first row creates its record and stores that row's
        // media ID as both timestamp and first ID. Later rows append their ID, orientation and
        // path to the record found through bucketIds, whose indexes match collections. Rows from
        // buckets A, B, A give two records holding 2 and 1 images.
        do {
            CreationRecord collection = new CreationRecord();
            collection.setIndex(cursor.getInt(bucketIdIndex));
            if (!bucketIds.contains(collection.getIndex())) {
                String title = cursor.getString(bucketNameIndex);
                bucketIds.add(collection.getIndex());
                collection.setTitle(title);
                collection.setTimestamp(cursor.getLong(mediaIdIndex));
                collection.getIds().add(collection.getTimestamp());
                collections.add(collection);
                collection.getOrientations().add(cursor.getInt(orientationIndex));
                collection.getPaths().add(cursor.getString(dataIndex));
            } else {
                CreationRecord existingCollection = collections.get(bucketIds.indexOf(collection.getIndex()));
                existingCollection.getIds().add(cursor.getLong(mediaIdIndex));
                existingCollection.getOrientations().add(cursor.getInt(orientationIndex));
                existingCollection.getPaths().add(cursor.getString(dataIndex));
            }
        } while (cursor.moveToNext());
        cursor.close();

        List<StudioItem> items = new ArrayList<StudioItem>();
        for (int i = 0; i < collections.size(); ++i) {
            // Each bucket has at least one image, so getOrientations().get(0) is its first orientation.
            items.add(new StudioItem(activity, collections.get(i).getTitle(), collections.get(i).getIds().size(),
                    true, collections.get(i).getTimestamp(), collections.get(i).getOrientations().get(0)));
        }

        // The summary record goes after all bucket records, so bucket records keep the indexes
        // they have in bucketIds; the loop below stops just before it.
        collections.add(new CreationRecord());
        collections.get(collections.size() - 1).setItems(items);
        for (int i = 0; i < collections.size() - 1; i++) {
            List<StudioItem> recItems = buildItems(i);
            collections.get(i).setItems(recItems);
        }

        return true;
    }

    /**
     * Makes one item per image of the record at position, with an empty label and a count of 0.
     */
    private List<StudioItem> buildItems(int position) {
        List<StudioItem> recItems = new ArrayList<StudioItem>();

        CreationRecord record = collections.get(position);
        List<Long> ids = record.getIds();
        List<Integer> orientations = record.getOrientations();
        List<String> paths = record.getPaths();

        // ids, orientations and paths are appended together, so they share indexes.
        for (int i = 0; i < ids.size(); ++i) {
            String label = "";

            recItems.add(new StudioItem(activity, label, 0,
                    false, ids.get(i), orientations.get(i), paths.get(i)));
        }

        return recItems;
    }

    private void setupAdapter() {
        // After loadCollections the list always holds at least the summary record, so the else
        // branch is taken; a fresh adapter is made on each call.
        if (collections.size() <= 0) {
            adapter = new FragmentCollectionAdapter(getActivity(), new ArrayList<StudioItem>());
        } else {
            adapter = new FragmentCollectionAdapter(getActivity(), collections.get(0).getItems());
        }

        adapter.setClickListener(new ItemClickListener());
        recyclerView.setAdapter(adapter);
    }

    class ScrollRestorer implements Runnable {
        @Override
        public void run() {
            // Skipped when no state has been saved yet.
            if (layoutState != null) {
                layoutManager.onRestoreInstanceState(layoutState);
            }
        }
    }

    /**
     * Always returns true, so callers treat back as handled even when no callback is set.
     */
    boolean handleBack() {
        FullscreenPreviewFragment creationFragment = FragmentNavigator.findFullscreenFragment(getActivity());
        if (creationFragment != null
                && creationFragment.isVisible()) {
            creationFragment.closeFragment();
        } else {
            if (callback != null) {
                callback.onBack();
            }

        }
        return true;
    }

    public boolean onBackPressed() {
        return handleBack();
    }

    public interface BackCallback {
        void onBack();
    }

    public void setBackCallback(BackCallback callback) {
        this.callback = callback;
    }

    /**
     * A field initialiser, so the listener already exists when onCreateView attaches it to the
     * back button.
     */
    View.OnClickListener backClickListener = new BackClickListener();
}
