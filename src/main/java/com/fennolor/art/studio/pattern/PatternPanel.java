/*
 * Drives a two-level pattern or frame picker: mainAdapter lists the tabs, and choosing tab i shows
 * adapters[i - 1] in the shared RecyclerView. Item clicks there decode a mask bitmap and pass it
 * to PatternPanelListener.onPatternBitmap. setupPanel must run first, because it creates
 * mainAdapter and fills adapters in frame or collage mode. Separately, handleActivityResult hands
 * a picked image to an ImageEditor. When the editor reports ready, its output is decoded with the
 * saved EXIF orientation, replaces currentBitmap and goes to onBitmapLoaded.
 */
package com.fennolor.art.studio.pattern;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.adapter.CollageIconAdapter;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.UriUtils;
import com.fennolor.art.studio.frames.FrameCatalog;
import com.fennolor.art.studio.image.bitmap.BitmapLoader;
import com.fennolor.art.studio.helper.image.ImageEditor;
import com.fennolor.art.studio.n.FrameSource;
import com.fennolor.art.studio.sticker.StickerItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PatternPanel{
    /**
     * Last decoded editor image; it is recycled when the next decode succeeds.
     */
    public Bitmap currentBitmap;
    ImageEditor editor;
    LinearLayout firstLayout;
    LinearLayout secondLayout;
    RecyclerView recyclerView;
    PatternPanelListener listener;
    ImageEditor.EditorCallback editorCallback = new EditorImageCallback();
    public PatternAdapter mainAdapter;
    /**
     * One adapter per non-zero tab: tab position p uses index p - 1.
     */
    ArrayList<PatternBaseAdapter> adapters = new ArrayList<>();
    Activity activity;
    /**
     * EXIF orientation of the last picked image. handleActivityResult reads it and decodeBitmap
     * applies it; it keeps its old value when a result has no data URI.
     */
    private int exifOrientation;

    public PatternPanel(androidx.fragment.app.FragmentActivity activity, PatternPanelListener listener,
                        LinearLayout firstLayout, LinearLayout secondLayout,  RecyclerView recyclerView,
                        int normalColor, int selectedColor){
        this.listener = listener;
        this.firstLayout = secondLayout;
        this.secondLayout = firstLayout;
        this.recyclerView =  recyclerView;
        this.activity = activity;
    }

    class EditorImageCallback implements ImageEditor.EditorCallback{

        @Override
        public void onImageReady() {
            // The target is 800 dp in pixels when an activity exists, or 800 px otherwise, and
            // decodeBitmap halves it. Example: at density 2.0 the loader gets 1600 / 2 = 800.
            int maxSize = 800;
            if (PatternPanel.this.activity != null){
                maxSize = (int) AppUtils.applyDimension(PatternPanel.this.activity, TypedValue.COMPLEX_UNIT_DIP, 800);
            }
            Bitmap bitmap = decodeBitmap(editor.outputPath, maxSize);
            // A failed decode leaves the listener uncalled.
            if (bitmap != null) {
                listener.onBitmapLoaded(bitmap);
            }
        }
    }

    /**
     * The previous bitmap is recycled only once the new one is decoded, so a failed decode keeps
     * the one shown.
     */
    private Bitmap decodeBitmap(String path, int maxSize){
        Bitmap bitmap = BitmapLoader.loadImage(path, maxSize/2, exifOrientation);

        if (bitmap == null) {
            return null;
        }
        if (currentBitmap !=null){
            currentBitmap.recycle();
        }
        currentBitmap = bitmap;
        return bitmap;
    }
   private void loadFrames(final Activity activity, int normalColor, int selectedColor){
       // Cleared first, so a repeated call rebuilds the tabs instead of appending to them.
       adapters.clear();

       // Only asset folders get their own adapters; an empty or unreadable folder is handed to
       // removeFile and gets no tab.
       int pattern_cnt = mainAdapter.items.size();
       for (int i = 0; i < pattern_cnt; i++) {
           if (mainAdapter.items.get(i).isAsset ) {
               ArrayList<FrameSource> items = PatternLoader.loadFolderPatterns(mainAdapter.items.get(i).assetName,
                       mainAdapter.items.get(i).getDisplayName());
               if (items == null || items.isEmpty()) {
                   AppUtils.removeFile(new File(mainAdapter.items.get(i).getFilePath()), mainAdapter.items.get(i).assetName);
                   continue;
               }
               PatternAdapter adapter = new PatternAdapter(activity,
                       items,new PatternAdapter.PatternSelectionListener() {
                   @Override
                   public void onPositionSelected(int position) {

                   }

                   @Override
                   public void onItemSelected(FrameSource src, int position) {
                       if (listener != null) {
                           // Asset items are read from the file at assetName and others from their
                           // resource id; the mask goes out with the item's position as its index.
                           Bitmap mask = src.isAsset?BitmapFactory.decodeFile(src.assetName):BitmapFactory.decodeResource(activity.getResources(), src.id);
                           listener.onPatternBitmap(position, mask);
                       }
                   }
               },  normalColor, selectedColor, true, true, R.layout.item_frame_pattern);
               adapters.add(adapter);
           }
       }
       // Built-in frames from FrameCatalog form one more tab, added after the folder tabs when the
       // catalog is loaded.
       if (FrameCatalog.frames != null) {
           ArrayList<FrameSource> items = new ArrayList<>();
           for (StickerItem item :  FrameCatalog.frames) {
                   items.add(new FrameSource(item.source, "_default_frame", false));
           }
           PatternAdapter adapter = new PatternAdapter(activity,
                   items, new PatternAdapter.PatternSelectionListener() {
               @Override
               public void onPositionSelected(int position) {

               }

               @Override
               public void onItemSelected(FrameSource src, int position) {
                   if (listener != null) {
                       Bitmap mask = src.isAsset?BitmapFactory.decodeFile(src.assetName):BitmapFactory.decodeResource(activity.getResources(), src.id);
                       listener.onPatternBitmap(position, mask);
                   }
               }
           },  normalColor, selectedColor, true, true, R.layout.item_frame_pattern);
           adapters.add(adapter);
       }
       // Every row except the leading one should own an adapter. When the counts differ, for
       // example after an empty folder was skipped, the main list is reloaded from storage and the
       // built-in ids.
       if (mainAdapter.items.size() != adapters.size()+1){
           mainAdapter.setItems(PatternLoader.getFramePatterns(activity));
       }
   }

    private void loadCollages(final Activity activity, int normalColor, int selectedColor) {
        int group_cnt = PatternLoader.collageGroups.length;
        adapters.clear();
        // Collage tabs start with an icon adapter at index 0, matching main row 1, so the folder
        // and group adapters follow from index 1.
        adapters.add(new CollageIconAdapter(PatternLoader.patternIcons, new FrameSelectionRelay()::onPositionSelected, normalColor, selectedColor, false, true));

        int pattern_cnt = mainAdapter.items.size();
        for (int i = 0; i < pattern_cnt; i++) {
            if (mainAdapter.items.get(i).isAsset ) {
                ArrayList<FrameSource> items = PatternLoader.loadFolderPatterns(mainAdapter.items.get(i).assetName,
                        mainAdapter.items.get(i).getDisplayName());
                if (items == null || items.isEmpty()) {
                    continue;
                }
                PatternAdapter adapter = new PatternAdapter(activity,
                        items,new PatternAdapter.PatternSelectionListener() {
                    @Override
                    public void onPositionSelected(int position) {

                    }

                    @Override
                    public void onItemSelected(FrameSource src, int position) {
                        if (listener != null) {
                            Bitmap mask = src.isAsset?BitmapFactory.decodeFile(src.assetName):BitmapFactory.decodeResource(activity.getResources(), src.id);
                            // Collage masks always go out with index 0, while frame masks carry
                            // the item position.
                            listener.onPatternBitmap(0, mask);
                        }
                    }
                },  normalColor, selectedColor, true, true, R.layout.item_collage_pattern);
                adapters.add(adapter);
            }
        }

        // Each collageGroups entry becomes one tab. With no asset rows, 1 icon adapter + 6 groups
        // = 7 adapters, which matches the 8 stock rows, so the check below keeps the list.
        for (int i = 0; i< group_cnt; i++) {
            ArrayList<FrameSource> items = new ArrayList<>();
            int [] collages = PatternLoader.collageGroups[i];
            for (int j = 0; j < collages.length; j++){
                items.add(new FrameSource(collages[j]));
            }

            PatternAdapter adapter = new PatternAdapter(activity,
                    items,new PatternAdapter.PatternSelectionListener() {
                @Override
                public void onPositionSelected(int position) {

                }

                @Override
                public void onItemSelected(FrameSource src, int position) {
                    Bitmap mask = src.isAsset?BitmapFactory.decodeFile(src.assetName):BitmapFactory.decodeResource(activity.getResources(), src.id);
                    listener.onPatternBitmap(0, mask);
                }
            },  normalColor, selectedColor, true, true, R.layout.item_collage_pattern);
            adapters.add(adapter);
        }
        if (mainAdapter.items.size() != adapters.size()+1){
            mainAdapter.setItems(PatternLoader.getStockPatterns(activity));
        }
    }

    public void handleActivityResult(int resultCode, Intent intent) {
        // Other result codes, such as a cancelled pick, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // The editor is created on the first result rather than when the panel is built.
            if (editor == null) {
                initEditor();
            }
            if (intent.getData() != null){
                String path = UriUtils.getRealPath(activity,intent.getData());
                try{
                    // The orientation is stored before the editor gets the result, so the decode
                    // after onImageReady uses it; an unreadable file falls back to 0.
                    exifOrientation = AppUtils.getImageOrientation(path);
                } catch (IOException e){
                    exifOrientation = 0;
                    e.printStackTrace();
                }
            }
            editor.handleResult(intent);
        }
    }

    public void setupPanel(androidx.fragment.app.FragmentActivity activity, int normalColor, int selectedColor , boolean framePattern){

        // Frame mode and collage mode differ in the tab list and in the row layout.
        ArrayList<FrameSource> items = framePattern?PatternLoader.getFramePatterns(activity):PatternLoader.getStockPatterns(activity);
        int layout = framePattern?R.layout.item_frame_pattern:R.layout.item_collage_pattern;
        // Tab rows report only positions (useItemCallback false) and do not highlight themselves
        // on click (selectOnClick false).
        mainAdapter = new PatternAdapter(activity,
                items,
                new PanelSelectionRelay(), normalColor,
                selectedColor, false, false, layout);
        // Starts with no tab highlighted, instead of the default row 0.
        mainAdapter.clearSelection();
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // mainAdapter must exist before loadFrames or loadCollages runs, because both read its
        // items to build the tab adapters.
        if (framePattern){
            loadFrames(activity,  normalColor, selectedColor);
        }else{
            CollageIconAdapter collageAdapter = new CollageIconAdapter(PatternLoader.patternIcons,
                    new PatternSelectionRelay()::onPositionSelected, normalColor, selectedColor, false, true
            );
            // In collage mode the icon list is shown until a tab is chosen.
            recyclerView.setAdapter(collageAdapter);
            loadCollages(activity, normalColor, selectedColor);
        }
    }

    public void initEditor() {
        // Without an activity no editor is made.
        if (activity != null) {
            editor = new ImageEditor(activity);
            editor.setEditorCallback(editorCallback);
        }
    }

    public void selectTab(int position) {
        // With no listener the call does nothing, not even switching adapters.
        if (listener != null){
            listener.onTabReset();
            // tab 0 removes the pattern
            if (position == 0) {
                // Index -1 with a null bitmap tells the listener to drop the pattern.
                listener.onPatternBitmap(-1, null);
                return;
            }
            if (this.adapters == null || this.adapters.isEmpty()) return;
            int index = position - 1;
            // A new adapter that is swapped in rebinds all its rows. The current adapter needs
            // notifyDataSetChanged because clearSelection alone does not redraw.
            if (adapters.get(index) != recyclerView.getAdapter()) {
                recyclerView.setAdapter(adapters.get(index));
                adapters.get(index).clearSelection();
            } else {
                adapters.get(index).clearSelection();
                adapters.get(index).notifyDataSetChanged();
            }

            if (firstLayout != null){
                firstLayout.setVisibility(View.VISIBLE);
            }
            if (secondLayout != null){
                secondLayout.setVisibility(View.GONE);
            }
        }
    }

    public void selectItem(int index, int item) {
        // A negative tab index falls back to tab 1, the first tab that has an adapter.
        if (index < 0)
            index = 1;
        selectTab(index);
        index = index - 1;
        // Tab 0 maps to no adapter: selectTab has already removed the pattern.
        if (index >= 0 && index < adapters.size()) {
            ((PatternAdapter) adapters.get(index)).handleItemClick(item);
            // Scrolling after the click keeps the chosen item on screen.
            recyclerView.getLayoutManager().scrollToPosition(item);
        }
    }
    public void selectByKey(String key) {
        // Example: a key matching main row 3 opens adapters[2] and clicks its item 0, which
        // decodes and sends that item's mask. An unknown key opens tab 1, and a key matching row 0
        // only removes the pattern.
        int selectIndex = mainAdapter.indexOfKey(key);
        if (selectIndex < 0)
            selectIndex = 1;
        selectTab(selectIndex);
        selectIndex = selectIndex - 1;
        if (selectIndex >= 0 && selectIndex < adapters.size()) {
            ((PatternAdapter) adapters.get(selectIndex)).handleItemClick(0);
        }
    }
    public void selectByKeyAt(String key, int item) {
        // Same lookup as selectByKey, but it clicks the given item and scrolls to it.
        int selectIndex = mainAdapter.indexOfKey(key);
        if (selectIndex < 0)
            selectIndex = 1;
        selectTab(selectIndex);
        selectIndex = selectIndex - 1;
        if (selectIndex >= 0 && selectIndex < adapters.size()) {
            ((PatternAdapter) adapters.get(selectIndex)).handleItemClick(item);
            recyclerView.getLayoutManager().scrollToPosition(item);
        }
    }
    /**
     * Listener of mainAdapter. Tab rows only raise onPositionSelected, which opens the matching
     * tab.
     */
    class PanelSelectionRelay implements PatternAdapter.PatternSelectionListener {
        @Override
        public void onItemSelected(FrameSource src, int position) {
        }
        @Override
        public void onPositionSelected(int position) {
            selectTab(position);
        }
    }

    /**
     * Passes icon-list positions straight to the panel listener.
     */
    class FrameSelectionRelay implements PatternAdapter.PatternSelectionListener {
        @Override
        public void onItemSelected(FrameSource src, int position) {
        }
        @Override
        public void onPositionSelected(int position) {
            if (listener != null){
                listener.onPositionSelected(position);
            }
        }
    }

    class PatternSelectionRelay implements PatternAdapter.PatternSelectionListener {
        @Override
        public void onItemSelected(FrameSource src, int position) {
        }
        @Override
        public void onPositionSelected(int position) {
            if (listener != null){
                listener.onPositionSelected(position);
            }
        }
    }

    public static boolean isSupported(androidx.fragment.app.FragmentActivity activity){
        return  false;
    }

    /**
     * onPatternBitmap receives index -1 and null when the pattern is removed; frame masks carry
     * the item position and collage masks carry 0.
     */
    public interface PatternPanelListener{
        void onPatternBitmap(int index, Bitmap bitmap);
        void onBitmapLoaded(Bitmap bitmap);
        void onPositionSelected(int position);
        void onTabReset();
    }
}
