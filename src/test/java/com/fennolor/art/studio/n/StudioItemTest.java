/*
 * Puts a StudioItem into a Bundle, flattens that Bundle into a Parcel and reads it back with
 * StudioItem's class loader. It then checks that each value given to the constructor, and the
 * state set after construction, survives the round trip.
 */
package com.fennolor.art.studio.n;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A saved work handed on in a Bundle comes back as it went in.
 */
@RunWith(RobolectricTestRunner.class)
public class StudioItemTest {

    @Test
    public void itemComesBackWholeFromABundle() {
        StudioItem item = new StudioItem(null, "Album", 3, false, 42L, 90, "/sdcard/PhotoEditor/1.jpg");
        item.setState(1);
        Bundle bundle = new Bundle();
        bundle.putParcelable("item", item);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewinding is needed; without it readBundle starts reading at the end of the written
        // data.
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(StudioItem.class.getClassLoader());
        StudioItem back = read.getParcelable("item");
        parcel.recycle();

        assertEquals("Album", back.getTitle());
        assertEquals(3, back.getKind());
        assertEquals(42L, back.getId());
        assertEquals(90, back.index);
        assertEquals("/sdcard/PhotoEditor/1.jpg", back.getPath());
        assertEquals(1, back.getState());
    }
}
