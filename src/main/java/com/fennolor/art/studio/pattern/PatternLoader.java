/*
 * Builds the FrameSource lists that feed the pattern picker. These are a fixed list of tab icons
 * for collage mode, a frame list and the image files inside one folder. The frame list mixes a
 * hidden none entry, frame folders found in app storage and built-in frame ids. Folder scans rely
 * on File.listFiles and treat a null or empty listing as nothing found. When
 * AppState.resourcePaths is loaded, the frame names it holds decide which storage folders count.
 */
package com.fennolor.art.studio.pattern;

import android.content.Context;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.util.AppState;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.frames.FrameCatalog;
import com.fennolor.art.studio.n.FrameSource;
import com.fennolor.art.studio.n.ResourcePaths;
import com.fennolor.art.studio.sticker.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class PatternLoader{

    /**
     * Main tab icons for collage mode, in tab order; PatternPanel treats tab 0 as removing the
     * pattern and tab i as adapter i - 1.
     */
    public static final int[] patternIcons =
            {R.drawable.no_pattern, R.drawable.color_picker,
                    R.drawable.pattern_icon_g1, R.drawable.pattern_icon_g2,
                    R.drawable.pattern_icon_g3, R.drawable.pattern_icon_g4,
                    R.drawable.pattern_icon_g5, R.drawable.pattern_icon_g6,
    };

    /**
     * Six drawable groups, the first of 16 and the other five of 12 each; each group becomes one
     * tab adapter in PatternPanel.loadCollages.
     */
    public static final int[][] collageGroups = {
            {R.drawable.pattern_g1_01, R.drawable.pattern_g1_02, R.drawable.pattern_g1_03, R.drawable.pattern_g1_04,
                    R.drawable.pattern_g1_05, R.drawable.pattern_g1_06, R.drawable.pattern_g1_07, R.drawable.pattern_g1_08,
                    R.drawable.pattern_g1_09, R.drawable.pattern_g1_10, R.drawable.pattern_g1_11, R.drawable.pattern_g1_12,
                    R.drawable.pattern_g1_13, R.drawable.pattern_g1_14, R.drawable.pattern_g1_15, R.drawable.pattern_g1_16},
            {R.drawable.pattern_g2_01, R.drawable.pattern_g2_02, R.drawable.pattern_g2_03, R.drawable.pattern_g2_04,
                    R.drawable.pattern_g2_05, R.drawable.pattern_g2_06, R.drawable.pattern_g2_07, R.drawable.pattern_g2_08,
                    R.drawable.pattern_g2_09, R.drawable.pattern_g2_10, R.drawable.pattern_g2_11, R.drawable.pattern_g2_12},
            {R.drawable.pattern_g3_01, R.drawable.pattern_g3_02, R.drawable.pattern_g3_03, R.drawable.pattern_g3_04,
                    R.drawable.pattern_g3_05, R.drawable.pattern_g3_06, R.drawable.pattern_g3_07, R.drawable.pattern_g3_08,
                    R.drawable.pattern_g3_09, R.drawable.pattern_g3_10, R.drawable.pattern_g3_11, R.drawable.pattern_g3_12},
            {R.drawable.pattern_g4_01, R.drawable.pattern_g4_02, R.drawable.pattern_g4_03, R.drawable.pattern_g4_04,
                    R.drawable.pattern_g4_05, R.drawable.pattern_g4_06, R.drawable.pattern_g4_07, R.drawable.pattern_g4_08,
                    R.drawable.pattern_g4_09, R.drawable.pattern_g4_10, R.drawable.pattern_g4_11, R.drawable.pattern_g4_12},
            {R.drawable.pattern_g5_01, R.drawable.pattern_g5_02, R.drawable.pattern_g5_03, R.drawable.pattern_g5_04,
                    R.drawable.pattern_g5_05, R.drawable.pattern_g5_06, R.drawable.pattern_g5_07, R.drawable.pattern_g5_08,
                    R.drawable.pattern_g5_09, R.drawable.pattern_g5_10, R.drawable.pattern_g5_11, R.drawable.pattern_g5_12},
            {R.drawable.pattern_g6_01, R.drawable.pattern_g6_02, R.drawable.pattern_g6_03, R.drawable.pattern_g6_04,
                    R.drawable.pattern_g6_05, R.drawable.pattern_g6_06, R.drawable.pattern_g6_07, R.drawable.pattern_g6_08,
                    R.drawable.pattern_g6_09, R.drawable.pattern_g6_10, R.drawable.pattern_g6_11, R.drawable.pattern_g6_12}
    };



    /**
     * Wraps each icon in array order, so row i stands for patternIcons[i]; the eight icons give
     * eight rows.
     */
    public  static  ArrayList<FrameSource> getStockPatterns(Context context){

        ArrayList<FrameSource> items = new ArrayList<>();


        items.add(new FrameSource(patternIcons[0]));
        items.add(new FrameSource(patternIcons[1]));
        for (int i = 2; i < patternIcons.length; i++)
            items.add(new FrameSource(patternIcons[i]));

        return items;
    }

    /**
     * Row 0 is a hidden entry built from defaultFrameIds[0]. User folders follow, newest first,
     * and then the remaining built-in ids from index 1 on. Example: with two user folders and four
     * ids the list has 1 + 2 + 3 = 6 rows.
     */
    public static ArrayList<FrameSource> getFramePatterns(Context context){
        ArrayList<FrameSource> items = new ArrayList<>();

        FrameSource frameSource = new FrameSource( FrameCatalog.defaultFrameIds[0],"_none_frame", true);
        frameSource.setHidden(true);
        items.add(frameSource);

        addUserFrames(context, items, true);

        for (int i = 1; i < FrameCatalog.defaultFrameIds.length; i++)
            items.add(new FrameSource( FrameCatalog.defaultFrameIds[i], "_default_frame", true));

        return items;
    }


    static void addUserFrames(Context context, ArrayList<FrameSource> sources, boolean collage) {

        File mediaStorageDir = AppUtils.getStorageDir(context,  "/f/", "");
        //load frame dir
        File[] fList = mediaStorageDir.listFiles();

        // listFiles returns null when the directory is missing or unreadable, and then no user
        // rows are added.
        if (fList == null || fList.length <= 0) {
            return;
        }

        // Sorts newest first by last-modified time; ties keep their listing order because the
        // object sort is stable.
        java.util.Arrays.sort(fList, new Comparator<File>() {
            public int compare(File f1, File f2) {
                if (f1.lastModified() < f2.lastModified()) {
                    return 1;
                } else if (f1.lastModified() > f2.lastModified()) {
                    return -1;
                }
                return 0;
            }
        });

        for (int i = 0; i < fList.length; i++) {
            if (fList[i].isDirectory() && isKnownFolder(fList[i].getName())){
                File[] items = fList[i].listFiles();
                // A folder needs at least two entries of any kind to be listed; a folder with a
                // single entry or an unreadable listing is skipped.
                if (items == null || items.length <= 1){
                    continue;
                }

                sources.add(new FrameSource(fList[i].getAbsolutePath(), fList[i].getName(), true));
            }
        }
    }



    /**
     * Returns an empty list, never null, when the folder is missing, unreadable or empty.
     */
    static ArrayList<FrameSource> loadFolderPatterns(final String folder, String packName){

        ArrayList<FrameSource> items = new ArrayList<>();

        File dir = new File(folder);

        //load frame dir
        File[] fList = dir.listFiles();
        if (fList == null || fList.length <= 0) {
            return items;
        }

        // The natural File order compares path names, so rows come out sorted by file name as
        // File.compareTo defines it.
        java.util.Arrays.sort(fList);

        for (int i = 0; i < fList.length; i++) {
            // Only names that AppUtils.isImageFile accepts become rows, and each is tagged with
            // packName.
            if (AppUtils.isImageFile(fList[i].getName())){
                items.add(new FrameSource(fList[i].getAbsolutePath(), packName, false));
            }
        }
        return items;
    }

    /**
     * Accepts every folder when no resource paths or frame list are loaded; otherwise the name
     * must exactly equal a frame item's name.
     */
    private static boolean isKnownFolder(final String name){

        final ResourcePaths resourcePaths = AppState.resourcePaths;

        if (resourcePaths == null || resourcePaths.getFrames() == null){
            return true;
        }

        for (StickerItem item : resourcePaths.getFrames()){
            if (item.getName().equals(name)){
                return true;
            }
        }
        return false;
    }
}
