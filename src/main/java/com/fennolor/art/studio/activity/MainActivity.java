/*
 * Runs the app's home screen. It wires the home buttons, the sticker, frame and favorite lists,
 * and the four bottom tabs, and sends each choice through a permission request, an image picker or
 * the camera into the frame editor or the save screen. The pending-selection fields are filled
 * before a picker starts; openFrameEditor reads them and then clears them. onActivityResult
 * dispatches on request codes to the matching ImageEditor, the camera temp file or the shop
 * results. List and ad loading waits for a sync broadcast when RemoteConfigLoader reports status
 * 0, and otherwise runs inside onCreate.
 */
package com.fennolor.art.studio.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.MainApplication;
import com.fennolor.art.studio.adapter.StickerAdapter;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.AdLoadListener;
import com.fennolor.art.studio.ads.BannerLoadListener;
import com.fennolor.art.studio.ads.config.RemoteConfigLoader;
import com.fennolor.art.studio.ads.google.BaseAdsFragment;
import com.fennolor.art.studio.ads.google.GoogleNativeAdsFragment;
import com.fennolor.art.studio.filter.BuyPremiumDialogFragment;
import com.fennolor.art.studio.filter.BuyPremiumFragment;
import com.fennolor.art.studio.filter.CollectionFragment;
import com.fennolor.art.studio.filter.StickerPreviewFragment;
import com.fennolor.art.studio.frames.FrameCatalog;
import com.fennolor.art.studio.frames.PatternLoader;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.helper.ImageResizer;
import com.fennolor.art.studio.helper.image.ImageEditor;
import com.fennolor.art.studio.network.ApiClient;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.AppSettings;
import com.fennolor.art.studio.post.data.TutorialHelper;
import com.fennolor.art.studio.post.data.UpdateChecker;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.fragment.FeedFragment;
import com.fennolor.art.studio.fragment.LeaderBoardFragment;
import com.fennolor.art.studio.fragment.MemeFragment;
import com.fennolor.art.studio.fragment.NotificationFragment;
import com.fennolor.art.studio.fragment.ProfileFragment;
import com.fennolor.art.studio.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.state.GalleryFragment;
import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.DialogUtils;
import com.fennolor.art.studio.util.UriUtils;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Implements EditorListener so the sticker preview can report a chosen item back through
 * onStickerAction; the download and progress callbacks of that interface do nothing here.
 */
public class MainActivity extends AppCompatActivity
        implements EditorListener {

    /**
     * Index of the highlighted bottom tab, in the order 0 home, 1 feed, 2 leader board, 3 profile.
     * This matches the rows of tabIconRes and the arrays selectTab builds, and selectTab reads it
     * to restore the old tab before switching.
     */
    private int tabSelected = 0;
    /**
     * One pair of icons per tab. Column 0 is set on a tab when it stops being selected, and column
     * 1 when it becomes selected.
     */
    private int[][] tabIconRes = {{R.drawable.ic_home_main_pink, R.drawable.ic_home_main_white},
            {R.drawable.ic_feeds_pink, R.drawable.ic_feeds_white},
            {R.drawable.ic_leader_board_pink, R.drawable.ic_leader_board_white},
            {R.drawable.ic_profile_main_pink, R.drawable.ic_profile_main_white}};
    /**
     * Sticker name passed to the editor. Null means no sticker is pending, so openFrameEditor adds
     * no sticker extras.
     */
    private String selectedSticker;
    /**
     * Frame mode sent as selectedFrameType. The code sets -3 for the frame button and widget
     * launch, -2 for the edit button, 0 for a default favorite frame, 2 for a frame pack, and -1
     * when nothing is pending.
     */
    private int selectedFrameType = -1;
    private int selectedFrameRes = -1;
    /**
     * Position or count that goes with selectedSticker; it is sent only when a sticker is pending,
     * and -1 means unset.
     */
    private int selectedStickerPos = -1;
    /**
     * Orientation read from the last picked or captured image. Both the frame editor and the save
     * screen receive it, and it falls back to 0 when reading the file throws.
     */
    private int imageOrientation = 0;
    /**
     * Set by showThumbnailFragment so that onStickerAction can tell whether the preview listed
     * frames or stickers.
     */
    private boolean isFrameThumbnail;
    /**
     * Armed by the first back press that reaches the end of the back chain. A second press while
     * it is true finishes the activity, and a delayed runnable clears it after 2000 ms.
     */
    boolean backPressedOnce = false;
    /**
     * Created and registered in onCreate only while the sync status is 0; onDestroy unregisters it
     * when it is non-null.
     */
    private ProcessResponseReceiver statusReceiver;

    /**
     * Decides at startup whether to show the premium offer. It only runs when billing exists, a
     * pending tag is set and the device is not verified, and it returns true exactly when the
     * dialog was shown.
     */
    private boolean tryOpenMemeFragment() {
        boolean buy = AppSettings.isDeviceVerified(this);
        if (((MainApplication) getApplication()).billingClient != null && !TextUtils.isEmpty(((MainApplication) getApplication()).pendingTag) && !buy) {
            // every odd count shows the premium offer; the counter stops at 10
            int count = AppSettings.getShowBuyPre(this);
            // Example starting from count 0: calls see 0, 1, 2 … and the offer appears at counts
            // 1, 3, 5, 7 and 9. At count 9 the stored value becomes 10, which is even and no
            // longer increments, so the offer is not shown again.
            if (count % 2 != 0) {
                if (count < 10) {
                    AppSettings.setShowBuyPre(this, count + 1);
                }
                FragmentNavigator.showBuyPremiumDialog(this, R.id.fml_main_make_meme_fragment);
                return true;
            } else if (count < 10) {
                AppSettings.setShowBuyPre(this, count + 1);
            }
        }
        return false;
    }

    /**
     * Reads the launch extras. openButton starts the picker in frame mode -3; only when it is
     * absent is openProfile checked and the profile flow opened. This runs last in onCreate
     * because both paths need the pickers and the tab containers bound.
     */
    private void handleLaunchIntent() {

        if (getIntent() != null) {
            boolean isFromWidget = getIntent().getBooleanExtra("openButton", false);
            if (isFromWidget) {
                clearPendingSelection();
                // Set after clearPendingSelection, which would otherwise reset the frame type back
                // to -1.
                selectedFrameType = -3;
                startImagePicker(123);
            } else {
                boolean isFromFacebook = getIntent().getBooleanExtra("openProfile", false);
                if (isFromFacebook) {
                    openProfile(false);
                }
            }
        }
    }


    /**
     * Opens the address in any app that handles ACTION_VIEW; openFacebookPage uses it as its
     * fallback.
     */
    private void openUrl(String page) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page));
        startActivity(intent);
    }

    private void openFacebookPage() {
        String FACEBOOK_PAHE = "https://www.facebook.com/ExampleAppPage";
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo("com.facebook.katana", 0);
            if (pi.versionCode >= 3002850) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_PAHE));
                startActivity(intent);
            } else {
                openUrl(FACEBOOK_PAHE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            openUrl(FACEBOOK_PAHE);
        } catch (Exception e) {
            openUrl(FACEBOOK_PAHE);
        }
    }

    /**
     * Builds the frame editor request from imagePicker.outputPath and the pending selection,
     * starts it with request code 404, and then clears the selection so the next pick starts
     * fresh. When the editor returns under 404, onActivityResult shows an interstitial.
     */
    protected void openFrameEditor() {
        // Longest image side allowed in the editor: 1500 density-independent pixels converted by
        // AppUtils.calculateMaxSize. The camera path resizes with this same value before calling
        // here.
        int maxSize = AppUtils.calculateMaxSize(this, TypedValue.COMPLEX_UNIT_DIP, 1500.0F);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", imagePicker.outputPath);
        intent.putExtra("isSession", false);
        intent.putExtra("MAX_SIZE", maxSize);
        intent.putExtra("orientationImage", imageOrientation);

        // Sticker extras go in only when a sticker is pending, and frame-pack extras only when a
        // pack is pending. selectedFrameType is sent in both cases and is -1 when nothing was
        // chosen.
        if (selectedSticker != null) {
            intent.putExtra("selectedSticker", selectedSticker);
            intent.putExtra("selectedStickerPos", selectedStickerPos);
        }
        if (selectedFramePack != null) {
            intent.putExtra("selectedPackFrame", selectedFramePack);
            intent.putExtra("selectedFrameRes", selectedFrameRes);
        }
        intent.putExtra("selectedFrameType", selectedFrameType);
        // Logs which home control started the flow, but only if one set pendingSource.
        if (!TextUtils.isEmpty(this.pendingSource)) {
            ScreenAnalytics.logScreenAction(this, "HomeButton", pendingSource);
        }
        AppUtils.clearTempImage(this);
        startActivityForResult(intent, 404);
        // The fields are reset only after startActivityForResult, because the extras already hold
        // copies of the primitive and string values. These are the same fields
        // clearPendingSelection resets, plus pendingSource.
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
        pendingSource = null;
    }

    /**
     * Runs the update check first. The profile logic lives in onFailure, so the profile only opens
     * when UpdateChecker calls that branch; onSuccess does nothing.
     */
    private void openProfile(final boolean fromHomeButton) {
        updateChecker.checkUpdate(MainActivity.this, 21,
                true, progressDialog, true, new UpdateChecker.UpdateListener() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure() {
                        // Not signed in: shows the register screen. After a successful login it
                        // resets the feed, clears the leader board follow states, shows the new
                        // user's profile and selects tab 3.
                        if (SessionState.currentUser == null) {
                            FragmentNavigator.showRegister(MainActivity.this, new SocialRegisterFragment.LoginListener() {
                                @Override
                                public void onLoginSuccess() {

                                    FeedFragment feedFragment = FragmentNavigator.findFeedFragment(MainActivity.this);
                                    if (feedFragment != null) {
                                        feedFragment.resetFeed();
                                    }
                                    clearLeaderBoardFollowStates();
                                    FragmentNavigator.showProfile(MainActivity.this, SessionState.currentUser,
                                            R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, true, true);
                                    selectTab(3);
                                }

                                @Override
                                public void onLoginFailure() {
                                }
                            }, R.id.fml_main_register_fragment);
                            // Home stays selected while the register screen is up, so the profile
                            // container stays hidden until login succeeds.
                            selectTab(0);
                        } else {
                            // Signed in: selects the profile tab, then either creates the profile
                            // fragment or refreshes the existing one with the current user and its
                            // counts.
                            ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(MainActivity.this);
                            if (profileFragment == null) {
                                selectTab(3);
                                if (fromHomeButton) {
                                    ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "ProfileTag");
                                }

                                FragmentNavigator.showProfile(MainActivity.this, SessionState.currentUser,
                                        R.id.fml_main_profile_fragment, R.id.fml_main_register_fragment, true, true);

                            } else {
                                selectTab(3);
                                if (fromHomeButton) {
                                    ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "ProfileTag");
                                }
                                profileFragment = FragmentNavigator.findProfileFragment(MainActivity.this);
                                if (profileFragment != null) {
                                    User user = SessionState.currentUser;
                                    profileFragment.setUser(SessionState.currentUser, user.userId);
                                    profileFragment.updateCounts();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Passes the three flags on to the read/write permission request in MainPermissions.
     */
    public void openCollage(boolean isUseSticker, boolean isUseFrame, boolean isUseText) {

        MainPermissions.requestWriteRead(this, isUseSticker, isUseFrame, isUseText);
    }

    /**
     * Container id shared by the gallery and collection screens. It is protected, so a subclass
     * can override it to place them elsewhere.
     */
    protected int getGalleryContainerId() {
        return R.id.fml_main_gallery_fragment_container;
    }

    /**
     * Opens the gallery in the shared container and maps the flags onto its options: the sticker
     * flag enables collage, the frame flag allows multiple selection, and the text flag shows the
     * camera.
     */
    public void openCollageEditor(boolean isUseSticker, boolean isUseFrame, boolean isUseText) {
        ScreenAnalytics.logScreenAction(this, "HomeButton", "CollageBtn");

        GalleryFragment galleryFragment = FragmentNavigator.showGallery(this, getGalleryContainerId(), true);

        galleryFragment.setCollageEnabled(isUseSticker);
        galleryFragment.setAllowMultiple(isUseFrame);
        galleryFragment.setShowCamera(isUseText);
        // When multiple selection is off, the gallery is also switched to collage source mode.
        if (!isUseFrame) {
            galleryFragment.setSourceMode(GalleryFragment.SOURCE_COLLAGE);
        }

    }

    public void openGallery() {
        ScreenAnalytics.logScreenAction(this, "HomeButton", "GalleryBtn");
        FragmentNavigator.showCollection(this, getGalleryContainerId(), true);
    }

    /**
     * Records whether frames or stickers are being previewed before showing the preview at
     * startItem, so the later onStickerAction call can pick the right branch.
     */
    private void showThumbnailFragment(List<StickerItem> backgroundItems, int startItem, boolean isFrame) {
        isFrameThumbnail = isFrame;
        FragmentNavigator.showPreviewThumbnail(this, R.id.fml_main_thumb_fragment, backgroundItems, startItem, isFrame);

    }

    /**
     * Resets the sticker and frame selection to the values openFrameEditor treats as none. It
     * leaves pendingSource alone, and callers set that field after this call.
     */
    private void clearPendingSelection() {
        selectedSticker = null;
        selectedFrameRes = -1;
        selectedFramePack = null;
        selectedStickerPos = -1;
        selectedFrameType = -1;
    }

    /**
     * On first use, looks up the four indicator views and four buttons in tab order. It needs
     * setupNavigation to have bound the three container fields, and the index must be in the range
     * 0 to 3.
     */
    private void selectTab(int index) {
        if (selectedIndicators == null) {
            selectedIndicators = new View[4];
            selectedIndicators[0] = findViewById(R.id.vie_main_home_selected);
            selectedIndicators[1] = findViewById(R.id.vie_main_feed_selected);
            selectedIndicators[2] = findViewById(R.id.vie_main_leader_board_selected);
            selectedIndicators[3] = findViewById(R.id.vie_main_profile_selected);

        }

        if (navButtons == null) {
            navButtons = new ImageButton[4];
            navButtons[0] = (ImageButton) findViewById(R.id.btn_main_home);
            navButtons[1] = (ImageButton) findViewById(R.id.btn_main_feed);
            navButtons[2] = (ImageButton) findViewById(R.id.btn_main_leader_board);
            navButtons[3] = (ImageButton) findViewById(R.id.btn_main_profile);
        }
        // show only the selected tab's container; home hides them all
        if (index == 0) {
            feedsFragment.setVisibility(View.INVISIBLE);
            profileFragment.setVisibility(View.INVISIBLE);
            leaderBoardFragment.setVisibility(View.INVISIBLE);
        } else {
            if (index == 1) {
                feedsFragment.setVisibility(View.VISIBLE);
                profileFragment.setVisibility(View.INVISIBLE);
                leaderBoardFragment.setVisibility(View.INVISIBLE);
            } else {
                if (index == 3) {
                    feedsFragment.setVisibility(View.INVISIBLE);
                    profileFragment.setVisibility(View.VISIBLE);
                    leaderBoardFragment.setVisibility(View.INVISIBLE);
                } else {
                    if (index == 2) {
                        feedsFragment.setVisibility(View.INVISIBLE);
                        profileFragment.setVisibility(View.INVISIBLE);
                        leaderBoardFragment.setVisibility(View.VISIBLE);
                    }
                }
            }

        }

        // The old tab is unhighlighted before the new one is highlighted. When index equals
        // tabSelected the selected state wins, because it is applied second.
        selectedIndicators[tabSelected].setVisibility(View.INVISIBLE);
        navButtons[tabSelected].setImageResource(tabIconRes[tabSelected][0]);
        selectedIndicators[index].setVisibility(View.VISIBLE);
        navButtons[index].setImageResource(tabIconRes[index][1]);
        tabSelected = index;
    }

    /**
     * Must run before any findViewById in onCreate, since every view lookup depends on this
     * layout.
     */
    private void initLayout() {
        setContentView(R.layout.activity_main);

    }

    /**
     * Explains a permission before asking for it: the positive button proceeds with the pending
     * request and the negative button cancels it. The dialog is not cancelable, so back or outside
     * taps cannot close it without a choice.
     */
    private void showPermissionDialog(final permissions.dispatcher.PermissionRequest callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(R.string.positive_dialog_button, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.proceed();
            }
        });
        builder.setNegativeButton(R.string.negative_dialog_button, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.cancel();
            }
        });

        builder.setTitle(R.string.permission_education_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.permission_education_message);
        builder.show();

    }

    /**
     * Loads a native ad into the ad container. On success the shimmer placeholder stops and is
     * hidden and the container is shown; on failure a banner is tried in the same container.
     */
    private void loadNativeAd() {
        View nativeAdLayout = findViewById(R.id.rlt_main_ads_native);
        AdController.loadNative(this, (ViewGroup) nativeAdLayout, new AdLoadListener() {
            @Override
            public void onLoaded() {
                socialContainer.stopShimmer();
                socialContainer.setVisibility(View.GONE);
                findViewById(R.id.rlt_main_ads_native).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailed(String message) {
                // fall back to a banner ad when the native ad fails
                loadBannerAd();
            }
        });
    }

    /**
     * Verified devices have the sponsored caption and area hidden. Other devices get a
     * GoogleNativeAdsFragment in that area with server ads, a corner radius of 16 and no alternate
     * container.
     */
    private void loadSponsoredBanner() {
        View sponsoredLayout = findViewById(R.id.ll_main_sponsored);
        TextView sponsoredTxt = findViewById(R.id.txt_main_sponsored);
        boolean isDeviceVerified = AppSettings.isDeviceVerified(this);
        if (isDeviceVerified) {
            sponsoredTxt.setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);
        } else {
            GoogleNativeAdsFragment googleNativeAdsFragment = new GoogleNativeAdsFragment();
            replaceFragmentInContainer(googleNativeAdsFragment, true, 16, R.id.ll_main_sponsored, -1);
        }
    }

    /**
     * Banner fallback for a failed native ad. On load it also hides the title image; on failure
     * only the shimmer is stopped and hidden, so the placeholder does not keep animating.
     */
    private void loadBannerAd() {
        final RelativeLayout nativeAdLayout = (RelativeLayout) findViewById(R.id.rlt_main_ads_native);
        AdController.showBannerWithListener(this, nativeAdLayout, 2, new BannerLoadListener() {
            @Override
            public void onLoaded() {
                socialContainer.stopShimmer();
                socialContainer.setVisibility(View.GONE);
                nativeAdLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.imv_main_title).setVisibility(View.GONE);
            }

            @Override
            public void onFailed() {
                socialContainer.stopShimmer();
                socialContainer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing once the home tutorial flag is set. A signed-out user with no saved images gets
     * the camera tutorial after one second; anyone else has the home, sticker and sticker-tab
     * tutorials marked as shown right away.
     */
    private void showTutorialIfNeeded() {
        if (!AppSettings.isHomeTutorialShown(this)) {
            if (SessionState.currentUser == null && AppSettings.getSaveImage(this) <= 0) {
                // The flag is set inside the delayed runnable, after showTutorial is called, so it
                // stays unset until that runnable has run.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TutorialHelper.showTutorial(MainActivity.this, findViewById(R.id.ll_main_camera),
                                getString(R.string.tutorial_select_camera_title),
                                getString(R.string.tutorial_select_camera), false);
                        AppSettings.setHomeTutorialShown(MainActivity.this, true);
                    }
                }, 1000);
            } else {
                AppSettings.setHomeTutorialShown(this, true);
                AppSettings.setStickerTutorialShown(this, true);
                AppSettings.setStickerTabTutorialShown(this, true);
            }
        }
    }


    /**
     * stickersLoaded lets both onCreate and the sync broadcast call this without building the
     * lists twice. The flag is set before the online check, so a first call made while offline
     * also blocks every later call.
     */
    private void loadStickerAndFrameLists() {

        if (stickersLoaded) {
            return;
        }
        stickersLoaded = true;

        RecyclerView stickerList = (RecyclerView) findViewById(R.id.rcv_main_sticker_list);
        RecyclerView frameList = (RecyclerView) findViewById(R.id.rcv_main_frame_list);
        boolean isOnline = AppUtils.isNetworkAvailable(this);
        // The lists appear only when the device is online and the synced resource paths hold both
        // stickers and frames. Otherwise only the sponsored caption is hidden.
        if (isOnline && AppState.resourcePaths != null &&
                AppState.resourcePaths.getStickers() != null &&
                AppState.resourcePaths.getFrames() != null) {

            findViewById(R.id.txt_main_sticker_pack_title).setVisibility(View.VISIBLE);
            findViewById(R.id.txt_main_frame_title).setVisibility(View.VISIBLE);
            stickerList.setVisibility(View.VISIBLE);
            frameList.setVisibility(View.VISIBLE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

            int marginInPixels = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            // The same stickerItems list feeds both the adapter and the preview, so the startItem
            // the adapter reports indexes into the list the preview shows.
            final List<StickerItem> stickerItems = AppUtils.toStickerItems(AppState.resourcePaths.getStickers());
            stickerList.setLayoutManager(layoutManager);
            stickerList.addItemDecoration(new GridSpacingItemDecoration(marginInPixels, 1));
            StickerAdapter stickerAdapter = new StickerAdapter(stickerItems, this, R.layout.item_sticker_main);
            stickerAdapter.setEnabled(true);
            stickerAdapter.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(StickerItem item, int startItem) {
                    clearPendingSelection();
                    if (item.getItemType() == 1) {
                        ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "StickerPacks");
                        showThumbnailFragment(stickerItems, startItem, false);
                    } else {
                        pendingSource = "StickerPacks";
                        selectedSticker = item.getName();
                        startImagePicker(123);
                    }

                }
            });

            stickerAdapter.setShowOverlay(true);
            // The delete hook opens the sticker shop. The sticker flag is false here, so no shop
            // log is written, and the result comes back under request code 2911.
            stickerAdapter.setDeleteListener(new StickerAdapter.OnStickerDeleteListener() {
                @Override
                public void onStickerDelete(StickerItem item) {
                    openShop(false, false);
                }
            });
            stickerList.setAdapter(stickerAdapter);

            final List<StickerItem> frameItems = AppUtils.toStickerItems(AppState.resourcePaths.getFrames());

            marginInPixels = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            frameList.setLayoutManager(layoutManager);
            frameList.addItemDecoration(new GridSpacingItemDecoration(marginInPixels, 1));
            StickerAdapter frameAdapter = new StickerAdapter(frameItems, this, R.layout.item_frame_main);
            frameAdapter.setEnabled(true);
            frameAdapter.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(StickerItem item, int startItem) {

                    clearPendingSelection();
                    if (item.getItemType() == 1) {
                        ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "FramePacks");
                        showThumbnailFragment(frameItems, startItem, true);
                    } else {
                        pendingSource = "FramePacks";
                        // A frame pack is selected with frame type 2 plus the pack name, the same
                        // values set by onStickerAction and the frame shop result.
                        selectedFrameType = 2;

                        selectedFramePack = item.getName();
                        startImagePicker(123);
                    }


                }
            });

            frameAdapter.setShowOverlay(true);
            frameAdapter.setDeleteListener(new StickerAdapter.OnStickerDeleteListener() {
                @Override
                public void onStickerDelete(StickerItem item) {
                    // Opens the frame shop, whose result returns under request code 3011.
                    openShop(true, false);
                }
            });
            frameList.setAdapter(frameAdapter);


        } else {
            TextView sponsoredTxt = findViewById(R.id.txt_main_sponsored);
            sponsoredTxt.setVisibility(View.GONE);
        }


    }

    /**
     * Routes through MainPermissions with the request code. That code later decides which
     * ImageEditor receives the result in onActivityResult: 123 goes to the main picker and 1905 to
     * instant share.
     */
    public void startImagePicker(int requestCode) {

        MainPermissions.requestWrite(this, requestCode);
    }

    /**
     * Opens a chooser for any image type. When no app can handle it, a toast is shown instead of
     * crashing.
     */
    public void pickImageFromGallery(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Built lazily by selectTab in tab order.
     */
    private View[] selectedIndicators;
    private ImageButton[] navButtons;
    /**
     * Tab containers bound in setupNavigation. selectTab shows and hides them, and onBackPressed
     * checks their visibility to find the tab that is showing.
     */
    private FrameLayout feedsFragment;
    private FrameLayout profileFragment;
    private FrameLayout leaderBoardFragment;
    /**
     * Dot on the feed tab. The notification listener shows it; opening the feed, opening
     * notifications or calling hideFeedBadge hides it.
     */
    private View feedBadge;
    /**
     * Set when the snackbar action opens notifications, and checked by onBackPressed.
     */
    private NotificationFragment notificationFragment;
    private UpdateChecker updateChecker;
    private View navigationBar;
    private View rootView;
    /**
     * Label that openFrameEditor logs for the control that started the flow, then clears.
     */
    private String pendingSource;

    private boolean stickersLoaded;

    private Snackbar notificationSnackbar;
    private ShimmerFrameLayout socialContainer;
    /**
     * Built in onCreate and passed to UserRepository.loadUser by listenForNotifications.
     */
    private ValueEventListener notificationListener;
    /**
     * A layout view used as a progress overlay. It is toggled by the show and hide methods and
     * handed to every UpdateChecker call.
     */
    private View progressDialog;
    /**
     * Set by markLeaderBoardPending. On the next leader board tap with an existing fragment, the
     * follow states are cleared and the flag is reset.
     */
    private boolean leaderBoardPending;

    private String selectedFramePack;

    /**
     * Receives request code 123 results and hands off to openFrameEditor through
     * ImagePickerCallback; its outputPath is the image the editor opens. The camera path
     * overwrites outputPath directly.
     */
    private ImageEditor imagePicker;
    /**
     * Receives request code 1905 results and opens SaveActivity directly, without going through
     * the frame editor.
     */
    private ImageEditor instantSharePicker;
    private Handler backHandler;

    /**
     * Unregisters the sync receiver if one was registered. For a signed-in user it then starts a
     * notification load and prunes expired notifications.
     */
    @Override
    protected void onDestroy() {
        if (statusReceiver != null) {
            unregisterReceiver(statusReceiver);
        }
        if (SessionState.currentUser != null) {
            listenForNotifications();
            // drop notifications older than the retention period and save if any were removed
            boolean isDelete = false;
            // Walks backward so that remove(i) does not shift entries still to be checked.
            // Example: with five entries, removing index 3 moves only index 4, which has already
            // been visited.
            for (int i = SessionState.currentUser.notificationsList.size() - 1; i >= 0; i--) {
                Notification notification = SessionState.currentUser.notificationsList.get(i);
                long notificationDateTime = notification.getDateTime();
                // Entries without a positive timestamp are kept; the others are removed once their
                // age passes the configured removal duration.
                if (notificationDateTime > 0) {
                    long delta = System.currentTimeMillis() - notificationDateTime;
                    if (notification != null &&
                            delta > SessionState.getNotificationRemoveDuration()) {
                        SessionState.currentUser.notificationsList.remove(i);
                        isDelete = true;
                    }
                }
            }
            // Saves only when at least one entry was removed. Both callbacks are empty, so the
            // save's outcome is not acted on.
            if (isDelete) {
                UserRepository.saveNotifications(SessionState.currentUser, new ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {

                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {

                    }
                });
            }

        }
        super.onDestroy();
    }


    private void onProcessFailed() {
    }

    /**
     * Called by ImagePickerCallback once the main picker has its image ready.
     */
    private void launchFrameEditor() {
        openFrameEditor();
    }

    @Override
    public void onDownloadFinished(String name) {
    }

    @Override
    public void onProgress(int progress) {
    }

    /**
     * The order of steps matters. The layout is set before any lookup, and the shimmer container
     * is bound before ad callbacks can touch it. The pickers and tab containers are ready before
     * handleLaunchIntent, which may start the picker or call selectTab.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the base address ApiClient uses before this activity triggers any request.
        ApiClient.setBaseUrl("https://raw.githubusercontent.com/example-user/example-repo/master/ads/");
        this.initLayout();
        updateChecker = new UpdateChecker();
        socialContainer = (ShimmerFrameLayout) findViewById(R.id.sfl_main_social_container);
        // With status 0, the lists and ads wait for the PROCESS_RESPONSE broadcast and this
        // receiver. With any other status they load immediately.
        if (RemoteConfigLoader.syncStatus == 0) {
            IntentFilter statusIntentFilter = new IntentFilter(
                    "com.fennolor.art.studio.PROCESS_RESPONSE");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            statusReceiver =
                    new ProcessResponseReceiver();
            registerReceiver(statusReceiver, statusIntentFilter);
        } else {
            this.loadStickerAndFrameLists();
            loadNativeAd();
            loadSponsoredBanner();
        }
        // Created before handleLaunchIntent, which may start the main picker at the end of
        // onCreate.
        initImagePickers();
        progressDialog = findViewById(R.id.rlt_dialog_progress);
        feedBadge = findViewById(R.id.vie_home_feed_badge);
        navigationBar = findViewById(R.id.fml_main_navigation_bar);
        rootView = findViewById(R.id.rlt_main_root);
        if (rootView != null) {
            // The snackbar stays up for 5000 ms. Its OK action opens the notification screen and
            // hides the feed badge.
            notificationSnackbar = Snackbar.make(rootView, "You have new notifications", 5000);
            notificationSnackbar.setAction("OK", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notificationFragment = FragmentNavigator.showNotifications(MainActivity.this, R.id.fml_main_notification_fragment,
                            R.id.fml_main_register_fragment, true);
                    feedBadge.setVisibility(View.GONE);
                }
            });
            notificationSnackbar.setActionTextColor(Color.WHITE);
            notificationSnackbar.getView().setBackgroundColor(ContextCompat.getColor(
                    this, R.color.color_main));
        }
        // The signed-in user's stored data: unseen notifications show the badge and the snackbar.
        notificationListener = new ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot dataSnapshot) {
                // Stops at the first unseen notification, so the badge and snackbar are triggered
                // once per data change. Nothing happens when signed out or when the snapshot holds
                // no user.
                User user = dataSnapshot.getValue(User.class);
                if (SessionState.currentUser == null || user == null) {
                    return;
                }
                for (Notification notification : user.notificationsList) {
                    if (!notification.seen) {
                        feedBadge.setVisibility(View.VISIBLE);
                        notificationSnackbar.show();
                        return;
                    }
                }
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError databaseError) {
            }
        };

        AppUtils.applyTypeface(this, (TextView) findViewById(R.id.txt_main_title));

        // May show the premium dialog in the meme container during startup; the return value is
        // not used here.
        tryOpenMemeFragment();
        View ratingButton = findViewById(R.id.imb_main_rate);
        ratingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AppUtils.openRateApp(MainActivity.this);
                ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "RateBtn");
            }
        });
        View shopBtn = findViewById(R.id.imb_main_shop);
        shopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MainActivity.this.openShop(false, true);
            }
        });
        View facebookButton = findViewById(R.id.imb_main_fb_page);
        if (facebookButton != null) {
            facebookButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    MainActivity.this.openFacebookPage();
                    ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "FbBtn");
                }
            });
        }
        View buyPremiumButton = findViewById(R.id.imb_main_buy_premium);
        // The buy-premium button is hidden on every start.
        buyPremiumButton.setVisibility(View.GONE);
        View cameraButton = findViewById(R.id.rlt_main_camera_btn);
        if (cameraButton != null) {
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 54 marks a camera result, which onActivityResult reads from the
                    // temp file rather than from the returned intent.
                    MainActivity.this.openCamera(54);
                }
            });
        }

        View collectionButton = findViewById(R.id.rlt_main_collection_btn);
        collectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the collection goes through the gallery permission request in
                // MainPermissions.
                MainPermissions.requestGallery(MainActivity.this);
            }
        });

        View shareInstantButton = findViewById(R.id.rlt_main_btn_share_intant);
        if (shareInstantButton != null) {
            shareInstantButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 1905 routes the picked image to instantSharePicker, which goes straight
                    // to the save screen.
                    MainActivity.this.startImagePicker(1905);
                }
            });
        }

        View editButton = findViewById(R.id.rlt_main_edit_btn);
        if (editButton != null) {
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearPendingSelection();
                    // Frame type -2 marks the plain edit flow; it is set after
                    // clearPendingSelection so it is not reset.
                    selectedFrameType = -2;
                    pendingSource = "EditBtn";
                    MainActivity.this.startImagePicker(123);
                }
            });
        }
        View collageButton = findViewById(R.id.rlt_main_collage_btn);
        collageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openCollage(false, false, false);
            }
        });
        View frameBtn = findViewById(R.id.rlt_main_frame_btn);
        frameBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearPendingSelection();
                // Frame type -3 is the same mode a widget launch uses.
                selectedFrameType = -3;

                pendingSource = "FramesBtn";
                MainActivity.this.startImagePicker(123);
            }
        });

        RecyclerView favoriteView = findViewById(R.id.rcv_main_favorite_list);
        if (favoriteView != null) {
            // The favorites list shows FrameCatalog.demoFrames. A tapped position is mapped onto
            // PatternLoader items when they are available.
            List<StickerItem> backgrounds = FrameCatalog.demoFrames;
            int marginInPixels = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
            StickerAdapter stickerAdapter = new StickerAdapter(backgrounds, this, R.layout.item_frame_main);
            stickerAdapter.setEnabled(true);
            stickerAdapter.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
                @Override
                public void onStickerClick(StickerItem item, int pos) {
                    clearPendingSelection();
                    pendingSource = "OurFavorite";
                    // Three cases depend on how many pattern items are loaded. With at least as
                    // many as demo frames, the pattern at the tapped position and its count are
                    // used. With exactly one pattern, that pattern is used, and the position is
                    // sent only once PatternLoader.loaded is set. Otherwise the built-in default
                    // frame pack is used with the position as its resource. Example: with 5 demo
                    // frames and 5 patterns, tapping 2 picks pattern 2; with one pattern, tapping
                    // 2 picks pattern 0.
                    if (PatternLoader.items != null &&
                            PatternLoader.items.size() >= FrameCatalog.demoFrames.size()) {
                        selectedSticker = PatternLoader.items.get(pos).getName();
                        selectedStickerPos = PatternLoader.items.get(pos).getCount();
                        MainActivity.this.startImagePicker(123);
                    } else if (PatternLoader.items != null &&
                            PatternLoader.items.size() == 1) {
                        selectedSticker = PatternLoader.items.get(0).getName();
                        if (PatternLoader.loaded) {
                            selectedStickerPos = pos;
                        }
                        MainActivity.this.startImagePicker(123);
                    } else {
                        selectedFrameRes = pos;
                        selectedFrameType = 0;
                        selectedFramePack = "_default_frame";
                        MainActivity.this.startImagePicker(123);
                    }


                }
            });

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            favoriteView.setLayoutManager(layoutManager);
            favoriteView.addItemDecoration(new GridSpacingItemDecoration(marginInPixels, 1));
            favoriteView.setAdapter(stickerAdapter);
        }

        // Offline: hides the sponsored area and caption, and shows a looping no-connection
        // animation with its message.
        if (!AppUtils.isNetworkAvailable(this)) {
            final View sponsoredLayout = findViewById(R.id.ll_main_sponsored);
            TextView sponsoredTxt = findViewById(R.id.txt_main_sponsored);
            sponsoredTxt.setVisibility(View.GONE);
            sponsoredLayout.setVisibility(View.GONE);
            LottieAnimationView noInternet = (LottieAnimationView) findViewById(R.id.lav_main_no_internet_connect);
            noInternet.setVisibility(View.VISIBLE);
            noInternet.setAnimation("no.json");
            noInternet.loop(true);
            noInternet.playAnimation();
            TextView noInternetTxt = findViewById(R.id.txt_main_no_internet_connect);
            noInternetTxt.setVisibility(View.VISIBLE);
        }
        // The navigation bar starts hidden; showNavigationBar makes it visible again.
        hideNavigationBar();
        LinearLayout bottomContainer = findViewById(R.id.ll_main_bottom_panel);
        // The bottom panel's margin is replaced with one built only from the bottom margin
        // resource, which clears any other margins set in the layout.
        int mgBottomMain = (int) getResources().getDimension(R.dimen.disable_social_margin_bottom_main);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomContainer.getLayoutParams();
        layoutParams.setMargins(0, 0, 0, mgBottomMain);
        bottomContainer.setLayoutParams(layoutParams);
        setupNavigation();
        showTutorialIfNeeded();
        handleLaunchIntent();
    }

    /**
     * Binds the three tab containers first, because selectTab and showHomeTab use them, then wires
     * the feed, profile, home and leader board buttons.
     */
    private void setupNavigation() {
        this.feedsFragment = (FrameLayout) findViewById(R.id.fml_main_feeds_fragment);
        this.profileFragment = (FrameLayout) findViewById(R.id.fml_main_profile_fragment);
        this.leaderBoardFragment = (FrameLayout) findViewById(R.id.fml_main_leader_board_fragment);
        ((ImageButton) findViewById(R.id.btn_main_feed)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // As with openProfile, the feed opens only from the update check's onFailure. The
                // fragment is created on the first visit and reused afterward.
                updateChecker.checkUpdate(MainActivity.this, 21,
                        true, progressDialog, true, new UpdateChecker.UpdateListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {
                                if (FragmentNavigator.findFeedFragment(MainActivity.this) == null) {
                                    FragmentNavigator.showFeed(MainActivity.this, R.id.fml_main_feeds_fragment,
                                            R.id.fml_main_register_fragment, true, true, null, 0, 0,
                                            MainActivity.this.getString(R.string.feeds), null);
                                }
                                MainActivity.this.selectTab(1);
                                feedBadge.setVisibility(View.GONE);
                                ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "FeedTag");
                            }
                        });

            }
        });

        ((ImageButton) findViewById(R.id.btn_main_profile)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.this.openProfile(true);
            }
        });
        ((ImageButton) findViewById(R.id.btn_main_home)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHomeTab();
                ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "HomeTag");
            }
        });


        findViewById(R.id.btn_main_leader_board).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateChecker.checkUpdate(MainActivity.this, 21,
                        true, progressDialog, true, new UpdateChecker.UpdateListener() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onFailure() {
                                // When the leader board is active, the fragment is created on the
                                // first visit, or on a later visit its follow states are cleared
                                // if markLeaderBoardPending was called. When it is inactive with a
                                // maintenance message, that message is shown in a dialog; with no
                                // message, nothing happens.
                                if (SessionState.config.leaderBoardActive) {
                                    LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(MainActivity.this);
                                    if (leaderBoardFragment == null) {

                                        FragmentNavigator.showLeaderBoard(MainActivity.this, R.id.fml_main_leader_board_fragment,
                                                R.id.fml_main_register_fragment);
                                        // Creating a new fragment also clears the pending flag, so
                                        // the next tap does not reset it.
                                        leaderBoardPending = false;
                                    } else if (leaderBoardPending) {
                                        leaderBoardPending = false;
                                        leaderBoardFragment.clearFollowStates();
                                    }
                                    MainActivity.this.selectTab(2);
                                    ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "LeaderBoardTag");
                                } else if (!TextUtils.isEmpty(SessionState.config.leaderBoardMaintenanceMessage)) {
                                    DialogUtils.showConfirmDialog(MainActivity.this, "Maintenance", SessionState.config.leaderBoardMaintenanceMessage, "OK", true, false, null);
                                }
                            }
                        });

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (socialContainer != null && socialContainer.getVisibility() == View.VISIBLE) {
            socialContainer.startShimmer();
        }
    }

    @Override
    protected void onPause() {
        // Stops the shimmer animation while paused, with the same visibility check used in
        // onResume.
        if (socialContainer != null && socialContainer.getVisibility() == View.VISIBLE) {
            socialContainer.stopShimmer();
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker == null) {
            initImagePickers();
        }
        // The camera code 54 is excluded because its image is in the temp file, not in
        // data.getData().
        if (resultCode == RESULT_OK && requestCode != 54 && data != null && data.getData() != null) {
            String realPath = UriUtils.getRealPath(this, data.getData());
            try {
                imageOrientation = AppUtils.getImageOrientation(realPath);
            } catch (IOException e) {
                e.printStackTrace();
                imageOrientation = 0;
            }
        }

        // Looked up before the dispatch, but it only receives request codes that none of the
        // branches above handle.
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(this);
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                imagePicker.handleResult(data);
            }
        } else if (requestCode == 1905) {
            if (resultCode == RESULT_OK) {
                instantSharePicker.handleResult(data);
            }
        } else if (requestCode == 54) {
            if (resultCode == RESULT_OK) {
                pendingSource = "CameraBtn";
                File temp;
                // Uses the same file choice as openCamera, so both sides agree on the path: a file
                // from AppUtils on API 24 and later, external storage before that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    temp = AppUtils.resolveFile("tmppic209.jpg", this, "", "");
                } else {
                    temp = new File(Environment.getExternalStorageDirectory(), "tmppic209.jpg");
                }
                Uri mNewUri = AppUtils.getFileUri(this, temp, true);
                try {
                    imageOrientation = AppUtils.getImageOrientation(temp.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                    imageOrientation = 0;
                }
                // The captured file's path replaces any picked image as the editor's input.
                imagePicker.outputPath = mNewUri.getPath();

                // The editor opens only when the path is set and resizing to the 1500 dp limit
                // returns a non-null result; otherwise the capture is dropped.
                if (imagePicker.outputPath != null &&
                        ImageResizer.resize(new File(imagePicker.outputPath), AppUtils.calculateMaxSize(this, TypedValue.COMPLEX_UNIT_DIP, 1500.0F)) != null) {
                    openFrameEditor();
                }
            }
        } else if (requestCode == 2911 && resultCode == RESULT_OK) {
            if (data != null) {
                // Code 2911 is the sticker shop and 3011 the frame shop. Both return the chosen
                // name under is_use_sticker, and a missing or empty name is ignored.
                String stickerName = data.getStringExtra("is_use_sticker");
                if (stickerName != null && !stickerName.equals("")) {
                    clearPendingSelection();
                    selectedSticker = stickerName;
                    MainActivity.this.startImagePicker(123);
                }
            }
        } else if (requestCode == 3011 && resultCode == RESULT_OK) {
            if (data != null) {
                String stickerName = data.getStringExtra("is_use_sticker");
                if (stickerName != null && !stickerName.equals("")) {
                    clearPendingSelection();
                    // A frame bought in the shop is selected as frame type 2, the same as a tap on
                    // the frame list.
                    selectedFrameType = 2;
                    selectedFramePack = stickerName;
                    MainActivity.this.startImagePicker(123);
                }
            }
        } else if (requestCode == 404) {
            // Code 404 is the frame editor returning; an interstitial is shown for any result
            // code.
            AdController.showInterstitial(this, null);
        } else if (registerFragment != null) {
            // Any other code is forwarded to the register fragment, when one exists, for its login
            // flow.
            registerFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Looks up every overlay fragment and gives back to the first visible one, in fixed
        // priority from gallery down to the premium dialog. Tab fragments also need their
        // container visible, since a fragment inside a hidden container can still report
        // isVisible.
        StickerPreviewFragment thumbnailFragment = FragmentNavigator.findPreviewThumbnailFragment(this);

        CollectionFragment collectionFragment = FragmentNavigator.findCollectionFragment(this);
        ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(this);
        FeedFragment feedFragment = FragmentNavigator.findFeedFragment(this);
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(this);
        GalleryFragment galleryFragment = FragmentNavigator.findGalleryFragment(this);
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);
        MemeFragment memeFragment = FragmentNavigator.findMakeMemeFragment(this);
        BuyPremiumFragment buyPremiumFragment = FragmentNavigator.findBuyPremiumFragment(this);
        BuyPremiumDialogFragment dialogFragment = FragmentNavigator.findBuyPremiumDialog(this);

        if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.handleBack();
        } else if (thumbnailFragment != null && thumbnailFragment.isVisible()) {
            thumbnailFragment.closeFragment();
        } else if (collectionFragment != null && collectionFragment.isVisible()) {
            collectionFragment.onBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible()
                && this.profileFragment.getVisibility() == View.VISIBLE) {
            profileFragment.handleBackPress();
        } else if (feedFragment != null && feedFragment.isVisible()
                && this.feedsFragment.getVisibility() == View.VISIBLE) {
            feedFragment.handleBackPressed();
        } else if (leaderBoardFragment != null && leaderBoardFragment.isVisible()
                && this.leaderBoardFragment.getVisibility() == View.VISIBLE) {
            leaderBoardFragment.tryClose();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            // Closing the register screen also returns to the home tab.
            registerFragment.closeRegister();
            showHomeTab();
        } else if (notificationFragment != null && notificationFragment.isVisible()) {
            notificationFragment.onBackPressed();
        } else if (memeFragment != null && memeFragment.isVisible()) {
            memeFragment.onBackPressed();
        } else if (buyPremiumFragment != null && buyPremiumFragment.isVisible()) {
            buyPremiumFragment.closeDialog();
        } else if (dialogFragment != null && dialogFragment.isVisible()) {
            dialogFragment.closeDialog();
        } else {
            // The first press arms the flag and shows a toast, and a second press within 2000 ms
            // finishes. Example: presses at 0 ms and 1500 ms exit; with presses at 0 and 2500 ms
            // the flag was cleared at 2000, so the second press only re-arms it.
            if (this.backPressedOnce) {
                finish();
            } else {
                this.backPressedOnce = true;
                Toast.makeText(MainActivity.this, R.string.save_image_lib_press_back, Toast.LENGTH_SHORT).show();
                // The handler is bound to the thread calling onBackPressed, the main thread, so
                // the reset runs there.
                this.backHandler = new Handler();
                backHandler.postDelayed(new Runnable() {
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onStickerAction(StickerItem item, int pos) {
        clearPendingSelection();
        if (item.getItemType() == 1) {

        } else if (isFrameThumbnail) {
            selectedFrameType = 2;
            selectedFramePack = item.getName();
            startImagePicker(123);
        } else {
            selectedSticker = item.getName();
            startImagePicker(123);
        }
    }

    public void refreshProfileFragment() {
        // Resets the feed fragment when one exists, the same work refreshFeed does.
        FeedFragment feedFragment = FragmentNavigator.findFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.resetFeed();
        }
    }

    public void listenForNotifications() {
        // Needs a signed-in user, since it reads SessionState.currentUser.userId directly. It does
        // nothing while the listener is unbuilt or the id is empty.
        if (this.notificationListener != null && !TextUtils.isEmpty(SessionState.currentUser.userId)) {
            UserRepository.loadUser(SessionState.currentUser.userId, this.notificationListener);
        }
    }

    public void clearLeaderBoardFollowStates() {
        // Clears follow states on the leader board fragment, if one exists; the login success path
        // in openProfile calls it.
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.clearFollowStates();
        }
    }

    public void resetLeaderBoardFollowStatesExcept(int tabPosition) {
        // Passes the tab position to the leader board fragment, if one exists, so only that tab
        // keeps its follow states.
        LeaderBoardFragment leaderBoardFragment = FragmentNavigator.findLeaderBoardFragment(this);
        if (leaderBoardFragment != null) {
            leaderBoardFragment.resetFollowStatesExcept(tabPosition);
        }

    }

    public void markLeaderBoardPending() {
        // Defers the follow-state reset until the next leader board tap; see the handler in
        // setupNavigation.
        this.leaderBoardPending = true;
    }

    public void updateFeedFollowerList(String authorId, String followerId, boolean isFollow) {
        // Forwards a follow change to the feed fragment, if one exists, so its follower list
        // matches the leader board or profile where the change was made.
        FeedFragment feedFragment = FragmentNavigator.findFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.updateFollowerList(authorId, followerId, isFollow);
        }
    }

    public void addPendingPostToProfile() {
        // Inserts the just-created post at index 0 of an open profile, then clears it whether or
        // not a profile was found, so the same post is not added twice.
        if (SessionState.currentPost != null) {

            ProfileFragment profileFragment = FragmentNavigator.findProfileFragment(this);
            if (profileFragment != null) {
                profileFragment.addPost(SessionState.currentPost, 0);
            }

            SessionState.currentPost = null;
        }
    }


    /**
     * Same explanation dialog as showPermissionRationale; both wrap showPermissionDialog.
     */
    public void showPermissionPrompt(permissions.dispatcher.PermissionRequest callback) {
        showPermissionDialog(callback);
    }


    public void refreshFeed() {
        FeedFragment feedFragment = FragmentNavigator.findFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.resetFeed();
        }
    }

    public void hideFeedBadge() {
        // Hides the badge on the tab and, when a feed fragment exists, its own badge as well.
        this.feedBadge.setVisibility(View.GONE);
        FeedFragment feedFragment = FragmentNavigator.findFeedFragment(this);
        if (feedFragment != null) {
            feedFragment.setBadgeVisibility(View.GONE);
        }
    }

    public void showHomeTab() {
        // Returns to home with all three tab containers hidden.
        selectTab(0);
        this.feedsFragment.setVisibility(View.INVISIBLE);
        this.leaderBoardFragment.setVisibility(View.INVISIBLE);
        this.profileFragment.setVisibility(View.INVISIBLE);
    }

    public void hideProgressDialog() {
        this.progressDialog.setVisibility(View.GONE);
    }


    public void showProgressDialog() {
        this.progressDialog.setVisibility(View.VISIBLE);
    }


    public void hideNavigationBar() {
        this.navigationBar.setVisibility(View.GONE);
    }

    public void showNavigationBar() {
        this.navigationBar.setVisibility(View.VISIBLE);
    }

    public void showPermissionRationale(final permissions.dispatcher.PermissionRequest callback) {
        showPermissionDialog(callback);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainPermissions.onRequestResult(this, requestCode, grantResults);
    }

    public void initImagePickers() {
        // Two separate ImageEditor instances keep the main-edit and instant-share flows apart,
        // each with its own outputPath and callback.
        imagePicker = new ImageEditor(this);
        imagePicker.setEditorCallback(new ImagePickerCallback());
        this.instantSharePicker = new ImageEditor(this);
        this.instantSharePicker.setEditorCallback(new ImageEditor.EditorCallback() {
            @Override
            public void onImageReady() {
                ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "InstantShareBtn");
                // The save screen receives the picked image path, the folder and hashtag strings,
                // and the orientation. Ads are enabled unless the device is verified.
                Intent saveIntent = new Intent(MainActivity.this, SaveActivity.class);
                saveIntent.putExtra("imagePath", MainActivity.this.instantSharePicker.outputPath);
                saveIntent.putExtra("folder", MainActivity.this.getString(R.string.directory));
                saveIntent.putExtra("twitter_message", MainActivity.this.getString(R.string.hashtag_twitter) + " ");
                saveIntent.putExtra("should_show_ads", !AppSettings.isDeviceVerified(MainActivity.this));
                saveIntent.putExtra("show_inter_ad", true);
                saveIntent.putExtra("orientationImage", imageOrientation);
                MainActivity.this.startActivity(saveIntent);
            }
        });
    }

    public void openCamera(int id) {
        // Writes the photo to a fixed temp file name that onActivityResult reads back for request
        // 54. On API 24 and later the file comes from AppUtils and read access is granted on the
        // intent.
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File temp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                temp = AppUtils.resolveFile("tmppic209.jpg", this, "", "");
            } else {
                temp = new File(Environment.getExternalStorageDirectory(), "tmppic209.jpg");
            }

            Uri mNewUri = AppUtils.getFileUri(this, temp, false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mNewUri);
            startActivityForResult(intent, id);
        } catch (ActivityNotFoundException e) {
            // With no camera app available, a long toast is shown instead.
            Toast.makeText(getApplicationContext(), getString(R.string.photo_activity_no_camera), Toast.LENGTH_LONG).show();
        }
    }

    private void openShop(boolean isFrame, boolean isSticker) {

        startShop(isFrame, isSticker);
    }

    private void startShop(boolean isFrame, boolean isSticker) {

        if (AppState.resourcePaths == null ||
                AppState.resourcePaths.getStickers() == null) {
            Toast.makeText(this, getString(R.string.wait_for_data), Toast.LENGTH_SHORT).show();
            return;
        }

        if (isSticker) {
            ScreenAnalytics.logScreenAction(MainActivity.this, "HomeButton", "ShopBtn");
        }
        Intent myIntent = new Intent(MainActivity.this, ShopActivity.class);
        if (isFrame) {
            myIntent.putExtra("is_frame_shop", true);
            startActivityForResult(myIntent, 3011);
        } else {
            myIntent.putExtra("is_frame_shop", false);
            startActivityForResult(myIntent, 2911);
        }


    }

    /**
     * Connects the main picker to launchFrameEditor once an image is ready.
     */
    class ImagePickerCallback implements ImageEditor.EditorCallback {
        ImagePickerCallback() {
        }

        @Override
        public void onImageReady() {
            launchFrameEditor();
        }
    }

    public class ProcessResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int syncStatus = intent.getIntExtra("status", -1);
            if (syncStatus == 1) {

                MainActivity.this.loadStickerAndFrameLists();
            } else if (syncStatus == 2) {
                MainActivity.this.onProcessFailed();
            }
            loadSponsoredBanner();
            loadNativeAd();
        }
    }

    protected void replaceFragmentInContainer(BaseAdsFragment adsFragment, boolean useServerAd, int radius,
                                              int replacedContainer, int alternateContainer) {
        View replacedView = findViewById(replacedContainer);
        View alternateView = null;
        if (alternateContainer != -1) {
            alternateView = findViewById(alternateContainer);
        }
        if (AppUtils.isNetworkAvailable(this)) {
            if (replacedView != null) {
                replacedView.setVisibility(View.VISIBLE);
            }
            if (alternateView != null) {
                alternateView.setVisibility(View.GONE);
            }
            if (useServerAd) {
                adsFragment.enableServerAds();
            }
            if (radius > 0) {
                adsFragment.setCornerRadius(radius);
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(replacedContainer, adsFragment, null);
            transaction.commit();
        } else {
            if (replacedView != null) {
                replacedView.setVisibility(View.GONE);
            }
            if (alternateView != null) {
                alternateView.setVisibility(View.VISIBLE);
            }
        }
    }
}
