/*
 * Represents one meme or troll file, or a title row, in a list. On first request it builds
 * thumbnail and url paths and a local storage file from the file name, then caches each one. It
 * tracks a download state, and it can be passed between Android components as a Parcelable. The
 * meme-or-troll choice must be set before the first getStorageFile call, because the cached file
 * depends on it.
 */
package com.fennolor.art.studio.social.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.n.ResourcePaths;

import java.io.File;

public class Meme implements Parcelable {

    private String name;
    /**
     * The three values for mDownloadType. initStorageFile only ever sets DOWNLOADED or
     * NOT_DOWNLOAD, and DOWNLOADING comes only from setDownloadType.
     */
    public static final int TYPE_NOT_DOWNLOAD = 0;
    public static final int TYPE_DOWNLOADING = 1;
    public static final int TYPE_DOWNLOADED = 2;
    private int mDownloadType;
    private boolean mIsMeme;
    private boolean mIsTitle;
    /**
     * Built lazily by getStorageFile. It is not written to the Parcel, so after unparceling it is
     * rebuilt on the next request.
     */
    private File mStorageFile;
    private String mUrl, mThumb;

    public int getDownloadType() {
        return mDownloadType;
    }

    private int mRestId;
    private String mTitleName;

    /**
     * Constructor for a file item. It leaves mIsTitle false and mIsMeme false until setIsMeme is
     * called.
     */
    public Meme(String name) {
        this.name = name;
    }

    /**
     * Constructor for a title row. It sets a resource id and a display name but no file name.
     */
    public Meme(int id, boolean isMeme, String titleName) {
        mRestId = id;
        mIsMeme = isMeme;
        mTitleName = titleName;
        mIsTitle = true;
    }

    public String getFileName() {
        return name;
    }

    public int getRestId() {
        return mRestId;
    }

    public File getStorageFile(Context context) {
        // Builds the file only once. After that, changes made with setIsMeme do not change the
        // returned file.
        if (mStorageFile == null) {
            initStorageFile(context);
        }
        return mStorageFile;
    }

    /**
     * Cached after first build, so a later call with another isMeme value returns the first path.
     */
    public String getThumb(Context context, boolean isMeme) {
        if (TextUtils.isEmpty(mThumb)) {
            // Joins the thumbnail directory and the file name with "/". For example, directory D
            // and name a.gif give D/a.gif.
            mThumb = ResourcePaths.getFunnyDirectory(context, isMeme, true) + "/" + name;
        }
        return mThumb;
    }

    public String getTitleName() {
        return mTitleName;
    }

    /**
     * Cached the same way as getThumb, so the first isMeme value wins.
     */
    public String getUrl(Context context, boolean isMeme) {
        if (TextUtils.isEmpty(mUrl)) {
            // Same join as getThumb, but with the directory flag false.
            mUrl = ResourcePaths.getFunnyDirectory(context, isMeme, false) + "/" + name;
        }
        return mUrl;
    }

    /**
     * Uses the mIsMeme field, not a parameter, to choose the subfolder. Every call resets the
     * download state from whether the file exists, which replaces any TYPE_DOWNLOADING set
     * earlier.
     */
    public void initStorageFile(Context context) {
        String subFolder;
        if (isMeme()) {
            subFolder = "/meme";
        } else {
            subFolder = "/s/Troll";
        }
        mStorageFile = AppUtils.resolveFile(name, context, subFolder, "");
        if (mStorageFile.exists()) {
            mDownloadType = Meme.TYPE_DOWNLOADED;
        } else {
            mDownloadType = Meme.TYPE_NOT_DOWNLOAD;
        }
    }

    public boolean isMeme() {
        return mIsMeme;
    }

    public boolean isTitle() {
        return mIsTitle;
    }

    public void setDownloadType(int downloadType) {
        mDownloadType = downloadType;
    }

    public void setIsMeme(boolean isMeme) {
        mIsMeme = isMeme;
    }

    public void setTitle(boolean title) {
        mIsTitle = title;
    }

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes must match the order of reads in Meme(Parcel); changing one without
        // the other scrambles the fields. The cached url and thumb are included, so a copy keeps
        // the paths that were first resolved.
        dest.writeString(this.name);
        dest.writeString(this.mUrl);
        dest.writeString(this.mThumb);
        dest.writeInt(this.mDownloadType);
        // A boolean is stored as byte 1 or 0, and read back as true for any nonzero byte.
        dest.writeByte(this.mIsMeme ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsTitle ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mRestId);
        dest.writeString(this.mTitleName);
    }

    protected Meme(Parcel in) {
        this.name = in.readString();
        this.mUrl = in.readString();
        this.mThumb = in.readString();
        this.mDownloadType = in.readInt();
        this.mIsMeme = in.readByte() != 0;
        this.mIsTitle = in.readByte() != 0;
        this.mRestId = in.readInt();
        this.mTitleName = in.readString();
    }

    /**
     * Required by the Parcelable contract for rebuilding Meme objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Meme> CREATOR = new Parcelable.Creator<Meme>() {
        @Override
        public Meme createFromParcel(Parcel source) {
            return new Meme(source);
        }

        @Override
        public Meme[] newArray(int size) {
            return new Meme[size];
        }
    };
}
