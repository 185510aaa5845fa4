/*
 * Shows a swipeable full-screen gallery of StudioItem photos with close, share and delete actions.
 * The caller sets the photo list, the start and selected indexes and the close listener, and
 * onCreateView builds the pager adapter from photos and opens it at startIndex. The adapter
 * reports share and delete taps to CollectionActionHandler. Share sends the item's file through a
 * chooser. Delete asks for confirmation, then removes the file's MediaStore row and drops the item
 * from the list before refreshing the pager. closeFragment first defers to a visible post or
 * register screen and removes this fragment only when neither is visible.
 */
package com.fennolor.art.studio.filter;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.adapter.FullscreenGalleryAdapter;
import com.fennolor.art.studio.navigation.FragmentNavigator;
import com.fennolor.art.studio.n.StudioItem;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.fragment.PostShareFragment;
import com.fennolor.art.studio.fragment.SocialRegisterFragment;
import com.fennolor.art.studio.social.model.User;
import com.fennolor.art.studio.util.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import cas2.wild.animal.photo.editor.R;

public class FullscreenPreviewFragment extends Fragment {
    /**
     * This is the page the pager opens on. It is read only in onCreateView, so calling
     * setStartIndex later does not move a pager that is already shown.
     */
    private int startIndex;
    /**
     * Set by setContainerId and passed twice to the post screen. It is not the pager's current
     * page.
     */
    private int selectedIndex;
    /**
     * Holds the caller's list by reference. Deletions remove items from it directly, so the
     * caller's list loses them too.
     */
    private ArrayList<StudioItem> photos;

    private FragmentActivity hostActivity;

    private FullscreenGalleryAdapter pagerAdapter;
    /**
     * The builder is kept, and its positive button is replaced on each delete tap, so each dialog
     * acts on the index of the tap that opened it.
     */
    private AlertDialog.Builder deleteDialogBuilder;
    private AlertDialog deleteDialog;
    private FullscreenPreviewFragment.OnCloseListener closeListener;

    public static FullscreenPreviewFragment newInstance() {
        FullscreenPreviewFragment fragment = new FullscreenPreviewFragment();
        return fragment;
    }

    // Removes the file's MediaStore row, retrying with the absolute path if the canonical one matched nothing.
    private void deleteMediaEntry(ContentResolver resolver, File image) {
        // The canonical path is tried first. If resolving it throws, the absolute path is used
        // instead; the two strings are then equal, so the retry below is skipped.
        String imagePath;
        try {
            imagePath = image.getCanonicalPath();
        } catch (IOException e) {
            imagePath = image.getAbsolutePath();
        }
        // Rows in the external files collection are matched on their DATA column. delete returns
        // the number of rows it removed.
        Uri uri = MediaStore.Files.getContentUri("external");
        int result = resolver.delete(uri,
                MediaStore.Files.FileColumns.DATA+"=?", new String[] {imagePath});
        // A canonical path resolves symbolic links and ".." segments, so it can differ from the
        // absolute path. When the first delete removes 0 rows, the path as given is tried.
        if(result == 0) {
            String absolutePath = image.getAbsolutePath();
            if(!absolutePath.equals(imagePath)) {
                resolver.delete(uri,
                        MediaStore.Files.FileColumns.DATA+"=?", new String[] {absolutePath});
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fullscreen_preview, container, false);

        hostActivity = getActivity();
        // The dialog builder is created here, so a delete tap needs the view to have been created.
        deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setMessage(R.string.delete_image_message);
        // Cancel only dismisses the dialog.
        deleteDialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        final ViewPager pager = (ViewPager) view.findViewById(R.id.vpg_fullscreen_img);

        ImageButton closeButton = (ImageButton) view.findViewById(R.id.imb_fullscreen_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // The adapter is built from photos as it is at this moment. If setPhotos was not called
        // first, the adapter receives null.
        pagerAdapter = new FullscreenGalleryAdapter(getActivity(), photos);
        pagerAdapter.setButtonListener(new CollectionActionHandler());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(startIndex);

        final ImageButton shareFeed = (ImageButton) view.findViewById(R.id.imb_fullscreen_post_feed);
        // The feed button is hidden at creation. Its listener posts the file of the page currently
        // showing.
        shareFeed.setVisibility(View.GONE);
        shareFeed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item comes from the pager's current page, not from startIndex or
                // selectedIndex.
                StudioItem item = pagerAdapter.getItem(pager.getCurrentItem());
                if(item != null && item.getPath() != null) {
                    AppUtils.showPostScreen(hostActivity, item.getPath(), selectedIndex, selectedIndex, null, "PostInFullScreen", new PostShareFragment.PostListener() {
                        @Override
                        public void onPosted(User user) {
                            // Only a MainActivity host gets the posted item added to its profile.
                            if(hostActivity != null && hostActivity instanceof MainActivity){
                                ((MainActivity)hostActivity).addPendingPostToProfile();
                            }
                        }
                    });
                    
                    ScreenAnalytics.trackActivityEvent(hostActivity, "Collection-ShareSocial");
                }
            }
        });

        return view;
    }

    public void closeFragment(){
        // Back handling goes to the first visible overlay: a post screen shows its discard dialog,
        // or else a register screen handles back. Only when neither is visible is this fragment
        // removed and the close listener told.
        SocialRegisterFragment registerFragment = FragmentNavigator.findRegisterFragment(hostActivity);
        PostShareFragment postFragment = FragmentNavigator.findPostFragment(hostActivity);
        if(postFragment != null && postFragment.isVisible()){
            postFragment.showDiscardDialog();
        }else if(registerFragment != null && registerFragment.isVisible()){
            registerFragment.onBackPressed();
        }else{
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(this);
            // The removal is committed with commitAllowingStateLoss(), a different commit call from the commit() used in
            // FullFilterFragment.
            ft.commitAllowingStateLoss();
            // The listener runs as soon as the removal is scheduled, before the transaction has
            // necessarily executed.
            if(closeListener != null){
                closeListener.onClose();
            }
        }
    }

    public void setCloseListener(OnCloseListener listener){
        this.closeListener = listener;
    }

    public void setContainerId(int index){
        selectedIndex = index;
    }

    public void setPhotos(ArrayList<StudioItem> pics){
        photos = pics;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public interface OnCloseListener{
        void onClose();
    }

    class CollectionActionHandler implements FullscreenGalleryAdapter.OnShareDeleteListener{

        @Override
        public void onShareClick(View v, int index) {
            // The index is checked against the current size of the list, which deletions may have
            // shortened since the adapter was built.
            if (index >= 0 && index < photos.size()) {
                StudioItem item = photos.get(index);
                try {
                    ScreenAnalytics.trackActivityEvent(hostActivity, "Collection-Share");
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.setType("image/jpeg");
                    // An item without a path sends nothing and shows no message.
                    if(item.getPath() != null) {
                        // From Android N on, read permission is granted for the content Uri given
                        // to the receiving app.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(getActivity(), new File(item.getPath()), false));
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
                }
            }
        }

        @Override
        public void onDeleteClick(View v, final int index) {
            deleteDialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index is checked when the user confirms, not when the dialog opens,
                    // because the list can change in between.
                    if (index >= 0 && index < photos.size()) {
                        StudioItem itemDelete = photos.get(index);
                        File file = new File(itemDelete.getPath());
                        // If the file is missing, the item stays in the list, and the analytics
                        // event is still logged.
                        if(file.exists()){
                            // The media row is removed first, and only then is the item dropped
                            // from the list and the pager refreshed.
                            deleteMediaEntry(hostActivity.getContentResolver(), file);
                            photos.remove(index);
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }

                    ScreenAnalytics.trackActivityEvent(hostActivity, "Collection-Delete");
                }
            });
            deleteDialog = deleteDialogBuilder.create();
            deleteDialog.show();
        }
    }
}
