/*
 * Hosts the sticker or frame shop fragment and reports back to the caller what the user did there.
 * onCreate reuses the fragment found under its tag after recreation, or builds one from the shared
 * resource lists, choosing frame or sticker folders from the is_frame_shop extra. Fragment events
 * arrive through the EditorListener methods: an item of source type 1 is previewed, any other item
 * is selected and closes the shop, and download callbacks set a flag. Every exit path (close
 * listener, selection, back) calls sendResult before leaving.
 */
package com.fennolor.art.studio.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.filter.StickerShopFragment;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.AppState;

import java.util.ArrayList;

public class ShopActivity extends AppCompatActivity implements EditorListener {

    private StickerShopFragment mShopFragment;
    /**
     * Set by the progress and finish callbacks; once true, a result is sent even without a
     * selection.
     */
    private boolean isDownloadCompleted;
    private String selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        boolean isFrameShop = false;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the default, the sticker shop.
            isFrameShop = getIntent().getBooleanExtra("is_frame_shop", false);
        }
        // After recreation the fragment manager restores the fragment itself, so it is looked up
        // by tag to avoid adding a second copy.
        mShopFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");

        if (mShopFragment == null) {
            ResourcePaths resourcePaths = AppState.resourcePaths;
            ArrayList folders = isFrameShop ? (ArrayList) resourcePaths.getFrameTypes() : (ArrayList) resourcePaths.getStickerTypes();
            mShopFragment = StickerShopFragment.newInstance(
                    isFrameShop,
                    (ArrayList) AppState.resourcePaths.getFrames(),
                    (ArrayList) AppState.resourcePaths.getStickers(),
                    folders);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fml_shop_fragment_container, mShopFragment, "ShopFragmentTag");
            // commitAllowingStateLoss lets the transaction run even after the activity state has
            // been saved.
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.show(mShopFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Closing removes the fragment, sends the result and finishes the activity, so the
        // shop cannot stay open without its fragment. Set on a new and on a reused fragment alike.
        mShopFragment.setCloseListener(new StickerShopFragment.OnShopCloseListener() {
            @Override
            public void onClose() {
                closeFragment(mShopFragment);
            }
        });
    }

    private void closeFragment(StickerShopFragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commitAllowingStateLoss();
        sendResult();
        finish();
    }

    /**
     * With no download and a null or empty name no result is set, so the caller sees the default
     * result; for example opening the shop and pressing back at once returns no RESULT_OK.
     */
    private void sendResult() {
        if (isDownloadCompleted || (selected != null && !selected.equals(""))) {
            setResult(RESULT_OK, new Intent()
                    .putExtra("is_use_sticker", selected)
                    .putExtra("is_download_completed", isDownloadCompleted));
        }

    }

    @Override
    public void onStickerAction(StickerItem sticker, int position) {
        // Each handler falls back to the tagged fragment when mShopFragment is null and does
        // nothing if that is missing too.
        if (sticker.getSourceType() == 1) {
            if (mShopFragment != null) {
                mShopFragment.previewItem(position);
            } else {
                StickerShopFragment fragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (fragment != null)
                    fragment.previewItem(position);
            }
        } else {
            // Recorded before closing so sendResult, run inside closeFragment, carries the chosen
            // name.
            this.selected = sticker.getName();
            if (mShopFragment != null) {
                closeFragment(mShopFragment);
            } else {
                StickerShopFragment fragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
                if (fragment != null) {
                    closeFragment(fragment);
                }
            }
        }
    }

    @Override
    public void onProgress(int percent) {
        isDownloadCompleted = true;
        if (mShopFragment != null) {
            mShopFragment.updateCurrentItem(percent);
        } else {
            StickerShopFragment fragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (fragment != null)
                fragment.updateCurrentItem(percent);
        }
    }

    @Override
    public void onDownloadFinished(String selectedItem) {
        isDownloadCompleted = true;
        if (mShopFragment != null) {
            mShopFragment.markAllStale(selectedItem);
        } else {
            StickerShopFragment fragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
            if (fragment != null)
                fragment.markAllStale(selectedItem);
        }
    }

    @Override
    public void onBackPressed() {
        // close Sticker Shop Fragment when is shown
        StickerShopFragment editorStickerFragment = (StickerShopFragment) getSupportFragmentManager().findFragmentByTag("ShopFragmentTag");
        // While the fragment is shown it may handle back first; the activity goes back only when
        // onBackPressed returns false.
        if (editorStickerFragment != null && editorStickerFragment.isVisible()) {
            if (!editorStickerFragment.onBackPressed()) {
                sendResult();
                super.onBackPressed();
            }
        } else {
            // With no visible fragment the result is still set before leaving.
            sendResult();
            super.onBackPressed();
        }
    }
}
