/*
 * Shows a list of users, each row with an avatar, a name, a tint for highlighted users and a
 * follow button whose text and selected state show whether the signed-in user follows that user.
 * Data comes in only through setUsers, which also rebinds the whole list. Row taps and
 * follow-button taps go to one OnUserActionListener. loadAvatar is package-level so
 * NotificationAdapter loads avatars the same way.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of users (followers, following, likers) with a follow button on every row but the
 * signed-in user's own. Highlighted users get a tinted row.
 */
public class SocialUserAdapter extends RecyclerView.Adapter<SocialUserAdapter.Holder> {

    /**
     * onUserClick fires for a tap anywhere on the row, onFollowClick only for the follow button;
     * both get the user and the row's position at tap time.
     */
    public interface OnUserActionListener {
        void onUserClick(User user, int position);

        void onFollowClick(User user, int position);
    }

    private final FragmentActivity activity;
    /**
     * Starts empty and is never set to null, so getItemCount needs no null check.
     */
    private List<User> users = new ArrayList<>();
    private OnUserActionListener listener;

    public SocialUserAdapter(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setUsers(List<User> users) {
        // A null list is replaced with an empty one, and notifyDataSetChanged rebinds every row.
        this.users = users != null ? users : new ArrayList<User>();
        notifyDataSetChanged();
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_social_list_user, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        User user = users.get(position);
        loadAvatar(activity, user.avatarUrl, holder.avatarImage);
        holder.nameText.setText(user.getDisplayName());
        holder.itemView.setBackgroundColor(user.isHighLight()
                ? ContextCompat.getColor(activity, R.color.social_row_highlight) : 0);
        // With nobody signed in, or on the signed-in user's own row, there is nothing to follow,
        // so the button is hidden; the other branch shows it again because rows are reused.
        if (SessionState.currentUser == null || SessionState.currentUser.userId.equals(user.userId)) {
            holder.followButton.setVisibility(View.GONE);
        } else {
            holder.followButton.setVisibility(View.VISIBLE);
            // A follow state set locally on the user through followByCurrentUser wins over its
            // stored follower list.
            boolean following = user.isFollowedByUser(SessionState.currentUser.userId);
            holder.followButton.setText(following ? R.string.following : R.string.follow);
            // Selected mirrors following, so state-based styling of the button can tell the two
            // apart.
            holder.followButton.setSelected(following);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position is taken at tap time; NO_POSITION means the row no longer maps to an
                // item.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onUserClick(users.get(adapterPosition), adapterPosition);
                }
            }
        });
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onFollowClick(users.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Shows the default avatar, replaced by the one at avatarUrl when there is one. The social
     * lists of this package share it.
     */
    static void loadAvatar(Context context, String avatarUrl, ImageView avatarImage) {
        // The default is set first so a reused view never shows the previous user's avatar while
        // the new one loads, and it stays when the URL is null or empty.
        avatarImage.setImageResource(R.drawable.ic_avatar_user_2);
        if (!TextUtils.isEmpty(avatarUrl)) {
            Picasso.with(context).load(avatarUrl)
                    .placeholder(R.drawable.ic_avatar_user_2)
                    .error(R.drawable.ic_avatar_user_2)
                    .into(avatarImage);
        }
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;
        final Button followButton;

        Holder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.imv_item_social_list_user_avatar);
            nameText = itemView.findViewById(R.id.txt_item_social_list_user_name);
            followButton = itemView.findViewById(R.id.btn_item_social_list_user_follow);
        }
    }
}
