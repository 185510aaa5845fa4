/*
 * Shows one page of stickers or frames in a list. On the first onCreateView it reads the
 * arguments, picks the frame or sticker list, filters it by page type into displayList and binds a
 * StickerAdapter to the RecyclerView. Clicks go to the host activity's EditorListener, and pages
 * of type 1 also let the user delete downloaded items. An animated empty state appears whenever
 * the adapter has no items, and refreshDownloadedItems rebuilds the list from the full argument
 * list.
 */
package com.fennolor.art.studio.filter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import cas2.wild.animal.photo.editor.R;
import com.fennolor.art.studio.ads.AdConfig;
import com.fennolor.art.studio.binding.BaseLottieListBinding;
import com.fennolor.art.studio.adapter.StickerAdapter;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.sticker.EditorListener;
import com.fennolor.art.studio.sticker.StickerItem;
import com.fennolor.art.studio.widget.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StickerPagerFragment extends Fragment {

    private BaseLottieListBinding binding;
    private int type; // 0: all, 1: status 2 only, 2: free, 3: by online type
    /**
     * Chooses frame_list over sticker_list as the source.
     */
    private boolean isFrame;
    private List<StickerItem> stickerList;
    private List<StickerItem> frameList;
    private StickerAdapter adapter;
    private EditorListener listener;
    private List<StickerItem> displayList;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // listener is set only when the host implements EditorListener; otherwise it stays
            // null and every callback below is skipped.
            listener = (EditorListener) context;
        } catch (ClassCastException e) {
            // Ignore
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding survives view recreation, so setup runs once per fragment instance and later
        // calls return the same root.
        if (binding == null) {
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_sticker_frame_pager, container, false);
            // Without arguments the adapter is never created, so notifyItemChanged and
            // notifyDataSetChanged do nothing, while refreshDownloadedItems would fail on the null
            // adapter.
            if (getArguments() != null) {
                type = getArguments().getInt("type", 0);
                isFrame = getArguments().getBoolean("is_frame", false);
                frameList = getArguments().getParcelableArrayList("frame_list");
                stickerList = getArguments().getParcelableArrayList("sticker_list");

                List<StickerItem> sourceList;
                if (isFrame) {
                    sourceList = frameList;
                } else {
                    sourceList = stickerList;
                }
                displayList = new ArrayList<>();
                if (type == 0) {
                    // Type 0 shows the source list as given; types 1 to 3 build new lists, and any
                    // other type leaves displayList empty.
                    displayList = sourceList;

                } else if (type == 1) {
                    for (StickerItem item : sourceList) {
                        if (item.getStatus() == StickerItem.TYPE_LOCAL) {
                            displayList.add(item);
                        }
                    }
                    displayList.size();
                } else if (type == 2) {
                    displayList = filterFreeItems(sourceList);
                } else if (type == 3) {
                    // Defaults to "" when missing; filterByOnlineType calls equals on each item's
                    // online type, so that value must be non-null.
                    String key = getArguments().getString("online_type", "");
                    displayList = filterByOnlineType(sourceList, key);
                }

                adapter = new StickerAdapter(displayList, getActivity(), R.layout.item_sticker_shop);
                if (type == 1) {
                    // Delete is offered only on type 1 pages, which hold only local items.
                    adapter.setShowDelete(true);
                    adapter.setMoreListener(new StickerAdapter.OnStickerMoreListener() {
                        @Override
                        public void onMoreClick(StickerItem item, int position) {
                            // Deletes the downloaded file under "/f/" for frames or "/s/" for
                            // stickers, named by the item.
                            AppUtils.deletePath(AppUtils.getFilePath(getActivity(), (isFrame ? "/f/" : "/s/") + item.getName(), "", false));
                            // The item is the same object held in the source list, so after this
                            // refreshDownloadedItems leaves it out.
                            item.setStatus(StickerItem.TYPE_ONLINE);
                            adapter.removeItem(position);
                            // Shows the empty state if this was the last item.
                            updateEmptyView();
                            if (listener != null)
                                listener.onStickerDeleted(item.getName());
                        }
                    });
                }

                adapter.setShowMore(false);
                adapter.setStickerClickListener(new StickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onStickerClick(StickerItem item, int position) {
                        if (listener != null)
                            listener.onStickerSelected(item, position);
                    }
                });
                adapter.setStickerBindListener(new StickerAdapter.OnStickerBindListener() {

                    @Override
                    public void onBind(StickerItem item, StickerAdapter.StickerViewHolder viewHolder) {
                        // Local items and any other status show "use", and online items show
                        // "download"; a locked online item also loads an ad if none is loaded yet.
                        if (item.getStatus() == StickerItem.TYPE_LOCAL) {
                            viewHolder.getDownloadButton().setText(getString(R.string.use));
                        } else if (item.getStatus() == StickerItem.TYPE_ONLINE) {
                            if (item.isLocked()) {
                                if (!AdConfig.getInstance().isAdLoaded()) {
                                    AdConfig.getInstance().loadAd();
                                }
                                viewHolder.getDownloadButton().setText(getString(R.string.download));
                            } else {
                                viewHolder.getDownloadButton().setText(getString(R.string.download));
                            }
                        } else {
                            viewHolder.getDownloadButton().setText(getString(R.string.use));
                        }
                    }
                });
                int spaceInPixels = (int) getResources().getDimension(R.dimen.padding_main_frame_list);
                binding.recyclerView.setHasFixedSize(true);
                binding.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

                // Spacing comes from a dimension resource, with no spacing at the outer edges.
                GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(spaceInPixels, 2);
                decoration.setIncludeEdge(false);
                binding.recyclerView.addItemDecoration(decoration);
                binding.recyclerView.setAdapter(adapter);
                updateEmptyView();
            }

        }
        return binding.getRoot();
    }

    private List<StickerItem> filterByOnlineType(List<StickerItem> items, String key) {
        List<StickerItem> filteredList = new ArrayList<>();
        for (StickerItem item : items) {
            // Keeps only items whose online type equals key exactly.
            if (item.getOnlineType().equals(key)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }
    private List<StickerItem> filterFreeItems(List<StickerItem> items) {
        List<StickerItem> filteredList = new ArrayList<>();
        for (StickerItem item : items) {
            if (item.isFree()) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }


    public List<StickerItem> getDisplayList() {
        // Never returns null: the list is empty before the view is created or when no arguments
        // were given.
        return displayList == null ? new ArrayList<>() : displayList;
    }

    public int getType() {
        return type;
    }

    private void updateEmptyView() {
        // Depends on adapter being set, which is true at each call in this class.
        if (adapter.getItemCount() <= 0) {
            binding.noDataLayout.setVisibility(View.VISIBLE);
            binding.lottieView.setAnimation("em.json");
            binding.lottieView.loop(true);
            binding.lottieView.setScale(1.8f);
            binding.lottieView.playAnimation();
        } else {
            binding.noDataLayout.setVisibility(View.GONE);
            binding.lottieView.cancelAnimation();

        }
    }

    public void notifyItemChanged(int position) {
        // The null check lets the host call this before onCreateView, or for a page that had no
        // arguments.
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshDownloadedItems() {
        // Works from the full argument list, not displayList, so after this call the page shows
        // only local items whatever its type.
        List<StickerItem> items = isFrame ? frameList : stickerList;

        List<StickerItem> list = new ArrayList<>();
        for (StickerItem item : items) {
            // Items switched to TYPE_LOCAL elsewhere appear here, and deleted items switched back
            // to TYPE_ONLINE drop out.
            if (item.getStatus() == StickerItem.TYPE_LOCAL) {
                list.add(item);
            }

        }
        adapter.setStickers(list);
        adapter.notifyDataSetChanged();
        updateEmptyView();

    }
}
