/*
 * Shows one image in a TouchImageView, loaded by Picasso from the URL given through setImageUrl,
 * with a back button that removes the fragment. When hosted by MainActivity, it hides the
 * navigation bar on creation and shows it again on close. setImageUrl has to be called before the
 * view is created, since the load starts in onCreateView.
 */
package com.fennolor.art.studio.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.social.widget.TouchImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class FullscreenFragment extends Fragment{

    private TouchImageView imageView;
    private MainActivity hostActivity;
    private String imageUrl;

    /**
     * Has no effect; the container id is ignored.
     */
    public void setContainerId(int containerId) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_fullscreen, container, false);

        imageView = (TouchImageView) view.findViewById(R.id.imv_fullscreen_social);
        RequestCreator requestCreator = Picasso.with(getActivity())
                .load(imageUrl);
        // The same color is used as the placeholder while loading and as the fallback when the
        // load fails.
        requestCreator.placeholder(R.color.place_holder_even);
        requestCreator.error(R.color.place_holder_even);
        requestCreator.into(imageView);

        //init title bar:
        final View closeButton = view.findViewById(R.id.imb_fullscreen_social_back);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        // hostActivity is set only for a MainActivity host, so closeFragment skips the navigation
        // bar for any other host.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            hostActivity = (MainActivity) getActivity();
            hostActivity.hideNavigationBar();
        }

        return view;
    }

     /**
      * Uses getActivity(), so it has to run while the fragment is attached.
      * commitAllowingStateLoss allows the removal after the host has saved its state. It always
      * returns true.
      */
     public boolean closeFragment() {
        if (hostActivity != null) {
            hostActivity.showNavigationBar();
        }
        final FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();

        return true;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
