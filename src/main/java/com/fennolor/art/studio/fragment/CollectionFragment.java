/*
 * Shows a grid of memes or troll items to choose from, downloading an item on the first tap and
 * opening the frame editor once the item is stored. A downloaded meme goes straight to the editor.
 * A downloaded troll item is remembered in pendingMeme and a gallery image is picked;
 * ImageEditor's callback then opens the editor with that image and the troll's file name. Every
 * editor launch waits for an interstitial ad to close. setMemeMode and setMemes must be called
 * before the view is created, since the layout and adapter data are read there.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.InterstitialListener;
import com.fennolor.art.studio.social.feed.MemeAdapter;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.helper.image.ImageEditor;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.List;

public class CollectionFragment extends Fragment implements MemeAdapter.MemeListener{

    private MemeAdapter gridAdapter;
    private RecyclerView recyclerView;
    private FragmentActivity hostActivity;

    /**
     * Troll item waiting for a gallery pick. It is set in onMemeClick before the picker opens and
     * read in openEditor when meme is false.
     */
    private Meme pendingMeme;
    private List<Meme> memes;
    /**
     * Chooses grid density in onCreateView: true gives 3 columns with the meme spacing, and false
     * gives 4 columns with the troll spacing.
     */
    private boolean memeMode;

    private ImageEditor memeImagePicker;

    /**
     * Needs hostActivity, so it runs from onCreateView after getActivity(). The callback fires
     * after handleResult has processed a gallery result, and it opens the editor in troll mode
     * with the picked image's outputPath.
     */
    private void setupImagePicker() {
        memeImagePicker = new ImageEditor(hostActivity);
        memeImagePicker.setEditorCallback(new ImageEditor.EditorCallback() {
            @Override
            public void onImageReady() {
                openEditor(memeImagePicker.outputPath, false);
            }
        });
    }

    private void openEditor(String path, boolean meme) {

        // The intent is built and started only inside onClosed, so the editor opens after the
        // interstitial listener reports that the ad has closed.
        AdController.showInterstitial(hostActivity, new InterstitialListener() {
            @Override
            public void onClosed() {
                // MAX_SIZE comes from AppUtils.calculateMaxSize with 1 and 1500.0F. The "meme"
                // extra is put as true in both branches; only saveMessage and the troll extras
                // depend on the meme argument.
                int maxSize = AppUtils.calculateMaxSize(hostActivity, 1, 1500.0F);
                Intent intent = new Intent(hostActivity, FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", path);
                intent.putExtra("isSession", false);
                intent.putExtra("MAX_SIZE", maxSize);
                intent.putExtra("meme", true);
                // Troll mode reads pendingMeme, which is set when this path is reached through the
                // gallery pick started in onMemeClick.
                if (!meme) {
                    intent.putExtra("selectedSticker", "Troll");
                    intent.putExtra("name", pendingMeme.getFileName());
                    intent.putExtra("saveMessage", "#troll");
                } else {
                    intent.putExtra("saveMessage", "#meme");
                }
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1609 is the request code used by pickImageFromGallery. Other request codes and cancelled
        // picks are ignored.
        if (requestCode == 1609 && resultCode == Activity.RESULT_OK) {
            memeImagePicker.handleResult(data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_view, container, false);
        hostActivity = getActivity();

        //init title bar:
        final View closeButton = view.findViewById(R.id.gallery_header_back_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        final TextView headerTitle = (TextView) view.findViewById(R.id.textView_header);
        headerTitle.setText("Choose photo");

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);

        final float decoration;
        final int spanCount;
        if (memeMode) {
            decoration = getResources().getDimension(R.dimen.item_make_meme_choose_meme_decoration);
            spanCount = 3;
        } else {
            decoration = getResources().getDimension(R.dimen.item_make_meme_choose_troll_decoration);
            spanCount = 4;
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spanCount, (int) decoration, true));
        SimpleItemAnimator animator = new DefaultItemAnimator();
        // With change animations off, a redraw of a changed item does not cross-fade when its
        // download state changes.
        animator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(animator);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        setupImagePicker();

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Cell width is the screen width left after spanCount + 1 gaps, divided by the column
        // count. For example, a 1080 px screen with 12 px spacing and 3 columns gives (1080 - 12 *
        // 4) / 3 = 344 px, cast to int for setItemSize.
        final float width = (metrics.widthPixels - decoration * (spanCount + 1)) / spanCount;
        //show collection of meme
        gridAdapter = new MemeAdapter(hostActivity, R.layout.item_make_meme_title, R.layout.item_make_meme_choose);
        gridAdapter.setItemSize((int) width);
        gridAdapter.setHasStableIds(true);
        gridAdapter.setMemes(memes);
        gridAdapter.setMemeListener(this);
        recyclerView.setAdapter(gridAdapter);

        final FrameLayout layoutSponsored = (FrameLayout) view.findViewById(R.id.ll_collection_sponsored);

            // Devices that pass AppSettings.isDeviceVerified get no banner and the sponsored frame
            // is hidden; other devices load a banner into it.
            if (AppSettings.isDeviceVerified(hostActivity)) {
                layoutSponsored.setVisibility(View.GONE);
            } else {
                AdController.showBanner(getActivity(), layoutSponsored, 1);
            }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDownloadStateChanged(boolean isDownloading, int position) {

    }

    /**
     * Dispatches on the item's download state. An item in TYPE_DOWNLOADING matches neither branch,
     * so taps during a download do nothing and no second request starts.
     */
    @Override
    public void onMemeClick(final Meme meme, final int position) {
        if (meme.getDownloadType() == Meme.TYPE_DOWNLOADED) {

            // A downloaded meme opens directly from its storage file. A troll item first needs a
            // gallery image, so it is parked in pendingMeme.
            if (meme.isMeme()) {
                openEditor(meme.getStorageFile(hostActivity).getAbsolutePath(), true);
            } else {
                pendingMeme = meme;
                
                pickImageFromGallery();
            }
        } else if (meme.getDownloadType() == Meme.TYPE_NOT_DOWNLOAD){

            // The parent folder of the target file is created first so the file handler has
            // somewhere to write it.
            if (!meme.getStorageFile(hostActivity).getParentFile().isDirectory()) {
                meme.getStorageFile(hostActivity).getParentFile().mkdirs();
            }

            //start download now
            meme.setDownloadType(Meme.TYPE_DOWNLOADING);
            // The item is marked as downloading and redrawn before the request starts, which also
            // makes further taps fall through the dispatch above.
            gridAdapter.refreshItem(position);
            HttpHelper.get(hostActivity, meme
                            .getUrl(hostActivity, meme.isMeme()), null,
                    new FileAsyncHttpResponseHandler(meme.getStorageFile(hostActivity)) {
                @Override
                public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, File file) {
                        // On failure the state goes back to TYPE_NOT_DOWNLOAD, so a later tap
                        // retries the download.
                        Toast.makeText(hostActivity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                        meme.setDownloadType(Meme.TYPE_NOT_DOWNLOAD);
                        gridAdapter.refreshItem(position);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        // Success only updates the cell; the user taps again to open the editor.
                        meme.setDownloadType(Meme.TYPE_DOWNLOADED);
                        gridAdapter.refreshItem(position);
                    }
                });
        }
    }

     /**
      * commitAllowingStateLoss lets the removal go through even after the host has saved its
      * state, though the removal may not be restored. It always returns true.
      */
     public boolean closeFragment() {
        FragmentTransaction transaction = hostActivity
                .getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();

        return true;
    }

    /**
     * Opens a chooser for any image type, and the result comes back to onActivityResult under code
     * 1609. If no app can handle the request, a toast is shown instead.
     */
    public void pickImageFromGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostActivity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Both setters are read only in onCreateView, so calling them later does not change a grid
     * that already exists.
     */
    public void setMemeMode(boolean memeMode) {
        this.memeMode = memeMode;
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes;
    }
}
