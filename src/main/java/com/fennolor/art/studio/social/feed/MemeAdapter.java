/*
 * Shows a mixed list in which entries flagged as titles become section headers and all others
 * become thumbnail cells. Two listener types can be attached side by side. OnMemeClickListener
 * gets item taps and title "see all" taps. MemeListener gets item taps and the download reports
 * from refreshItem. When an item is bound, its stored file is resolved before its download state
 * is read. That state then picks between loading the saved file and loading the remote thumbnail,
 * and decides whether the download mark or the progress bar shows.
 */
package com.fennolor.art.studio.social.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.social.model.Meme;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of memes and trolls with section titles. Each item shows its thumbnail and its download
 * state: a download mark before, a progress bar during, nothing after. The title and item layouts
 * are given by the screen.
 */
public class MemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * For the meme start screen: item taps and "see all" taps on a title.
     */
    public interface OnMemeClickListener {
        void onMemeClick(Meme meme, int position);

        void onSeeAllClick(boolean isMeme, int position);
    }

    /**
     * For the meme chooser: item taps and download state changes.
     */
    public interface MemeListener {
        void onMemeClick(Meme meme, int position);

        void onDownloadStateChanged(boolean isDownloading, int position);
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    private final int titleLayoutRes;
    private final int itemLayoutRes;
    private List<Meme> memes = new ArrayList<>();
    /**
     * Both width and height in pixels. It is applied only when a holder is created, so changing it
     * after cells exist affects only cells made later.
     */
    private int itemSize;
    private OnMemeClickListener listener;
    private MemeListener memeListener;

    public MemeAdapter(Context context, int titleLayoutRes, int itemLayoutRes) {
        this.context = context;
        this.titleLayoutRes = titleLayoutRes;
        this.itemLayoutRes = itemLayoutRes;
    }

    public void setMemes(List<Meme> memes) {
        this.memes = memes != null ? memes : new ArrayList<Meme>();
        notifyDataSetChanged();
    }

    public void setListener(OnMemeClickListener listener) {
        this.listener = listener;
    }

    public void setMemeListener(MemeListener memeListener) {
        this.memeListener = memeListener;
    }

    /**
     * Square item cells of this many pixels; 0 keeps the layout's own size.
     */
    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * Redraws one item after its download state changed.
     */
    public void refreshItem(int position) {
        // The redraw is requested even for a position outside the list. The listener is told only
        // for positions inside it. It receives true only while the meme is downloading. Both a
        // finished download and a not-yet-started one report false.
        notifyItemChanged(position);
        if (memeListener != null && position >= 0 && position < memes.size()) {
            memeListener.onDownloadStateChanged(memes.get(position).getDownloadType() == Meme.TYPE_DOWNLOADING, position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the row's place in the list rather than the
        // meme itself.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each entry's title flag picks the layout, so titles can sit anywhere in the list.
        return memes.get(position).isTitle() ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(titleLayoutRes, parent, false));
        }
        View view = inflater.inflate(itemLayoutRes, parent, false);
        // With itemSize 0 or less, the inflated layout keeps its own size. With itemSize 240, each
        // cell becomes 240 by 240 pixels. The params exist because the view was inflated against
        // the parent.
        if (itemSize > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = itemSize;
            params.height = itemSize;
            view.setLayoutParams(params);
        }
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Meme meme = memes.get(position);
        if (holder instanceof TitleHolder) {
            final TitleHolder titleHolder = (TitleHolder) holder;
            // The left drawable comes from the entry's getRestId value. Under Android's rule for
            // this call, an id of 0 shows no drawable.
            titleHolder.titleText.setCompoundDrawablesWithIntrinsicBounds(meme.getRestId(), 0, 0, 0);
            titleHolder.titleText.setText(meme.getTitleName());
            titleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = titleHolder.getAdapterPosition();
                    if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                        // The title tap sends the meme flag of the entry captured at bind time,
                        // together with the position read at tap time.
                        listener.onSeeAllClick(meme.isMeme(), adapterPosition);
                    }
                }
            });
            return;
        }
        final ItemHolder itemHolder = (ItemHolder) holder;
        // The storage file is looked up first, because that sets the download state.
        File storageFile = meme.getStorageFile(context);
        // Downloaded items load from the local file. Every other state loads the thumbnail from
        // getThumb, chosen by the entry's meme flag.
        if (meme.getDownloadType() == Meme.TYPE_DOWNLOADED) {
            Picasso.with(context).load(storageFile)
                    .placeholder(R.drawable.place_holder_item_even)
                    .error(R.drawable.place_holder_item_even)
                    .fit().centerCrop()
                    .into(itemHolder.thumbImage);
        } else {
            Picasso.with(context).load(meme.getThumb(context, meme.isMeme()))
                    .placeholder(R.drawable.place_holder_item_even)
                    .error(R.drawable.place_holder_item_even)
                    .fit().centerCrop()
                    .into(itemHolder.thumbImage);
        }
        // At most one of the two shows. The mark shows when the meme is not downloaded, the bar
        // shows while it is downloading, and neither shows once it is downloaded. Both are set on
        // every bind so recycled cells reset.
        itemHolder.downloadImage.setVisibility(meme.getDownloadType() == Meme.TYPE_NOT_DOWNLOAD ? View.VISIBLE : View.GONE);
        itemHolder.progressBar.setVisibility(meme.getDownloadType() == Meme.TYPE_DOWNLOADING ? View.VISIBLE : View.GONE);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meme is the one captured at bind, while the position is read at tap time. If
                // both listeners are set, both get the tap, OnMemeClickListener first.
                int adapterPosition = itemHolder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                if (listener != null) {
                    listener.onMemeClick(meme, adapterPosition);
                }
                if (memeListener != null) {
                    memeListener.onMemeClick(meme, adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return memes.size();
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView titleText;

        TitleHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.txt_item_make_meme_title);
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView thumbImage;
        final ImageView downloadImage;
        final ProgressBar progressBar;

        ItemHolder(View itemView) {
            super(itemView);
            thumbImage = itemView.findViewById(R.id.imv_item_make_meme);
            downloadImage = itemView.findViewById(R.id.imv_item_make_meme_download);
            progressBar = itemView.findViewById(R.id.pgb_item_make_meme);
        }
    }
}
