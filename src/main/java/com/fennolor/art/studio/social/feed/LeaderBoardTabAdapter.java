/*
 * Draws one text tab per leader-board list, with selection held in each tab's own flag. A tap
 * first moves the flag to the tapped tab and redraws the strip. It then passes the position to the
 * listener. So the highlight moves even when no listener is set.
 */
package com.fennolor.art.studio.social.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.social.model.LeaderBoardTab;

import java.util.List;

/**
 * The header strip of the leader board, one tab per list. A tap selects the tab and tells the
 * listener, which turns the pager.
 */
public class LeaderBoardTabAdapter extends RecyclerView.Adapter<LeaderBoardTabAdapter.Holder> {

    public interface OnTabSelectedListener {
        void selectTab(int position);
    }

    private final FragmentActivity activity;
    private final List<LeaderBoardTab> tabs;
    private OnTabSelectedListener listener;

    public LeaderBoardTabAdapter(FragmentActivity activity, List<LeaderBoardTab> tabs) {
        this.activity = activity;
        this.tabs = tabs;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Sets one flag and clears the others. With four tabs and position 2, only the third tab is
     * flagged. A position outside the list clears every tab.
     */
    public void setSelectedTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_leader_board_tab, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        LeaderBoardTab tab = tabs.get(position);
        holder.headerText.setText(tab.header);
        // Only the header text gets the selected state, so the tab's look must come from that
        // TextView's own styling.
        holder.headerText.setSelected(tab.isSelectedTab());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                // A row being removed has no position. The tap is dropped before any flag changes.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // The highlight moves before the listener runs, so the listener already sees the
                // new selection.
                setSelectedTab(adapterPosition);
                if (listener != null) {
                    listener.selectTab(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null tab list shows an empty strip instead of failing.
        return tabs == null ? 0 : tabs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView headerText;

        Holder(View itemView) {
            super(itemView);
            headerText = itemView.findViewById(R.id.txt_item_leader_board_tab);
        }
    }
}
