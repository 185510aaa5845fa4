/*
 * Checks that AdPrefs stores an ad id under the current preference file name, so switching to
 * another name reads nothing back.
 */
package com.fennolor.art.studio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import cas2.wild.animal.photo.editor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdPrefsTest {

    @Test
    public void adIdsAreKeptPerPreferenceFile() {
        Context context = RuntimeEnvironment.getApplication();
        // Confirms that the app's resources are loaded in this test environment.
        assertEquals("Photo Editor", context.getString(R.string.app_name));

        AdPrefs.setAmBannerPref(context, "banner-1");
        assertEquals("banner-1", AdPrefs.getAmBannerPref(context));

        // setPrefName is static, so the change affects every later AdPrefs call until it is
        // undone.
        AdPrefs.setPrefName("OTHER");
        try {
            assertNull(AdPrefs.getAmBannerPref(context));
        } finally {
            // Runs even if the assertion fails, so later tests read the FRM file again.
            AdPrefs.setPrefName("FRM");
        }
    }
}
