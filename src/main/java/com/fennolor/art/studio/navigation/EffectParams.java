/*
 * Carries the three chosen indexes of the filter screen from one object to another and through a
 * Parcel. The copy constructor and copyFrom duplicate them, differs compares them, and reset
 * zeroes them. writeToParcel and the Parcel constructor save and restore them.
 */
package com.fennolor.art.studio.navigation;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The chosen texture, overlay (light) and filter; index 0 means none.
 */
public class EffectParams implements Parcelable {
    public int textureIndex;
    public int overlayIndex;
    public int filterIndex;

    public EffectParams() {
    }

    /**
     * A null other leaves all three indexes at 0, because copyFrom returns without copying.
     */
    public EffectParams(EffectParams other) {
        copyFrom(other);
    }

    /**
     * Reads the ints in the same order writeToParcel writes them; changing one order without the
     * other would swap the indexes on restore.
     */
    protected EffectParams(Parcel in) {
        textureIndex = in.readInt();
        overlayIndex = in.readInt();
        filterIndex = in.readInt();
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    /**
     * Takes the other's values; a null other leaves these unchanged.
     */
    public void copyFrom(EffectParams other) {
        if (other == null) {
            return;
        }
        textureIndex = other.textureIndex;
        overlayIndex = other.overlayIndex;
        filterIndex = other.filterIndex;
    }

    /**
     * A null other counts as different, so comparing against nothing always reports a change.
     */
    public boolean differs(EffectParams other) {
        return other == null || textureIndex != other.textureIndex
                || overlayIndex != other.overlayIndex || filterIndex != other.filterIndex;
    }

    public void reset() {
        textureIndex = 0;
        overlayIndex = 0;
        filterIndex = 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(textureIndex);
        dest.writeInt(overlayIndex);
        dest.writeInt(filterIndex);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EffectParams> CREATOR = new Creator<EffectParams>() {
        @Override
        public EffectParams createFromParcel(Parcel in) {
            return new EffectParams(in);
        }

        @Override
        public EffectParams[] newArray(int size) {
            return new EffectParams[size];
        }
    };
}
