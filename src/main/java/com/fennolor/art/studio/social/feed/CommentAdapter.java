/*
 * Binds each comment to a row with the author's avatar, name, text and relative time, and forwards
 * avatar, name and menu taps to one listener. Two things are decided again on every bind. The
 * highlight comes from the comment's highlight flag. The menu button shows only when the comment's
 * author id matches the signed-in user in SessionState. removeCommentAt edits the held list in
 * place and animates just that row away.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.data.DateFormatter;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.social.model.Comment;
import com.fennolor.art.studio.social.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments of one post. The list is the post's own comment list, so comments appended to it
 * show after a notify. Unseen comments are highlighted, and the signed-in user's own comments get
 * a menu button.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.Holder> {

    public interface CommentListener {
        void onUserClicked(User sender, int position);

        void onCommentMenuClick(View anchor, Comment comment, int position);
    }

    private final Context context;
    private List<Comment> comments = new ArrayList<>();
    private CommentListener listener;

    public CommentAdapter(Context context) {
        this.context = context;
    }

    public void setComments(List<Comment> comments) {
        // Null becomes an empty list, so getItemCount and binding always have a list to read.
        this.comments = comments != null ? comments : new ArrayList<Comment>();
        notifyDataSetChanged();
    }

    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Out-of-range positions, including -1, are ignored, so a stale position cannot throw. The
     * comment is removed from the held list itself, so anything else holding that list sees it
     * gone too.
     */
    public void removeCommentAt(int position) {
        if (position >= 0 && position < comments.size()) {
            comments.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_social_comment, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final Comment comment = comments.get(position);
        User author = comment.author;
        // A missing author gives loadAvatar a null URL and gives the name an empty string, so a
        // comment whose author is not loaded still binds.
        SocialUserAdapter.loadAvatar(context, author != null ? author.avatarUrl : null, holder.avatarImage);
        holder.nameText.setText(author != null && author.getDisplayName() != null ? author.getDisplayName() : "");
        holder.contentText.setText(comment.content);
        // A zero or negative timestamp leaves the time blank instead of being formatted.
        holder.timeText.setText(comment.dateTime > 0 ? DateFormatter.formatRelativeTime(context, comment.dateTime) : "");
        // Color 0 is fully transparent. This means an unhighlighted row clears any highlight left
        // on a recycled view.
        holder.itemView.setBackgroundColor(comment.isHighlight()
                ? ContextCompat.getColor(context, R.color.social_row_highlight) : 0);
        // With nobody signed in, the button stays hidden. Visibility is set on every bind so a
        // recycled row never keeps another comment's menu.
        boolean own = SessionState.currentUser != null && SessionState.currentUser.userId.equals(comment.authorId);
        holder.menuButton.setVisibility(own ? View.VISIBLE : View.GONE);
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, and the comment is looked up from it. A row
                // being removed reports NO_POSITION and is skipped.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onCommentMenuClick(v, comments.get(adapterPosition), adapterPosition);
                }
            }
        });
        // One listener serves both the avatar and the name. It reads the author at tap time from
        // the current position, so it may pass a null author.
        View.OnClickListener userClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onUserClicked(comments.get(adapterPosition).author, adapterPosition);
                }
            }
        };
        holder.avatarImage.setOnClickListener(userClick);
        holder.nameText.setOnClickListener(userClick);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView nameText;
        final TextView contentText;
        final TextView timeText;
        final ImageButton menuButton;

        Holder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.imv_item_comment_avatar);
            nameText = itemView.findViewById(R.id.txt_item_comment_name);
            contentText = itemView.findViewById(R.id.txt_item_comment_content);
            timeText = itemView.findViewById(R.id.txt_item_comment_time);
            menuButton = itemView.findViewById(R.id.imb_item_comment_menu);
        }
    }
}
