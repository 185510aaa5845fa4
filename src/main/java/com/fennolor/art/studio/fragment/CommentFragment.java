/*
 * Shows a post's comments in a list and lets the user add or delete comments and open an author's
 * profile, with the MainActivity navigation bar hidden while the list is open. On creation the
 * input is locked behind a loading overlay until CommentManager returns the comment authors. The
 * list is then sorted oldest first, matching ids are highlighted and the view scrolls to the
 * newest comment. Adding and deleting go through CommentManager callbacks that lock the input
 * again and set commentsChanged, which onBackPressed returns. setPostAndUser must run before the
 * view is created, because post.commentList is read there.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.feed.CommentAdapter;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.post.data.CommentManager;
import com.fennolor.art.studio.post.data.LoadingView;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.DialogUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CommentFragment extends Fragment implements CommentAdapter.CommentListener {

    private User user;
    private Post post;

    private EditText commentInput;
    private ImageButton postButton;
    private CommentAdapter commentAdapter;
    private Activity activity;
    /**
     * Set when a comment is posted or deleted, and returned by onBackPressed so the caller can
     * tell whether this post's comments were touched.
     */
    private boolean commentsChanged;

    private MainActivity mainActivity;
    private int containerId;
    /**
     * Passed, together with containerId and compactMode, to the profile screen opened from a
     * comment author.
     */
    private int registerContainerId;
    private LoadingView loadingOverlay;
    private boolean compactMode;

    /**
     * Comment ids to mark as highlighted once the list loads. Null or empty means no highlighting.
     */
    private List<String> highlightedIds;
    private LinearLayoutManager layoutManager;
    /**
     * Kept so that the back listener can remove the profile screen, and so that onBackPressed can
     * route back presses to it while it is visible.
     */
    private ProfileFragment profileFragment;


    /**
     * Compares each id with equals, so a comment with a null commentId matches no id.
     */
    private boolean containsCommentId(Comment comment, List<String> highlightedIds) {
        for (String id : highlightedIds) {
            if (id.equals(comment.commentId)) {
                return true;
            }
        }
        return false;
    }

    //add processing overlay on top of comment view
    private void showProcessing(boolean processing) {
        // Locks the input and the button while a request runs. Unlocking enables the button
        // whether or not the input has text.
        if (processing) {
            commentInput.setEnabled(false);
            postButton.setEnabled(false);
            loadingOverlay.startAnimation();
        } else {
            commentInput.setEnabled(true);
            postButton.setEnabled(true);
            loadingOverlay.hide();
        }
    }

    public static  CommentFragment newInstance(){
        return new CommentFragment();
    }

    @Override
    public void onUserClicked(final User sender, final int position) {
        //current user or no sender, stop Clicking
        if (sender == null || (SessionState.currentUser != null
                && SessionState.currentUser.userId.equals(sender.userId))) {
            return;
        }

        // The navigation bar is shown for the profile screen and hidden again in onBack, where the
        // profile is removed with commitAllowingStateLoss. Nothing happens when the host is not a
        // MainActivity.
        if (mainActivity != null) {
            mainActivity.showNavigationBar();
            profileFragment = FragmentNavigator.
                    showProfileWithListener(mainActivity, sender, sender.userId, containerId,
                            registerContainerId, null, false, compactMode,
                            new ProfileFragment.BackListener() {
                                @Override
                                public void onBack() {
                                    if (mainActivity != null) {
                                        mainActivity.hideNavigationBar();

                                        //close this
                                        final FragmentTransaction transaction = mainActivity
                                                .getSupportFragmentManager()
                                                .beginTransaction();
                                        transaction.remove(profileFragment);
                                        transaction.commitAllowingStateLoss();
                                    }
                                }
                            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_comment_social, container, false);

        activity = getActivity();
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rcv_comment_social_list);
        commentInput = (EditText) view.findViewById(R.id.edt_comment_social_comment);
        postButton = (ImageButton) view.findViewById(R.id.imv_comment_social_post_btn);

        commentInput.setEnabled(false);
        postButton.setEnabled(false);
        //show overlay
        loadingOverlay = new LoadingView();
        loadingOverlay.show(activity, (ViewGroup)view, -1);
        loadingOverlay.startAnimation();

        //get list comment
        CommentManager commentManager = new CommentManager();
        // post must already be set. The callback runs later, and a null list means loading failed:
        // a toast is shown, and the input stays disabled with the overlay still running.
        commentManager.loadCommentAuthors(post.commentList, new CommentManager.CommentListCallback() {
            @Override
            public void onCommentsLoaded(List<Comment> comments) {
                if (comments == null) {
                    Toast.makeText(activity,
                            getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                    return;
                }

                commentAdapter = new CommentAdapter(activity);

                //sort time asc
                Collections.sort(comments, new Comparator<Comment>() {
                    // The comparison is inverted and then negated, which gives ascending dateTime.
                    // For example, with c1 at 100 and c2 at 200, c1 < c2 sets ret to 1, and
                    // multiplying by -1 returns -1, so c1 comes first.
                    public int compare(Comment c1, Comment c2) {
                        long c1Time = c1.dateTime;
                        long c2Time = c2.dateTime;
                        int ret = 0;
                        if (c1Time > c2Time) {
                            ret = -1;
                        } else if (c1Time < c2Time) {
                            ret = 1;
                        } else {
                            ret = 0;
                        }
                        return ret * -1; //asc
                    }
                });

                //highlight ids
                if (highlightedIds != null &&  highlightedIds.size() > 0) {
                    // Each comment is checked against every highlighted id, so the work grows with
                    // the number of comments times the number of ids.
                    for (Comment comment : comments) {
                        if (containsCommentId(comment, highlightedIds)) {
                            comment.setHighlight(true);
                        }
                    }
                }

                commentAdapter.setComments(comments);
                commentAdapter.setCommentListener(CommentFragment.this);

                // The adapter, layout manager and divider are attached only once loading succeeds,
                // and the input is unlocked at the end of this callback.
                layoutManager = new LinearLayoutManager(activity,
                        LinearLayoutManager.VERTICAL, false);
                recyclerView.setAdapter(commentAdapter);
                recyclerView.setLayoutManager(layoutManager);
                DividerItemDecoration dividerItemDecoration =
                        new DividerItemDecoration(recyclerView.getContext(),
                                layoutManager.getOrientation());
                recyclerView.addItemDecoration(dividerItemDecoration);

                //scroll down
                if (comments.size() > 0) {
                    // The last index holds the newest comment after the ascending sort.
                    layoutManager.scrollToPosition(comments.size() - 1);
                }

                commentInput.setEnabled(true);
                postButton.setEnabled(true);
                loadingOverlay.hide();
            }
        });


        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text falls through to the validation branch, which shows a required-field
                // error instead of posting.
                if (commentInput.getText() != null &&
                        !TextUtils.isEmpty(commentInput.getText().toString())) {

                    // This flag is set as soon as a post is attempted, before the result is known.
                    commentsChanged = true;
                    showProcessing(true);
                    // The text and the current time are captured when the call is made, so
                    // clearing the input right afterwards does not change what is sent.
                    CommentManager.addComment(post, commentInput.getText().toString(), System.currentTimeMillis(), user, new CommentManager.BooleanCallback() {
                        @Override
                        public void onResult(boolean succeeded) {
                            //reload comments
                            if (succeeded) {
                                commentAdapter.setComments(post.commentList);
                                // Both the insert notification and the scroll use the last index
                                // of post.commentList.
                                commentAdapter.notifyItemInserted(post.commentList.size() - 1);

                                //scroll down
                                if (post.commentList.size() > 0) {
                                    layoutManager.scrollToPosition(post.commentList.size() - 1);
                                }
                                ScreenAnalytics.logScreenAction(activity, "FeedTag", "Comment");
                            } else {
                                Toast.makeText(activity,
                                        getString(R.string.exception_unexpected), Toast.LENGTH_SHORT).show();
                            }
                            // This runs on both outcomes, so the input is unlocked even after a
                            // failure.
                            showProcessing(false);
                        }
                    });
                    //clear input
                    commentInput.getText().clear();
                    // Clearing the input fires the text watcher, which disables the post button.
                    // The button is enabled again when showProcessing(false) runs in the callback.
                    AppUtils.hideKeyboard(activity);

                } else {
                    //validate
                    commentInput.setError(getString(R.string.error_field_required));
                    commentInput.requestFocus();
                }
            }
        });

        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button follows whether the input has any characters at all, so whitespace
                // alone enables it.
                final boolean isOk = !TextUtils.isEmpty(commentInput.getText());

                if (isOk) {
                    postButton.setEnabled(true);
                } else {
                    postButton.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The button is disabled again after the listeners are set, so it starts off; it turns on
        // when text is typed after the comments have loaded.
        postButton.setEnabled(false);

        // Only a MainActivity host has its navigation bar hidden here and restored later; for any
        // other host, mainActivity stays null.
        if (activity != null && activity instanceof  MainActivity) {
            mainActivity = (MainActivity)activity;
            mainActivity.hideNavigationBar();
        }

        return view;
    }

    /**
     * While the profile opened from a comment is visible, the back press goes to it, and false is
     * returned without closing this fragment. Otherwise the navigation bar is restored, this
     * fragment removes itself, and commentsChanged is returned.
     */
    public boolean onBackPressed() {
        if (profileFragment != null && profileFragment.isVisible()) {
            profileFragment.handleBackPress();
            return false;
        }
        if (mainActivity != null) {
            mainActivity.showNavigationBar();
        }
        final FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();

        if (commentsChanged) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onCommentMenuClick(View view, final Comment comment, final int position) {
        // Every menu item consumes the click, but only the delete item acts, and deletion waits
        // for the confirm dialog.
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.edit_post_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.menu_edit_post_delete) {
                    DialogUtils.showConfirmDialog(activity,
                            getString(R.string.confirm_dialog_button),
                            getString(R.string.delete_comment_message_dialog_button),
                            getString(R.string.delete_dialog_button),
                            true,
                            true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProcessing(true);
                                    CommentManager.removeComment(post, comment, new CommentManager.BooleanCallback() {
                                        @Override
                                        public void onResult(boolean succeeded) {
                                            if (succeeded) {

                                                //remove item on UI now
                                                if (commentAdapter != null) {
                                                    // Removes the row at the index that was captured
                                                    // when the menu was opened.
                                                    commentAdapter.removeCommentAt(position);
                                                }
                                                commentsChanged = true;
                                            } else {
                                                Toast.makeText(mainActivity,
                                                        getString(R.string.cannot_delete_comment), Toast.LENGTH_LONG).show();
                                            }
                                            showProcessing(false);
                                        }
                                    });
                                    // Logged as soon as deletion is requested, before the result
                                    // arrives and whatever that result is.
                                    ScreenAnalytics.logScreenAction(activity, "FeedTag", "DeleteComment");
                                }
                            });
                }

                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * Stores the post and the user who will author new comments. It must be called before
     * onCreateView.
     */
    public void setPostAndUser(Post post, User user, int position) {
        this.post = post;
        this.user = user;
    }

    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void setHighlightedIds(List<String> highlightedIds) {
        this.highlightedIds = highlightedIds;
    }

    public void setRegisterContainerId(int registerContainerId) {
        this.registerContainerId = registerContainerId;
    }
}
