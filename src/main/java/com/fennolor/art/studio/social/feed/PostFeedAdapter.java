/*
 * Turns one mixed list of posts, ad objects, null slots and tag lists into RecyclerView rows.
 * getItemViewType reads each entry's runtime class and gives an integer code: 1 for a post, 2 for
 * the footer, 3 to 6 and 9 for ad kinds, 7 and 8 for horizontal tag lists. onCreateViewHolder
 * inflates the holder for that code and onBindViewHolder fills it. Post rows load still images
 * through Picasso, play GIFs on tap through Glide with a Lottie spinner, and send clicks to
 * PostActionListener. The display flags are read at bind time, so rows already on screen change
 * only when they are bound again. SessionState.currentUser decides the follow, edit and not-funny
 * states.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.load.engine.GlideException;
import com.fennolor.art.studio.ads.AdConfig;
import com.fennolor.art.studio.data.DateFormatter;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.HashTagCategory;
import com.fennolor.art.studio.social.model.Post;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.ads.nativead.NativeAdDetails;

import java.util.ArrayList;
import java.util.List;

public class PostFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The caller's list is kept by reference, so removeItem changes that same list. Entries are
     * expected to be a Post, an ad object from one of the imported SDKs, a List of tags or
     * categories, or null.
     */
    private List<Object> items;
    private PostActionListener listener;
    /**
     * When true, getItemCount adds one row after the last item to hold the loading footer.
     */
    private boolean showFooter;
    /**
     * Hides the footer's progress bar when the footer is bound. hideFooter sets it, and nothing in
     * this class sets it back to false.
     */
    private boolean footerHidden;
    private boolean roundCorners = true;
    private boolean fitImage = true;
    /**
     * Switches the like button to "Haha" labels and icons, shows the not-funny controls, and drops
     * the "like/likes" word from the like count.
     */
    private boolean hahaMode;
    private boolean useBackground = true;
    private boolean showEditButton;
    /**
     * The corner radius, in pixels, used by the rounded-corners transformation on post previews.
     */
    private int cornerRadius;
    public Context context;
    private boolean alternateBackground = true;
    /**
     * The one adapter position whose selection marker is shown. -1 matches no position, so every
     * marker stays hidden.
     */
    private int selectedPosition = -1;
    private boolean useEvenPlaceholder = true;

    public PostFeedAdapter(List<Object> posts, Context context) {
        items = posts;
        this.context = context;
        // getDimension returns pixels as a float, and the int cast truncates it. For example, 10.5
        // becomes 10.
        cornerRadius = (int) context.getResources().getDimension(cas2.wild.animal.photo.editor.R.dimen.radius_item_main_list);
    }

    /**
     * Clears both flags. getItemCount stops counting the footer, and a holder that is still bound
     * sees footerHidden and hides its progress bar. Once showFooter is cleared, getItemCount is
     * the position the footer had, and that row's removal is notified.
     */
    public void hideFooter() {
        footerHidden = true;
        // If the footer is already off, nothing is notified, but footerHidden is still set. A
        // later setShowFooter(true) would then show a footer whose progress bar is gone.
        if (showFooter) {
            showFooter = false;
            // Example: 10 posts with the footer give a count of 11 and a footer at position 10.
            // With showFooter cleared the count is 10, which is exactly the removed row.
            notifyItemRemoved(getItemCount());
        }
    }

    public void removeItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside items. The footer position is
        // never a valid argument, because the footer has no list entry.
        items.remove(position);

        notifyItemRemoved(position);
        // Rows after the removed one move up by one. Rebinding them refreshes the even/odd
        // placeholder chosen from position % 2 and the position that onPostNoAuthor receives.
        notifyItemRangeChanged(position, items.size());
    }

    private int getLastPosition() {
        return getItemCount() - 1;
    }


    public void setListener(PostActionListener listener) {
        this.listener = listener;
    }

    public void setUseBackground(boolean useBackground) {
        this.useBackground = useBackground;
    }

    public void setFitImage(boolean fitImage) {
        this.fitImage = fitImage;
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView. The caller must call a notify
     * method so the rows match the new list.
     */
    public void setItems(List<Object> items) {
        this.items = items;
    }

    public void setHahaMode(boolean hahaMode) {
        this.hahaMode = hahaMode;
    }

    public void setAlternateBackground(boolean alternateBackground) {
        this.alternateBackground = alternateBackground;
    }

    public void setRoundCorners(boolean roundCorners) {
        this.roundCorners = roundCorners;
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
    }

    /**
     * Changes getItemCount right away without notifying, so the caller must notify the insertion
     * or removal of the footer row.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    @Override
    public int getItemCount() {
        // Example: 20 entries with the footer give 21 rows, and the footer sits at position 20,
        // just past the last list index.
        return showFooter ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test must run first, because the footer position equals items.size() and
        // items.get would throw for it.
        if (showFooter) {
            if (position == getItemCount() - 1) {
                return 2;
            }
            return resolveItemType(position);
        }
        return resolveItemType(position);
    }

    /**
     * The checks run in a fixed order and the first match wins. Any object that matches none of
     * the ad classes and is not a List falls through to code 1, and onBindViewHolder casts code 1
     * entries to Post.
     */
    private int resolveItemType(int position) {
        Object item = items.get(position);
        // The code for a null slot depends on AdConfig at the moment of the call. If that setting
        // changes, the same slot can report a different code than the one its holder was created
        // with.
        if (item == null) {
            // Empty slots are native ad rows of the primary network
            return AdConfig.getInstance().isAmPrimary() ? 4 : 3;
        } else if (item instanceof com.google.android.gms.ads.AdView) {
            return 5;
        } else if (item instanceof Mrec) {
            return 6;
        } else if (item instanceof NativeAdDetails) {
            return 9;
        } else if (item instanceof UnifiedNativeAd) {
            return 4;
        } else if (item instanceof NativeAd) {
            return 3;
        } else if (item instanceof List) {
            // An empty list, or a list whose first element is not a HashTagCategory, is treated as
            // a hash-tag list. Only the first element is checked.
            List list = ((List) item);
            if (list != null && list.size() > 0 && list.get(0) instanceof HashTagCategory) {
                return 8;
            }
            return 7;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The code is worked out again here rather than read from the holder, so it matches the
        // holder's class only while items and showFooter are unchanged since the holder was
        // created.
        int itemType = getItemViewType(position);
        if (itemType == 2) {
            LoadingHolder loadingHolder = (LoadingHolder) holder;
            // Footer rows have no list entry. Their only state is whether the progress bar is
            // shown.
            int progressVisible = footerHidden ? View.GONE : View.VISIBLE;
            loadingHolder.progressBar.setVisibility(progressVisible);
        } else if (itemType == 3) {
            // A null slot gets a holder for its code but is never bound, so it keeps whatever its
            // inflated or recycled views already show.
            if (items.get(position) != null)
                bindFacebookAd((FacebookAdHolder) holder, (NativeAd) items.get(position));
        } else if (itemType == 4) {
            if (items.get(position) != null) {
                UnifiedNativeAd unifiedNativeAd = (UnifiedNativeAd) items.get(position);
                AdmobAdHolder admobAdHolder = (AdmobAdHolder) holder;
                UnifiedNativeAdView adView = admobAdHolder.getUnifiedAdView();
                bindAdmobAd(unifiedNativeAd, adView, admobAdHolder);
            }
        } else if (itemType == 6) {
            if (items.get(position) != null) {
                Mrec mrec = (Mrec) items.get(position);
                RectangleAdHolder rectangleAdHolder = (RectangleAdHolder) holder;
                // A recycled holder may still contain the ad view of an earlier row. Clearing it
                // first keeps one ad view per row.
                if (rectangleAdHolder.rectangleAdLayout.getChildCount() > 0) {
                    rectangleAdHolder.rectangleAdLayout.removeAllViews();
                }
                rectangleAdHolder.rectangleAdLayout.addView(mrec);
            }
        } else if (itemType == 9) {
            if (items.get(position) != null) {
                NativeAdDetails nativeAdDetails = (NativeAdDetails) items.get(position);
                StartAppAdHolder startAppAdHolder = (StartAppAdHolder) holder;
                bindStartAppAd(context, nativeAdDetails, startAppAdHolder);
            }
        } else if (itemType == 5) {
            if (items.get(position) != null) {
                com.google.android.gms.ads.AdView adView = (com.google.android.gms.ads.AdView) items.get(position);
                RectangleAdHolder rectangleAdHolder = (RectangleAdHolder) holder;
                if (rectangleAdHolder.rectangleAdLayout.getChildCount() > 0) {
                    rectangleAdHolder.rectangleAdLayout.removeAllViews();
                }
                rectangleAdHolder.rectangleAdLayout.addView(adView);
                // A fresh ad request is sent on every bind. Scrolling the row out and back in
                // therefore loads the banner again.
                adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
            }
        } else if (itemType == 8) {
            if (items.get(position) != null) {
                CategoryListHolder categoryListHolder = (CategoryListHolder) holder;
                List<HashTagCategory> categories = (List<HashTagCategory>) items.get(position);
                // The category list is handed to the nested CategoryAdapter on each bind. Row
                // types 7 and 8 inflate the same layout but use different adapters.
                categoryListHolder.categoryAdapter.setItems(categories);
            }
        } else if (itemType == 7) {
            if (items.get(position) != null) {
                HashTagListHolder hashTagListHolder = (HashTagListHolder) holder;
                List hashTags = (List) items.get(position);
                // A new click listener is set on each bind. It forwards taps on the tag strip to
                // onHashTagSelected, which is separate from onHashTagClicked, used for tags inside
                // a post caption.
                hashTagListHolder.hashTagAdapter.setListener(new HashTagAdapter.HashTagClickListener() {
                    @Override
                    public void onHashTagClick(String hashTag) {
                        if (listener != null) {
                            listener.onHashTagSelected(hashTag);
                        }
                    }
                });
                hashTagListHolder.hashTagAdapter.setItems(hashTags);
            }
        } else if (itemType == 1) {
            final PostHolder postHolder = (PostHolder) holder;
            // The cast needs the entry to be a Post. Code 1 is also the fallback for any
            // unrecognised object, and such an object throws ClassCastException here.
            final Post post = (Post) items.get(position);
            // Two placeholder resources are chosen per row: evenRowPlaceholder is always the "even"
            // resource, and oddRowPlaceholder is "odd" or "even" by alternateBackground. Since
            // useEvenPlaceholder starts true and has no setter, the color resources are the ones
            // used.
            int oddRowPlaceholder, evenRowPlaceholder;
            if (useEvenPlaceholder) {
                if (alternateBackground) {
                    oddRowPlaceholder = cas2.wild.animal.photo.editor.R.color.place_holder_odd;
                } else {
                    oddRowPlaceholder = cas2.wild.animal.photo.editor.R.color.place_holder_even;
                }
                evenRowPlaceholder = cas2.wild.animal.photo.editor.R.color.place_holder_even;
            } else {
                if (alternateBackground) {
                    oddRowPlaceholder = cas2.wild.animal.photo.editor.R.drawable.place_holder_item_odd;
                } else {
                    oddRowPlaceholder = cas2.wild.animal.photo.editor.R.drawable.place_holder_item_even;
                }
                evenRowPlaceholder = cas2.wild.animal.photo.editor.R.drawable.place_holder_item_even;
            }
            // The loaded flag is reset on every bind, so the first tap after a bind always starts
            // a fresh Glide GIF load in toggleGif. The GIF marker overlay is shown until playback
            // starts.
            if (post.imageType == Post.TYPE_GIF) {
                post.setIsLoadedGif(false);
                postHolder.gifLoadingImage.setVisibility(View.VISIBLE);
                com.squareup.picasso.RequestCreator request;
                request = com.squareup.picasso.Picasso.with(context).load(post.imagePath);
                if (request != null) {
                    // Tagging each request with the context groups all of this adapter's Picasso
                    // loads, so they can be paused or cancelled together by that tag.
                    request.tag(context);
                    // Even rows always use the "even" placeholder, odd rows oddRowPlaceholder, so
                    // with alternateBackground set the feed alternates shades row by row. For
                    // example, rows 0 and 2 use the even resource and rows 1 and 3 use the odd
                    // one.
                    if (position % 2 == 0) {
                        request.placeholder(evenRowPlaceholder);
                        request.error(evenRowPlaceholder);
                        if (useBackground) {
                            postHolder.previewImage.setBackgroundResource(evenRowPlaceholder);
                        }
                    } else {
                        request.placeholder(oddRowPlaceholder);
                        request.error(oddRowPlaceholder);
                        if (useBackground) {
                            postHolder.previewImage.setBackgroundResource(oddRowPlaceholder);
                        }
                    }
                    if (roundCorners) {
                        // The second argument is the margin, zero here, so the corners are rounded
                        // on the image's full bounds.
                        request.transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(cornerRadius, 0));
                    }
                    if (fitImage) {
                        // fit() makes Picasso wait until the ImageView is measured and then resize
                        // the bitmap to its bounds.
                        request.fit();
                    }
                    request.into(postHolder.previewImage);
                }
            } else {
                // A recycled holder may still be running the spinner from a GIF row, so a still
                // image cancels and hides it before its own load.
                stopLoading(postHolder.loadingAnimation);
                postHolder.gifLoadingImage.setVisibility(View.GONE);
                com.squareup.picasso.RequestCreator request;
                request = com.squareup.picasso.Picasso.with(context).load(post.imagePath);
                if (request != null) {
                    request.tag(context);
                    if (position % 2 == 0) {
                        request.placeholder(evenRowPlaceholder);
                        request.error(evenRowPlaceholder);
                        if (useBackground) {
                            postHolder.previewImage.setBackgroundResource(evenRowPlaceholder);
                        }
                    } else {
                        request.placeholder(oddRowPlaceholder);
                        request.error(oddRowPlaceholder);
                        if (useBackground) {
                            postHolder.previewImage.setBackgroundResource(oddRowPlaceholder);
                        }
                    }
                    if (roundCorners) {
                        request.transform(new jp.wasabeef.picasso.transformations.RoundedCornersTransformation(cornerRadius, 0));
                    }
                    if (fitImage) {
                        request.fit();
                    }
                    request.into(postHolder.previewImage);
                }
            }

            // Listeners read postHolder.getAdapterPosition() at click time rather than capturing position, so they
            // report the holder's current position even after rows shift.
            if (post.author != null) {
                // The avatar is requested only for a non-null, non-empty URL. The avatar icon
                // serves both as the placeholder while loading and as the image on failure.
                if (post.author.avatarUrl != null && !post.author.avatarUrl.equals("")) {
                    com.squareup.picasso.RequestCreator avatarRequest = com.squareup.picasso.Picasso.with(context).load(post.author.avatarUrl);
                    avatarRequest.placeholder(cas2.wild.animal.photo.editor.R.drawable.ic_avatar_user_2);
                    avatarRequest.error(cas2.wild.animal.photo.editor.R.drawable.ic_avatar_user_2);
                    avatarRequest.fit();
                    avatarRequest.into(postHolder.avatarImage);
                }
                if (post.author.getDisplayName() != null) {
                    postHolder.titleText.setText(post.author.getDisplayName());
                    postHolder.titleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAuthorClicked(post, postHolder.getAdapterPosition());
                            }
                        }
                    });
                } else {
                    postHolder.titleText.setText("");
                    postHolder.titleText.setOnClickListener(null);
                }
                postHolder.avatarImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAuthorClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postHolder.avatarImage.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_avatar_user_2);
                postHolder.titleText.setText("");
                postHolder.titleText.setOnClickListener(null);
                postHolder.avatarImage.setOnClickListener(null);
                if (listener != null) {
                    // This is sent on every bind of an authorless post, not once per post, so it
                    // fires again each time the row scrolls into view. It passes the bind
                    // position, not getAdapterPosition().
                    listener.onPostNoAuthor(post, position);
                }
            }

            if (post.caption != null && !post.caption.equals("")) {
                postHolder.captionText.setVisibility(View.VISIBLE);
                postHolder.captionText.setText(post.caption);
            } else {
                postHolder.captionText.setVisibility(View.GONE);
            }
            // A negative dateTime is shown as a relative time of its negated value, and zero or
            // positive hides the date. For example, -5000 is passed to formatRelativeTime as 5000.
            if (post.dateTime >= 0) {
                postHolder.dateText.setVisibility(View.GONE);
            } else {
                postHolder.dateText.setVisibility(View.VISIBLE);
                postHolder.dateText.setText(DateFormatter.formatRelativeTime(context, -post.dateTime));
            }
            postHolder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a GIF preview toggles its playback and never reaches onPostClicked.
                    // Only non-GIF previews report the tap.
                    if (post.imageType == Post.TYPE_GIF) {
                        toggleGif(post, postHolder, true);
                    } else {
                        if (listener != null) {
                            listener.onPostClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                }
            });
            if (postHolder.selectedImage != null) {
                // The marker view may be missing from the layout, which is why it is checked for
                // null. When present it is shown only on the row at selectedPosition.
                if (position == selectedPosition) {
                    postHolder.selectedImage.setVisibility(View.VISIBLE);
                } else {
                    postHolder.selectedImage.setVisibility(View.GONE);
                }
            }
            postHolder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onLikeClicked(post, postHolder.getAdapterPosition());
                    }
                }
            });
            postHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCommentClicked(post, postHolder.getAdapterPosition());
                    }
                }
            });
            postHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFollowClicked(post, postHolder.getAdapterPosition());
                    }
                }
            });
            // Example: one like shows "1 like" and three likes show "3 likes". In haha mode only
            // the number is shown. With a null or empty list, both the count text and its icon are
            // hidden.
            if (post.likedList != null && post.likedList.size() > 0) {
                postHolder.likeCountText.setVisibility(View.VISIBLE);
                postHolder.likeCountIcon.setVisibility(View.VISIBLE);
                if (hahaMode) {
                    postHolder.likeCountIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_haha_total);
                    postHolder.likeCountText.setText("" + post.likedList.size());
                } else {
                    postHolder.likeCountIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_love_press);
                    postHolder.likeCountText.setText("" + post.likedList.size() + (post.likedList.size() > 1 ? " likes" : " like"));
                }
                postHolder.likeCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLikesClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
                postHolder.likeCountIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLikesClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postHolder.likeCountText.setVisibility(View.GONE);
                postHolder.likeCountIcon.setVisibility(View.GONE);
            }
            // The like button's label and pressed icon come from post.isLiked(). The not-funny
            // controls exist only in haha mode and are hidden in the other branch.
            if (hahaMode) {
                postHolder.likeButtonText.setText("Haha");
                if (post.isLiked()) {
                    postHolder.likeButtonIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_haha_pressed);
                } else {
                    postHolder.likeButtonIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_haha);
                }
                postHolder.notFunnyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            List<String> selectedTags = postHolder.getSelectedTags();
                            // The tags are read from the caption highlighter at click time, so
                            // they reflect the caption currently in this holder.
                            listener.onNotFunnyClicked(selectedTags, post, postHolder.getAdapterPosition());
                        }
                    }
                });

                User currentUser = SessionState.currentUser;
                // The pressed not-funny icon needs a logged-in user and a post with an author.
                // Every other case shows the plain icon.
                if (currentUser == null) {
                    postHolder.notFunnyIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_not_funny);
                } else {
                    if (post.author == null) {
                        postHolder.notFunnyIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_not_funny);
                    } else {
                        if (post.isNotFunnyByCurrentUser(currentUser.userId)) {
                            postHolder.notFunnyIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_not_funny_pressed);
                        } else {
                            postHolder.notFunnyIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_not_funny);
                        }
                    }
                }

                postHolder.notFunnyButton.setVisibility(View.VISIBLE);
                // The count layout is shown only for a positive total. For example, 0 hides it and
                // 4 shows "4".
                int notFunnyTotal = post.getNotFunnyCount();
                if (notFunnyTotal > 0) {
                    postHolder.notFunnyCountText.setText("" + notFunnyTotal);
                    postHolder.notFunnyCountLayout.setVisibility(View.VISIBLE);
                } else {
                    postHolder.notFunnyCountLayout.setVisibility(View.GONE);
                }
            } else {
                postHolder.notFunnyCountLayout.setVisibility(View.GONE);
                postHolder.notFunnyButton.setVisibility(View.GONE);
                if (post.isLiked()) {
                    postHolder.likeButtonIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_loved);
                    postHolder.likeButtonText.setText("Unlike");
                } else {
                    postHolder.likeButtonIcon.setImageResource(cas2.wild.animal.photo.editor.R.drawable.ic_love);
                    postHolder.likeButtonText.setText("Like");
                }
            }
            // A non-empty comment list shows "1 comment" or "N comments" with a separator dot, and
            // tapping the count also calls onCommentClicked. An empty or null list hides both.
            if (post.commentList != null && post.commentList.size() > 0) {
                postHolder.commentCountText.setVisibility(View.VISIBLE);
                postHolder.dotText.setVisibility(View.VISIBLE);
                postHolder.commentCountText.setText("" + post.commentList.size() + (post.commentList.size() > 1 ? " comments" : " comment"));
                postHolder.commentCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCommentClicked(post, postHolder.getAdapterPosition());
                        }
                    }
                });
            } else {
                postHolder.commentCountText.setVisibility(View.GONE);
                postHolder.dotText.setVisibility(View.GONE);
            }

            User currentUser = SessionState.currentUser;
            // Logged out, the button always reads Follow. Logged in, it is hidden for authorless
            // posts and for the user's own posts, and otherwise reads Following or Follow
            // depending on the author's follow state.
            if (currentUser == null) {
                postHolder.followButton.setVisibility(View.VISIBLE);
                postHolder.followButton.setText(context.getResources().getString(cas2.wild.animal.photo.editor.R.string.follow));
            } else {
                if (post.author == null) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else if (post.author.userId.equals(currentUser.userId)) {
                    postHolder.followButton.setVisibility(View.GONE);
                } else if (post.author.isFollowedByUser(SessionState.currentUser.userId)) {
                    postHolder.followButton.setVisibility(View.VISIBLE);
                    postHolder.followButton.setText(context.getResources().getString(cas2.wild.animal.photo.editor.R.string.following));
                } else {
                    postHolder.followButton.setVisibility(View.VISIBLE);
                    postHolder.followButton.setText(context.getResources().getString(cas2.wild.animal.photo.editor.R.string.follow));
                }
            }

            // The edit button needs all four conditions: a logged-in user, a post with an author,
            // that author being the current user, and the showEditButton flag.
            if (SessionState.currentUser != null && post.author != null && SessionState.currentUser.userId.equals(post.author.userId) && showEditButton) {
                postHolder.editButton.setVisibility(View.VISIBLE);
                postHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            List<String> selectedTags = postHolder.getSelectedTags();
                            listener.onEditClicked(view, post, postHolder.getAdapterPosition(), selectedTags);
                        }
                    }
                });
            } else {
                postHolder.editButton.setVisibility(View.GONE);
            }
            // The in-post ad area is hidden on every post bind. Ads appear only as separate rows
            // of their own types.
            postHolder.adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each code has its own layout, except that 5 and 6 share the rectangle layout and 7 and 8
        // share the tag-strip layout. Any other code, including 1, falls through to a post row.
        if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_bottom, parent, false);
            return new LoadingHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_ads, parent, false);
            return new FacebookAdHolder(v);
        } else if (viewType == 4) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_ads_admob_unified, parent, false);
            return new AdmobAdHolder(v);
        } else if (viewType == 5 || viewType == 6) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_ads_rectangle, parent, false);
            return new RectangleAdHolder(v);
        } else if (viewType == 9) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_ads_startapp, parent, false);
            return new StartAppAdHolder(v);
        } else if (viewType == 8) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_hash_tag_text, parent, false);
            return new CategoryListHolder(v);
        } else if (viewType == 7) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(cas2.wild.animal.photo.editor.R.layout.item_social_hash_tag_text, parent, false);
            return new HashTagListHolder(v);
        }
        View v = LayoutInflater.from(parent.getContext())
                .inflate(cas2.wild.animal.photo.editor.R.layout.item_social, parent, false);
        // The listener is captured when the holder is created, for caption hash-tag clicks. A
        // later setListener does not reach holders that already exist, so set it before rows are
        // created.
        return new PostHolder(v, listener);
    }

    /**
     * Acts only when the post was flagged as loaded and the holder currently shows a running Glide
     * GifDrawable. It then stops the drawable and shows the GIF marker again. A null holder or a
     * non-post holder is ignored.
     */
    public void stopGif(Post post, RecyclerView.ViewHolder holder) {
        if (post.isIsLoadedGif()) {
            if (holder != null) {
                if (holder instanceof PostHolder) {
                    PostHolder postHolder = (PostHolder) holder;
                    Drawable drawable = postHolder.previewImage.getDrawable();
                    if (drawable != null) {
                        if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) drawable;
                            if (gifDrawable.isRunning()) {
                                gifDrawable.stop();
                                postHolder.gifLoadingImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Called from the preview click with isPlayGif true. Trace: the first tap after a bind finds
     * the flag false, so it loads through Glide. A later tap finds a running GifDrawable and stops
     * it. The tap after that starts it again. A tap while the Picasso still image is still showing
     * does nothing.
     */
    private void toggleGif(Post post, PostHolder holder, boolean isPlayGif) {
        if (post.isIsLoadedGif()) {
            Drawable drawable = holder.previewImage.getDrawable();
            // The flag says the GIF was loaded but the view is empty, so the GIF is loaded again
            // with the same spinner-and-listener flow as the first load.
            if (drawable == null) {
                post.setIsLoadedGif(true);
                holder.gifLoadingImage.setVisibility(View.GONE);
                showLoading(holder.loadingAnimation);
                com.bumptech.glide.RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> requestBuilder = com.bumptech.glide.Glide.with(context).asGif();
                requestBuilder.load(post.imagePath);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .placeholder(cas2.wild.animal.photo.editor.R.color.place_holder_even)
                        .error(cas2.wild.animal.photo.editor.R.color.place_holder_even);
                requestBuilder.apply(options);
                // Both callbacks return false, so Glide still puts the result or the error color
                // into the ImageView itself. Only success cancels and hides the spinner.
                requestBuilder.listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                            com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                            com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        stopLoading(holder.loadingAnimation);
                        return false;
                    }
                });
                requestBuilder.into(holder.previewImage);
            } else {
                // Only a GifDrawable can be toggled. Any other drawable, such as Picasso's still
                // image during a load, leaves the row unchanged.
                if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                    com.bumptech.glide.load.resource.gif.GifDrawable gifDrawable = (com.bumptech.glide.load.resource.gif.GifDrawable) drawable;
                    if (gifDrawable.isRunning()) {
                        if (isPlayGif) {
                            gifDrawable.stop();
                            hideLoading(holder.loadingAnimation);
                            holder.gifLoadingImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        gifDrawable.start();
                        hideLoading(holder.loadingAnimation);
                        holder.gifLoadingImage.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // The flag is set before the request, so a second tap during the load takes the
            // loaded-flag path above instead of starting another load.
            post.setIsLoadedGif(true);
            showLoading(holder.loadingAnimation);
            holder.gifLoadingImage.setVisibility(View.GONE);
            com.bumptech.glide.RequestBuilder<com.bumptech.glide.load.resource.gif.GifDrawable> requestBuilder = com.bumptech.glide.Glide.with(context).asGif();
            requestBuilder.load(post.imagePath);
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .error(cas2.wild.animal.photo.editor.R.color.place_holder_even);
            requestBuilder.apply(options);
            requestBuilder.listener(new com.bumptech.glide.request.RequestListener<com.bumptech.glide.load.resource.gif.GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model,
                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.gif.GifDrawable resource, Object model,
                        com.bumptech.glide.request.target.Target<com.bumptech.glide.load.resource.gif.GifDrawable> target,
                        com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    stopLoading(holder.loadingAnimation);
                    return false;
                }
            });
            requestBuilder.into(holder.previewImage);
        }
    }

    /**
     * Most callbacks get the position from getAdapterPosition() at click time. This can be
     * RecyclerView.NO_POSITION (-1) if the row was removed before the click is handled.
     */
    public interface PostActionListener {
        void onPostClicked(Post post, int position);

        void onPostNoAuthor(Post post, int position);

        void onLikeClicked(Post post, int position);

        void onFollowClicked(Post post, int position);

        void onCommentClicked(Post post, int position);

        void onLikesClicked(Post post, int position);

        void onAuthorClicked(Post post, int position);

        void onEditClicked(View v, Post post, int position, List<String> selectedTags);

        void onHashTagClicked(String hashTag);

        void onHashTagSelected(String hashTag);

        void onNotFunnyClicked(List<String> selectedTags, Post post, int position);
    }

    /**
     * The holder is created once per inflated post row and reused across binds, so every view
     * state that onBindViewHolder sets must be set on every bind.
     */
    public static class PostHolder extends RecyclerView.ViewHolder {
        private ImageView previewImage;
        private TextView titleText;
        private TextView captionText;
        private TextView dateText;
        private RelativeLayout likeButton;
        private RelativeLayout commentButton;

        private TextView likeCountText;
        private TextView commentCountText;
        private Button followButton;
        private ImageView avatarImage;
        private ImageView likeCountIcon;
        private TextView likeButtonText;
        private ImageView likeButtonIcon;
        private TextView dotText;
        private ImageButton editButton;
        private ImageView selectedImage;
        private Switch hideSwitch;
        private ImageView gifLoadingImage;
        private LottieAnimationView loadingAnimation;
        private RelativeLayout notFunnyButton;
        private ImageView notFunnyIcon;
        private LinearLayout notFunnyCountLayout;
        private TextView notFunnyCountText;
        private LinearLayout adLayout;
        private Button addMoreLikeButton;
        private Switch hideCategorySwitch;
        private LinearLayout hideCategoryLayout;
        private com.hashtag.text.highlight.HashTagHighlighter hashTagView;

        public PostHolder(View itemView, final PostActionListener listener) {
            super(itemView);
            previewImage = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_social_preview);
            titleText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_title);
            captionText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_caption);
            dateText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_social_date_time);
            likeButton = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.btn_item_social_like);
            commentButton = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.btn_item_social_comment);
            likeCountText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_like_total);
            commentCountText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_comment);
            followButton = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.btn_item_social_follow);
            avatarImage = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_social_avatar);
            likeCountIcon = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_social_like_total);
            likeButtonText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_like_btn);
            likeButtonIcon = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_social_like_btn);
            dotText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_dot);
            editButton = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_social_edit_post);
            selectedImage = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_selected);
            hideSwitch = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.swc_item_social_hide);
            gifLoadingImage = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_social_gif_loading);
            loadingAnimation = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.lav_item_social_loading);
            notFunnyButton = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.btn_item_social_not_funny);
            notFunnyIcon = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.imv_item_social_not_funny);
            notFunnyCountLayout = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.ll_item_social_not_funny_total);
            notFunnyCountText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_not_funny_total);
            adLayout = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.ll_item_social_ad);
            addMoreLikeButton = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.btn_item_social_add_more_like);
            hideCategorySwitch = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.swc_item_social_hide_category);
            hideCategoryLayout = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.ll_item_social_hide_category);
            // The highlight color is resolved from the item view's context when the holder is
            // created. Taps on tags in the caption go to onHashTagClicked.
            hashTagView = com.hashtag.text.highlight.HashTagHighlighter.Creator.create(androidx.core.content.ContextCompat.getColor(itemView.getContext(), cas2.wild.animal.photo.editor.R.color.hash_tag_highlight), new com.hashtag.text.highlight.HashTagHighlighter.OnHashTagClickListener() {
                @Override
                public void onHashTagClicked(String hashTag) {
                    if (listener != null) {
                        listener.onHashTagClicked(hashTag);
                    }
                }
            });
            // The highlighter is attached to the caption view, and getSelectedTags reads its tags
            // back for the not-funny and edit callbacks.
            hashTagView.attachTo(captionText);

        }

        private List<String> getSelectedTags() {
            return hashTagView.getHashTags();
        }
    }

    public static class LoadingHolder extends RecyclerView.ViewHolder {
        /**
         * Shown or hidden on each bind according to footerHidden.
         */
        private ProgressBar progressBar;

        public LoadingHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.pgb_item_social_bottom);
        }
    }

    /**
     * The fields are package-private so that bindFacebookAd can fill them. bodyText is checked for
     * null before use.
     */
    public static class FacebookAdHolder extends RecyclerView.ViewHolder {
        LinearLayout choicesContainer;
        ImageView iconImage;
        TextView titleText;
        com.facebook.ads.MediaView mediaView;
        TextView socialContextText;
        TextView bodyText;
        TextView sponsoredText;
        Button ctaButton;

        public FacebookAdHolder(View view) {
            super(view);
            choicesContainer = view.findViewById(cas2.wild.animal.photo.editor.R.id.ad_choices_container);
            iconImage = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_icon);
            titleText = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_title);
            mediaView = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_media);
            socialContextText = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_social_context);
            bodyText = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_body);
            sponsoredText = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_sponsored_label);
            ctaButton = view.findViewById(cas2.wild.animal.photo.editor.R.id.native_ad_call_to_action);
        }
    }

    /**
     * Every asset view is registered with the UnifiedNativeAdView once, at creation, so
     * bindAdmobAd can later cast the registered views and call setNativeAd.
     */
    public static class AdmobAdHolder extends RecyclerView.ViewHolder {
        private UnifiedNativeAdView unifiedAdView;
        private TextView adDotText;

        public AdmobAdHolder(View itemView) {
            super(itemView);
            unifiedAdView = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_view);
            MediaView mediaView = unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_media);
            unifiedAdView.setMediaView(mediaView);
            // When the SDK adds an image child to the media view, it is forced to a fixed height
            // from resources and center-cropped, so image ads share one row height.
            mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    if (child instanceof ImageView) {
                        ImageView imageView = (ImageView) child;
                        imageView.getLayoutParams().height = (int) parent.getContext().getResources().getDimension(cas2.wild.animal.photo.editor.R.dimen.max_height_media_view_admob);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.requestLayout();
                    }
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {

                }
            });
            unifiedAdView.setHeadlineView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_headline));
            unifiedAdView.setBodyView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_body));
            unifiedAdView.setCallToActionView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_call_to_action));
            unifiedAdView.setIconView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_app_icon));
            unifiedAdView.setPriceView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_price));
            unifiedAdView.setStarRatingView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_stars));
            unifiedAdView.setStoreView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_store));
            unifiedAdView.setAdvertiserView(unifiedAdView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_advertiser));
            adDotText = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.txt_item_social_ad_dot);
        }

        public UnifiedNativeAdView getUnifiedAdView() {
            return unifiedAdView;
        }
    }

    public static class RectangleAdHolder extends RecyclerView.ViewHolder {
        LinearLayout rectangleAdLayout;

        public RectangleAdHolder(View itemView) {
            super(itemView);
            rectangleAdLayout = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.ll_item_social_ad_rectangle);
        }
    }

    /**
     * The layout's root view must itself be a RecyclerView, or the cast throws. The horizontal
     * strip's adapter is created once per holder and gets new items on each bind.
     */
    public static class HashTagListHolder extends RecyclerView.ViewHolder {
        RecyclerView tagList;
        HashTagAdapter hashTagAdapter;

        public HashTagListHolder(View itemView) {
            super(itemView);
            tagList = (RecyclerView) itemView;
            tagList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            hashTagAdapter = new HashTagAdapter(cas2.wild.animal.photo.editor.R.layout.item_feed_hash_tag_text);
            tagList.setAdapter(hashTagAdapter);
        }
    }

    public static class CategoryListHolder extends RecyclerView.ViewHolder {
        RecyclerView categoryList;
        CategoryAdapter categoryAdapter;

        /**
         * The category strip shares the tag-strip layout. It differs only in its adapter and in
         * the spacing decoration added once here.
         */
        public CategoryListHolder(View itemView) {
            super(itemView);
            categoryList = (RecyclerView) itemView;
            categoryList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            categoryAdapter = new CategoryAdapter(itemView.getContext());
            categoryList.setAdapter(categoryAdapter);
            int spacing = (int) itemView.getContext().getResources().getDimension(cas2.wild.animal.photo.editor.R.dimen.sticker_gllery_grid_item_layout_padding);
            categoryList.addItemDecoration(new GridSpacingItemDecoration(spacing, 1));
        }
    }

    public static class StartAppAdHolder extends RecyclerView.ViewHolder {
        private LinearLayout adLayout;
        private ImageView appIconView;
        private TextView headlineText;
        private TextView bodyText;
        private ImageView mediaImage;
        private Button ctaButton;

        public StartAppAdHolder(View itemView) {
            super(itemView);
            adLayout = itemView.findViewById(cas2.wild.animal.photo.editor.R.id.ad_view);
            appIconView = adLayout.findViewById(cas2.wild.animal.photo.editor.R.id.ad_app_icon);
            headlineText = adLayout.findViewById(cas2.wild.animal.photo.editor.R.id.ad_headline);
            bodyText = adLayout.findViewById(cas2.wild.animal.photo.editor.R.id.ad_body);
            mediaImage = adLayout.findViewById(cas2.wild.animal.photo.editor.R.id.ad_media);
            ctaButton = adLayout.findViewById(cas2.wild.animal.photo.editor.R.id.ad_call_to_action);
        }
    }

    /**
     * Both hides the animation and cancels it. hideLoading below only hides the view.
     */
    private void stopLoading(LottieAnimationView loadingAnimation) {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.GONE);
            loadingAnimation.cancelAnimation();
        }
    }


    /**
     * Called only for non-null entries of code 3. Fills the text fields, adds the AdChoices icon,
     * then registers the views for interaction.
     */
    private void bindFacebookAd(FacebookAdHolder holder, NativeAd nativeAd) {
        // Unregistering first frees views that a recycled holder may still have registered for an
        // earlier ad, before they are registered for this one.
        nativeAd.unregisterView();
        holder.titleText.setText(nativeAd.getAdvertiserName());
        if (holder.bodyText != null) {
            holder.bodyText.setText(nativeAd.getAdBodyText());
        }
        holder.socialContextText.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift when
        // an ad has no call to action.
        holder.ctaButton.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        holder.ctaButton.setText(nativeAd.getAdCallToAction());
        holder.sponsoredText.setText(nativeAd.getSponsoredTranslation());

        // Add the AdChoices icon
        if (holder.choicesContainer.getChildCount() <= 0) {
            // The icon is added only while the container is empty, so a recycled holder keeps a
            // single AdChoices view.
            AdChoicesView adChoicesView = new AdChoicesView(holder.itemView.getContext(), nativeAd, true);
            holder.choicesContainer.addView(adChoicesView, 0);
        }

        // Only the title and the call-to-action button are registered as click targets, along with
        // the media and icon views passed separately below.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(holder.titleText);
        clickableViews.add(holder.ctaButton);

        nativeAd.registerViewForInteraction(
                holder.itemView,
                holder.mediaView,
                holder.iconImage,
                clickableViews);
    }

    /**
     * Fills each registered asset view from the ad, then hands the ad to the view last with
     * setNativeAd.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView, AdmobAdHolder admobAdHolder) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        com.google.android.gms.ads.formats.NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The separator dot is visible only when both price and store exist. Example: price null
        // and store present gives dot GONE, price GONE and store VISIBLE. Both null makes all
        // three INVISIBLE so they keep their space.
        if (nativeAd.getPrice() == null && nativeAd.getStore() == null) {
            admobAdHolder.adDotText.setVisibility(View.INVISIBLE);
            adView.getPriceView().setVisibility(View.INVISIBLE);
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            if (nativeAd.getPrice() == null || nativeAd.getStore() == null) {
                admobAdHolder.adDotText.setVisibility(View.GONE);
            } else {
                admobAdHolder.adDotText.setVisibility(View.VISIBLE);
            }
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.GONE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }
            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.GONE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }
        }

        // Optional fields are hidden with GONE when absent and made visible again when present,
        // because a recycled view may still be hidden from an earlier ad.
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Loads the animation from the app's "loading.json" asset on each call, sets it to loop, and
     * starts it before showing the view.
     */
    private void showLoading(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null) {
            lottieAnimationView.setAnimation("loading.json");
            lottieAnimationView.loop(true);
            lottieAnimationView.playAnimation();
            lottieAnimationView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only changes visibility and does not cancel the animation, unlike stopLoading.
     */
    private void hideLoading(LottieAnimationView lottieAnimationView) {
        if (lottieAnimationView != null) {
            lottieAnimationView.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so it depends only on its arguments. A null ad is ignored, and any exception while
     * filling the views is caught and printed, so a faulty ad does not abort the bind.
     */
    private static void bindStartAppAd(Context context, NativeAdDetails nativeAdDetails, StartAppAdHolder startAppAdHolder) {
        if (nativeAdDetails != null) {
            try {
                com.squareup.picasso.Picasso.with(context).load(nativeAdDetails.getSecondaryImageUrl()).into(startAppAdHolder.appIconView); // App Icon
                com.squareup.picasso.Picasso.with(context).load(nativeAdDetails.getImageUrl()).into(startAppAdHolder.mediaImage); // App Image
                startAppAdHolder.headlineText.setText(nativeAdDetails.getTitle()); // Title
                startAppAdHolder.bodyText.setText(nativeAdDetails.getDescription()); // Description
                // The button reads "Install" for app ads and "Open" for all others.
                startAppAdHolder.ctaButton.setText(nativeAdDetails.isApp() ? "Install" : "Open"); // Button
                nativeAdDetails.registerViewForInteraction(startAppAdHolder.adLayout); // Register the whole ad layout for clicks
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
