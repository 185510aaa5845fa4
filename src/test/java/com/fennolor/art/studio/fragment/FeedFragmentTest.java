/*
 * Tests the feed tab through MainActivity and exposes the static helpers that CommentFragmentTest
 * also uses. The helpers seed users and posts in FirebaseDatabase, read stored values back through
 * single-value listeners and find the most recently added fragment of a type. They also lay out
 * RecyclerViews at fixed sizes so rows are bound, and collect row texts. Each test seeds data,
 * starts the activity, opens the feed with the bottom button, acts on a row, and calls idle before
 * checking the screen and the database. SessionState is static and is reset before every test.
 */
package com.fennolor.art.studio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.post.data.HashTagManager;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The feed tab: posts stored under Post/ shown newest first and paged on scrolling, likes (or the
 * sign-in screen when signed out), not funny marks, the likers list, follows, hash tags and
 * categories, and the forced update that keeps the tab closed.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedFragmentTest {

    @Before
    public void signedOut() {
        // Static session state carries over between tests, so each one starts signed out with no
        // config.
        SessionState.currentUser = null;
        SessionState.config = null;
    }

    static void idle() {
        // Advances the main looper clock by 500 ms, so tasks posted with delays up to that run,
        // along with database callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger tap on the view's centre, sent to its window as touch events. */
    static void tap(View view) {
        // Idling first lets pending layout finish, so location and size are current.
        idle();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre in window coordinates: a 40×20 view at (100, 200) is tapped at (120, 210).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, go through the root view so normal touch
        // dispatch picks the target.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static User user(String id, String name) {
        // Saved through UserRepository so later lookups by id, such as the feed's author names,
        // find this user.
        User user = new User(id, name, null);
        UserRepository.saveUser(user);
        return user;
    }

    /** Writes a post as PostRepository.createPost does: a pushed key, the time stored negated. */
    static Post post(User author, String caption, long time) {
        DatabaseReference posts = FirebaseDatabase.getInstance().getReference("Post");
        // The pushed key serves as both the node name and the post's id.
        String id = posts.push().getKey();
        // Storing -time makes newer posts sort first in ascending order: time 3000 is stored as
        // -3000, which comes before -1000.
        Post post = new Post(id, author.userId, caption, null, -time, "image-" + id, 0);
        posts.child(id).setValue(post);
        return post;
    }

    /** The value stored at the path, read back from the database. */
    public static <T> T stored(String path, Class<T> type) {
        // The listener cannot assign a local variable, so it adds to this list; idle lets the
        // callback run, and get(0) throws if no value arrived.
        final List<T> result = new ArrayList<>();
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result.add(snapshot.getValue(type));
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result.get(0);
    }

    /** The fragment of the type that was added last. */
    static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        // getFragments is walked in order and the last match is kept, so with several fragments of
        // one type the latest added wins; null when none match.
        T last = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                last = type.cast(fragment);
            }
        }
        return last;
    }

    static FeedFragment openFeed(MainActivity main) {
        main.findViewById(R.id.btn_main_feed).performClick();
        idle();
        return FragmentNavigator.findFeedFragment(main);
    }

    /** The feed's list laid out at the given height. */
    static RecyclerView list(FeedFragment feed, int height) {
        return list(feed.getView(), R.id.rcv_social_main, height);
    }

    static RecyclerView list(View root, int id, int height) {
        RecyclerView list = root.findViewById(id);
        // Width is fixed at 720 and height is exact; a height of 100000 binds every row of these
        // short feeds.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, height);
        return list;
    }

    /** The row at the position, with every row laid out from the top. */
    static View row(FeedFragment feed, int position) {
        // The first call scrolls to the top, and the second measures and lays out again so the
        // scroll takes effect before the row is looked up.
        list(feed, 100000).scrollToPosition(0);
        return list(feed, 100000).findViewHolderForAdapterPosition(position).itemView;
    }

    static List<String> captions(FeedFragment feed) {
        list(feed, 100000).scrollToPosition(0);
        return texts(list(feed, 100000), R.id.txt_item_social_caption);
    }

    /** The text of the view with the id in each row of a laid-out list. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows currently attached are visited, and rows without the id are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static String text(View row, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    @Test
    public void feedShowsStoredPostsNewestFirst() {
        User bob = user("u-bob", "Bob");
        post(bob, "first", 1000);
        post(bob, "second", 2000);
        post(bob, "third", 3000);
        // The newest post, rewritten with hide set, so it must be missing from the shown captions.
        Post hidden = post(bob, "hidden", 4000);
        hidden.hide = true;
        FirebaseDatabase.getInstance().getReference("Post/" + hidden.postId).setValue(hidden);
        MainActivity main = start();

        FeedFragment feed = openFeed(main);

        View screen = main.findViewById(R.id.fml_main_feeds_fragment);
        assertEquals(View.VISIBLE, screen.getVisibility());
        // The feed container is as tall as the main root, so it covers the home screen.
        assertEquals(main.findViewById(R.id.rlt_main_root).getHeight(), screen.getHeight()); // covers the home
        assertEquals(List.of("third", "second", "first"), captions(feed));
        assertEquals("Bob", text(row(feed, 0), R.id.txt_item_social_title));
    }

    @Test
    public void emptyFeedShowsTheEmptyState() {
        FeedFragment feed = openFeed(start());

        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.rlt_social_no_data).getVisibility());
        assertEquals(View.GONE, feed.getView().findViewById(R.id.ll_social_feed_list).getVisibility());
    }

    @Test
    public void scrollingLoadsOlderPagesWithoutRepeats() {
        User bob = user("u-bob", "Bob");
        // 23 posts with times 1000 to 23000, so "post 23" is the newest.
        for (int i = 1; i <= 23; i++) {
            post(bob, "post " + i, i * 1000L);
        }
        MainActivity main = start();
        FeedFragment feed = openFeed(main);
        // Only the first page of 10 is shown before any scrolling.
        assertEquals(10, captions(feed).size());
        assertEquals("post 23", captions(feed).get(0));

        // Each pass scrolls far past the end of a 1000-pixel list and then idles, which gives the
        // next page time to load; three passes are enough to reach all 23 posts.
        for (int page = 0; page < 3; page++) {
            list(feed, 1000).scrollBy(0, 100000);
            idle();
        }

        List<String> expected = new ArrayList<>();
        for (int i = 23; i >= 1; i--) {
            expected.add("post " + i);
        }
        // The full newest-first order checks that no post was dropped or loaded twice across
        // pages.
        assertEquals(expected, captions(feed));
    }

    @Test
    public void likeIsStoredAndNotifiesTheAuthor() {
        User bob = user("u-bob", "Bob");
        Post post = post(bob, "cat", 1000);
        SessionState.currentUser = user("u-me", "Me");
        FeedFragment feed = openFeed(start());

        // u-me likes Bob's post, which must add the id to likedList and a like notification to
        // Bob.
        row(feed, 0).findViewById(R.id.btn_item_social_like).performClick();
        idle();

        assertEquals(List.of("u-me"), stored("Post/" + post.postId, Post.class).likedList);
        Notification notification = stored("User/u-bob", User.class).notificationsList.get(0);
        assertEquals(Notification.TYPE_LIKE, notification.type);
        assertEquals(post.postId, notification.postId);
        assertEquals(List.of("u-me"), notification.getListUserId());
        assertEquals("Unlike", text(row(feed, 0), R.id.txt_item_social_like_btn));
        assertEquals("1 like", text(row(feed, 0), R.id.txt_item_social_like_total));

        // A second tap undoes the like and also removes Bob's notification.
        row(feed, 0).findViewById(R.id.btn_item_social_like).performClick();
        idle();

        assertTrue(stored("Post/" + post.postId, Post.class).likedList.isEmpty());
        assertTrue(stored("User/u-bob", User.class).notificationsList.isEmpty());
        assertEquals("Like", text(row(feed, 0), R.id.txt_item_social_like_btn));
    }

    @Test
    public void signedOutLikeAsksToSignIn() {
        Post post = post(user("u-bob", "Bob"), "cat", 1000);
        MainActivity main = start();
        FeedFragment feed = openFeed(main);

        // Signed out, the like tap opens the register screen and stores nothing.
        row(feed, 0).findViewById(R.id.btn_item_social_like).performClick();
        idle();

        assertNotNull(FragmentNavigator.findRegisterFragment(main));
        assertTrue(stored("Post/" + post.postId, Post.class).likedList.isEmpty());
    }

    @Test
    public void forcedUpdateKeepsTheFeedClosed() {
        // These Config values are stored before start; with them, opening the feed yields no feed
        // fragment and an update dialog shows instead.
        FirebaseDatabase.getInstance().getReference("Config/forceUpdateStatus").setValue(2);
        FirebaseDatabase.getInstance().getReference("Config/forceUpdateVersionCode").setValue(22);
        MainActivity main = start();

        assertNull(openFeed(main));

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.update_app_title), shadowOf(dialog).getTitle().toString());
        // The positive button opens the store page for this package and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + main.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void categoryMovesOnToTheTagsThatHavePosts() {
        // A paging length of 2 is set before start and applies to this category load.
        FirebaseDatabase.getInstance().getReference("Config/feedPagingLength").setValue(2);
        User bob = user("u-bob", "Bob");
        Post dog = post(bob, "good #dog", 1000);
        post(bob, "no tags", 2000);
        // Registers the post under the "dog" tag so a tag search can find it; the post "no tags"
        // is never registered.
        HashTagManager.setHashTagsHidden(dog.postId, List.of("dog"), false);
        FeedFragment feed = openFeed(start());

        RecyclerView categories = list(feed.getView(), R.id.rcv_social_hash_tag_category, 200);
        // Child 2 of the category strip is "Animals"; choosing it must show only the post tagged
        // "dog".
        assertEquals("Animals", text(categories.getChildAt(2), R.id.txt_item_hash_tag_category));
        categories.getChildAt(2).performClick();
        idle();

        assertEquals(List.of("good #dog"), captions(feed));
    }

    @Test
    public void backToAllBeforeACategoryLoadsShowsOnlyTheMainFeed() {
        User bob = user("u-bob", "Bob");
        Post dog = post(bob, "good #dog", 1000);
        post(bob, "no tags", 2000);
        HashTagManager.setHashTagsHidden(dog.postId, List.of("dog"), false);
        FeedFragment feed = openFeed(start());

        RecyclerView categories = list(feed.getView(), R.id.rcv_social_hash_tag_category, 200);
        // "Animals" and then child 0 are tapped with no idle between, so the category load is
        // still pending when the test switches back.
        categories.getChildAt(2).performClick();
        categories.getChildAt(0).performClick();
        idle();

        // Only the main feed is shown, newest first, with nothing from the abandoned category load
        // added to it.
        assertEquals(List.of("no tags", "good #dog"), captions(feed));
    }

    @Test
    public void likeTotalOpensTheLikers() {
        User bob = user("u-bob", "Bob");
        user("u-ann", "Ann");
        user("u-cy", "Cy");
        Post post = post(bob, "cat", 1000);
        // Two likers are added and the post is rewritten so the stored likedList has both ids.
        post.likedList.addAll(List.of("u-ann", "u-cy"));
        FirebaseDatabase.getInstance().getReference("Post/" + post.postId).setValue(post);
        MainActivity main = start();
        FeedFragment feed = openFeed(main);

        row(feed, 0).findViewById(R.id.txt_item_social_like_total).performClick();
        idle();

        SocialListFragment likers = shown(main, SocialListFragment.class);
        RecyclerView list = list(likers.getView(), R.id.rcv_social_list_user, 4000);
        // The likers screen lists their names in likedList order.
        assertEquals(List.of("Ann", "Cy"), texts(list, R.id.txt_item_social_list_user_name));
    }

    @Test
    public void followAndUnfollowChangeBothUsers() {
        User bob = user("u-bob", "Bob");
        post(bob, "cat", 1000);
        SessionState.currentUser = user("u-me", "Me");
        FeedFragment feed = openFeed(start());
        assertEquals("Follow", text(row(feed, 0), R.id.btn_item_social_follow));
        View follow = row(feed, 0).findViewById(R.id.btn_item_social_follow);
        View header = (View) follow.getParent();
        // The follow button sits right of the author name and ends exactly at the header's end
        // padding.
        assertTrue(follow.getLeft() >= header.findViewById(R.id.txt_item_social_title).getRight());
        assertEquals(header.getWidth() - header.getPaddingEnd(), follow.getRight());

        // Following writes both sides, adding Bob to Me's followingList and Me to Bob's
        // followerList, and sends a follow notification; the second tap undoes all three.
        row(feed, 0).findViewById(R.id.btn_item_social_follow).performClick();
        idle();

        assertEquals(List.of("u-bob"), stored("User/u-me", User.class).followingList);
        User followed = stored("User/u-bob", User.class);
        assertEquals(List.of("u-me"), followed.followerList);
        assertEquals(Notification.TYPE_FOLLOW, followed.notificationsList.get(0).type);
        assertEquals(List.of("u-me"), followed.notificationsList.get(0).getListUserId());
        assertEquals("Following", text(row(feed, 0), R.id.btn_item_social_follow));

        row(feed, 0).findViewById(R.id.btn_item_social_follow).performClick();
        idle();

        assertTrue(stored("User/u-me", User.class).followingList.isEmpty());
        User unfollowed = stored("User/u-bob", User.class);
        assertTrue(unfollowed.followerList.isEmpty());
        assertTrue(unfollowed.notificationsList.isEmpty());
        assertEquals("Follow", text(row(feed, 0), R.id.btn_item_social_follow));
    }

    @Test
    public void hashTagOpensFilteredFeedWhereNotFunnyIsMarked() {
        User bob = user("u-bob", "Bob");
        Post funny = post(bob, "so #funny", 1000);
        Post other = post(bob, "a #cat", 2000);
        HashTagManager.setHashTagsHidden(funny.postId, List.of("funny"), false);
        HashTagManager.setHashTagsHidden(other.postId, List.of("cat"), false);
        SessionState.currentUser = user("u-me", "Me");
        MainActivity main = start();
        FeedFragment feed = openFeed(main);

        // Row 1 is the older post, "so #funny", because the feed shows newest first.
        TextView caption = row(feed, 1).findViewById(R.id.txt_item_social_caption);
        Spanned text = (Spanned) caption.getText();
        // The first clickable span in the caption is the #funny tag; clicking it opens a feed
        // filtered by that tag.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(caption);
        idle();

        FeedFragment tagFeed = shown(main, FeedFragment.class);
        assertEquals("#funny", text(tagFeed.getView(), R.id.textView_header));
        assertEquals(List.of("so #funny"), captions(tagFeed));
        row(tagFeed, 0).findViewById(R.id.btn_item_social_not_funny).performClick();
        idle();
        // The not funny mark is stored as a key in the post's notFunnyList map, keyed by the user
        // id.
        assertTrue(stored("Post/" + funny.postId, Post.class).notFunnyList.containsKey("u-me"));
    }

    @Test
    public void cancelledTagSearchReportsNothing() {
        Post cat = post(user("u-bob", "Bob"), "a #cat", 1000);
        HashTagManager.setHashTagsHidden(cat.postId, List.of("cat"), false);
        List<List<Post>> reported = new ArrayList<>();
        HashTagManager search = new HashTagManager();

        // The search is cancelled before idle lets its database reads complete, so the callback
        // must never report.
        search.queryPostsByTag(null, "cat", 10, true, reported::add);
        search.setCancelled(true);
        idle();

        assertTrue(reported.isEmpty());
    }

    @Test
    public void twoTagLoadsOnOneManagerEachReportAllTheirPosts() {
        User bob = user("u-bob", "Bob");
        Post cat = post(bob, "a #cat", 1000);
        Post dog = post(bob, "a #dog", 2000);
        HashTagManager.setHashTagsHidden(cat.postId, List.of("cat"), false);
        HashTagManager.setHashTagsHidden(dog.postId, List.of("dog"), false);
        // Tag names mapped to null; each load below gets its own copy of this map.
        java.util.Map<String, String> tags = new java.util.HashMap<>();
        tags.put("cat", null);
        tags.put("dog", null);
        List<Integer> first = new ArrayList<>();
        List<Integer> second = new ArrayList<>();
        HashTagManager category = new HashTagManager();

        // Two loads on one manager start before any result arrives; each callback must fire once
        // and report both tagged posts.
        category.loadPostsForTags(new java.util.HashMap<>(tags), 4, (keys, posts) -> first.add(posts.size()));
        category.loadPostsForTags(new java.util.HashMap<>(tags), 4, (keys, posts) -> second.add(posts.size()));
        idle();

        assertEquals(List.of(2), first);
        assertEquals(List.of(2), second);
    }
}
