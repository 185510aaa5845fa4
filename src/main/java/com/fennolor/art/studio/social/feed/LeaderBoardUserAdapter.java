/*
 * Renders one leader-board list in which null entries become header rows showing the description
 * given at construction, and every other entry becomes a ranked user row. The view type comes from
 * whether an entry is null. Binding tells the two kinds apart by holder class. The count column
 * shows follower totals when the list type is LeaderBoardTab.TYPE_FOLLOWER, and like totals
 * otherwise. The follow button's label and selected state come from the signed-in user's following
 * list in SessionState. Profile and follow taps go to one listener with the entry at the tapped
 * position.
 */
package com.fennolor.art.studio.social.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.LeaderBoardTab;
import com.fennolor.art.studio.social.model.UserForLeaderBoard;

import java.util.List;

/**
 * One leader-board list. The null entry at position 0 is the header with the tab's description;
 * the others are ranked users with their like or follower total and a follow button.
 */
public class LeaderBoardUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnUserClickListener {
        void onProfileClick(UserForLeaderBoard user, int position);

        void onFollowClick(UserForLeaderBoard user, int position);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_USER = 1;

    private final FragmentActivity activity;
    private final List<UserForLeaderBoard> users;
    /**
     * Only compared with LeaderBoardTab.TYPE_FOLLOWER. Any other value shows like totals.
     */
    private final int type;
    private final String description;
    private OnUserClickListener listener;

    public LeaderBoardUserAdapter(FragmentActivity activity, List<UserForLeaderBoard> users, int type, String description) {
        this.activity = activity;
        this.users = users;
        this.type = type;
        this.description = description;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Nullness alone picks the layout, so a null at any position gets the header row, not only
        // at position 0.
        return users.get(position) == null ? TYPE_HEADER : TYPE_USER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_leader_board_header, parent, false));
        }
        return new UserHolder(inflater.inflate(R.layout.item_leader_board_user, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need only the description text. They get no click handling.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).descriptionText.setText(description);
            return;
        }
        final UserHolder userHolder = (UserHolder) holder;
        UserForLeaderBoard user = users.get(position);
        // The rank is the raw adapter position. With the header at 0, the first user at position 1
        // shows rank 1, and the third user at position 3 shows rank 3. This numbering holds only
        // while exactly one header comes first.
        userHolder.rankText.setText(String.valueOf(position));
        userHolder.nameText.setText(user.displayName);
        // For example, a user with 12 followers and 40 likes shows 12 in the follower list and 40
        // in any other list.
        long count = type == LeaderBoardTab.TYPE_FOLLOWER ? user.followerTotal : user.likeTotal;
        userHolder.countText.setText(String.valueOf(count));
        SocialUserAdapter.loadAvatar(activity, user.avatarUrl, userHolder.avatarImage);
        // Visibility is set in both branches so a recycled row never keeps the wrong button state.
        // The signed-in user's own row has no follow button.
        if (SessionState.currentUser != null && SessionState.currentUser.userId.equals(user.userId)) {
            userHolder.followButton.setVisibility(View.GONE);
        } else {
            userHolder.followButton.setVisibility(View.VISIBLE);
            // When nobody is signed in, following is false, so the button reads follow and is not
            // selected.
            boolean following = SessionState.currentUser != null
                    && user.isFollowingByUser(SessionState.currentUser.followingList);
            userHolder.followButton.setText(following ? R.string.following : R.string.follow);
            userHolder.followButton.setSelected(following);
        }
        // The avatar and the name both open the profile. The entry is looked up by the position at
        // tap time.
        View.OnClickListener profileClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = userHolder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onProfileClick(users.get(adapterPosition), adapterPosition);
                }
            }
        };
        userHolder.avatarImage.setOnClickListener(profileClick);
        userHolder.nameText.setOnClickListener(profileClick);
        userHolder.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow taps only report the user and position. The button's label changes only
                // when the row is bound again.
                int adapterPosition = userHolder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onFollowClick(users.get(adapterPosition), adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    static class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView descriptionText;

        HeaderHolder(View itemView) {
            super(itemView);
            descriptionText = itemView.findViewById(R.id.txt_item_leader_board_description);
        }
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView rankText;
        final ImageView avatarImage;
        final TextView nameText;
        final TextView countText;
        final Button followButton;

        UserHolder(View itemView) {
            super(itemView);
            rankText = itemView.findViewById(R.id.txt_item_leader_board_rank);
            avatarImage = itemView.findViewById(R.id.imv_item_leader_board_avatar);
            nameText = itemView.findViewById(R.id.txt_item_leader_board_name);
            countText = itemView.findViewById(R.id.txt_item_leader_board_count);
            followButton = itemView.findViewById(R.id.btn_item_leader_board_follow);
        }
    }
}
