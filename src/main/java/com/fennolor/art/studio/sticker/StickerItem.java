/*
 * Holds one sticker or frame entry for the lists and carries it between screens as a Parcelable.
 * Three constructors set the kind, and the rest of the fields are filled through setters. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them, or every
 * later field shifts. Sorting puts new items first, then orders by name.
 */
package com.fennolor.art.studio.sticker;

import android.os.Parcel;
import android.os.Parcelable;

import cas2.wild.animal.photo.editor.R;

/**
 * One sticker or frame: a bundled drawable (type 0), an online pack not yet downloaded (type 1) or
 * a local file or downloaded pack (type 2). The type is also the download status, so every type
 * and status getter reads the same field.
 */
public class StickerItem implements Parcelable, Comparable<StickerItem> {
    /**
     * These values double as download statuses, and setStatus overwrites the same field.
     */
    public static final int TYPE_RESOURCE = 0;
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_LOCAL = 2;

    /**
     * These stay 0 unless the item was made from a resource.
     */
    public int resId;
    public int source;
    public int thumbnailResId;
    public String path;
    public String thumbnailUrl;
    private int type;
    private String code;
    private String name;
    private String title;
    private String onlineType = "";
    private String coverPath;
    private String zipPath;
    private String background;
    /**
     * The number of thumbnails in an online pack.
     */
    private int thumb;
    private boolean isNew;

    /**
     * A bundled drawable. Its thumbnail URL points at the same resource, so URL based loaders show
     * it too.
     */
    public StickerItem(int resId) {
        this.resId = resId;
        this.source = resId;
        this.thumbnailResId = resId;
        // Drops the trailing ".R" from the R class name, leaving the package that owns the
        // resources.
        String packageName = R.class.getName().substring(0, R.class.getName().lastIndexOf('.'));
        this.thumbnailUrl = "android.resource://" + packageName + "/" + resId;
        this.type = TYPE_RESOURCE;
    }

    /**
     * A local item: a downloaded pack's cover file or one sticker image file.
     */
    public StickerItem(String path, String code, String name, String onlineType) {
        this.path = path;
        this.code = code;
        this.name = name;
        // The title starts equal to the name, and getTitle also falls back to the name when the
        // title is null.
        this.title = name;
        // A null becomes "", so items from these constructors never return null from
        // getOnlineType.
        this.onlineType = onlineType != null ? onlineType : "";
        this.type = TYPE_LOCAL;
    }

    /**
     * An online pack that is not downloaded yet; coverUrl is its preview.
     */
    public StickerItem(String coverUrl, String code, String name, String onlineType, int thumbCount) {
        this.thumbnailUrl = coverUrl;
        this.code = code;
        this.name = name;
        this.onlineType = onlineType != null ? onlineType : "";
        this.thumb = thumbCount;
        this.type = TYPE_ONLINE;
    }

    /**
     * Must mirror writeToParcel field for field; adding a field means changing both places in the
     * same position.
     */
    protected StickerItem(Parcel in) {
        resId = in.readInt();
        source = in.readInt();
        thumbnailResId = in.readInt();
        path = in.readString();
        thumbnailUrl = in.readString();
        type = in.readInt();
        code = in.readString();
        name = in.readString();
        title = in.readString();
        onlineType = in.readString();
        coverPath = in.readString();
        zipPath = in.readString();
        background = in.readString();
        thumb = in.readInt();
        // The boolean travels as a byte, 1 or 0.
        isNew = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resId);
        dest.writeInt(source);
        dest.writeInt(thumbnailResId);
        dest.writeString(path);
        dest.writeString(thumbnailUrl);
        dest.writeInt(type);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(onlineType);
        dest.writeString(coverPath);
        dest.writeString(zipPath);
        dest.writeString(background);
        dest.writeInt(thumb);
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerItem> CREATOR = new Creator<StickerItem>() {
        @Override
        public StickerItem createFromParcel(Parcel in) {
            return new StickerItem(in);
        }

        @Override
        public StickerItem[] newArray(int size) {
            return new StickerItem[size];
        }
    };

    /**
     * New packs first, then by name ignoring case.
     */
    @Override
    public int compareTo(StickerItem other) {
        // Example: a new "Zoo" sorts before an old "Apple". Two old items "apple" and "Banana"
        // compare by name ignoring case, so "apple" comes first. A null name counts as "" and
        // sorts first within its group.
        if (isNew != other.isNew) {
            return isNew ? -1 : 1;
        }
        String first = name != null ? name : "";
        String second = other.name != null ? other.name : "";
        return first.compareToIgnoreCase(second);
    }

    public int getType() {
        return type;
    }

    public int getSourceType() {
        return type;
    }

    public int getItemType() {
        return type;
    }

    public int getStatus() {
        return type;
    }

    public void setStatus(int status) {
        this.type = status;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title != null ? title : name;
    }

    public String getColor() {
        return background;
    }

    public String getBackgroundColor() {
        return background;
    }

    public String getThumbnailUrl() {
        // A local item with a stored cover shows that file. Otherwise the preview URL is used,
        // falling back to the cover.
        if (type == TYPE_LOCAL && coverPath != null) {
            return coverPath;
        }
        return thumbnailUrl != null ? thumbnailUrl : coverPath;
    }

    public String getThumbnailPath() {
        // Returns a single file's path if set, otherwise the pack's zip path.
        return path != null ? path : zipPath;
    }

    public String getLocalPath() {
        return path;
    }

    public int getThumbCount() {
        return thumb;
    }

    public String getOnlineType() {
        return onlineType;
    }

    /**
     * The cover, fetched into the pack's .dat file.
     */
    public String getDownloadUrl() {
        // Prefers the stored cover path, otherwise falls back to the preview URL.
        return coverPath != null ? coverPath : thumbnailUrl;
    }

    /**
     * The pack archive URL, fetched and unzipped into the pack folder.
     */
    public String getStoragePath() {
        return code;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean requiresAd() {
        return isLocked();
    }

    public boolean isFree() {
        return isNew;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setThumb(int thumb) {
        this.thumb = thumb;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }
}
