/*
 * Shows a scrolling list of posts with loaded ad objects placed among them, and handles the like,
 * follow, comment, delete and navigation actions of each row. onCreateView picks a source from
 * feedType and the values set before it runs: a tag category, a tag search, a single post, a
 * preset list, or the paged main feed. The tag, search and main-feed sources end in showPosts,
 * which sorts and appends posts to feedItems; fillFeedPages then loads ads one after another into
 * pendingAds, and finishLoadingPosts places them and builds the adapter. Scrolling near the end
 * calls loadMorePosts, whose results pass through onMorePostsLoaded or onHashTagPostsLoaded and
 * then fillPage for further ads. feedItems, pendingAds, insertedCount and the loading flags are
 * shared by all these asynchronous callbacks, and resetFeed and refreshFeed clear them together.
 */
package com.fennolor.art.studio.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.ads.AdController;
import com.fennolor.art.studio.ads.LoadCallback;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.HashTagManager;
import com.fennolor.art.studio.post.data.NotificationManager;
import com.fennolor.art.studio.post.data.PostRepository;
import com.fennolor.art.studio.post.data.SocialUtils;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.social.feed.CategoryAdapter;
import com.fennolor.art.studio.social.feed.PostFeedAdapter;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.widget.WrapContentLinearLayoutManager;
import com.fennolor.art.studio.util.DialogUtils;
import com.fennolor.art.studio.util.Logger;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.fennolor.art.studio.widget.ItemDividerDecoration;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.sackcentury.shinebuttonlib.ShineButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedFragment extends Fragment
        implements PostFeedAdapter.PostActionListener, CategoryAdapter.CategoryListener {
    /**
     * Placeholder shown until the first page is on screen; hideShimmer removes it, resetFeed and
     * refreshFeed show it again, and onPause and onResume stop or restart it only while it is
     * visible.
     */
    private ShimmerFrameLayout shimmerLayout;

    private RecyclerView feedRecyclerView;
    private RecyclerView categoryRecyclerView;
    private View listContainer;
    private LottieAnimationView loadingAnimation;
    private View emptyView;
    private TextView headerView;

    /**
     * Replaced on every setupPostList call; the scroll listener reads this field rather than a
     * captured value, so it always queries the layout manager currently attached.
     */
    private WrapContentLinearLayoutManager postLayoutManager;
    private ItemDividerDecoration postDivider;
    /**
     * Together with scrollListenerAdded, stays true across refreshes so the category spacing and
     * the scroll listener are each added once per fragment, even though their setup methods run
     * again on every load.
     */
    private boolean categoryDecorationAdded;
    private boolean scrollListenerAdded;
    private PostRepository postRepository;

    private HashTagCategory selectedHashTagCategory;
    /**
     * Index into SessionState.config.hashTagCategory; selectCategory and insertHashTagHeader use
     * it directly, so it must be in range for that list.
     */
    private int selectedCategoryIndex;
    private List<Post> presetPosts;
    /**
     * Latest tag loader started; refreshFeed calls setCancelled(true) on it before starting a new
     * load.
     */
    private HashTagManager hashTagLoader;
    /**
     * Tag map from the last tag load that returned posts; loadMorePosts hands it back to
     * fillTagMap and to a new loader to get the next page.
     */
    private Map<String, String> hashTagMap;
    /**
     * Cursor value returned by SocialUtils.fillTagMap and passed back on the next call; set to 0
     * whenever a category load starts from the beginning.
     */
    private int hashTagCursor;

    /**
     * Chooses the data source and list styling: 4 is a tag category, 3 a tag search, 1 one post by
     * id, 2 the items already in feedItems, and any other value the paged main feed (refreshFeed
     * uses 0).
     */
    private int feedType;
    /**
     * Mixed list of Post objects, loaded ad objects and, in tag-category feeds, the category's tag
     * list at index 0; loops therefore check instanceof Post before casting. Reset methods assign
     * a new list, which reaches the adapter on the next setupPostList.
     */
    private List<Object> feedItems = new ArrayList<>();
    private PostFeedAdapter postAdapter;
    /**
     * Feed position setupPostList scrolls to after the first load; sortAndAddPosts sets it in
     * search feeds and shiftScrollTarget moves it when an item is inserted at or before it.
     */
    private int scrollTargetIndex;
    private String title = "Feeds";
    private List<String> unseenCommentIds;
    private List<String> unseenLikerIds;
    private boolean hashTagsEnabled;
    private boolean showBackButton;
    private String targetPostId;
    private boolean showEditButton;

    /**
     * Receives the first loaded page and the back request with dataChanged; openHashTagFeed gives
     * each nested tag feed its own listener.
     */
    private FeedListener feedListener;
    /**
     * Set after a delete or a follow change and reported through FeedListener.onBack.
     */
    private boolean dataChanged;
    private FragmentActivity activity;
    /**
     * These child screens are kept so handleBackPressed can pass the back press to whichever of
     * them is visible.
     */
    private SocialListFragment likesFragment;
    private ProfileFragment profileFragment;
    private CommentFragment commentFragment;
    private NotificationFragment notificationFragment;
    private FeedFragment hashTagFragment;
    private String hashTagQuery;
    /**
     * Post id looked for while adding search results; when found, its feed position becomes
     * scrollTargetIndex.
     */
    private String scrollToPostId;
    /**
     * Container the child screens are added to; registerContainerId is passed separately for the
     * register screen.
     */
    private int containerId;
    private boolean showNotificationBadge;
    private TextView notificationBadgeView;
    private View notificationBadgeContainer;
    /**
     * Row whose comments are open, refreshed when the comment screen reports a change on back.
     */
    private int commentItemPosition;
    private boolean compactMode;
    /**
     * Paging cursor passed to loadPostsPage and queryPostsByTag; null requests the first page.
     * Each response sets it from element 0 of the returned list, taken before sorting.
     */
    private String lastPostId;
    /**
     * The overlay button that playLikeAnimation shows, either hahaButton or likeButton as chosen
     * by selectLikeButton or resetLikeButton.
     */
    private ShineButton activeLikeButton;
    private ShineButton hahaButton;
    private ShineButton likeButton;
    private int registerContainerId;
    /**
     * 1-based index of the first pending ad that fillPage may still need to place;
     * insertPendingFrom starts from pendingAds index lastLoadedPage - 1.
     */
    private int lastLoadedPage;
    /**
     * Every ad object loaded so far, in load order; the ad at index i belongs at
     * calculateInsertPosition(i). Placed ads stay in this list, which is why insertedCount and
     * lastLoadedPage track progress.
     */
    private List<Object> pendingAds = new ArrayList<>();
    /**
     * True while a next-page request is running, so onScrolled does not start a second one.
     */
    private boolean loadingMore;
    /**
     * Once true, onScrolled requests no more pages; the single-post and preset branches set it
     * right away.
     */
    private boolean endReached;
    /**
     * Number of pendingAds already placed in feedItems. fillPage subtracts it so that placed
     * items are not counted as feed length again.
     */
    private int insertedCount;
    /**
     * Likes animated since the last flashing animation; playLikeAnimation resets it after reaching
     * 4.
     */
    private int likeAnimationCount;
    /**
     * Sort posts by not-funny count first, and tell the adapter to use its haha mode.
     */
    private boolean funnySortMode;
    /**
     * First page from showPosts, kept for finishLoadingPosts and the listener after the ad chain
     * completes.
     */
    private List<Post> loadedPosts;
    /**
     * Start time in milliseconds for the elapsed values that logTiming writes.
     */
    private long loadStartTime;
    /**
     * True while a fillPage chain is running; onMorePostsLoaded and onHashTagPostsLoaded start a
     * new chain only when it is false, so only one chain loads ads at a time.
     */
    private boolean loadingAds;

    /**
     * Each flag lets one like or follow request run at a time; the request callback sets it back
     * to true whatever the result, so taps made meanwhile are ignored.
     */
    private boolean likeActionReady = true;
    private boolean followActionReady = true;

    /**
     * onPostsLoaded receives the first page after its ads are placed; onBack receives whether a
     * post was deleted or a follow changed.
     */
    public interface FeedListener {
        void onPostsLoaded(List<Post> posts);
        void onBack(boolean dataChanged);
    }

    /**
     * After sign-in the feed is reloaded from the first page and the main activity drops its
     * cached leaderboard follow states; a failed sign-in changes nothing.
     */
    private SocialRegisterFragment.LoginListener loginListener = new SocialRegisterFragment.LoginListener() {
        @Override
        public void onLoginSuccess() {
            resetFeed();
            if (activity instanceof MainActivity) {
                ((MainActivity) activity).clearLeaderBoardFollowStates();
            }
        }

        @Override
        public void onLoginFailure() {
        }
    };

    /**
     * Packs the author id, header flag and scroll position into the arguments; onCreateView reads
     * show_header and position.
     */
    public static FeedFragment newInstance(String authorId, boolean showFeedHeader, int scrollTargetIndex) {
        FeedFragment feedFragment = new FeedFragment();
        Bundle bundle = new Bundle();
        bundle.putString("author_id", authorId);
        bundle.putBoolean("show_header", showFeedHeader);
        bundle.putInt("position", scrollTargetIndex);
        feedFragment.setArguments(bundle);
        return feedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_feeds, container, false);
        activity = getActivity();
        // Reference point for every logTiming value in this load.
        loadStartTime = System.currentTimeMillis();
        shimmerLayout = rootView.findViewById(R.id.sfl_feed_social_container);
        boolean showFeedHeader = true;
        // This local position is only used by the preset-list branch below; the other branches
        // scroll to the scrollTargetIndex field.
        int scrollTargetIndex = 0;
        if (getArguments() != null) {
            showFeedHeader = getArguments().getBoolean("show_header", true);
            scrollTargetIndex = getArguments().getInt("position");
        }
        headerView = rootView.findViewById(R.id.textView_header);
        applyTitle();

        // compactMode is set before the view exists, so padding is removed at creation time.
        if (compactMode) {
            rootView.setPadding(0, 0, 0, 0);
        }

        // Without the header both the toolbar and its decoration line are hidden, leaving only the
        // list.
        if (!showFeedHeader) {
            rootView.findViewById(R.id.tool_bar).setVisibility(View.GONE);
            rootView.findViewById(R.id.rlt_save_decoration_line).setVisibility(View.GONE);
        }

        // Both overlay buttons start invisible; playLikeAnimation shows the active one briefly
        // over the list.
        hahaButton = rootView.findViewById(R.id.sbtn_feed_haha);
        hahaButton.init(activity);
        hahaButton.setVisibility(View.INVISIBLE);

        likeButton = rootView.findViewById(R.id.sbtn_feed_like);
        likeButton.init(activity);
        likeButton.setVisibility(View.INVISIBLE);

        activeLikeButton = likeButton;

        notificationBadgeContainer = rootView.findViewById(R.id.fml_notification_badge);
        notificationBadgeView = rootView.findViewById(R.id.txt_social_badge);
        // Signed-out users are sent to the register screen; signed-in users see the badge cleared
        // and the notification screen opened, which is kept for handleBackPressed.
        notificationBadgeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SessionState.currentUser == null) {
                    FragmentNavigator.showRegister(getActivity(), loginListener, registerContainerId);
                } else {
                    notificationBadgeView.setVisibility(View.GONE);
                    notificationFragment = FragmentNavigator.showNotifications(activity, containerId, registerContainerId, compactMode);
                    ScreenAnalytics.trackActivityScreen(activity, "Notification-Feed");
                }
            }
        });
        // Hides the whole badge container when showNotificationBadge was not set to true before
        // the view was created.
        updateNotificationBadge();

        feedRecyclerView = rootView.findViewById(R.id.rcv_social_main);
        categoryRecyclerView = rootView.findViewById(R.id.rcv_social_hash_tag_category);
        loadingAnimation = rootView.findViewById(R.id.lav_feed_loading);
        emptyView = rootView.findViewById(R.id.rlt_social_no_data);
        listContainer = rootView.findViewById(R.id.ll_social_feed_list);

        if (showBackButton) {
            setupBackButton(rootView);
        }

        // The first matching branch picks the source; a tag category or search with no category or
        // empty query falls through to the paged main feed.
        if (feedType == 4 && selectedHashTagCategory != null) {
            hashTagCursor = 0;
            selectLikeButton();
            loadHashTagPosts(true);
        } else if (feedType == 3 && !TextUtils.isEmpty(hashTagQuery)) {
            selectLikeButton();
            loadSearchFeed();
        } else if (feedType == 1 && !TextUtils.isEmpty(targetPostId)) {
            // A single post by id: if it arrives while the fragment is still attached it becomes
            // the only item; a null post leaves the list hidden and only removes the shimmer.
            PostRepository.loadPost(targetPostId, new PostRepository.PostCallback() {
                @Override
                public void onResult(Post post) {
                    if (!isAdded()) {
                        return;
                    }
                    if (post != null) {
                        feedItems.add(post);
                        setupPostList(0, false);
                    }
                    hideShimmer();
                }
            });
            // Set before the load returns, so the scroll listener never asks for more pages for a
            // single post.
            endReached = true;
        } else if (feedType == 2) {
            // Shows whatever setPresetPosts put into feedItems, without ads or a footer, and
            // disables paging.
            setupPostList(scrollTargetIndex, false);
            hideShimmer();
            endReached = true;
        } else {
            loadInitialPosts();
        }

        return rootView;
    }

    /**
     * Created on first use and kept for the fragment's lifetime, so paging and the like and delete
     * actions share one repository.
     */
    private PostRepository getPostRepository() {
        if (postRepository == null) {
            postRepository = new PostRepository();
        }
        return postRepository;
    }

    private void setupBackButton(View rootView) {
        ImageButton backButton = rootView.findViewById(R.id.menu_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackButtonPressed();
            }
        });
    }

    /**
     * Requests the first page of the main feed; the isAdded check drops a response that arrives
     * after the fragment has left its activity.
     */
    private void loadInitialPosts() {
        PostRepository.PostListCallback callback = new PostRepository.PostListCallback() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
                if (!isAdded()) {
                    return;
                }
                // Selects the category of type all on every first-page load, then hands the posts
                // on to showPosts.
                showHashTagCategories(true);
                showPosts(posts);
            }
        };
        getPostRepository().loadPostsPage(null, SessionState.getFeedPagingLength(), callback);
    }

    /**
     * Loops the empty animation; in a tag-category feed the list container stays visible with only
     * the category strip, so another category can still be chosen.
     */
    private void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        loadingAnimation.setAnimation("em.json");
        loadingAnimation.setScale(1.8f);
        loadingAnimation.loop(true);
        loadingAnimation.playAnimation();
        if (feedType == 4) {
            feedRecyclerView.setVisibility(View.GONE);
            categoryRecyclerView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.VISIBLE);
        } else {
            listContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A null cursor asks for the first page of posts tagged with hashTagQuery; when presetPosts is
     * set, those are shown instead of querying.
     */
    private void loadSearchFeed() {
        if (presetPosts == null) {
            new HashTagManager().queryPostsByTag(null, hashTagQuery, SessionState.getFeedPagingLength(), true, new HashTagManager.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    if (!isAdded()) {
                        return;
                    }
                    showPosts(posts);
                }
            });
        } else {
            showPosts(presetPosts);
        }
    }

    private void hideShimmer() {
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
    }

    /**
     * Fills a tag map for the selected category via fillTagMap, starting at hashTagCursor, and
     * loads posts for those tags. When a load returns no posts it calls itself with include false
     * and the updated cursor; the chain ends when posts arrive or fillTagMap yields an empty map.
     */
    private void loadHashTagPosts(boolean include) {
        if (selectedHashTagCategory != null && selectedHashTagCategory.hashTagList.size() > 0) {
            int pageLength = SessionState.getFeedPagingLength();
            Map<String, String> tagsMap = new HashMap<>();
            hashTagCursor = SocialUtils.fillTagMap(include, selectedHashTagCategory, tagsMap, pageLength, hashTagCursor);
            if (tagsMap.size() > 0) {
                hashTagLoader = new HashTagManager();
                hashTagLoader.loadPostsForTags(tagsMap, pageLength, new HashTagManager.HashTagsCallback() {
                    @Override
                    public void onTagsLoaded(Map<String, String> updatedTagsMap, List<Post> newPosts) {
                        if (!isAdded()) {
                            return;
                        }
                        // Only a load with posts keeps its tag map for paging and redraws the
                        // category strip with the current selection.
                        if (newPosts != null && newPosts.size() > 0) {
                            hashTagMap = updatedTagsMap;
                            showHashTagCategories(false);
                            showPosts(newPosts);
                        } else {
                            loadHashTagPosts(false);
                        }
                    }
                });
            } else {
                // No tags left to query: the strip is still shown and showPosts(null) leads to the
                // empty state.
                showHashTagCategories(false);
                showPosts(null);
            }
        } else {
            showHashTagCategories(false);
            showPosts(null);
        }
    }

    /**
     * Does nothing but hide the strip when there is no config, no categories, or tag browsing is
     * disabled. Otherwise it marks the selected category, builds a fresh horizontal adapter, and
     * scrolls the strip so a selection past the first item is in view.
     */
    private void showHashTagCategories(boolean selectFirst) {
        if (SessionState.config == null || SessionState.config.hashTagCategory.size() <= 0 || !hashTagsEnabled) {
            categoryRecyclerView.setVisibility(View.GONE);
            return;
        }

        // With selectFirst the first category of type all becomes selected; if no category has
        // that type, the previous index and selection flags stay unchanged.
        if (selectFirst) {
            for (int i = 0; i < SessionState.config.hashTagCategory.size(); i++) {
                if (SessionState.config.hashTagCategory.get(i).type == HashTagCategory.TYPE_ALL) {
                    selectedCategoryIndex = i;
                    selectCategory(SessionState.config.hashTagCategory, selectedCategoryIndex);
                    break;
                }
            }
        } else {
            selectCategory(SessionState.config.hashTagCategory, selectedCategoryIndex);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        CategoryAdapter categoryAdapter = new CategoryAdapter(activity);
        categoryAdapter.setItems(SessionState.config.hashTagCategory);
        categoryAdapter.setListener(this);
        categoryRecyclerView.setAdapter(categoryAdapter);

        categoryRecyclerView.setVisibility(View.VISIBLE);

        if (!categoryDecorationAdded) {
            categoryDecorationAdded = true;
            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 1));
        }

        // Index 0 is already at the start, so only later selections need scrolling; the offset is
        // in pixels.
        if (selectedCategoryIndex > 0) {
            linearLayoutManager.scrollToPositionWithOffset(selectedCategoryIndex, 10);
        }
    }

    /**
     * Sets loadingMore first so the scroll listener cannot start a second request, then continues
     * from lastPostId for search and main feeds or from hashTagMap and the cursor for tag
     * categories.
     */
    private void loadMorePosts() {
        loadingMore = true;
        if (feedType == 3 && !TextUtils.isEmpty(hashTagQuery)) {
            new HashTagManager().queryPostsByTag(lastPostId, hashTagQuery, SessionState.getFeedPagingLength(), true, new HashTagManager.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    onMorePostsLoaded(posts);
                }
            });
        } else if (feedType == 4) {
            if (hashTagMap != null) {
                int pageLength = SessionState.getFeedPagingLength();
                // fillTagMap refills the saved map in place with include false, continuing from
                // the cursor of the previous page.
                hashTagCursor = SocialUtils.fillTagMap(false, selectedHashTagCategory, hashTagMap, pageLength, hashTagCursor);
                if (hashTagMap.size() > 0) {
                    hashTagLoader = new HashTagManager();
                    hashTagLoader.loadPostsForTags(hashTagMap, pageLength, new HashTagManager.HashTagsCallback() {
                        @Override
                        public void onTagsLoaded(Map<String, String> updatedTagsMap, List<Post> newPosts) {
                            hashTagMap = updatedTagsMap;
                            onHashTagPostsLoaded(updatedTagsMap, newPosts);
                        }
                    });
                } else {
                    // An empty map means every tag of the category has been used, so paging stops
                    // and the loading footer is hidden.
                    endReached = true;
                    loadingMore = false;
                    postAdapter.hideFooter();
                }
            }
        } else {
            // Main feed: the next page continues from lastPostId, which was taken from the
            // previous response.
            getPostRepository().loadPostsPage(lastPostId, SessionState.getFeedPagingLength(), new PostRepository.PostListCallback() {
                @Override
                public void onPostsLoaded(List<Post> posts) {
                    onMorePostsLoaded(posts);
                }
            });
        }
    }

    /**
     * Entry point for every first page: null or empty input shows the empty state, otherwise the
     * posts are sorted and appended and the ad chain starts at page 1.
     */
    private void showPosts(List<Post> posts) {
        loadedPosts = posts;
        if (posts != null && posts.size() > 0) {
            // Read before sorting, so the cursor is the first post exactly as the source returned
            // it.
            lastPostId = posts.get(0).postId;
            sortAndAddPosts(posts);
            logTiming("Fetch post: ");
            fillFeedPages(1);
        } else {
            hideShimmer();
            showEmptyState();
        }
    }

    private void logTiming(String label) {
        Logger.log(label + (System.currentTimeMillis() - loadStartTime));
    }

    /**
     * Loads one ad per page index until the index passes SessionState.getDefaultPageIndex() or its
     * slot lies beyond the current feed, then places them and shows the list. E.g. 10 posts, first
     * slot 3, spacing 5, default index 2: pages 1 and 2 (slots 3 and 8) each load an ad, page 3
     * stops, the ads go to 3 and 8, and fillPage(3) continues.
     */
    private void fillFeedPages(int pageIndex) {
        if (pageIndex > SessionState.getDefaultPageIndex() || calculateInsertPosition(pageIndex - 1) >= feedItems.size()) {
            if (isAdded()) {
                insertPendingAds();
                finishLoadingPosts();
                lastLoadedPage = pageIndex;
                fillPage(lastLoadedPage);
            }
        } else {
            // A failed or null ad still moves on to the next page index, so the chain always
            // reaches the stopping branch.
            AdController.loadWithFallback(activity, new LoadCallback() {
                @Override
                public void onLoaded(Object loadedObject) {
                    if (loadedObject != null) {
                        pendingAds.add(loadedObject);
                    }
                    fillFeedPages(pageIndex + 1);
                }

                @Override
                public void onFailed() {
                    fillFeedPages(pageIndex + 1);
                }
            });
        }
    }

    /**
     * Inserts each pending ad at its slot in index order; slots rise with the index, so each
     * insert lands after the ones before it. E.g. slots 3 and 8 in 10 posts give positions 3 and 8
     * in a feed of 12.
     */
    private void insertPendingAds() {
        if (pendingAds.size() <= 0) {
            return;
        }
        for (int i = 0; i < pendingAds.size(); i++) {
            int insertPosition = calculateInsertPosition(i);
            // A slot equal to the feed length appends at the end; larger slots are skipped.
            if (insertPosition >= 0 && insertPosition <= feedItems.size()) {
                insertItem(insertPosition, pendingAds.get(i));
                insertedCount++;
            }
        }
    }

    /**
     * Like insertPendingAds, but starts at the item for startPageIndex (1-based). Returns
     * whether anything was inserted, so the caller refreshes the adapter only when needed.
     */
    private boolean insertPendingFrom(int startPageIndex) {
        boolean inserted = false;
        if (pendingAds.size() <= 0) {
            return false;
        }
        // lastLoadedPage - 1 is the first pendingAds index not yet placed, e.g. with 2 ads placed
        // and lastLoadedPage 3 the loop starts at index 2.
        for (int i = startPageIndex - 1; i < pendingAds.size(); i++) {
            int insertPosition = calculateInsertPosition(i);
            if (insertPosition >= 0 && insertPosition <= feedItems.size()) {
                insertItem(insertPosition, pendingAds.get(i));
                insertedCount++;
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Builds a new adapter over feedItems on every call, configured with the current edit, footer
     * and haha settings, and replaces the layout manager; a showFooter of true adds the paging
     * footer.
     */
    private void setupPostList(int positionToScroll, boolean showFooter) {
        if (!isAdded()) {
            return;
        }
        postAdapter = new PostFeedAdapter(feedItems, activity);
        postAdapter.setListener(this);
        postAdapter.setRoundCorners(false);
        postAdapter.setFitImage(false);
        postAdapter.setAlternateBackground(false);
        postAdapter.setUseBackground(false);
        postAdapter.setShowEditButton(showEditButton);
        postAdapter.setShowFooter(showFooter);
        postAdapter.setHahaMode(funnySortMode);

        listContainer.setVisibility(View.VISIBLE);
        feedRecyclerView.setVisibility(View.VISIBLE);
        postLayoutManager = new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        feedRecyclerView.setAdapter(postAdapter);
        feedRecyclerView.setLayoutManager(postLayoutManager);

        // The previous divider is removed first so repeated setups do not stack decorations.
        if (postDivider != null) {
            feedRecyclerView.removeItemDecoration(postDivider);
        }

        postDivider = new ItemDividerDecoration(feedRecyclerView.getContext(), R.drawable.social_divider);
        postDivider.setDividerHeight((int) getResources().getDimension(R.dimen.item_social_divider_height));
        // Tag-category feeds tell the divider about the header row at index 0 that
        // insertHashTagHeader adds.
        if (feedType == 0) {
            feedRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else if (feedType == 4) {
            postDivider.setHeaderCount(1);
            feedRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        } else {
            feedRecyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        }
        feedRecyclerView.addItemDecoration(postDivider);

        if (!scrollListenerAdded) {
            scrollListenerAdded = true;
            feedRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // When scrolling stops, every loaded GIF post outside the visible range is
                    // told to stop; findViewHolderForAdapterPosition gives null for rows not
                    // currently laid out.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        List<Integer> visibleItems = new ArrayList<>();
                        for (int index = postLayoutManager.findFirstVisibleItemPosition(); index <= postLayoutManager.findLastVisibleItemPosition(); index++) {
                            if (index >= 0) {
                                visibleItems.add(index);
                            }
                        }

                        for (int i = 0; i < feedItems.size(); i++) {
                            Object item = feedItems.get(i);
                            if (item == null || !(item instanceof Post)) {
                                continue;
                            }
                            Post post = (Post) item;
                            if (post.isIsLoadedGif() && post.imageType == Post.TYPE_GIF) {
                                if (!SocialUtils.containsInteger(i, visibleItems)) {
                                    postAdapter.stopGif(post, feedRecyclerView.findViewHolderForAdapterPosition(i));
                                }
                            }
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // Only downward scrolls can request a page. E.g. 5 rows visible from position
                    // 12 with a margin of 3 in a list of 20 gives 5 + 12 + 3 = 20 >= 20, so the
                    // next page loads.
                    if (dy > 0 && !endReached) {
                        int visibleItemCount = postLayoutManager.getChildCount();
                        int totalItemCount = postLayoutManager.getItemCount();
                        int firstVisibleItemPosition = postLayoutManager.findFirstVisibleItemPosition();
                        if (!loadingMore && (visibleItemCount + firstVisibleItemPosition) + SessionState.getDefaultRetryCount() >= totalItemCount) {
                            loadMorePosts();
                        }
                    }
                }
            });
        }

        // Position 0 is already the top, so only later targets need an explicit scroll.
        if (positionToScroll > 0) {
            postLayoutManager.scrollToPosition(positionToScroll);
        }
    }

    /**
     * Runs once per first page, after its ads are placed: adds the tag header, builds the list,
     * and stops paging for non-tag feeds whose first page is shorter than the paging length, since
     * that page was not trimmed.
     */
    private void finishLoadingPosts() {
        insertHashTagHeader();
        if (loadedPosts != null) {
            setupPostList(scrollTargetIndex, true);
            if (feedType != 4 && loadedPosts.size() < SessionState.getFeedPagingLength()) {
                endReached = true;
                if (postAdapter != null) {
                    postAdapter.hideFooter();
                }
            }
        }
        // The listener hears about the first page only; pages loaded later are not reported.
        if (feedListener != null) {
            feedListener.onPostsLoaded(loadedPosts);
        }
        hideShimmer();
    }

    /**
     * Continues loading ads while the slot for pageIndex fits in the grown feed, then inserts the
     * new ones and refreshes the adapter once. E.g. with 10 posts and ads placed at 3 and 8,
     * fillPage(3) checks slot 13 against 12 + 3 - 2 = 13 and ends immediately.
     */
    private void fillPage(int pageIndex) {
        loadingAds = true;
        // loadingAds is already true here. If the view is gone it is never cleared, so later
        // pages start no new chain.
        if (!isAdded()) {
            return;
        }
        // feedItems.size() - insertedCount counts items other than placed ads; adding pageIndex
        // allows for the earlier ads, so the slot must lie inside or at the end of the final feed.
        // E.g. 21 items with 2 placed: pages 3, 4, 5 (slots 13, 18, 23) load, page 6 (28 against
        // 25) stops.
        if (calculateInsertPosition(pageIndex - 1) < feedItems.size() + pageIndex - insertedCount) {
            AdController.loadWithFallback(activity, new LoadCallback() {
                @Override
                public void onLoaded(Object loadedObject) {
                    if (loadedObject != null) {
                        pendingAds.add(loadedObject);
                    }
                    fillPage(pageIndex + 1);
                }

                @Override
                public void onFailed() {
                    fillPage(pageIndex + 1);
                }
            });
        } else {
            // The adapter is refreshed only when this chain placed at least one ad.
            if (insertPendingFrom(lastLoadedPage)) {
                postAdapter.setItems(feedItems);
                postAdapter.notifyDataSetChanged();
            }
            logTiming("load finish: ");
            loadingAds = false;
        }
    }

    // Feed position at which the pending item with the given index is inserted.
    private int calculateInsertPosition(int pageIndex) {
        // E.g. a first slot of 3 and spacing of 5 give slots 3, 8 and 13 for indexes 0, 1 and 2.
        if (pageIndex == 0) {
            return SessionState.getFeedFirstAdsPosition();
        }
        return SessionState.getFeedFirstAdsPosition() + pageIndex * SessionState.getFeedAdsPosition();
    }

    /**
     * Tag feeds named Funny, or searches for a tag listed under the Funny category, use the haha
     * overlay and the not-funny sort; every other feed uses the plain like overlay and date sort.
     */
    private void selectLikeButton() {
        if (selectedHashTagCategory == null) {
            if (!TextUtils.isEmpty(hashTagQuery) && isFunnyHashTag(hashTagQuery)) {
                activeLikeButton = hahaButton;
                funnySortMode = true;
            } else {
                activeLikeButton = likeButton;
                funnySortMode = false;
            }
        } else {
            if (selectedHashTagCategory != null && selectedHashTagCategory.name.equals("Funny")) {
                activeLikeButton = hahaButton;
                funnySortMode = true;
            } else {
                activeLikeButton = likeButton;
                funnySortMode = false;
            }
        }
        activeLikeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Exact, case-sensitive match against every tag in each category named Funny.
     */
    private boolean isFunnyHashTag(String hashTag) {
        if (SessionState.config != null && SessionState.config.hashTagCategory != null) {
            for (HashTagCategory category : SessionState.config.hashTagCategory) {
                if (category.name.equals("Funny")) {
                    for (String tag : category.hashTagList) {
                        if (tag.equals(hashTag)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The last element of the returned list is removed before use, so a full page of N gives N - 1
     * new posts; a response of one post or fewer ends paging. The list is mutated in place.
     */
    private void onMorePostsLoaded(List<Post> posts) {
        if (posts != null) {
            if (posts.size() <= 1) {
                endReached = true;
                loadingMore = false;
                postAdapter.hideFooter();
            } else {
                posts.remove(posts.size() - 1);
                lastPostId = posts.get(0).postId;
                sortAndAddPosts(posts);
                postAdapter.notifyDataSetChanged();
                loadingMore = false;
                // Fewer than paging length - 1 posts after the trim means the source has no
                // further pages.
                if (posts.size() < SessionState.getFeedPagingLength() - 1) {
                    endReached = true;
                    postAdapter.hideFooter();
                }
                // Ads up to this count are already pending, so the next chain starts at the
                // following index; a chain still running will reach the new slots itself.
                lastLoadedPage = pendingAds.size() + 1;
                if (!loadingAds) {
                    fillPage(lastLoadedPage);
                }
            }
        }
    }

    /**
     * Posts already shown are dropped, the rest are sorted and appended, and the ad chain resumes
     * as in onMorePostsLoaded. An empty result moves on by requesting the next batch of tags.
     */
    private void onHashTagPostsLoaded(Map<String, String> updatedTagsMap, List<Post> newPosts) {
        hashTagMap = updatedTagsMap;
        if (newPosts != null && newPosts.size() > 0) {
            removeDuplicates(newPosts);
            sortAndAddPosts(newPosts);
            postAdapter.notifyDataSetChanged();
            loadingMore = false;
            lastLoadedPage = pendingAds.size() + 1;
            if (!loadingAds) {
                fillPage(lastLoadedPage);
            }
        } else {
            // Calls loadMorePosts again, which refills the saved tag map from the cursor; an empty
            // map there ends paging.
            loadMorePosts();
        }
    }

    /**
     * Walks backwards so removing an element does not shift the ones not yet checked.
     */
    private void removeDuplicates(List<Post> posts) {
        for (int i = posts.size() - 1; i >= 0; i--) {
            if (containsPost(posts.get(i))) {
                posts.remove(i);
            }
        }
    }

    /**
     * Compares the postId against every Post in the feed; ads and the header are skipped by the
     * type check.
     */
    private boolean containsPost(Post post) {
        if (feedItems != null) {
            for (Object item : feedItems) {
                if (item != null && item instanceof Post && ((Post) item).postId.equals(post.postId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sorts the caller's list in place, so showPosts keeps the sorted order in loadedPosts; the
     * comparator returns 0 for ties and Collections.sort keeps tied posts in their incoming order.
     */
    private void sortAndAddPosts(List<Post> posts) {
        logTiming("start sort list ");
        // Sorts by dateTime, largest first; dateTime is stored negated, so this is oldest first. In
        // funny mode posts with more not-funny marks come first, and date breaks ties.
        Collections.sort(posts, new Comparator<Post>() {
            @Override
            public int compare(Post post1, Post post2) {
                if (funnySortMode) {
                    if (post1.getNotFunnyCount() > post2.getNotFunnyCount()) {
                        return -1;
                    } else if (post1.getNotFunnyCount() < post2.getNotFunnyCount()) {
                        return 1;
                    } else {
                        if (post1.dateTime > post2.dateTime) {
                            return -1;
                        } else if (post1.dateTime < post2.dateTime) {
                            return 1;
                        }
                    }
                } else {
                    if (post1.dateTime > post2.dateTime) {
                        return -1;
                    } else if (post1.dateTime < post2.dateTime) {
                        return 1;
                    }
                }
                return 0;
            }
        });
        logTiming("end sort list ");
        // Walks the sorted list backwards, so posts are added to feedItems in the reverse order
        // (by date, newest first), after the pages already there. Hidden posts are skipped. For a
        // search, the feed position of scrollToPostId is kept as the scroll target.
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post post = posts.get(i);
            if (!post.hide) {
                if (feedType == 3 && !TextUtils.isEmpty(scrollToPostId) && scrollToPostId.equals(post.postId)) {
                    // feedItems.size() before the add is exactly the index the post is about to
                    // receive.
                    scrollTargetIndex = feedItems.size();
                }
                feedItems.add(post);
            }
        }
    }

    /**
     * Clears every selection flag and then sets the one at selectedIndex, so exactly one category
     * is marked; the index must be valid for the list.
     */
    private void selectCategory(List<HashTagCategory> categories, int selectedIndex) {
        for (HashTagCategory category : categories) {
            category.setSelected(false);
        }
        categories.get(selectedIndex).setSelected(true);
    }

    private void hideCategories() {
        categoryRecyclerView.setVisibility(View.GONE);
    }

    /**
     * The header item is the selected category's tag list itself, placed at index 0; it goes
     * through insertItem so scrollTargetIndex moves past it.
     */
    private void insertHashTagHeader() {
        if (feedItems != null && SessionState.config != null && SessionState.config.hashTagCategory.size() > 0 && hashTagsEnabled && feedType == 4) {
            insertItem(0, SessionState.config.hashTagCategory.get(selectedCategoryIndex).hashTagList);
        }
    }

    /**
     * Every insert goes through here so the scroll target keeps pointing at the same post.
     */
    private void insertItem(int position, Object item) {
        feedItems.add(position, item);
        shiftScrollTarget(position);
    }

    /**
     * E.g. target 5 with an insert at 3 becomes 6; an insert at 7 leaves it at 5. A target of 0
     * never moves.
     */
    private void shiftScrollTarget(int insertPosition) {
        if (scrollTargetIndex > 0 && insertPosition <= scrollTargetIndex) {
            scrollTargetIndex++;
        }
    }

    @Override
    public void onPause() {
        if (shimmerLayout.getVisibility() == View.VISIBLE) {
            shimmerLayout.stopShimmer();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shimmerLayout.getVisibility() == View.VISIBLE) {
            shimmerLayout.startShimmer();
        }
    }

    /**
     * Gives the back press to the first visible child screen, checked in a fixed order, and only
     * asks the owner to go back when none is visible. It always returns true.
     */
    public boolean handleBackPressed() {
        FullscreenFragment fullscreenFragment = FragmentNavigator.findFullScreenSocialFragment(activity);
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(activity);
        // The comment screen comes first; when its back handler reports true, the commented row is
        // redrawn.
        if (commentFragment != null && commentFragment.isVisible()) {
            if (commentFragment.onBackPressed()) {
                notifyItemChanged(commentItemPosition);
            }
        } else {
            if (profileFragment != null && profileFragment.isVisible()) {
                profileFragment.handleBackPress();
            } else if (likesFragment != null && likesFragment.isVisible()) {
                likesFragment.handleBack();
            } else if (fullscreenFragment != null && fullscreenFragment.isVisible()) {
                fullscreenFragment.closeFragment();
            } else if (registerFragment != null && registerFragment.isVisible()) {
                registerFragment.onBackPressed();
            } else if (notificationFragment != null && notificationFragment.isVisible()) {
                // After leaving notifications the badge is recounted, since the click hid it.
                notificationFragment.onBackPressed();
                updateNotificationBadge();
            } else if (hashTagFragment != null && hashTagFragment.isVisible()) {
                hashTagFragment.handleBackPressed();
            } else {
                if (feedListener != null) {
                    feedListener.onBack(dataChanged);
                }
            }
        }
        return true;
    }

    public void onBackButtonPressed() {
        if (feedListener != null) {
            feedListener.onBack(dataChanged);
        }
    }

    /**
     * Adds or removes currentUserId in the follower list of every post by authorId and sets the
     * follow flag on each. Removal scans backwards and drops every copy; the adapter redraws only
     * if a list actually changed.
     */
    public void updateFollowerList(String authorId, String currentUserId, boolean isFollow) {
        boolean updated = false;
        for (Object item : feedItems) {
            if (item == null || !(item instanceof Post)) {
                continue;
            }
            Post post = (Post) item;
            if (post.authorId.equals(authorId)) {
                User author = post.author;
                if (author != null) {
                    if (isFollow) {
                        if (!SocialUtils.containsExact(currentUserId, author.followerList)) {
                            updated = true;
                            post.author.followerList.add(currentUserId);
                        }
                    } else {
                        for (int i = author.followerList.size() - 1; i >= 0; i--) {
                            if (post.author.followerList.get(i).equals(currentUserId)) {
                                updated = true;
                                post.author.followerList.remove(i);
                            }
                        }
                    }
                    post.author.followByCurrentUser(isFollow);
                }
            }
        }
        if (updated) {
            notifyAdapterChanged();
        }
    }

    public void notifyItemChanged(int position) {
        if (postAdapter != null) {
            postAdapter.notifyItemChanged(position);
        }
    }

    public void notifyAdapterChanged() {
        if (postAdapter != null) {
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Flips only the follow flag on each post by the author, without touching follower lists, so
     * the rows show the new state at once.
     */
    private void updateFollowState(String authorId, boolean isFollow) {
        for (Object item : feedItems) {
            if (item != null && item instanceof Post) {
                Post post = (Post) item;
                if (post.authorId.equals(authorId)) {
                    post.author.followByCurrentUser(isFollow);
                }
            }
        }
    }

    @Override
    public void onPostClicked(Post post, int position) {
        // Opens the post's image full screen in the shared container.
        FragmentNavigator.showFullScreenSocial(activity, containerId, post.imagePath);
        ScreenAnalytics.logScreenAction(activity, "FeedTag", "Fullscreen");
    }

    @Override
    public void onHashTagSelected(String hashtag) {
        openHashTagFeed(hashtag);
    }

    /**
     * Ignores an empty tag; otherwise opens a nested feed in tag-search mode with a back button
     * and a title of the tag with a leading hash. It is kept in hashTagFragment so back presses
     * reach it, and its listener removes it on back.
     */
    private void openHashTagFeed(final String hashtag) {
        if (TextUtils.isEmpty(hashtag)) {
            return;
        }

        FeedListener feedListener = new FeedListener() {
            @Override
            public void onPostsLoaded(List<Post> newPosts) {
            }

            @Override
            public void onBack(boolean hasChanged) {
                if (hashTagFragment != null) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(hashTagFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        };

        // Null arguments here mean no author and a header shown at scroll position 0;
        // setPresetPosts(null) leaves the new feed's list unchanged.
        hashTagFragment = FeedFragment.newInstance(null, true, 0);
        hashTagFragment.setPresetPosts(null);
        hashTagFragment.setContainerId(containerId);
        hashTagFragment.setRegisterContainerId(registerContainerId);
        hashTagFragment.setShowNotificationBadge(false);
        hashTagFragment.setShowEditButton(false);
        hashTagFragment.setHashTagQuery(hashtag);
        hashTagFragment.setFeedListener(feedListener);
        hashTagFragment.setFeedType(3);
        hashTagFragment.setShowBackButton(true);
        hashTagFragment.setCompactMode(compactMode);
        hashTagFragment.setTitle("#" + hashtag);
        FragmentNavigator.addFragment(activity, containerId, hashTagFragment);
    }

    /**
     * Used when returning to the main feed: plain like overlay and date sort.
     */
    private void resetLikeButton() {
        activeLikeButton = likeButton;
        funnySortMode = false;
        activeLikeButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCategorySelected(HashTagCategory category, int position) {
        selectedHashTagCategory = category;
        selectedCategoryIndex = position;
        refreshFeed(true);
    }

    @Override
    public void onEditClicked(View anchorView, final Post post, final int position, final List<String> adminList) {
        // Only the delete item of the menu has an action; it asks for confirmation, then deletes
        // remotely and removes the row at the bound position without waiting for a result.
        PopupMenu popupMenu = new PopupMenu(activity, anchorView);
        popupMenu.getMenuInflater().inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_edit_post_delete) {
                    DialogUtils.showConfirmDialog(activity, getString(R.string.confirm_dialog_button),
                            getString(R.string.delete_message_dialog_button),
                            getString(R.string.delete_dialog_button), true, true,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // The admin list is passed through SocialUtils.normalizeTags before
                            // reaching deletePost.
                            List<String> filteredList = SocialUtils.normalizeTags(adminList);
                            getPostRepository().deletePost(activity, post, SessionState.currentUser, filteredList);
                            if (postAdapter != null) {
                                postAdapter.removeItem(position);
                            }
                            dataChanged = true;
                            ScreenAnalytics.logScreenAction(activity, "FeedTag", "DeletePost");
                        }
                    });
                }
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public void onAuthorClicked(Post post, int position) {
        // Tapping your own post's author does nothing; signed-out users and other authors open a
        // profile screen, kept for back handling.
        if (SessionState.currentUser == null || !SessionState.currentUser.userId.equals(post.authorId)) {
            ProfileFragment.BackListener backListener = new ProfileFragment.BackListener() {
                @Override
                public void onBack() {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(profileFragment);
                    transaction.commitAllowingStateLoss();
                }
            };

            profileFragment = FragmentNavigator.showProfileWithListener(activity, post.author, post.authorId,
                    containerId, registerContainerId, null, false, compactMode, backListener);
            ScreenAnalytics.logScreenAction(activity, "FeedTag", "ClickProfile");
        }
    }

    @Override
    public void onFollowClicked(Post post, int position) {
        // Needs a signed-in user and a loaded author; otherwise signed-out users get the register
        // screen and a missing author gets a short toast.
        if (SessionState.currentUser != null && post.author != null) {
            if (followActionReady) {
                followActionReady = false;
                if (post.author.isFollowedByUser(SessionState.currentUser.userId)) {
                    UserRepository.unfollowUser(post.author, SessionState.currentUser, new NotificationManager.NotifyCallback() {
                        @Override
                        public void onResult(boolean success) {
                            followActionReady = true;
                        }
                    });
                    // The local state changes before the request returns, so the row updates
                    // immediately and the leaderboard is told to refresh.
                    updateFollowState(post.authorId, false);
                    ScreenAnalytics.logScreenAction(activity, "FeedTag", "UnFollow");
                } else {
                    UserRepository.followUser(post.author, SessionState.currentUser, new NotificationManager.NotifyCallback() {
                        @Override
                        public void onResult(boolean success) {
                            followActionReady = true;
                        }
                    });
                    updateFollowState(post.authorId, true);
                    ScreenAnalytics.logScreenAction(activity, "FeedTag", "Follow");
                }
                notifyAdapterChanged();
                if (activity != null && activity instanceof MainActivity) {
                    ((MainActivity) activity).markLeaderBoardPending();
                }
                dataChanged = true;
            }
        } else {
            if (SessionState.currentUser == null) {
                FragmentNavigator.showRegister(getActivity(), loginListener, registerContainerId);
            } else {
                Toast.makeText(activity, "Cannot follow", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onHashTagClicked(String tag) {
        openHashTagFeed(tag);
    }

    @Override
    public void onLikesClicked(Post post, int position) {
        likesFragment = FragmentNavigator.showUserList(activity, containerId, registerContainerId, post.likedList, unseenLikerIds, compactMode);
        ScreenAnalytics.logScreenAction(activity, "FeedTag", "ShowLike");
    }

    /**
     * Signed-out users go to the register screen. Otherwise one like or unlike request runs at a
     * time, only a like plays the overlay animation, and the row is redrawn right away without
     * waiting for the callback.
     */
    @Override
    public void onLikeClicked(Post post, int position) {
        if (SessionState.currentUser != null) {
            if (likeActionReady) {
                likeActionReady = false;
                if (post.isLiked()) {
                    getPostRepository().unlikePost(post, SessionState.currentUser, new NotificationManager.NotifyCallback() {
                        @Override
                        public void onResult(boolean success) {
                            likeActionReady = true;
                        }
                    });
                    ScreenAnalytics.logScreenAction(activity, "FeedTag", "Unlike");
                } else {
                    getPostRepository().likePost(post, SessionState.currentUser, new NotificationManager.NotifyCallback() {
                        @Override
                        public void onResult(boolean success) {
                            likeActionReady = true;
                        }
                    });
                    playLikeAnimation();
                    ScreenAnalytics.logScreenAction(activity, "FeedTag", "Like");
                }
                notifyItemChanged(position);
            }
        } else {
            FragmentNavigator.showRegister(getActivity(), loginListener, registerContainerId);
        }
    }

    /**
     * Flashing is enabled on the fifth like and then on every fourth one after it: counts 0 to 3
     * play plain, count 4 flashes and restarts at 0 before the increment to 1.
     */
    private void playLikeAnimation() {
        if (likeAnimationCount >= 4) {
            activeLikeButton.enableFlashing(true);
            likeAnimationCount = 0;
        } else {
            activeLikeButton.enableFlashing(false);
        }

        // The fade starts after a 1000 ms delay and lasts 500 ms; the button is shown when the
        // animation starts and hidden when it ends.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setStartOffset(1000);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                activeLikeButton.setVisibility(View.VISIBLE);
                activeLikeButton.showAnim();
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activeLikeButton.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        activeLikeButton.setAnimation(animationSet);
        likeAnimationCount++;
    }

    @Override
    public void onNotFunnyClicked(List<String> funnyList, Post post, int position) {
        // Toggles the current user's not-funny mark and redraws the row; unlike likes there is no
        // in-flight guard.
        if (SessionState.currentUser != null) {
            if (post.isNotFunnyByCurrentUser(SessionState.currentUser.userId)) {
                getPostRepository().removeNotFunny(post, SessionState.currentUser);
            } else {
                getPostRepository().markNotFunny(post, SessionState.currentUser, funnyList);
            }
            notifyItemChanged(position);
        } else {
            FragmentNavigator.showRegister(getActivity(), loginListener, registerContainerId);
        }
    }

    @Override
    public void onCommentClicked(Post post, int position) {
        if (SessionState.currentUser != null) {
            // The position is stored so handleBackPressed can redraw this row after comments
            // change.
            commentFragment = FragmentNavigator.showComments(activity, containerId, registerContainerId, post, position, unseenCommentIds, compactMode);
            commentItemPosition = position;
            ScreenAnalytics.logScreenAction(activity, "FeedTag", "ShowComment");
        } else {
            FragmentNavigator.showRegister(getActivity(), loginListener, registerContainerId);
        }
    }

    @Override
    public void onPostNoAuthor(final Post post, final int position) {
        // Fetches the missing author, stores it on the post, sets the follow flag when the current
        // user's id is in the author's follower list, and redraws the row. A cancelled read leaves
        // the post without an author.
        UserRepository.loadUser(post.authorId, new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null) {
                    User postAuthor = dataSnapshot.getValue(User.class);
                    if (postAuthor != null) {
                        post.author = postAuthor;
                        if (SessionState.currentUser != null) {
                            for (String followerId : postAuthor.followerList) {
                                if (followerId.equals(SessionState.currentUser.userId)) {
                                    post.author.followByCurrentUser(true);
                                    break;
                                }
                            }
                        }
                        notifyItemChanged(position);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
    }

    /**
     * Clears paging and ad state, gives feedItems and pendingAds new lists, shows the shimmer,
     * restores the default title and plain like overlay, and loads the first page of the main
     * feed. feedType itself is not changed here.
     */
    public void resetFeed() {
        loadingMore = false;
        endReached = false;
        lastPostId = null;
        feedItems = new ArrayList<>();
        pendingAds = new ArrayList<>();
        insertedCount = 0;
        listContainer.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        setTitle(getString(R.string.feeds));
        applyTitle();
        updateNotificationBadge();
        hideEmptyState();
        resetLikeButton();
        loadInitialPosts();
    }

    /**
     * Same reset as resetFeed, plus cancelling the tag loader. With selectCategory, no category or
     * the all category switches to the main feed through resetFeed, and any other category loads
     * its tags from cursor 0; without it, the feed becomes a tag search for hashTagQuery.
     */
    public void refreshFeed(boolean selectCategory) {
        loadingMore = false;
        endReached = false;
        lastPostId = null;
        feedItems = new ArrayList<>();
        pendingAds = new ArrayList<>();
        insertedCount = 0;
        listContainer.setVisibility(View.INVISIBLE);
        shimmerLayout.setVisibility(View.VISIBLE);
        shimmerLayout.startShimmer();
        updateNotificationBadge();
        hideEmptyState();
        selectLikeButton();
        if (hashTagLoader != null) {
            hashTagLoader.setCancelled(true);
        }

        if (selectCategory) {
            // This path resets twice, since resetFeed repeats the clearing and also resets the
            // like overlay chosen just above.
            if (selectedHashTagCategory == null || selectedHashTagCategory.type == HashTagCategory.TYPE_ALL) {
                feedType = 0;
                resetFeed();
            } else {
                hashTagCursor = 0;
                feedType = 4;
                loadHashTagPosts(true);
            }
        } else {
            feedType = 3;
            hideCategories();
            loadSearchFeed();
        }
    }

    private void hideEmptyState() {
        emptyView.setVisibility(View.GONE);
        loadingAnimation.cancelAnimation();
    }

    public void setFeedListener(FeedListener listener) {
        this.feedListener = listener;
    }

    /**
     * Copies the posts into a new feedItems list; null leaves feedItems as it is. The preset
     * branch of onCreateView shows this list unchanged.
     */
    public void setPresetPosts(List<Post> presetPosts) {
        if (presetPosts != null) {
            feedItems = new ArrayList<>();
            for (Post post : presetPosts) {
                feedItems.add(post);
            }
        }
    }

    public void setHashTagQuery(String hashTagQuery) {
        this.hashTagQuery = hashTagQuery;
    }

    public void setInitialCategory(HashTagCategory category, int index) {
        selectedHashTagCategory = category;
        selectedCategoryIndex = index;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setCommentIdsNotSeen(List<String> unseenCommentIds) {
        this.unseenCommentIds = unseenCommentIds;
    }

    public void setLikeUserIdsNotSeen(List<String> unseenLikerIds) {
        this.unseenLikerIds = unseenLikerIds;
    }

    public void setShowNotificationBadge(boolean showNotificationBadge) {
        this.showNotificationBadge = showNotificationBadge;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * An empty title leaves the header text unchanged; headerView must already exist, so this only
     * works once the view is created.
     */
    public void applyTitle() {
        if (!TextUtils.isEmpty(title)) {
            headerView.setText(title);
        }
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    public void setBadgeVisibility(int visibility) {
        if (notificationBadgeView != null) {
            notificationBadgeView.setVisibility(visibility);
        }
    }

    public void setTargetPostId(String targetPostId) {
        this.targetPostId = targetPostId;
    }

    public void setHashTagsEnabled(boolean hashTagsEnabled) {
        this.hashTagsEnabled = hashTagsEnabled;
    }

    /**
     * Counts unseen notifications of the signed-in user: 1 to 9 use the big text size, 10 to 99
     * the normal one, above 99 the text 99+ in the small size, and 0 hides the badge.
     */
    public void updateNotificationBadge() {
        if (showNotificationBadge) {
            if (notificationBadgeView == null) {
                return;
            }
            int unseenCount = 0;
            if (SessionState.currentUser != null) {
                for (Notification notification : SessionState.currentUser.notificationsList) {
                    if (!notification.seen) {
                        unseenCount++;
                    }
                }
            }
            if (unseenCount > 0 && unseenCount < 10) {
                notificationBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_big));
                notificationBadgeView.setText("" + unseenCount);
                notificationBadgeView.setVisibility(View.VISIBLE);
            } else if (unseenCount >= 10 && unseenCount <= 99) {
                notificationBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_normal));
                notificationBadgeView.setText("" + unseenCount);
                notificationBadgeView.setVisibility(View.VISIBLE);
            } else if (unseenCount > 99) {
                notificationBadgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.badge_text_size_small));
                notificationBadgeView.setText("99+");
                notificationBadgeView.setVisibility(View.VISIBLE);
            } else {
                notificationBadgeView.setVisibility(View.GONE);
            }
        } else {
            // With the badge disabled the whole container is hidden, so its click handler cannot
            // be reached.
            if (notificationBadgeContainer != null) {
                notificationBadgeContainer.setVisibility(View.GONE);
            }
        }
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }
}
