/*
 * Builds its screen in code: a header with Back, a title and Next above a three-column grid. On
 * creation it reads every image from MediaStore into albums grouped by bucket and shows the album
 * list. openAlbum is -1 there and holds the album index once one is opened, and both taps and
 * handleBack branch on it. The selection lives in selectedPhotos across albums, in tap order,
 * capped by maxPhotos, and Next passes the selected ids and orientations, with the collage and
 * camera flags, to the GalleryListener.
 */
package com.fennolor.art.studio.state;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fennolor.art.studio.n.StudioItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets the user pick photos from the device's albums: the album list first, then an album's
 * photos, where each tap adds or removes a photo. Next hands the picked photos to the listener.
 */
public class GalleryFragment extends Fragment {
    public static final int SOURCE_GALLERY = 0;
    public static final int SOURCE_COLLAGE = 1;
    private static final int MAX_PHOTOS = 9;

    /**
     * These flags are read only when used: sourceMode and allowMultiple on each tap through
     * maxPhotos, collageEnabled and showCamera on Next.
     */
    private boolean collageEnabled;
    private boolean allowMultiple;
    private boolean showCamera;
    private int sourceMode = SOURCE_GALLERY;
    private GalleryListener galleryListener;

    private GridView gridView;
    private TextView titleView;
    /**
     * Parallel to albumPhotos: index i holds one album's cover item and that album's photos.
     */
    private final List<StudioItem> albums = new ArrayList<>();
    private final List<List<StudioItem>> albumPhotos = new ArrayList<>();
    /**
     * Copy of what the grid shows, so tap positions index it directly.
     */
    private final List<StudioItem> shownItems = new ArrayList<>();
    /**
     * Photos in tap order; a photo's index plus one is its badge number.
     */
    private final List<StudioItem> selectedPhotos = new ArrayList<>();
    /**
     * Orientation of each photo item, looked up later with the same instances that the selection
     * holds.
     */
    private final Map<StudioItem, Integer> orientations = new HashMap<>();
    /**
     * -1 while the album list is shown, otherwise the index of the open album.
     */
    private int openAlbum = -1;

    public void setCollageEnabled(boolean collageEnabled) {
        this.collageEnabled = collageEnabled;
    }

    public void setAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public void setSourceMode(int sourceMode) {
        this.sourceMode = sourceMode;
    }

    public void setGalleryListener(GalleryListener galleryListener) {
        this.galleryListener = galleryListener;
    }

    private int maxPhotos() {
        // Nine photos when multiple picks are allowed or in collage mode, otherwise one.
        return (allowMultiple || sourceMode == SOURCE_COLLAGE) ? MAX_PHOTOS : 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFAFAFA);
        // A clickable root consumes touches, so they don't reach views beneath this fragment.
        root.setClickable(true);

        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        Button backButton = new Button(activity);
        backButton.setText("Back");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF212121);
        Button nextButton = new Button(activity);
        nextButton.setText("Next");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection();
            }
        });
        header.addView(backButton);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(nextButton);
        root.addView(header);

        gridView = new GridView(activity);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClicked(position);
            }
        });
        // Zero height with weight 1 gives the grid all the space left under the header.
        root.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        loadAlbums(activity);
        showAlbums();
        return root;
    }

    /**
     * Groups the device's images by album, newest first.
     */
    private void loadAlbums(Activity activity) {
        albums.clear();
        albumPhotos.clear();
        orientations.clear();
        // Bucket ids in the same order as albums, used to find a photo's album; indexOf makes this
        // a linear search for each photo.
        List<Long> bucketIds = new ArrayList<>();
        Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.ORIENTATION,
                        MediaStore.Images.ImageColumns.DATA},
                null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " DESC");
        // With no cursor all lists stay empty, and an empty album list is shown.
        if (cursor == null) {
            return;
        }
        try {
            int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            int bucketIdIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucketNameIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(bucketIdIndex);
                long id = cursor.getLong(idIndex);
                int orientation = cursor.getInt(orientationIndex);
                // A bucket seen for the first time gets a new slot in all three lists, with its
                // cover left null until it is filled below.
                int albumIndex = bucketIds.indexOf(bucketId);
                if (albumIndex < 0) {
                    bucketIds.add(bucketId);
                    albumPhotos.add(new ArrayList<StudioItem>());
                    albums.add(null);
                    albumIndex = bucketIds.size() - 1;
                }
                StudioItem photo = new StudioItem(activity, "", 0, false, id, orientation,
                        cursor.getString(dataIndex));
                orientations.put(photo, orientation);
                albumPhotos.get(albumIndex).add(photo);
                // Rows come newest first, so the first photo met in a bucket becomes its cover,
                // titled with the bucket name.
                if (albums.get(albumIndex) == null) {
                    albums.set(albumIndex, new StudioItem(activity, cursor.getString(bucketNameIndex), 0, false, id, orientation));
                }
            }
        } finally {
            cursor.close();
        }
        // Rebuilds each cover with its album's photo count and the orientation of its first,
        // newest photo, keeping the title or an empty string when the bucket name was null.
        for (int i = 0; i < albums.size(); i++) {
            StudioItem cover = albums.get(i);
            albums.set(i, new StudioItem(activity, cover.getTitle() != null ? cover.getTitle() : "",
                    albumPhotos.get(i).size(), false, cover.getId(), orientations.get(albumPhotos.get(i).get(0))));
        }
    }

    /**
     * A new adapter is made on each switch between the album list and an album; the title is empty
     * for the album list.
     */
    private void showItems(List<StudioItem> items, String title) {
        shownItems.clear();
        shownItems.addAll(items);
        titleView.setText(title);
        gridView.setAdapter(new GalleryAdapter(getActivity(), shownItems, gridView));
    }

    private void showAlbums() {
        openAlbum = -1;
        showItems(albums, "");
    }

    private void onCellClicked(int position) {
        // In the album list a tap opens that album instead of selecting anything.
        if (openAlbum < 0) {
            openAlbum = position;
            showItems(albumPhotos.get(position), albums.get(position).getTitle());
            return;
        }
        StudioItem photo = shownItems.get(position);
        // A tap on a selected photo removes it; a new one is added only below the cap, so with a
        // cap of 1 another photo can't be picked until the first is removed.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else if (selectedPhotos.size() < maxPhotos()) {
            selectedPhotos.add(photo);
        }
        // The badge shows each photo's place in the selection.
        for (List<StudioItem> photos : albumPhotos) {
            for (StudioItem item : photos) {
                // indexOf gives -1 for an unselected photo, so its state becomes 0; removing the
                // first of three picks renumbers the others from 2 and 3 to 1 and 2. Every album
                // is updated, so photos in closed albums show the right number when reopened.
                item.setState(selectedPhotos.indexOf(item) + 1);
            }
        }
        ((GalleryAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    private void finishSelection() {
        // Next does nothing with an empty selection or without a listener.
        if (selectedPhotos.isEmpty() || galleryListener == null) {
            return;
        }
        // Parallel arrays in tap order: ids[i] and orientationList[i] describe the same photo.
        long[] ids = new long[selectedPhotos.size()];
        int[] orientationList = new int[selectedPhotos.size()];
        for (int i = 0; i < selectedPhotos.size(); i++) {
            ids[i] = selectedPhotos.get(i).getId();
            orientationList[i] = orientations.get(selectedPhotos.get(i));
        }
        galleryListener.onPhotosSelected(ids, orientationList, collageEnabled, showCamera);
    }

    /**
     * From an album goes back to the album list; from the album list leaves the gallery.
     */
    public void handleBack() {
        if (openAlbum >= 0 && gridView != null) {
            showAlbums();
        } else if (galleryListener != null) {
            galleryListener.onBack();
        }
    }

    /**
     * onBack leaves the gallery; onPhotosSelected receives the parallel id and orientation arrays
     * plus the collage and camera flags, in that order.
     */
    public interface GalleryListener {
        void onBack();

        void onPhotosSelected(long[] ids, int[] orientations, boolean isScrapbook, boolean isShape);
    }
}
