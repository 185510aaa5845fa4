/*
 * Builds a compose screen for sharing one image file as a social post. It previews the file, shows
 * the session user's avatar, and offers a caption field with hashtag highlighting plus horizontal
 * category and hashtag pickers filled from SessionState.config. Picking a category swaps the
 * hashtag list, and tapping a hashtag appends it to the caption. The share button validates the
 * file, starts the loading overlay and hands the file, caption and extracted hashtags to
 * PostRepository. The upload callback clears the uploading flag and, on success, stores the new
 * post in SessionState, removes the fragment and notifies the listener.
 */
package com.fennolor.art.studio.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fennolor.art.studio.social.feed.CategoryAdapter;
import com.fennolor.art.studio.social.feed.HashTagAdapter;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.post.data.LoadingView;
import com.fennolor.art.studio.post.data.PostRepository;
import com.fennolor.art.studio.post.data.SocialUtils;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.DialogUtils;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.hashtag.text.highlight.HashTagHighlighter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the listener for both adapters it creates, so taps in either list come back to
 * onCategorySelected and onHashTagClick.
 */
public class PostShareFragment extends Fragment implements HashTagAdapter.HashTagClickListener, CategoryAdapter.CategoryListener {

    private FragmentActivity activity;
    private TextView contentText;
    private ScrollView scrollView;
    /**
     * Set just before createPost and cleared first thing in either upload callback; while it is
     * true, showDiscardDialog returns without showing anything.
     */
    private boolean uploading;
    private LoadingView loadingOverlay;
    private HashTagAdapter hashTagAdapter;
    private CategoryAdapter categoryAdapter;
    /**
     * Optional; the success callback notifies it only when it has been set, passing the session
     * user.
     */
    private PostListener listener;
    private HashTagHighlighter mentionHighlighter;

    /**
     * onCreateView reads these three argument keys with no null check on the arguments, so the
     * fragment has to be built through this method. The message becomes the caption's starting
     * text.
     */
    public static PostShareFragment newInstance(String filePath, String logEvent, String message) {
        Bundle args = new Bundle();
        args.putString("PostImagePath", filePath);
        args.putString("PostLogEvent", logEvent);
        args.putString("PostMessage", message);
        PostShareFragment fragment = new PostShareFragment();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_social_dialog_post, container, false);

        activity = getActivity();

        final String filePath = getArguments().getString("PostImagePath");
        final String logEvent = getArguments().getString("PostLogEvent");
        final String hashtag = getArguments().getString("PostMessage");

        final File imageFile = new File(filePath);
        ImageView imagePreview = (ImageView) root.findViewById(R.id.imv_post_social_preview);
        final boolean isGif = SocialUtils.isGifFile(filePath);
        // A missing file leaves the preview empty; the share button still checks the file before
        // any upload.
        if (imageFile.exists()) {
            if (isGif) {
                // Glide's asBitmap decodes a GIF as a single still frame, so the preview does not
                // animate; other files are decoded directly with BitmapFactory.
                RequestBuilder<Bitmap> imageRequest = Glide.with(this).asBitmap();
                imageRequest.load(Uri.fromFile(imageFile));
                imageRequest.into(imagePreview);
            } else {
                Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
                imagePreview.setImageBitmap(imageBitmap);
            }
        }

        loadAvatar(root);
        // The overlay is attached to the root here but only animated once sharing starts, and
        // either upload callback hides it.
        loadingOverlay = new LoadingView();
        loadingOverlay.show(activity, (ViewGroup) root, ContextCompat.getColor(activity, R.color.loading_background));

        root.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(activity);
                showDiscardDialog();
            }
        });

        scrollView = (ScrollView) root.findViewById(R.id.scv_create_post_container);

        // The returned index points into the full config category list, not the filtered adapter
        // list. It is -1 when no categories are shown, and that makes setupHashTagList hide its
        // list too.
        int selectedCategoryIndex = setupCategoryList(root);
        setupHashTagList(root, selectedCategoryIndex);

        final LinearLayout hashTagPanel = (LinearLayout) root.findViewById(R.id.ll_create_post_hash_tag_panel);
        ViewTreeObserver vto = hashTagPanel.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the padding is set once, from
                // the first measured panel height; the pre-Jelly Bean branch only differs in using
                // the older method name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    hashTagPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    hashTagPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Keep the scrolled content clear of the hash tag panel
                int hashTagPanelHeight = hashTagPanel.getMeasuredHeight() + (int) getResources().getDimension(R.dimen.create_pos_gradient_hash_tag);
                // For example, a panel measured at 120px plus a 24px gradient dimension gives
                // 144px of bottom padding.
                scrollView.setPadding(0, 0, 0, hashTagPanelHeight);
            }
        });

        contentText = (TextView) root.findViewById(R.id.edt_post_dialog_content);
        // The highlighter colours hashtags in the caption, and at share time it is the source of
        // the tag list sent with the post.
        mentionHighlighter = HashTagHighlighter.Creator.create(getResources().getColor(R.color.hash_tag_highlight), null);
        mentionHighlighter.attachTo(contentText);
        // An empty or missing message leaves the field with its layout default.
        if (!TextUtils.isEmpty(hashtag)) {
            contentText.setText(hashtag);
        }

        root.findViewById(R.id.txt_create_post_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An invalid file stops the click here before any state changes, so the overlay
                // never starts and uploading stays false.
                if (!AppUtils.isValidPostFile(imageFile, activity, isGif)) return;
                loadingOverlay.startAnimation();
                AppUtils.hideKeyboard(activity);

                String caption = contentText.getText().toString();
                List<String> hashTagList = SocialUtils.toHashTagList(mentionHighlighter.getHashTags());

                // Set only after the validity check, so a rejected tap never blocks the discard
                // dialog.
                uploading = true;
                PostRepository.createPost(imageFile, SessionState.currentUser,
                        caption, hashTagList, isGif, new PostRepository.PostUploadCallback() {
                            @Override
                            public void onFailure() {
                                // Cleared before the attached check, so the discard dialog works
                                // again even when the toast and hide are skipped.
                                uploading = false;
                                if (getActivity() == null || !isAdded()) return;
                                Toast.makeText(activity, getString(R.string.connect_internet_problem), Toast.LENGTH_LONG).show();
                                loadingOverlay.hide();
                            }

                            @Override
                            public void onSuccess(Post post) {
                                uploading = false;
                                // The new post is published through shared session state before
                                // the fragment goes away.
                                SessionState.currentPost = post;
                                // The toast's getString can throw IllegalStateException once
                                // the fragment is detached. It is caught so the fragment is still
                                // closed and the listener still told.
                                try {
                                    if (getActivity() != null && isAdded())
                                        loadingOverlay.hide();
                                    Toast.makeText(activity, getString(R.string.post_feed_success), Toast.LENGTH_LONG).show();
                                } catch (IllegalStateException ignored) {

                                }
                                // Runs even when the toast threw, so every success removes the
                                // screen and tells the listener.
                                closeFragment();
                                if (listener != null) {
                                    listener.onPosted(SessionState.currentUser);
                                }
                            }
                        });

                // Logging runs in the same click, right after createPost is called, not after the
                // upload result.
                if (!TextUtils.isEmpty(logEvent))
                    ScreenAnalytics.logScreenAction(activity, "PostSocial", logEvent);
                if (!TextUtils.isEmpty(hashtag)) {
                    // Compares the starting message passed to newInstance, not the edited caption,
                    // and fires only on an exact match.
                    if (hashtag.equals("#troll") || hashtag.equals("#meme")) {
                        ScreenAnalytics.logMakeMemeAction(activity, false, false, true);
                    }
                }
            }
        });
        return root;
    }

    /**
     * Loads SessionState.currentUser.avatarUrl with Picasso and uses the same default avatar while
     * loading and on error; fit scales the image to the view's measured size. It needs a non-null
     * current user.
     */
    private void loadAvatar(View root) {
        ImageView avatarView = (ImageView) root.findViewById(R.id.civ_create_post_avatar);
        RequestCreator avatarRequest = Picasso.with(activity).load(SessionState.currentUser.avatarUrl);
        avatarRequest.placeholder(R.drawable.ic_avatar_user_2);
        avatarRequest.error(R.drawable.ic_avatar_user_2);
        avatarRequest.fit();
        avatarRequest.into(avatarView);
    }

    /**
     * Copies the configured categories, skips TYPE_ALL entries, and marks the first remaining one
     * selected and the rest unselected. The list copy is shallow, so setSelected changes the
     * objects held in SessionState.config. With a config list of [ALL, Animals, Funny], the
     * adapter gets [Animals, Funny] and the method returns 1, the index of Animals in the full
     * list.
     */
    private int setupCategoryList(View root) {
        int selectedCategoryIndex = -1;
        RecyclerView categoryRecyclerView = (RecyclerView) root.findViewById(R.id.rcv_create_post_category_list);
        if (SessionState.config != null && SessionState.config.hashTagCategory.size() > 0) {
            List<HashTagCategory> categories = new ArrayList<>(SessionState.config.hashTagCategory);
            List<HashTagCategory> showCategories = new ArrayList<>();
            for (int i = 0; i < categories.size(); i++) {
                HashTagCategory category = categories.get(i);
                if (category.type != HashTagCategory.TYPE_ALL) {
                    showCategories.add(category);
                    if (selectedCategoryIndex == -1) {
                        category.setSelected(true);
                        selectedCategoryIndex = i;
                    } else {
                        category.setSelected(false);
                    }
                }
            }

            RecyclerView.LayoutManager categoryLayoutManager = new LinearLayoutManager(activity,
                    LinearLayoutManager.HORIZONTAL, false);
            categoryRecyclerView.setLayoutManager(categoryLayoutManager);
            categoryAdapter = new CategoryAdapter(activity);
            categoryAdapter.setItems(showCategories);
            categoryAdapter.setListener(this);
            categoryRecyclerView.setAdapter(categoryAdapter);
            int spacing = (int) getResources().getDimension(R.dimen.sticker_gllery_grid_item_layout_padding);
            categoryRecyclerView.addItemDecoration(new GridSpacingItemDecoration(spacing, 1));
        } else {
            // With no config or no categories the list is hidden and -1 is returned.
            categoryRecyclerView.setVisibility(View.GONE);
        }
        return selectedCategoryIndex;
    }

    /**
     * Fills the hashtag list from the category at categoryIndex in the full config list.
     * hashTagAdapter stays null when the list is hidden, and loadHashTags then does nothing.
     */
    private void setupHashTagList(View root, int categoryIndex) {
        RecyclerView hashTagRecyclerView = (RecyclerView) root.findViewById(R.id.rcv_create_post_hash_tag_list);
        if (SessionState.config != null && SessionState.config.hashTagCategory.size() > 0 && categoryIndex >= 0) {
            RecyclerView.LayoutManager hashTagLayoutManager = new LinearLayoutManager(activity,
                    LinearLayoutManager.HORIZONTAL, false);
            hashTagRecyclerView.setLayoutManager(hashTagLayoutManager);
            hashTagAdapter = new HashTagAdapter(R.layout.item_feed_hash_tag_text);
            hashTagAdapter.setItems(SessionState.config.hashTagCategory.get(categoryIndex).hashTagList);
            hashTagAdapter.setListener(this);
            hashTagRecyclerView.setAdapter(hashTagAdapter);
        } else {
            hashTagRecyclerView.setVisibility(View.GONE);
        }

    }

    /**
     * Confirming removes the fragment and cancelling leaves it open; during an upload no dialog
     * appears at all.
     */
    public void showDiscardDialog() {
        if (uploading) return;
        DialogUtils.showConfirmDialog(activity,
                null,
                getString(R.string.discard_unsave_change),
                getString(R.string.discard),
                true,
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeFragment();
                    }
                });
    }

    private void closeFragment() {
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state, as when an upload callback arrives late; such a removal may not survive a
        // state restore.
        FragmentTransaction fm = activity.getSupportFragmentManager().beginTransaction();
        fm.remove(this);
        fm.commitAllowingStateLoss();
    }

    @Override
    public void onCategorySelected(final HashTagCategory category, int position) {
        int index = findCategoryIndex(category.name);
        if (index >= 0) {
            loadHashTags(index);
        }

        categoryAdapter.setSelectedPosition(position);
    }

    /**
     * Returns the index of the first category whose name matches, or -1 when there is no config,
     * no list or no match.
     */
    private int findCategoryIndex(String categoryName) {
        if (SessionState.config != null && SessionState.config.hashTagCategory != null) {
            for (int i = 0; i < SessionState.config.hashTagCategory.size(); i++) {
                HashTagCategory category = SessionState.config.hashTagCategory.get(i);
                if (category.name.equals(categoryName)) return i;
            }
        }
        return -1;
    }

    private void loadHashTags(int categoryIndex) {
        // Guards against the null adapter left when the hashtag list was hidden at setup.
        if (SessionState.config != null && SessionState.config.hashTagCategory != null && hashTagAdapter != null) {
            hashTagAdapter.setItems(SessionState.config.hashTagCategory.get(categoryIndex).hashTagList);
            hashTagAdapter.notifyDataSetChanged();
        }
    }


    public void setPostListener(PostListener listener) {
        this.listener = listener;
    }

    @Override
    public void onHashTagClick(String hashTag) {
        // Appends a space, a hash sign and the tag, so tapping cat on "Hello" gives "Hello #cat".
        // Tags already in the text are not checked, so repeated taps add duplicates.
        if (contentText != null) {
            contentText.append(" #" + hashTag);
        }
    }

    /**
     * Implemented by the host to learn that a post was created; it is called once per successful
     * upload, with the session user.
     */
    public interface PostListener {
        void onPosted(User user);
    }
}
