/*
 * Represents one selectable media item with a kind, a title, an id, an index, an optional file
 * path and a mutable state, and can be passed through a Parcel. Thumbnails load through
 * ThumbnailLoader by activity, id and index. Full bitmaps load through BitmapLoader by path, width
 * and index. Both loaders use whatever the fields hold at call time.
 */
package com.fennolor.art.studio.n;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.fennolor.art.studio.image.bitmap.BitmapLoader;
import com.fennolor.art.studio.loader.ThumbnailLoader;

public class StudioItem implements Parcelable {

    Activity activity;
    int kind;
    long id;
    private String title;
    int index;
    private String path;
    int state = 0;

    public StudioItem(Activity activity, String title, int kind, boolean isVideo, long id, int index) {
        this.title = title;
        this.kind = kind;
        this.activity = activity;
        this.id = id;
        this.index = index;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return title;
    }

    public Bitmap getThumbnail() {
        return ThumbnailLoader.loadThumbnail(activity, id, index);
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    /**
     * After the path-only constructor, this is the meaningful loader, because id, kind and title
     * stay at their defaults there.
     */
    public Bitmap getBitmap(int width) {
        return BitmapLoader.loadImage(path, width, index);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public static final Creator<StudioItem> CREATOR = new Creator<StudioItem>() {
        @Override
        public StudioItem createFromParcel(Parcel in) {
            return new StudioItem(in);
        }

        @Override
        public StudioItem[] newArray(int size) {
            return new StudioItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly: kind, title, id, one byte, index,
     * state, path. The zero byte keeps the reader's skipped byte aligned, and reordering any write
     * would shift every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeString(title);
        dest.writeLong(id);
        dest.writeByte((byte) 0);
        dest.writeInt(index);
        dest.writeInt(state);
        dest.writeString(path);
    }

    public StudioItem(Activity activity, String title, int kind, boolean isVideo, long id, int index, String path) {
        this(activity, title, kind, isVideo, id, index);
        this.path = path;
    }

    /**
     * Leaves id and kind at zero and title null, so getThumbnail would ask for id 0.
     */
    public StudioItem(Activity activity, int index, String path) {
        this.activity = activity;
        this.index = index;
        this.path = path;
    }

    protected StudioItem(Parcel in) {
        kind = in.readInt();
        title = in.readString();
        id = in.readLong();
        // flag byte is read but not kept
        in.readByte();
        index = in.readInt();
        state = in.readInt();
        path = in.readString();
    }
}
