/*
 * Static helpers that put screens into an activity's support FragmentManager, look them up again
 * by fixed tags, and build the back or close callbacks those screens call. Each show method
 * commits its own transaction with commitAllowingStateLoss, which schedules the change rather than
 * applying it at once, and does not throw once the activity state is saved, though the change may
 * then be lost on restore. The callbacks undo a show: they remove the fragment (the gallery's
 * callback only hides it), may show an interstitial through AdController, and on MainActivity
 * return to the home tab. Ad choices read the shared SessionState.config when it is set, and
 * showComments reads SessionState.currentUser. showUserList, showComments, showNotifications,
 * showProfileWithListener and addFragment add a new untagged fragment on every call, so repeated
 * calls stack instances that no find method returns.
 */
package com.fennolor.art.studio.navigation;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.collage.CollageArtActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.fragment.CommentFragment;
import com.fennolor.art.studio.fragment.FeedFragment;
import com.fennolor.art.studio.fragment.FullscreenFragment;
import com.fennolor.art.studio.fragment.LeaderBoardFragment;
import com.fennolor.art.studio.fragment.MemeFragment;
import com.fennolor.art.studio.fragment.NotificationFragment;
import com.fennolor.art.studio.fragment.PostShareFragment;
import com.fennolor.art.studio.fragment.ProfileEditFragment;
import com.fennolor.art.studio.fragment.ProfileFragment;
import com.fennolor.art.studio.fragment.SocialListFragment;
import com.fennolor.art.studio.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.filter.BuyPremiumDialogFragment;
import com.fennolor.art.studio.filter.BuyPremiumFragment;
import com.fennolor.art.studio.filter.CollectionFragment;
import com.fennolor.art.studio.filter.FullscreenPreviewFragment;
import com.fennolor.art.studio.filter.StickerPreviewFragment;
import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.state.GalleryFragment;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Meme;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Most show methods find a fragment by tag and create it only if none exists. An existing one is
 * shown with its current setup, so new arguments are ignored in that case. Each tag string
 * must match the one used by the matching find method.
 */
public class FragmentNavigator {

    /**
     * The returned callback removes the same fragment, and commits that, before the optional
     * interstitial.
     */
    public static CollectionFragment.BackCallback createCollectionListener(final FragmentActivity activity, final CollectionFragment collection, final boolean showAds){
        // The anonymous callback captures activity, collection and showAds, so the ad decision is
        // fixed when the callback is built, not when back is pressed.
        return new CollectionFragment.BackCallback() {
            @Override
            public void onBack() {
                // Removing, not hiding, drops the tagged instance, so the next showCollection call
                // finds nothing under "CollectionFragmentTag" and builds a fresh fragment with a
                // fresh callback.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(collection);
                transaction.commitAllowingStateLoss();
                if (showAds) {
                    AdController.showInterstitial(activity, null);
                }
            }
        };
    }

    /**
     * showFeed attaches this listener only when it creates the feed, so the showAds of that first
     * call is the one kept for the feed's lifetime.
     */
    public static FeedFragment.FeedListener createFeedListener(final FragmentActivity activity, final FeedFragment feed, final boolean showAds){
        return new FeedFragment.FeedListener() {
            @Override
            public void onPostsLoaded(List<Post> postList) {
            }

            @Override
            public void onBack(boolean refresh) {
                // Removing the feed lets the next showFeed call build a new one, since only the
                // create path applies showFeed's arguments.
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(feed);
                transaction.commitAllowingStateLoss();
                // a loaded server config decides about the ad, else the caller's flag does
                Config config = SessionState.config;
                if (config != null ? config.showAdsSocialFeed : showAds) {
                    AdController.showInterstitial(activity, null);
                }
                // Only MainActivity switches back to its home tab; in any other activity the feed
                // just leaves its container.
                if(activity instanceof MainActivity ){
                    ((MainActivity) activity).showHomeTab();
                }
            }
        };
    }

    public static GalleryFragment.GalleryListener createGalleryListener(final FragmentActivity activity, final GalleryFragment gallery, final boolean showAds){
        return new GalleryFragment.GalleryListener() {
            @Override
            public void onBack() {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // Hiding instead of removing keeps the gallery under "GalleryFragmentTag", so
                // findGalleryFragment still returns it and showGallery later shows the same
                // instance with this same listener.
                transaction.hide(gallery);
                transaction.commitAllowingStateLoss();
                if (showAds) {
                    AdController.showInterstitial(activity, null);
                }
            }

            // The arrays are passed on unchanged; nothing here checks that orients has one entry
            // per id.
            @Override
            public void onPhotosSelected(long[] ids, int[] orients, boolean isScrapbook, boolean isShape) {
                Intent intent = new Intent(activity, CollageArtActivity.class);
                intent.putExtra("photo_id_list", ids);
                intent.putExtra("photo_orientation_list", orients);
                intent.putExtra("is_scrap_book", isScrapbook);
                intent.putExtra("is_shape", isShape);
                // Started for a result with request code 404, so the result comes back to this
                // activity's onActivityResult under that code; the gallery is neither hidden nor
                // removed here.
                activity.startActivityForResult(intent, 404);
            }
        };
    }

    /**
     * Same shape as the feed listener, but the server flag read is the leader board's.
     */
    public static LeaderBoardFragment.OnCloseListener createLeaderBoardListener(final FragmentActivity activity, final LeaderBoardFragment leaderBoard, final boolean showAds){
        return new LeaderBoardFragment.OnCloseListener() {
            @Override
            public void onClose() {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(leaderBoard);
                transaction.commitAllowingStateLoss();
                Config config = SessionState.config;
                // With no config loaded the fallback is showAds, which showLeaderBoard always
                // passes as true, so closing the leader board shows an interstitial until a loaded
                // config says otherwise.
                if (config != null ? config.showAdsSocialLeaderBoard : showAds) {
                    AdController.showInterstitial(activity, null);
                }
                if(activity instanceof MainActivity ){
                    ((MainActivity) activity).showHomeTab();
                }
            }
        };
    }

    /**
     * Used by showProfile and by showProfileWithListener when its callback is null; the captured
     * profile is the one removed, whether it was added with a tag or without.
     */
    public static ProfileFragment.BackListener createProfileListener(final FragmentActivity activity, final ProfileFragment profile, final boolean showAds){
        return new ProfileFragment.BackListener() {
            @Override
            public void onBack() {
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                transaction.remove(profile);
                transaction.commitAllowingStateLoss();
                Config config = SessionState.config;
                // showAdsSocialProfile overrides the caller's showAds once SessionState.config is
                // set.
                if (config != null ? config.showAdsSocialProfile : showAds) {
                    AdController.showInterstitial(activity, null);
                }
                if(activity instanceof MainActivity ){
                    ((MainActivity) activity).showHomeTab();
                }
            }
        };
    }

    /**
     * container is used only on the create path; an existing collection is shown in the container
     * it was first added to.
     */
    public static CollectionFragment showCollection(final FragmentActivity activity, int container, final boolean showAds) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CollectionFragment collection = (CollectionFragment)fm.findFragmentByTag("CollectionFragmentTag");
        // Also null after a back press, once the callback's scheduled removal has run.
        if(collection==null){
            collection = new CollectionFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, collection, "CollectionFragmentTag");
            transaction.commitAllowingStateLoss();
            // The callback is set after the commit call; this still works because the commit is
            // only scheduled. An existing collection keeps the callback, and the showAds, of the
            // call that created it.
            collection.setBackCallback(createCollectionListener(activity,collection, showAds));
            return collection;
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(collection);
            transaction.commitAllowingStateLoss();
            return collection;
        }
    }

    /**
     * Adds the fragment into container through an ordinary transaction and sets no listener on it.
     */
    public static BuyPremiumDialogFragment showBuyPremiumDialog(FragmentActivity activity, int container) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BuyPremiumDialogFragment fragment = (BuyPremiumDialogFragment)fm.findFragmentByTag("BuyPremiumDialogFragment");
        if(fragment==null){
            fragment = BuyPremiumDialogFragment.newInstance();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "BuyPremiumDialogFragment");
            transaction.commitAllowingStateLoss();
            return fragment;
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            return fragment;
        }
    }

    /**
     * Same pattern under its own tag "BuyPremiumFragment"; the dialog variant uses a different
     * tag, so both can be attached at once.
     */
    public static BuyPremiumFragment showBuyPremiumFragment(FragmentActivity activity, int container) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BuyPremiumFragment fragment = (BuyPremiumFragment)fm.findFragmentByTag("BuyPremiumFragment");
        if(fragment==null){
            fragment = new BuyPremiumFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "BuyPremiumFragment");
            transaction.commitAllowingStateLoss();
            return fragment;
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
            return fragment;
        }
    }

    /**
     * Because the listener made on the create path hides the gallery on back, a later call lands
     * in the show branch and reuses the instance.
     */
    public static GalleryFragment showGallery(final FragmentActivity activity, int container, final boolean showAds) {
        FragmentManager fm = activity.getSupportFragmentManager();
        GalleryFragment gallery = (GalleryFragment)fm.findFragmentByTag("GalleryFragmentTag");
        if(gallery==null){
            gallery = new GalleryFragment();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, gallery, "GalleryFragmentTag");
            transaction.commitAllowingStateLoss();
            gallery.setGalleryListener(createGalleryListener(activity, gallery,showAds));
            return gallery;
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(gallery);
            transaction.commitAllowingStateLoss();
            return gallery;
        }
    }

    /**
     * Returns null until showGallery has created the gallery; after a back press it still returns
     * the hidden instance, so a non-null result does not mean the gallery is visible.
     */
    public static GalleryFragment findGalleryFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        GalleryFragment gallery = (GalleryFragment)fm.findFragmentByTag("GalleryFragmentTag");
        return gallery;
    }

    public static FullscreenPreviewFragment showFullscreen(FragmentActivity activity, int container, ArrayList<StudioItem> photos, int position) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenPreviewFragment fragment = (FullscreenPreviewFragment)fm.findFragmentByTag("FullscreenFragmentTag");
        if (fragment == null) {
            fragment = FullscreenPreviewFragment.newInstance();
            // Index, list and container id are plain setters called before the add, so they are in
            // place before the scheduled transaction runs.
            fragment.setStartIndex(position);
            fragment.setPhotos(photos);
            // The preview is handed the same container id it is added to.
            fragment.setContainerId(container);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "FullscreenFragmentTag");
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Unlike most show methods, the existing branch also swaps in the new callback, so the latest
     * caller gets the post events while path, caption and logEvent stay those of the first call.
     */
    public static PostShareFragment showPost(FragmentActivity activity, int container, String path, String caption, String logEvent, final PostShareFragment.PostListener callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PostShareFragment fragment = (PostShareFragment) fm.findFragmentByTag("PostFragmentTag");
        if (fragment == null) {
            // newInstance gets path, logEvent, caption, an order that differs from this method's
            // own parameter order.
            fragment = PostShareFragment.newInstance(path, logEvent, caption);
            fragment.setPostListener(callback);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "PostFragmentTag");
            transaction.commitAllowingStateLoss();
        } else {
            fragment.setPostListener(callback);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * container is both where the leader board is added and, through setLayoutId, stored on the
     * fragment; registerContainerId is stored on it too.
     */
    public static LeaderBoardFragment showLeaderBoard(final FragmentActivity activity, int container, final int registerContainerId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        LeaderBoardFragment fragment = (LeaderBoardFragment) fm.findFragmentByTag("LeaderBoardFragment");
        if (fragment == null) {
            fragment = new LeaderBoardFragment();
            fragment.setLayoutId(container);
            fragment.setRegisterId(registerContainerId);
            fragment.setOnCloseListener(createLeaderBoardListener(activity, fragment, true));
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "LeaderBoardFragment");
            transaction.commitAllowingStateLoss();
        }  else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * An existing register fragment keeps the LoginListener it was created with; the l given to a
     * later call is dropped.
     */
    public static SocialRegisterFragment showRegister(FragmentActivity activity, SocialRegisterFragment.LoginListener l, int container) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SocialRegisterFragment fragment = (SocialRegisterFragment) fm.findFragmentByTag("RegisterFragmentTag");
        if (fragment == null) {
            fragment = new SocialRegisterFragment();
            fragment.setLoginListener(l);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "RegisterFragmentTag");
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Adds with no tag, so findFeedFragment cannot find a fragment added here.
     */
    public static void addFragment(FragmentActivity activity, int container, FeedFragment fragment) {
        // No FeedListener is set here, unlike showFeed, and each call adds the given feed again.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the collection only while it is attached; once the back callback's removal has run,
     * this returns null.
     */
    public static CollectionFragment findCollectionFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CollectionFragment collection = (CollectionFragment)fm.findFragmentByTag("CollectionFragmentTag");
        return collection;
    }

    /**
     * Fully qualified because the simple name CollectionFragment means the filter package's class
     * in this file; this is a different class, stored under "ChooseMeme".
     */
    public static com.fennolor.art.studio.fragment.CollectionFragment findChooseMemeFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        com.fennolor.art.studio.fragment.CollectionFragment fragment = (com.fennolor.art.studio.fragment.CollectionFragment)fm.findFragmentByTag("ChooseMeme");
        return fragment;
    }

    /**
     * Finds the fragment added by showProfileEditing, or null if none is attached.
     */
    public static ProfileEditFragment findProfileEditingFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileEditFragment fragment = (ProfileEditFragment)fm.findFragmentByTag("ProfileEditing");
        return fragment;
    }

    public static SocialRegisterFragment findRegisterFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SocialRegisterFragment fragment = (SocialRegisterFragment)fm.findFragmentByTag("RegisterFragmentTag");
        return fragment;
    }

    /**
     * Shares the "BuyPremiumDialogFragment" tag with showBuyPremiumDialog; the cast assumes no
     * other type is stored under it.
     */
    public static BuyPremiumDialogFragment findBuyPremiumDialog(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BuyPremiumDialogFragment fragment = (BuyPremiumDialogFragment) fm.findFragmentByTag("BuyPremiumDialogFragment");
        return fragment;
    }

    public static BuyPremiumFragment findBuyPremiumFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        BuyPremiumFragment fragment = (BuyPremiumFragment) fm.findFragmentByTag("BuyPremiumFragment");
        return fragment;
    }

    /**
     * Tag "PreviewThumbnailFragmentTag" is shared with showPreviewThumbnail; the cast assumes
     * nothing else uses it.
     */
    public static StickerPreviewFragment findPreviewThumbnailFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        StickerPreviewFragment fragment = (StickerPreviewFragment) fm.findFragmentByTag("PreviewThumbnailFragmentTag");
        return fragment;
    }

    /**
     * Looks up the preview by "FullscreenFragmentTag"; showFullScreenSocial uses a different tag,
     * so its FullscreenFragment is not found here.
     */
    public static FullscreenPreviewFragment findFullscreenFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenPreviewFragment fragment = (FullscreenPreviewFragment) fm.findFragmentByTag("FullscreenFragmentTag");
        return fragment;
    }

    /**
     * No show method of this class uses the "MakeMeme" tag; this only finds a MemeFragment added
     * under it by other code.
     */
    public static MemeFragment findMakeMemeFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        MemeFragment fragment = (MemeFragment) fm.findFragmentByTag("MakeMeme");
        return fragment;
    }

    /**
     * memeList and onlyMeme reach only a newly created chooser; both setters run before the add,
     * so they are set when the scheduled transaction runs.
     */
    public static com.fennolor.art.studio.fragment.CollectionFragment showChooseMeme(FragmentActivity activity, int container, List<Meme> memeList, boolean onlyMeme) {
        FragmentManager fm = activity.getSupportFragmentManager();
        com.fennolor.art.studio.fragment.CollectionFragment fragment = (com.fennolor.art.studio.fragment.CollectionFragment) fm.findFragmentByTag("ChooseMeme");
        if (fragment == null) {
            fragment = new com.fennolor.art.studio.fragment.CollectionFragment();
            fragment.setMemes(memeList);
            fragment.setMemeMode(onlyMeme);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "ChooseMeme");
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * stickerIndex and showSettings go through newInstance while the list goes through a setter;
     * all three are applied only when the preview is created.
     */
    public static StickerPreviewFragment showPreviewThumbnail(FragmentActivity activity, int container, List<StickerItem> list, int stickerIndex, boolean showSettings) {
        FragmentManager fm = activity.getSupportFragmentManager();
        StickerPreviewFragment fragment = (StickerPreviewFragment) fm.findFragmentByTag("PreviewThumbnailFragmentTag");
        if (fragment == null) {
            fragment = StickerPreviewFragment.newInstance(stickerIndex, showSettings);
            fragment.setStickers(list);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "PreviewThumbnailFragmentTag");
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Finds only the profile added by showProfile under "profile_fragment"; profiles opened by
     * showProfileWithListener carry no tag and are not returned.
     */
    public static ProfileFragment findProfileFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag("profile_fragment");

        return profile;
    }

    /**
     * The container id is given both to newInstance and to the add call.
     */
    public static ProfileEditFragment showProfileEditing(FragmentActivity activity, int container, ProfileEditFragment.ResultCallback callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileEditFragment fragment = (ProfileEditFragment) fm.findFragmentByTag("ProfileEditing");
        if (fragment == null) {
            fragment = ProfileEditFragment.newInstance(container);
            fragment.setResultCallback(callback);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(container, fragment, "ProfileEditing");
            transaction.commitAllowingStateLoss();
        } else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * The lists are cast to ArrayList, so callers must pass ArrayList instances or null; any other
     * List type throws ClassCastException here. Each call adds a new untagged list on top of
     * earlier ones.
     */
    public static SocialListFragment showUserList(FragmentActivity activity, int containerViewId, int registerContainerId, List<String> userIds, List<String> highlightedIds, boolean compactMode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        SocialListFragment fragment = SocialListFragment.newInstance((ArrayList<String>) userIds, (ArrayList<String>) highlightedIds, containerViewId, registerContainerId, compactMode);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    public static CommentFragment showComments(FragmentActivity activity, int containerViewId, int registerContainerId, Post post, int position, List<String> highlightedIds, boolean compactMode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        CommentFragment fragment = CommentFragment.newInstance();

        // The current user is read from SessionState at this moment; a later change of
        // SessionState.currentUser does not reach this fragment through this call.
        fragment.setPostAndUser(post, SessionState.currentUser, position);
        fragment.setHighlightedIds(highlightedIds);
        fragment.setContainerId(containerViewId);
        fragment.setRegisterContainerId(registerContainerId);
        fragment.setCompactMode(compactMode);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * A new notification list is added on every call; nothing here checks for one already
     * attached.
     */
    public static NotificationFragment showNotifications(FragmentActivity activity, int containerViewId, int registerContainerId, boolean compactMode) {
        FragmentManager fm = activity.getSupportFragmentManager();
        NotificationFragment fragment = new NotificationFragment();
        fragment.setContainerId(containerViewId);
        fragment.setRegisterContainerId(registerContainerId);
        fragment.setCompact(compactMode);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * showAds is passed on as the fallback ad flag for the feed's close listener. It is used
     * only when no server config has been loaded.
     */
    public static FeedFragment showFeed(FragmentActivity activity, int containerViewId, int registerContainerId, boolean showAds,boolean showNotificationBadge, HashTagCategory hashTagCategory,int index, int feedType, String title, String hashTagQuery) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FeedFragment feedFragment = (FeedFragment) fm.findFragmentByTag("FeedFragment");
        // An existing feed is shown as it is, so this call's category, index, feedType, title and
        // hashTagQuery are dropped; a different feed needs the old one removed first, as the
        // listener's onBack does.
        if(feedFragment==null) {
            feedFragment = new FeedFragment();
            feedFragment.setContainerId(containerViewId);
            feedFragment.setShowNotificationBadge(showNotificationBadge);
            feedFragment.setRegisterContainerId(registerContainerId);
            feedFragment.setInitialCategory(hashTagCategory, index);
            feedFragment.setHashTagQuery(hashTagQuery);
            feedFragment.setFeedType(feedType);
            feedFragment.setTitle(title);
            // Hashtags are switched on for every feed created here, whatever the caller passes.
            feedFragment.setHashTagsEnabled(true);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerViewId, feedFragment, "FeedFragment");
            // The listener is attached before the commit, so it is in place when the transaction runs.
            feedFragment.setFeedListener(createFeedListener(activity, feedFragment, showAds));
            transaction.commitAllowingStateLoss();
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(feedFragment);
            transaction.commitAllowingStateLoss();
        }
        return feedFragment;
    }

    /**
     * Always builds a new untagged profile, so several can stack in the container. A null callback
     * gets the default from createProfileListener, which removes exactly this instance.
     */
    public static ProfileFragment showProfileWithListener(FragmentActivity activity, User user, String userId, int containerViewId, int registerContainerId, AdController adController, boolean showAds, boolean compactMode, ProfileFragment.BackListener callback) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileFragment profile = new ProfileFragment();
        profile.setUser(user, userId);
        profile.setContainerId(containerViewId);
        profile.setRegisterContainerId(registerContainerId);
        profile.setCompactMode(compactMode);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(containerViewId, profile);
        if (callback == null) {
            callback = createProfileListener(activity, profile, showAds);
        }
        // The listener is set before the commit, so it is attached before the scheduled
        // transaction runs.
        profile.setBackListener(callback);
        transaction.commitAllowingStateLoss();
        return profile;
    }

    /**
     * user is dereferenced for userId on the create path, so it must be non-null when no
     * "profile_fragment" exists; when one exists, user is not read and the old profile is shown.
     */
    public static ProfileFragment showProfile(FragmentActivity activity, User user, int containerViewId, int registerContainerId, boolean showAds, boolean hideBackButton) {
        FragmentManager fm = activity.getSupportFragmentManager();
        ProfileFragment profile = (ProfileFragment) fm.findFragmentByTag("profile_fragment");
        if(profile==null){
            profile = new ProfileFragment();
            profile.setUser(user, user.userId);
            profile.setContainerId(containerViewId);
            profile.setRegisterContainerId(registerContainerId);
            // hideBackButton, like the other settings, applies only to a newly created profile.
            profile.setHideBackButton(hideBackButton);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerViewId, profile, "profile_fragment");
            profile.setBackListener(createProfileListener(activity, profile, showAds));
            transaction.commitAllowingStateLoss();
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(profile);
            transaction.commitAllowingStateLoss();
        }
        return profile;
    }

    /**
     * value goes to setImageUrl, and containerId both to the fragment and to the add; an existing
     * "FullScreenSocial" fragment keeps its old image.
     */
    public static FullscreenFragment showFullScreenSocial(FragmentActivity activity, int containerId, String value) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenFragment fragment = (FullscreenFragment) fm.findFragmentByTag("FullScreenSocial");
        if(fragment==null) {
            fragment = new FullscreenFragment();
            fragment.setContainerId(containerId);
            fragment.setImageUrl(value);
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(containerId, fragment, "FullScreenSocial");
            transaction.commitAllowingStateLoss();
        }else {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.show(fragment);
            transaction.commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Uses the "FullScreenSocial" tag of showFullScreenSocial, not the tag of
     * findFullscreenFragment.
     */
    public static FullscreenFragment findFullScreenSocialFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FullscreenFragment fragment = (FullscreenFragment) fm.findFragmentByTag("FullScreenSocial");
       return fragment;
    }

    /**
     * Returns the leader board until the removal scheduled by its close listener has run.
     */
    public static LeaderBoardFragment findLeaderBoardFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        LeaderBoardFragment fragment = (LeaderBoardFragment) fm.findFragmentByTag("LeaderBoardFragment");
        return fragment;
    }

    /**
     * Finds the post screen added by showPost.
     */
    public static PostShareFragment findPostFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        PostShareFragment fragment = (PostShareFragment)fm.findFragmentByTag("PostFragmentTag");
        return fragment;
    }

    /**
     * Only finds feeds added by showFeed; feeds added through addFragment have no tag.
     */
    public static FeedFragment findFeedFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FeedFragment fragment = (FeedFragment) fm.findFragmentByTag("FeedFragment");
        return fragment;
    }
}
