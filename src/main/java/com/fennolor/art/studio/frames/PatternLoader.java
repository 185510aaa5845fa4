/*
 * Declares shared static pattern state, a list of counted names and a loaded flag, together with
 * two static lookups. As shown, both lookups return null, one for thumbnail buttons and one for an
 * array of int arrays.
 */
package com.fennolor.art.studio.frames;

import android.content.Context;

import com.fennolor.art.studio.items.PatternButton;
import com.fennolor.art.studio.n.CountedName;

import java.util.List;

public class PatternLoader {

	public static List<CountedName> items;
	public static boolean loaded;


	/*********** Static pattern list *****************************************************************************/

	public static PatternButton[] loadThumbnails(Context context) {
		return null;
	}


	/*****************************************************************************************/

	public static int[][] getSizes() {
		return null;
    }
}
