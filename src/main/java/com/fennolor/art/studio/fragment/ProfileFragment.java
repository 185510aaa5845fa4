/*
 * Shows one user's profile: a header with name, avatar and follower, following and post counts, a
 * three-column grid of that user's posts, and either a follow button or, for the signed-in owner,
 * a settings menu and a post-creation entry. The host sets it up through the setters before the
 * view is built. onCreateView then inflates the layout, prepares the back button, post composer
 * and grid, and calls setupListeners once a User is at hand, either the one given or one loaded by
 * id. setupListeners binds the header, starts loadPosts and attaches the click handlers, which all
 * read and update the shared user object through updateCounts and updateFollowButton. Child
 * screens opened from here are kept in fields so handleBackPress can send the back key to the
 * topmost visible one.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.feed.PostAdapter;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.post.data.LoadingView;
import com.fennolor.art.studio.post.data.NotificationManager;
import com.fennolor.art.studio.post.data.PostRepository;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.helper.image.ImageEditor;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.widget.WrapContentGridLayoutManager;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.widget.GridSpacingDecoration;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives grid taps through PostAdapter.PostClickListener; setupRecycler registers this fragment
 * with the adapter.
 */
public class ProfileFragment extends Fragment implements PostAdapter.PostClickListener {

    /**
     * Cleared when a follow or unfollow request starts and set again in that request's callback,
     * so taps made while a request is running are ignored.
     */
    private boolean      followActionEnabled = true;
    /**
     * Set only after the post detail screen returns with success; handleBackPress hands it back to
     * its caller.
     */
    private boolean      postsChanged;
    /**
     * Passed on to the user list and feed screens, and makes onCreateView zero the root padding.
     */
    private boolean      compactMode;
    private boolean      hideBackButton;
    /**
     * Container for the screens this profile opens: full-screen avatar, user lists, post detail
     * and profile editing.
     */
    private int          containerId;
    /**
     * Container for the register and post-sharing screens; the user lists and the post detail
     * screen are given it too.
     */
    private int          registerContainerId;
    /**
     * Read only when user is still null in onCreateView, to load the User from UserRepository.
     */
    private String       userId;
    /**
     * Shared source for the header, counts and follow state. It is replaced after loading by id,
     * after a post is shared with a newer user, and after a successful return from post detail on
     * one's own profile.
     */
    private User         user;
    /**
     * Recreated at the start of each loadPosts call and filled by its callback; also handed to the
     * post detail screen as its preset list.
     */
    private List<Post>   posts;
    private TextView     followerCountText;
    private TextView     followingCountText;
    private TextView     postCountText;
    private TextView     userNameText;
    private TextView     noPostText;
    private TextView     navigationText;
    private TextView     followerNameText;
    private TextView     followingNameText;
    private TextView     postedNameText;
    private View         followerLayout;
    private View         followingLayout;
    private View         navigationLayout;
    private LoadingView  loadingOverlay;
    private Button       followButton;
    /**
     * Created in setupPostCreation; onActivityResult passes it the picked image, and its callback
     * then opens the post screen.
     */
    private ImageEditor  postComposer;
    private ImageView    avatarView;
    private ImageView    settingsButton;
    private RecyclerView postList;
    private FragmentActivity      hostActivity;
    
    /**
     * Kept so the detail listener can remove it and handleBackPress can send the back key to it.
     */
    private FeedFragment postDetailFragment;
    /**
     * The last user list opened from the follower or following counters; handleBackPress checks
     * it.
     */
    private SocialListFragment        followListFragment;
    /**
     * Optional. When set, it closes the profile for the back button, logout and handleBackPress
     * instead of the fragment removing itself.
     */
    private BackListener backListener;
    private PostAdapter postAdapter;
    /**
     * Created on first use by getPostRepository and reused by the author-based load.
     */
    private PostRepository postRepository;

    /**
     * Lets the host decide how the profile is closed.
     */
    public interface BackListener {
        void onBack();
    }

    /**
     * Starts the loading overlay, hides the grid and picks a load path by comparing the stored
     * post id list with postCount. When they disagree, posts are fetched by author and the result
     * is written back as the user's postCount and post id list. When they agree, loadUserPosts
     * runs on a fresh repository. Both callbacks sort by dateTime, replace the contents of posts
     * and finish with updatePostsView, which shows either the grid or the empty text.
     */
    private void loadPosts() {
        posts = new ArrayList<>();

        loadingOverlay.startAnimation();
        postList.setVisibility(View.INVISIBLE);

        // Example: postIdList holds 4 ids while postCount is 5, so the author query runs; if it
        // returns 5 posts, postCount stays 5 and the id map is rewritten with all 5 ids.
        if(user.postIdList.size() != user.postCount) {

            getPostRepository().loadPostsByAuthor(user, new PostRepository.PostListCallback() {
                @Override
                public void onPostsLoaded(final List<Post> loadedPosts) {
                    // The callback can arrive after the view is gone. It stops here so that no
                    // views are touched when isAdded() is false.
                    if (!isAdded()) {
                        return;
                    }

                    loadingOverlay.hide();
                    if (loadedPosts != null) {
                        // Oldest posts first
                        Collections.sort(loadedPosts, new Comparator<Post>() {
                            public int compare(Post v1, Post v2) {
                                // Sorts by dateTime in ascending order. For times 5 and 9 the
                                // inner test gives 1, and negating it gives -1, so the post at 5
                                // comes first. Equal times give 0 and keep their order, since
                                // Collections.sort is stable.
                                return (v1.dateTime > v2.dateTime ? -1 : (v1.dateTime < v2.dateTime ? 1 : 0)) * -1;
                            }
                        });
                        // An earlier load still running may have filled this list already.
                        posts.clear();
                        posts.addAll(loadedPosts);
                        postAdapter.updatePosts(posts);
                        // postCount is stored and the counters redrawn only when the loaded count
                        // differs. For example, 3 loaded posts against a postCount of 5 set
                        // postCount to 3.
                        if (user.postCount != posts.size()) {
                            user.postCount = posts.size();
                            UserRepository.updatePostCount(user.userId, user.postCount);
                            updateCounts();
                        }
                        // Each postId maps to true. With no posts nothing is written, so an
                        // existing id list is left as it is.
                        if (posts.size() > 0) {
                            Map<String, Object> map = new HashMap<>();
                            for (Post p : posts) {
                                map.put(p.postId, true);
                            }
                            UserRepository.updatePostIdList(user.userId, map);
                        }
                    }
                    updatePostsView();
                }
            });

            // Recorded when this path starts, not when the load finishes.
            ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-OldLoadList");

        } else {

            // Uses its own PostRepository instance rather than the cached one from
            // getPostRepository.
            new PostRepository().loadUserPosts(user, new PostRepository.PostListCallback() {
                @Override
                public void onPostsLoaded(final List<Post> loadedPosts) {
                    if (!isAdded()) {
                        return;
                    }
                    loadingOverlay.hide();
                    if (loadedPosts != null) {
                        // Oldest posts first
                        Collections.sort(loadedPosts, new Comparator<Post>() {
                            public int compare(Post v1, Post v2) {
                                return (v1.dateTime > v2.dateTime ? -1 : (v1.dateTime < v2.dateTime ? 1 : 0)) * -1;
                            }
                        });
                        // An earlier load still running may have filled this list already.
                        posts.clear();
                        posts.addAll(loadedPosts);
                        postAdapter.updatePosts(posts);

                    } else {
                        // A null result gives the adapter an empty list, so updatePostsView shows
                        // the empty text.
                        posts = new ArrayList<>();
                        postAdapter.updatePosts(posts);
                    }
                    updatePostsView();
                }
            });

        }

    }

    /**
     * Cells are square. Their side is the screen width minus four times the profile_adapter_item
     * dimension, split over three columns. Example: a width of 1080 px and a dimension of 30 px
     * give 1080 - 120 = 960, so each cell is 320 px.
     */
    private void setupRecycler() {
        float buttonWidth = getResources().getDimension(R.dimen.profile_adapter_item) * 4;
        float cellSize = getResources().getDisplayMetrics().widthPixels - buttonWidth;

        cellSize = cellSize / 3;
        postAdapter = new PostAdapter(new ArrayList<Post>(), hostActivity, R.layout.item_profile_social);
        postAdapter.setItemWidth(cellSize);
        postAdapter.setItemHeight(cellSize);
        postAdapter.setPostClickListener(this);
        postAdapter.setHasStableIds(true);
        postList.setHasFixedSize(true);
        // The spacing decoration and the layout manager both use 3 columns, which matches the
        // division by 3 above.
        postList.addItemDecoration(new GridSpacingDecoration(3, AppUtils.dpToPx(hostActivity, 2), true));
        WrapContentGridLayoutManager layoutManager = new WrapContentGridLayoutManager(hostActivity, 3);
        postList.setLayoutManager(layoutManager);
        // With change animations off, items changed by notifyDataSetChanged are redrawn without
        // the default cross-fade.
        androidx.recyclerview.widget.SimpleItemAnimator animator = new androidx.recyclerview.widget.DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        postList.setItemAnimator(animator);
        postList.setAdapter(postAdapter);
    }

    /**
     * With hideBackButton the button is simply gone. Otherwise a tap goes to backListener, or
     * without one the fragment removes itself with commitAllowingStateLoss, which does not throw
     * if the activity state is already saved.
     */
    private void setupBackButton(View root) {
        ImageButton backButton = (ImageButton) root.findViewById(R.id.menu_back);
        if (hideBackButton) {
            backButton.setVisibility(View.GONE);

        } else {
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (backListener != null) {
                        backListener.onBack();

                    } else {
                        FragmentTransaction fm = hostActivity.getSupportFragmentManager()
                                .beginTransaction();
                        fm.remove(ProfileFragment.this);
                        fm.commitAllowingStateLoss();
                    }
                }
            });
        }
    }

    /**
     * Only registers what happens once the editor has an image. The image itself comes from
     * pickImage, reaches the editor through onActivityResult and postComposer.handleResult, and
     * then opens the post screen with the editor's output path.
     */
    private void setupPostCreation() {
        postComposer = new ImageEditor(hostActivity);
        postComposer.setEditorCallback(new ImageEditor.EditorCallback() {
            @Override
            public void onImageReady() {
                // Both containers are registerContainerId. Once posting finishes, a newer user
                // object (when one is given) replaces the current one before the counts are
                // refreshed.
                AppUtils.showPostScreen(hostActivity,
                        postComposer.outputPath,
                        registerContainerId,
                        registerContainerId,
                        null,
                        "PostInProfile",
                        new PostShareFragment.PostListener() {
                            @Override
                            public void onPosted(User updatedUser) {
                                if (updatedUser != null) {
                                    user = updatedUser;
                                }
                                if (hostActivity != null) {
                                    if (hostActivity instanceof MainActivity) {
                                        ((MainActivity) hostActivity).addPendingPostToProfile();
                                    }
                                }
                                updateCounts();
                            }
                        });
                ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-CreatePost");
            }
        });
    }

    /**
     * Needs user to be non-null, because the header, counts and list clicks read it directly.
     * onCreateView calls it either at once or after the user has been loaded by id. Each call
     * starts another loadPosts and replaces every click handler set here.
     */
    private void setupListeners() {
        avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Does nothing when there is no avatar URL to show full screen.
                        if (user != null && !TextUtils.isEmpty(user.avatarUrl)) {
                            FragmentNavigator.showFullScreenSocial(hostActivity, containerId, user.avatarUrl);
                            ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-Avatar");
                        }
                    }
                });

        bindProfileHeader();
        loadPosts();
        followerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty follower or following list opens nothing.
                if (user.followerList.size() > 0) {
                    followListFragment = FragmentNavigator.showUserList(hostActivity,
                            containerId,
                            registerContainerId,
                            user.followerList,
                            null,
                            compactMode);
                    ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-Follower");
                }
            }
        });

        followingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.followingList.size() > 0) {
                            followListFragment = FragmentNavigator.showUserList(hostActivity,
                                    containerId,
                                    registerContainerId,
                                    user.followingList,
                                    null,
                                    compactMode);
                            ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-Following");
                        }
                    }
                });
        updateCounts();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built fresh on each tap and anchored to the settings button.
                PopupMenu popup = new PopupMenu(hostActivity, settingsButton);
                popup.getMenuInflater()
                        .inflate(R.menu.profile_menu, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Logout signs out of Firebase and clears SessionState.currentUser. Inside
                        // MainActivity it also resets notifications, the home tab, the feed, the
                        // feed badge and leaderboard follow states, then closes the profile
                        // through backListener when one is set.
                        if (item.getItemId() == R.id.menu_profile_logout) {
                            FirebaseAuth mAuth = FirebaseAuth.getInstance();
                            mAuth.signOut();

                            if (hostActivity instanceof MainActivity) {
                                MainActivity mainActivityRef = (MainActivity) hostActivity;
                                mainActivityRef.listenForNotifications();

                                SessionState.currentUser = null;
                                mainActivityRef.showHomeTab();
                                mainActivityRef.refreshFeed();
                                mainActivityRef.hideFeedBadge();
                                mainActivityRef.clearLeaderBoardFollowStates();

                                if (backListener != null) {
                                    backListener.onBack();
                                }

                            } else {
                                SessionState.currentUser = null;
                            }

                            ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-Logout");

                        } else if (item.getItemId() == R.id.menu_profile_edit) {
                            // After a successful edit only the header is rebound; counts and posts
                            // are not reloaded.
                            FragmentNavigator.showProfileEditing(hostActivity,
                                    containerId,
                                    new ProfileEditFragment.ResultCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            if (success) {
                                                bindProfileHeader();
                                                ScreenAnalytics.trackActivityEvent(hostActivity,
                                                        "Profile-DoneEdit");
                                            }
                                        }
                                    });
                            ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-Edit");
                        }
                        // Returns true for any item, so every menu click counts as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out tap opens the register screen instead. Its loginListener redraws
                // this button once a login succeeds.
                if (SessionState.currentUser != null) {
                    if (user != null) {
                        // The button text and counts change right away, before the server answers.
                        // followActionEnabled stays false until onResult, and onResult runs
                        // whether or not the request succeeded.
                        if (followActionEnabled) {
                            followActionEnabled = false;
                            // isFollowing is the state after this tap. A followed user turns into
                            // "follow" and an unfollowed one into "following", and the label and
                            // counts are redrawn at once.
                            boolean isFollowing = false;
                            if (user.isFollowedByUser(SessionState.currentUser.userId)) {
                                UserRepository.unfollowUser(user,
                                        SessionState.currentUser,
                                        new NotificationManager.NotifyCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                followActionEnabled = true;
                                                if (hostActivity != null) {
                                                    // Tells MainActivity the new follow direction, false
                                                    // here, for the feed's follower list, and clears its
                                                    // leaderboard follow states.
                                                    if (hostActivity instanceof MainActivity) {
                                                        ((MainActivity) hostActivity).updateFeedFollowerList(
                                                                user.userId,
                                                                SessionState.currentUser.userId,
                                                                false);
                                                        ((MainActivity) hostActivity).clearLeaderBoardFollowStates();
                                                    }
                                                }
                                            }
                                        });
                                isFollowing = false;
                                ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-UnFollowOther");
                            } else {
                                UserRepository.followUser(
                                        user,
                                        SessionState.currentUser,
                                        new NotificationManager.NotifyCallback() {
                                            @Override
                                            public void onResult(boolean success) {
                                                followActionEnabled = true;
                                                if (hostActivity != null) {
                                                    // Same as for unfollow, but passes true as the new
                                                    // follow direction.
                                                    if (hostActivity instanceof MainActivity) {
                                                        ((MainActivity) hostActivity).updateFeedFollowerList(
                                                                user.userId,
                                                                SessionState.currentUser.userId,
                                                                true);
                                                        ((MainActivity) hostActivity).clearLeaderBoardFollowStates();
                                                    }
                                                }
                                            }
                                        });
                                isFollowing = true;
                                ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-FollowOther");
                            }
                            setFollowButtonText(isFollowing);
                            updateCounts();
                        }
                    } else {
                        Toast.makeText(hostActivity, "Cannot follow", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    FragmentNavigator.showRegister(getActivity(), loginListener, registerContainerId);
                }
            }
        });
        navigationLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks StoragePermissions for write access. Once access is held, pickImage
                        // starts with request code 2608, the code onActivityResult checks.
                        StoragePermissions.requestStoragePermission(ProfileFragment.this, 2608);
                    }
                });
    }

    /**
     * Used by the register screen opened from the follow button. A failed login changes nothing. A
     * successful one redraws the follow button for the new currentUser and, inside MainActivity,
     * clears leaderboard follow states and refreshes its profile.
     */
    private SocialRegisterFragment.LoginListener loginListener = new SocialRegisterFragment.LoginListener() {
        @Override
        public void onLoginFailure() {
        }

        @Override
        public void onLoginSuccess() {
            updateFollowButton();
            if (hostActivity != null) {
                if (hostActivity instanceof MainActivity) {
                    ((MainActivity) hostActivity).clearLeaderBoardFollowStates();
                    ((MainActivity) hostActivity).refreshProfileFragment();
                }
            }
        }
    };

    /**
     * Shows an explanatory dialog before asking for storage access. Choosing positive calls
     * callback.proceed() and negative calls callback.cancel().
     */
    public void requestPhotoPermission(permissions.dispatcher.PermissionRequest callback) {
        // StoragePermissions passes its pending PickImageCallback here. Its proceed sends the
        // system permission request.
        showPermissionRationale(callback);
    }

    private void showPermissionRationale(final permissions.dispatcher.PermissionRequest callback) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(hostActivity);
        alertBuilder.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.proceed();
            }
        });
        alertBuilder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.cancel();
            }
        });
        alertBuilder.setTitle(R.string.permission_education_title);
        // Not cancelable, so the dialog can only be closed through one of its two buttons, and one
        // of the two callback methods always runs.
        alertBuilder.setCancelable(false);
        alertBuilder.setMessage(R.string.permission_education_message);
        alertBuilder.show();
    }

    /**
     * Chooses between the grid and the empty text from the adapter's count, not from posts, then
     * redraws the whole grid. Does nothing before setupRecycler has created the adapter.
     */
    private void updatePostsView() {
        if (postAdapter != null) {
            if (postAdapter.getItemCount() <= 0) {
                noPostText.setVisibility(View.VISIBLE);
                postList.setVisibility(View.INVISIBLE);
            } else {
                postList.setVisibility(View.VISIBLE);
                noPostText.setVisibility(View.GONE);
            }
            postAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Someone signed in as this user sees the settings button and the post-creation entry, and no
     * follow button. Anyone else sees the follow button, with top padding added to the three
     * counter labels. When signed out, the button keeps whatever text it had before. Requires user
     * to be non-null.
     */
    private void updateFollowButton() {
        if (SessionState.currentUser != null && SessionState.currentUser.userId.equals(user.userId)) {
            followButton.setVisibility(View.GONE);
            settingsButton.setVisibility(View.VISIBLE);
            navigationLayout.setVisibility(View.VISIBLE);
        } else {
            settingsButton.setVisibility(View.GONE);
            int padding = (int) getResources().getDimension(R.dimen.padding_profile_navigation_text);
            followerNameText.setPadding(0, padding, 0, 0);
            followingNameText.setPadding(0, padding, 0, 0);
            postedNameText.setPadding(0, padding, 0, 0);

            if (SessionState.currentUser != null) {
                if (user.isFollowedByUser(SessionState.currentUser.userId)) {
                    setFollowButtonText(true);
                } else {
                    setFollowButtonText(false);
                }
            }

            navigationLayout.setVisibility(View.GONE);
            followButton.setVisibility(View.VISIBLE);
        }

    }

    private void setFollowButtonText(boolean isFollowing) {
        if (isFollowing) {
            followButton.setText(getResources().getString(R.string.following));
        } else {
            followButton.setText(getResources().getString(R.string.follow));
        }
    }

    /**
     * A null or empty avatarUrl leaves the avatar view as it is. Otherwise Picasso loads the image
     * fitted to the view, with the default avatar shown while loading and on error.
     */
    private void bindProfileHeader() {
        userNameText.setText(user.getDisplayName());
        userNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        String avatarUrl = user.avatarUrl;
        if (avatarUrl != null && !avatarUrl.equals("")) {
            RequestCreator requestCreator = Picasso.with(getActivity())
                    .load(user.avatarUrl);
            requestCreator.placeholder(R.drawable.ic_avatar_user_2);
            requestCreator.error(R.drawable.ic_avatar_user_2);
            requestCreator.fit();
            requestCreator.into(avatarView);
        }
    }

    /**
     * Counts are redrawn first, from the stored user.postCount, which this method does not change.
     * The insert is skipped while posts is still null, and position must lie between 0 and the
     * list size or List.add throws IndexOutOfBoundsException.
     */
    public void addPost(Post post, int position) {
        updateCounts();
        if (posts != null) {
            posts.add(position, post);
            updatePostsView();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        // Stored once here and used by every handler, including callbacks that arrive later.
        hostActivity = getActivity();

        userNameText = (TextView) root.findViewById(R.id.txt_profile_user_name);
        avatarView = (ImageView) root.findViewById(R.id.imv_profile_avatar);
        postCountText = (TextView) root.findViewById(R.id.txt_profile_posted);
        postList = (RecyclerView) root.findViewById(R.id.rcv_profile_list_post);
        followerCountText = (TextView) root.findViewById(R.id.txt_profile_follower);
        followingCountText = (TextView) root.findViewById(R.id.txt_profile_following);
        settingsButton = (ImageView) root.findViewById(R.id.imb_profile_setting);
        followButton = (Button) root.findViewById(R.id.btn_profile_follow);
        followerLayout = root.findViewById(R.id.ll_profile_follower);
        followingLayout = root.findViewById(R.id.ll_profile_following);
        navigationLayout = root.findViewById(R.id.rlt_profile_btn_navigation);
        navigationText = (TextView) root.findViewById(R.id.txt_profile_btn_navigation);
        followerNameText = (TextView) root.findViewById(R.id.txt_profile_follower_name);
        followingNameText = (TextView) root.findViewById(R.id.txt_profile_following_name);
        postedNameText = (TextView) root.findViewById(R.id.txt_profile_posted_name);
        noPostText = (TextView) root.findViewById(R.id.txt_profile_no_post);

        RelativeLayout loadingLayout = root.findViewById(R.id.rlt_profile_loading);
        loadingOverlay = new LoadingView();
        // Attached to the loading layout here; loadPosts later starts its animation and hides it
        // when posts arrive.
        loadingOverlay.show(hostActivity, loadingLayout, -1);

        if (compactMode) {
            root.setPadding(0, 0, 0, 0);
        }

        // Order matters: the views are found and the back button, composer and grid adapter are
        // set up before setupListeners, which uses all of them. If user is null and userId is
        // empty, no listeners are attached and no posts are loaded.
        setupBackButton(root);
        setupPostCreation();
        setupRecycler();

        if (user == null) {
            if (!TextUtils.isEmpty(userId)) {
                // The listener runs after onCreateView has returned. isAdded stops it from
                // touching a view that is gone, and a cancelled load leaves the profile unfilled.
                UserRepository.loadUser(userId, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        if (snapshot != null) {
                            User loadedUser = snapshot.getValue(User.class);
                            if (loadedUser != null && isAdded()) {
                                user = loadedUser;
                                setupListeners();
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            }
        } else {
            setupListeners();
        }

        return root;
    }

    /**
     * Follower and following numbers come from list sizes, but the post number comes from the
     * stored postCount. Public, so it can redraw the numbers after the shared user changes; it
     * also refreshes the follow button. Example: 2 followers, 7 following and postCount 4 show
     * "2", "7" and "4".
     */
    public void updateCounts() {
        followingCountText.setText("" + user.followingList.size());
        followerCountText.setText("" + user.followerList.size());
        postCountText.setText("" + user.postCount);

        updateFollowButton();
    }

    /**
     * Opens a feed screen over containerId that shows this profile's loaded posts and starts at
     * the tapped position.
     */
    @Override
    public void onPostClicked(Post selectedPost, int position) {
        FeedFragment.FeedListener listener = new FeedFragment.FeedListener() {
            @Override
            public void onPostsLoaded(List<Post> posts) {
            }

            @Override
            public void onBack(boolean success) {
                // The detail screen is removed first. A success result then redraws counts,
                // reloads posts, sets postsChanged and asks MainActivity to refresh its profile.
                if (postDetailFragment != null) {
                    FragmentTransaction fm = hostActivity.getSupportFragmentManager()
                            .beginTransaction();
                    fm.remove(postDetailFragment);
                    fm.commitAllowingStateLoss();
                }
                if (success) {
                    if (user != null && SessionState.currentUser != null) {
                        // The user object is swapped for currentUser only on one's own profile, so
                        // the counters then read the signed-in user's object.
                        if (user.userId.equals(SessionState.currentUser.userId)) {
                            user = SessionState.currentUser;
                        }
                    }
                    updateCounts();
                    loadPosts();

                    postsChanged = true;
                    if (hostActivity != null) {
                        if (hostActivity instanceof MainActivity) {
                            ((MainActivity) hostActivity).refreshProfileFragment();
                        }
                    }
                }
            }
        };

        // The feed screen is fully configured before addFragment attaches it.
        postDetailFragment = FeedFragment.newInstance(user.userId, true, position);
        postDetailFragment.setPresetPosts(posts);
        postDetailFragment.setContainerId(containerId);
        postDetailFragment.setShowNotificationBadge(false);
        postDetailFragment.setFeedType(2);
        postDetailFragment.setRegisterContainerId(registerContainerId);
        postDetailFragment.setShowEditButton(true);
        postDetailFragment.setFeedListener(listener);
        postDetailFragment.setCompactMode(compactMode);
        postDetailFragment.setShowBackButton(true);
        postDetailFragment.setTitle(user.getDisplayName());
        FragmentNavigator.addFragment(hostActivity, containerId, postDetailFragment);
        ScreenAnalytics.trackActivityEvent(hostActivity, "Profile-SeePost");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2608, the one pickImage was given, is passed
        // to the composer; a cancelled pick is ignored.
        if (requestCode == 2608 && resultCode == Activity.RESULT_OK) {
            postComposer.handleResult(data);

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on; StoragePermissions ignores request codes other than its own.
        StoragePermissions.onPermissionResult(this, requestCode, grantResults);
    }

    /**
     * The first call creates the repository and later calls reuse it.
     */
    public PostRepository getPostRepository() {
        if (postRepository == null) {
            postRepository = new PostRepository();
        }
        return postRepository;
    }

    /**
     * Closes only the first visible child, in this order: profile editing, user list, post detail,
     * full-screen image, register, post sharing. When none is visible, backListener closes the
     * profile. A user list whose handleBack returns true also makes the counts redraw. The return
     * value is postsChanged, not whether the press was handled.
     */
    public boolean handleBackPress() {
        FullscreenFragment fullScreenFragment = FragmentNavigator.findFullScreenSocialFragment(hostActivity);
        ProfileEditFragment profileEditFragment = FragmentNavigator.findProfileEditingFragment(
                hostActivity);
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(hostActivity);
        PostShareFragment postEditingFragment = FragmentNavigator.findPostFragment(hostActivity);

        if (profileEditFragment != null && profileEditFragment.isVisible()) {
            profileEditFragment.close();
        } else if (followListFragment != null && followListFragment.isVisible()) {
            if (followListFragment.handleBack()) {
                updateCounts();
            }
        } else if (postDetailFragment != null && postDetailFragment.isVisible()) {
            postDetailFragment.handleBackPressed();
        } else if (fullScreenFragment != null && fullScreenFragment.isVisible()) {
            fullScreenFragment.closeFragment();
        } else if (registerFragment != null && registerFragment.isVisible()) {
            registerFragment.onBackPressed();
        } else if (postEditingFragment != null && postEditingFragment.isVisible()) {
            postEditingFragment.showDiscardDialog();
        } else if (backListener != null) {
            backListener.onBack();
        }
        return postsChanged;
    }

    /**
     * Opens a chooser for any image through ACTION_GET_CONTENT, and the result comes back to
     * onActivityResult under requestCode. If no app can handle it, a toast is shown instead.
     */
    public void pickImage(int requestCode) {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setType("image/*");
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        try {
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(hostActivity, getString(R.string.save_image_lib_no_gallery), Toast.LENGTH_LONG)
                    .show();

        }

    }

    /**
     * compactMode and hideBackButton are read in onCreateView, so they take effect only if set
     * before the view is built.
     */
    public void setCompactMode(boolean state) {
        this.compactMode = state;
    }

    public void setHideBackButton(boolean state) {
        this.hideBackButton = state;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setBackListener(BackListener listener) {
        this.backListener = listener;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    /**
     * Pass a ready User, or null together with the id to load.
     */
    public void setUser(User user, String userId) {
        this.user = user;
        this.userId = userId;
    }


}
