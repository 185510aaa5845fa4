/*
 * Shows a two-column grid that starts with a fixed "Meme" entry and a fixed "Troll" entry,
 * followed by up to two items from each list passed in the arguments, and sends taps on those
 * items to download, edit or photo-pick flows. A downloaded meme opens the frame editor on its
 * stored file straight away. A downloaded troll item is remembered first, then a gallery chooser
 * opens; the picked image goes through ImageEditor, whose ready callback opens the editor with the
 * troll extras. Items that are not downloaded yet are fetched into their storage file, and the
 * adapter redraws each cell as its download state changes. onCreateView must run before any click,
 * because it sets the activity, the saver and the adapter that the handlers use.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.InterstitialListener;
import com.fennolor.art.studio.activity.FrameEditorActivity;
import com.fennolor.art.studio.download.HttpHelper;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.helper.image.ImageEditor;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.social.feed.MemeAdapter;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MemeFragment extends Fragment implements MemeAdapter.OnMemeClickListener {
    /**
     * Read from the "memeList" argument. Its first two entries appear in the grid, and the whole
     * list is handed to the see-all screen.
     */
    private ArrayList<Meme> memeList;
    private ArrayList<Meme> trollList;
    /**
     * Not used for this fragment's own layout; it is only passed on to
     * FragmentNavigator.showChooseMeme.
     */
    private int layoutId;
    /**
     * Set in onCreateView and null before that, so every handler here relies on the view having
     * been created.
     */
    private FragmentActivity activity;
    private MemeAdapter memeAdapter;
    private ImageEditor memeSaver;
    /**
     * Set only when a downloaded troll item is tapped, and read in openEditor for its file name. A
     * troll edit therefore depends on this being set before the gallery result arrives.
     */
    private Meme selectedMeme;

    /**
     * Creates the saver once per view. When it reports a finished image, the editor is opened on
     * memeSaver.outputPath in troll mode (isMeme false).
     */
    private void setupSaver() {
        memeSaver = new ImageEditor(activity);
        memeSaver.setEditorCallback(new ImageEditor.EditorCallback() {
            @Override
            public void onImageReady() {
                openEditor(memeSaver.outputPath, false);
            }
        });
    }

    /**
     * The editor starts only from the interstitial's onClosed callback, so the activity launches
     * after the ad has been dismissed. The "meme" extra is true on both paths. Only isMeme changes
     * the rest: troll mode adds the "Troll" sticker, selectedMeme's file name and "#troll", while
     * meme mode adds only "#meme".
     */
    private void openEditor(String path, boolean isMeme) {
        AdController.showInterstitial(activity, new InterstitialListener() {
            @Override
            public void onClosed() {
                int maxSize = AppUtils.calculateMaxSize(activity, 1, 1500.0F);
                Intent intent = new Intent(activity, FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", path);
                intent.putExtra("isSession", false);
                intent.putExtra("MAX_SIZE", maxSize);
                intent.putExtra("meme", true);
                if (!isMeme) {
                    intent.putExtra("selectedSticker", "Troll");
                    intent.putExtra("name", selectedMeme.getFileName());
                    intent.putExtra("saveMessage", "#troll");
                } else {
                    intent.putExtra("saveMessage", "#meme");
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Items are added in a fixed order: the two fixed entries, up to two memes, then up to two
     * trolls. For example, memeList of size 5 and trollList of size 1 gives 2 + 2 + 1 = 5 cells.
     * If either list is null, neither list adds anything.
     */
    private void setupRecyclerView(View v) {
        List<Meme> memes = new ArrayList<>();
        memes.add(new Meme(R.drawable.ic_meme, true, "Meme"));
        memes.add(new Meme(R.drawable.ic_troll, false, "Troll"));

        if (memeList != null && trollList != null) {
            for (int i = 0; i < memeList.size() && i < 2; i++) {
                // This changes the objects inside memeList itself, so the same items passed later
                // to the see-all screen carry the flag too. Troll items keep whatever flag they
                // arrived with.
                memeList.get(i).setIsMeme(true);
                memes.add(memeList.get(i));
            }
            for (int i = 0; i < trollList.size() && i < 2; i++) {
                memes.add(trollList.get(i));
            }
        }

        memeAdapter = new MemeAdapter(activity, R.layout.item_make_meme_title, R.layout.item_make_meme);
        memeAdapter.setMemes(memes);
        memeAdapter.setListener(this);
        memeAdapter.setHasStableIds(true);
        float spacing = getResources().getDimension(R.dimen.item_make_meme_decoration);

        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.rcv_make_meme_btn);
        recyclerView.setAdapter(memeAdapter);
        // The span count of 2 must match the count given to GridSpacingDecoration on the next
        // line, or the spacing will not line up with the columns.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, (int) spacing, true));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);

        SimpleItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, the notifyItemChanged calls made during a download redraw
        // the cell in place instead of cross-fading it.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_make_meme, container, false);
        activity = getActivity();

        // The arguments bundle must be set before the fragment is shown, because it is read here
        // without a null check.
        Bundle b = getArguments();
        memeList = b.getParcelableArrayList("memeList");
        trollList = b.getParcelableArrayList("trollList");
        String url = b.getString("headerUrl");
        layoutId = b.getInt("layoutId");

        ImageView imvBanner = (ImageView) v.findViewById(R.id.imv_make_meme_banner);
        // A banner is loaded only for a non-empty URL; otherwise the layout's own image stays.
        // While loading it shows a colour placeholder, on error it falls back to title_banner, and
        // fit plus centerCrop scale the image to the view's bounds.
        if (!TextUtils.isEmpty(url)) {
            RequestCreator requestCreator = Picasso.with(getActivity()).load(url);
            requestCreator.placeholder(R.color.place_holder_even);
            requestCreator.error(R.drawable.title_banner);
            requestCreator.fit();
            requestCreator.centerCrop();
            requestCreator.into(imvBanner);
        }

        v.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The saver has to exist before the grid can deliver clicks, since onActivityResult and
        // the editor callback both use memeSaver.
        setupSaver();
        setupRecyclerView(v);
        ScreenAnalytics.logMakeMemeAction(activity, true, false, false);

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onMemeClick(final Meme meme, final int position) {
        // The three download states are handled here. Taps on an item in TYPE_DOWNLOADING match
        // neither branch and are ignored, so repeated taps cannot start a second download.
        if (meme.getDownloadType() == Meme.TYPE_DOWNLOADED) {
            if (meme.isMeme()) {
                openEditor(meme.getStorageFile(activity).getAbsolutePath(), true);
            } else {
                selectedMeme = meme;
                pickImageFromGallery();
            }
        } else if (meme.getDownloadType() == Meme.TYPE_NOT_DOWNLOAD) {
            // Creates the parent folder first, so the response handler has a directory to write
            // the storage file into.
            if (!meme.getStorageFile(activity).getParentFile().isDirectory()) {
                meme.getStorageFile(activity).getParentFile().mkdirs();
            }

            // The state is switched to DOWNLOADING before the request starts, which is what makes
            // further taps a no-op until a callback arrives.
            meme.setDownloadType(Meme.TYPE_DOWNLOADING);
            memeAdapter.notifyItemChanged(position);

            HttpHelper.get(activity, meme.getUrl(activity, meme.isMeme()), null, new FileAsyncHttpResponseHandler(meme.getStorageFile(activity)) {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

                    Toast.makeText(activity, R.string.download_failure, Toast.LENGTH_SHORT).show();
                    // Resetting the state to NOT_DOWNLOAD lets the user retry with another tap.
                    meme.setDownloadType(Meme.TYPE_NOT_DOWNLOAD);
                    memeAdapter.notifyItemChanged(position);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {

                    // A successful download does not open anything; the user taps again, and the
                    // DOWNLOADED branch then runs.
                    meme.setDownloadType(Meme.TYPE_DOWNLOADED);
                    memeAdapter.notifyItemChanged(position);
                }
            });
        }
    }

    /**
     * If the choose-meme screen is visible, only that screen is closed; otherwise this fragment
     * removes itself. commitAllowingStateLoss lets the removal go through even after the activity
     * has saved its state. Returns true on every path.
     */
    public boolean onBackPressed() {
        CollectionFragment fragment = FragmentNavigator.findChooseMemeFragment(activity);
        if (fragment != null && fragment.isVisible()) {
            fragment.closeFragment();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }

        return true;
    }

    public void pickImageFromGallery() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

        try {
            // Request code 1609 must match the check in onActivityResult. If no app can handle the
            // chooser, a toast is shown instead.
            startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), 1609);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick does nothing.
        if (requestCode == 1609 && resultCode == Activity.RESULT_OK) {
            // The saver processes the picked image; its callback then reaches openEditor with the
            // selectedMeme that was stored at click time.
            memeSaver.handleResult(data);
        }
    }

    @Override
    public void onSeeAllClick(boolean isMeme, int position) {
        if (isMeme) {
            FragmentNavigator.showChooseMeme(activity, layoutId, memeList, true);
        } else {
            FragmentNavigator.showChooseMeme(activity, layoutId, trollList, false);
        }
    }
}
