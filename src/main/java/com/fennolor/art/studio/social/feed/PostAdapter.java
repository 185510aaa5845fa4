/*
 * Shows posts as a grid of image cells, loading each post's image with Picasso and marking gif
 * posts, and reports taps to a PostClickListener. The cell layout is passed in, and a width and
 * height set before cells are created override that layout's size. The post list can be swapped
 * with updatePosts, after which the caller must notify the adapter itself.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.social.model.Post;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The post grid of a profile: one image cell per post, with a mark on gif posts.
 */
public class PostAdapter extends RecyclerView.Adapter<PostAdapter.Holder> {

    public interface PostClickListener {
        void onPostClicked(Post post, int position);
    }

    private List<Post> posts;
    private final Context context;
    private final int itemLayoutRes;
    /**
     * Cell size in pixels; zero, the default, or less keeps the layout's own size.
     */
    private float itemWidth;
    private float itemHeight;
    private PostClickListener listener;

    public PostAdapter(List<Post> posts, Context context, int itemLayoutRes) {
        this.posts = posts;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
    }

    /**
     * Read only in onCreateViewHolder, so cells already created keep their old width.
     */
    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setPostClickListener(PostClickListener listener) {
        this.listener = listener;
    }

    /**
     * Swaps the list; the caller notifies.
     */
    public void updatePosts(List<Post> posts) {
        this.posts = posts;
    }

    @Override
    public long getItemId(int position) {
        Post post = posts.get(position);
        // Uses the hash of postId, so the id follows a post when it moves; a post without a postId
        // falls back to its position.
        return post.postId != null ? post.postId.hashCode() : position;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayoutRes, parent, false);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The float is truncated, so 120.7 becomes a width of 120.
        if (itemWidth > 0) {
            params.width = (int) itemWidth;
        }
        if (itemHeight > 0) {
            params.height = (int) itemHeight;
        }
        view.setLayoutParams(params);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Post post = posts.get(position);
        if (!TextUtils.isEmpty(post.imagePath)) {
            // fit() waits until the cell is measured and scales to its size, and centerCrop fills
            // the cell by cropping the longer side. The same placeholder shows while loading and
            // on failure.
            Picasso.with(context).load(post.imagePath)
                    .placeholder(R.drawable.place_holder_item_even)
                    .error(R.drawable.place_holder_item_even)
                    .fit().centerCrop()
                    .into(holder.previewImage);
        } else {
            // Without a path the placeholder is set directly, replacing any image left from the
            // post this reused cell showed before.
            holder.previewImage.setImageResource(R.drawable.place_holder_item_even);
        }
        // Set in both cases because cells are reused between gif and non-gif posts.
        holder.gifMark.setVisibility(post.imageType == Post.TYPE_GIF ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is taken at tap time; NO_POSITION means the cell no longer maps to an
                // item.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onPostClicked(posts.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts == null ? 0 : posts.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView previewImage;
        final ImageView gifMark;

        Holder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.imv_item_profile_social);
            gifMark = itemView.findViewById(R.id.imv_item_profile_social_gif);
        }
    }
}
