/*
 * Shows the signed-in user's notifications from SessionState.currentUser, newest first, and routes
 * taps to a profile, a user list or a single-post feed screen added into containerId. At creation,
 * each notification is copied with its user list reversed and de-duplicated by user id, keeping
 * only unseen users when any exist. The copies feed the adapter, while notifications keeps the
 * originals for later lookups. A tap marks the item seen on screen and in the session user, which
 * is saved through UserRepository; leaving the screen marks everything seen. Back presses go first
 * to whichever child screen is visible, and setCompact must be called before the view is created
 * to take effect.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.binding.BaseNotificationBinding;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.feed.NotificationAdapter;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.social.model.UserForNotification;
import com.fennolor.art.studio.post.data.UserRepository;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationFragment extends Fragment implements NotificationAdapter.OnNotificationClickListener {

    /**
     * The child screens opened from taps. They are kept so that onBackPressed can forward back
     * presses to them while they are visible. Each new tap of the same kind replaces the stored
     * reference.
     */
    private ProfileFragment profileFragment;
    private SocialListFragment reactionFragment;
    private FeedFragment postFragment;
    private FragmentActivity activity;
    /**
     * The container that child screens are added to. registerContainerId is only passed through to
     * those screens.
     */
    private int containerId;
    private int registerContainerId;
    private NotificationAdapter notificationAdapter;
    /**
     * Guards the single-follower profile load. It is false while that load runs, so further follow
     * taps are ignored until a callback resets it.
     */
    private boolean notBusy = true;

    private BaseNotificationBinding binding;
    /**
     * A shallow copy of the session list taken at creation, with unfiltered user lists, used to
     * collect unseen like and comment ids for a post. It stays null if no user was signed in then.
     */
    private List<Notification> notifications;
    private boolean compact;


    /**
     * A linear scan by userId, so the de-duplication in onCreateView is quadratic in the list
     * size. Entries already in the list must have a non-null userId.
     */
    private boolean containsUser(UserForNotification item, List<UserForNotification> list) {
        for (UserForNotification r : list) {
            if (r.userId.equals(item.userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty list returns false.
     */
    private boolean hasUnseen(List<UserForNotification> rows) {
        for (UserForNotification r : rows) {
            if (!r.seen) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets seen on every session notification with a matching id, including duplicates, and saves
     * once only if at least one matched. Only the notification's own flag changes, not the flags
     * of its users.
     */
    private void markSeen(Notification notification) {


        // update notification
        if (SessionState.currentUser != null) {
            boolean update = false;
            for (Notification n : SessionState.currentUser.notificationsList) {
                if (n.notificationId.equals(notification.notificationId)) {
                    n.seen = true;
                    update = true;
                }
            }
            if (update) {
                UserRepository.saveUser(SessionState.currentUser);
            }
        }
    }

    /**
     * Changes the object the adapter holds and redraws its row; nothing is persisted here.
     */
    private void markSeenAt(Notification notification, int position) {
        notification.seen = true;
        notifyItemChanged(position);
    }

    /**
     * Clears both the notification flags and the per-user flags. The user is saved only when
     * something actually changed, so an already-read list causes no write.
     */
    private void markAllSeen() {
        boolean updated = false;
        if (SessionState.currentUser != null) {
            for (Notification n : SessionState.currentUser.notificationsList) {
                if (!n.seen) {
                    n.seen = true;
                    updated = true;
                }
                for (UserForNotification r : n.listUser) {
                    if (!r.seen) {
                        r.seen = true;
                        updated = true;
                    }
                }
            }
            if (updated) {
                UserRepository.saveUser(SessionState.currentUser);
            }
        }
    }

    /**
     * Shows a looping animation in place of the list. It is used both while there is no signed-in
     * user and when there is nothing to show.
     */
    private void showLoading(boolean show) {
        if (show) {
            binding.layoutAnimation.setVisibility(View.VISIBLE);
            binding.lottieAnimation.setAnimation("em.json");
            binding.lottieAnimation.loop(true);
            binding.lottieAnimation.setScale(1.8f);
            binding.lottieAnimation.playAnimation();
            binding.recyclerNotifications.setVisibility(View.GONE);
        } else {
            binding.layoutAnimation.setVisibility(View.GONE);
            binding.lottieAnimation.cancelAnimation();
            binding.recyclerNotifications.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        binding = (BaseNotificationBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_social_notification, container, false);
        activity = getActivity();

        // notification initialization
        if (SessionState.currentUser == null) {
            showLoading(true);
        } else {
            notifications = new ArrayList<>(SessionState.currentUser.notificationsList);

            List<Notification> notificationNews = new ArrayList<>();
            // Walking both lists backwards puts later entries first. For example, users [A seen, B
            // unseen, A unseen] contain an unseen user, so from the end A is added, then B, and
            // the seen A is skipped, giving [A, B]. If all three were seen, the result is still
            // [A, B], because the first A is a duplicate.
            for (int i = SessionState.currentUser.notificationsList.size() - 1; i >= 0; i--) {
                Notification notificationNew = SessionState.currentUser.notificationsList.get(i);
                boolean hasUnseen = hasUnseen(notificationNew.listUser);
                List<UserForNotification> listUser = new ArrayList<>();
                for (int j = notificationNew.listUser.size() - 1; j >= 0; j--) {
                    UserForNotification user = notificationNew.listUser.get(j);
                    if (hasUnseen) {
                        if (!user.seen) {
                            if (!containsUser(user, listUser)) {
                                listUser.add(user);
                            }
                        }
                    } else {
                        if (!containsUser(user, listUser)) {
                            listUser.add(user);
                        }
                    }
                }
                // A new Notification is built so the session object's user list is left untouched;
                // its seen flag is copied over.
                Notification notification = new Notification(notificationNew.notificationId, notificationNew.type, notificationNew.postId, listUser, notificationNew.dateTime, notificationNew.seen);
                notificationNews.add(notification);
            }

            // The list is shown unless it is empty or its only notification has no users after
            // filtering. Two notifications that both have empty user lists are still shown.
            if (notificationNews.size() > 0 && (notificationNews.size() != 1 || notificationNews.get(0).listUser.size() > 0)) {
                showLoading(false);

                // sort: top notifications are the newest ones
                Collections.sort(notificationNews, new Comparator<Notification>() {
                    @Override
                    public int compare(Notification n1, Notification n2) {
                        if (n1.getDateTime() > n2.getDateTime()) {
                            return -1;
                        } else if (n1.getDateTime() < n2.getDateTime()) {
                            return 1;
                        }
                        return 0;
                    }
                });

                // set notification recyclerview
                LinearLayoutManager layoutManagerNotification = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
                binding.recyclerNotifications.setHasFixedSize(true);
                binding.recyclerNotifications.setLayoutManager(layoutManagerNotification);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(activity, layoutManagerNotification.getOrientation());
                binding.recyclerNotifications.addItemDecoration(dividerItemDecoration);
                notificationAdapter = new NotificationAdapter(activity, notificationNews);
                // set listener
                notificationAdapter.setListener(this);
                binding.recyclerNotifications.setAdapter(notificationAdapter);
            } else {
                showLoading(true);
            }
        }


        if (compact) {
            binding.getRoot().setPadding(0, 0, 0, 0);
        }

        binding.buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        return binding.getRoot();
    }

    public boolean onBackPressed() {
        // Only the first visible child screen in this order receives the back press. The fragment
        // marks everything seen and removes itself only when none of them is visible. Returns true
        // on every path.
        if (reactionFragment != null && reactionFragment.isVisible()) {
            reactionFragment.handleBack();
        } else if (postFragment != null && postFragment.isVisible()) {
            postFragment.handleBackPressed();
        } else if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.handleBackPress();
        } else {
            markAllSeen();

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.remove(this);
            transaction.commitAllowingStateLoss();
        }

        return true;
    }

    public void setCompact(boolean isCompact) {
        this.compact = isCompact;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }

    /**
     * Does nothing when the adapter was never created, that is when there was no user or nothing
     * to list.
     */
    public void notifyItemChanged(int position) {
        if (notificationAdapter != null) {
            notificationAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onNotificationClick(int position, Notification notification) {


        if (notification == null) {
            return;
        }

        // mark the clicked item as seen
        markSeenAt(notification, position);

        if (notification.type == Notification.TYPE_FOLLOW) {
            // A single follower with an id loads that user and opens their profile; more than one
            // follower opens a user list. A single follower with an empty id, or a tap while a
            // load is running, only marks the item seen.
            if (notification.listUser.size() == 1 && !TextUtils.isEmpty(notification.listUser.get(0).userId) && notBusy) {
                notBusy = false;
                binding.progressBar.setVisibility(View.VISIBLE);
                // Both callbacks reset notBusy and hide the progress bar, so the next follow tap
                // can proceed whatever the outcome.
                UserRepository.loadUser(notification.listUser.get(0).userId, new ValueEventListener() {
                    @Override
                    public void onCancelled(DatabaseError firebaseError) {
                        Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                        notBusy = true;
                        binding.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        notBusy = true;
                        binding.progressBar.setVisibility(View.GONE);
                        if (snapshot != null) {
                            User u = snapshot.getValue(User.class);
                            if (u != null) {
                                // The back listener removes the profile screen through the stored
                                // reference. The return then skips the error toast below, which
                                // shows only when the snapshot is null or does not map to a User.
                                profileFragment = FragmentNavigator.showProfileWithListener(activity, u, u.userId, containerId, registerContainerId, null, false, compact, new ProfileFragment.BackListener() {
                                    @Override
                                    public void onBack() {
                                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                                        transaction.remove(profileFragment);
                                        transaction.commitAllowingStateLoss();
                                    }
                                });
                                return;
                            }
                        }
                        Toast.makeText(getActivity(), getString(R.string.exception_unexpected), Toast.LENGTH_LONG).show();
                    }
                });
            } else if (notification.listUser.size() > 1) {
                reactionFragment = FragmentNavigator.showUserList(activity, containerId, registerContainerId, notification.getListUserId(), notification.getListUserIdNotSeen(), compact);
            }
        } else if (notification.type == Notification.TYPE_LIKE || notification.type == Notification.TYPE_COMMENT
                || notification.type == Notification.TYPE_REPLY) {
            // An empty post id returns here, which also skips the markSeen call at the end, so the
            // session copy of this notification is not updated.
            if (TextUtils.isEmpty(notification.postId)) {
                return;
            }
            FeedFragment.FeedListener postBackListener = new FeedFragment.FeedListener() {
                @Override
                public void onBack(boolean isUserPosts) {
                    if (postFragment != null) {
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        transaction.remove(postFragment);
                        transaction.commitAllowingStateLoss();
                    }
                }

                @Override
                public void onPostsLoaded(List<Post> posts) {
                }
            };
            // Set up as a single post screen (feed type 1) with a back button, and with the
            // notification badge and the edit button turned off.
            postFragment = FeedFragment.newInstance(null, true, 0);
            postFragment.setPresetPosts(null);
            postFragment.setContainerId(containerId);
            postFragment.setShowNotificationBadge(false);
            postFragment.setTargetPostId(notification.postId);
            postFragment.setRegisterContainerId(registerContainerId);
            postFragment.setShowEditButton(false);
            postFragment.setFeedType(1);
            postFragment.setFeedListener(postBackListener);
            postFragment.setCompactMode(compact);
            postFragment.setShowBackButton(true);
            postFragment.setTitle("Post");

            List<String> listCommentId = null;
            List<String> listUserIdLike = null;
            // Scans the original notifications for the same post. A like entry supplies unseen
            // liker ids, and a reply or comment entry supplies unseen comment ids. When several
            // entries match, the last one in list order wins for each list, and both stay null if
            // nothing matches.
            for (Notification n : notifications) {
                if (n.postId != null && n.postId.equals(notification.postId)) {
                    if (n.type == Notification.TYPE_LIKE) {
                        // user ids not seen yet
                        listUserIdLike = n.getListUserIdNotSeen();
                    }
                    if (n.type == Notification.TYPE_REPLY) {
                        // comment ids not seen yet
                        listCommentId = n.getListCommentIdNotSeen();
                        continue;
                    }
                    if (n.type == Notification.TYPE_COMMENT) {
                        // comment ids not seen yet
                        listCommentId = n.getListCommentIdNotSeen();
                        continue;
                    }
                }
            }
            postFragment.setCommentIdsNotSeen(listCommentId);
            postFragment.setLikeUserIdsNotSeen(listUserIdLike);

            FragmentNavigator.addFragment(activity, containerId, postFragment);
        }


        // update notification's seen
        markSeen(notification);
    }
}
