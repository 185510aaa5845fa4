/*
 * Binds each notification to a row: the first user's avatar and name, how many other users took
 * part, the action text for its type, a relative time, and a tint while unseen. The list is held
 * by reference and read both when binding and when a row is tapped, so whoever owns it must notify
 * the adapter after changing it. Taps go to the listener set with setListener, if any, with the
 * row's position at tap time.
 */
package com.fennolor.art.studio.social.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.data.DateFormatter;
import com.fennolor.art.studio.social.model.Notification;
import com.fennolor.art.studio.social.model.UserForNotification;

import java.util.List;

/**
 * The signed-in user's notifications: who did what, and when. Unseen ones are highlighted.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Holder> {

    /**
     * Receives the position and notification of a tapped row; no call is made while no listener is
     * set.
     */
    public interface OnNotificationClickListener {
        void onNotificationClick(int position, Notification notification);
    }

    private final FragmentActivity activity;
    private final List<Notification> notifications;
    private OnNotificationClickListener listener;

    public NotificationAdapter(FragmentActivity activity, List<Notification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    public void setListener(OnNotificationClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_social_notification, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        Notification notification = notifications.get(position);
        // Only the first user supplies the avatar and the name; a null or empty user list leaves
        // both at their defaults.
        UserForNotification firstUser = notification.listUser != null && !notification.listUser.isEmpty()
                ? notification.listUser.get(0) : null;
        SocialUserAdapter.loadAvatar(activity, firstUser != null ? firstUser.avatarUrl : null, holder.avatarImage);
        String name = firstUser != null && firstUser.displayName != null ? firstUser.displayName : "";
        // Counts the users besides the first. With three users this is 2, and the name becomes the
        // name-and-others string formatted with 2. With one user, or an empty list (size 0 gives
        // -1), the name stays as it is.
        int others = notification.listUser != null ? notification.listUser.size() - 1 : 0;
        if (others > 0) {
            name = activity.getString(R.string.notification_name_and_others, name, others);
        }
        holder.contentText.setText(name + " " + activity.getString(actionText(notification.type)));
        long time = notification.getDateTime();
        // A time of zero or less hides the time view, and the text is cleared too, so a reused row
        // shows no stale time.
        holder.timeText.setVisibility(time > 0 ? View.VISIBLE : View.GONE);
        holder.timeText.setText(time > 0 ? DateFormatter.formatRelativeTime(activity, time) : "");
        // Both branches set a colour, zero being transparent, so a recycled row that was unseen
        // loses its tint.
        holder.itemView.setBackgroundColor(notification.seen
                ? 0 : ContextCompat.getColor(activity, R.color.social_row_highlight));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at binding, since items
                // can move after binding; NO_POSITION means the row no longer maps to an item.
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.onNotificationClick(adapterPosition, notifications.get(adapterPosition));
                }
            }
        });
    }

    /**
     * Maps a notification type to its action string; any type other than comment, reply, like or
     * follow gets the share text.
     */
    private static int actionText(int type) {
        switch (type) {
            case Notification.TYPE_COMMENT:
                return R.string.notification_action_comment;
            case Notification.TYPE_REPLY:
                return R.string.notification_action_reply;
            case Notification.TYPE_LIKE:
                return R.string.notification_action_like;
            case Notification.TYPE_FOLLOW:
                return R.string.notification_action_follow;
            default:
                return R.string.notification_action_share;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return notifications == null ? 0 : notifications.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatarImage;
        final TextView contentText;
        final TextView timeText;

        Holder(View itemView) {
            super(itemView);
            avatarImage = itemView.findViewById(R.id.imv_item_notification_avatar);
            contentText = itemView.findViewById(R.id.txt_item_notification_content);
            timeText = itemView.findViewById(R.id.txt_item_notification_time);
        }
    }
}
