/*
 * Lets the session user edit display name, gender and avatar, writing the changes directly onto
 * SessionState.currentUser. Tapping the avatar opens a content picker, and a valid pick is sent to
 * a square crop screen. The cropped file URI is kept in cropUri and shown in the avatar view. Done
 * validates the name and then takes one of three paths: upload the profile and avatar through an
 * asynchronous callback, close unchanged when nothing differs, or save the profile and close at
 * once. Every exit goes through finishWithResult, which reports whether edits were saved and then
 * removes the fragment.
 */
package com.fennolor.art.studio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.post.adapter.SpinnerTextAdapter;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.util.AppUtils;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditFragment extends Fragment {

    private FragmentActivity activity;
    private ImageView avatarView;
    private EditText nameField;
    /**
     * Set only after a successful crop; a non-null value sends Done down the avatar upload path
     * even when name and gender are unchanged.
     */
    private Uri cropUri;
    private ResultCallback callback;

    /**
     * onCreateView calls getArguments without a null check, so the fragment is built here with the
     * arguments bundle attached.
     */
    public static ProfileEditFragment newInstance(int layoutId) {
        Bundle args = new Bundle();
        args.putSerializable("layoutid", layoutId);
        ProfileEditFragment fragment = new ProfileEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9162 matches the picker request started by the avatar click, and 6709 matches the crop
        // request from startCrop. A picked URI goes on to cropping only when AppUtils accepts it.
        if (requestCode == 9162 && resultCode == Activity.RESULT_OK) {
            Uri selectedUri = data.getData();
            if (AppUtils.isValidImageUri(selectedUri, activity)) {
                startCrop(selectedUri);
            }
        } else if (requestCode == 6709) {
            // Crop results reach onCropResult whatever the result code, so cancel and error are
            // sorted out there.
            onCropResult(resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        activity = getActivity();

        getArguments().getInt("layoutid");
        // Get the avatar
        if (SessionState.currentUser.avatarUrl != null && !SessionState.currentUser.avatarUrl.equals("")){
            ImageView avatarView = (ImageView) root.findViewById(R.id.imv_profile_edit_avatar);
            RequestCreator avatarRequest = Picasso.with(getActivity()).load(SessionState.currentUser.avatarUrl);
            avatarRequest.placeholder(R.color.place_holder_even);
            avatarRequest.error(R.color.place_holder_even);
            avatarRequest.fit();
            avatarRequest.into(avatarView);
        }
        nameField = (EditText) root.findViewById(R.id.edt_profile_edit_display_name);
        if (SessionState.currentUser.getDisplayName() != null){
            nameField.setText(SessionState.currentUser.getDisplayName());
        }
        //Get the gender spinner
        final Spinner genderSpinner = (Spinner) root.findViewById(R.id.spn_profile_edit_gender);
        final List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Gender");
        ArrayAdapter<String> genderAdapter = new SpinnerTextAdapter(activity,
                android.R.layout.simple_spinner_item, genderList);
        genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner.setAdapter(genderAdapter);
        // Stored gender 1 and 2 map to spinner positions 0 and 1; any other value selects the last
        // entry, the Gender placeholder.
        if(SessionState.currentUser.gender == 1)
            genderSpinner.setSelection(0);
        else if(SessionState.currentUser.gender == 2)
            genderSpinner.setSelection(1);
        else {
            genderSpinner.setSelection(genderList.size() - 1);
        }

        root.findViewById(R.id.imb_profile_edit_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears any earlier error so that only the current check decides whether one
                // shows.
                nameField.setError(null);
                String displayName = nameField.getText().toString();
                if (TextUtils.isEmpty(displayName)) {
                    nameField.setError(getString(R.string.error_field_required));
                    nameField.requestFocus();
                } else {
                    if (ProfileEditFragment.this.activity != null && ProfileEditFragment.this.activity instanceof MainActivity) {
                        ((MainActivity) activity).showProgressDialog();
                    }
                    // The avatar path is asynchronous: the fragment closes only in onSuccess,
                    // while onFailure keeps it open with cropUri intact for another try. Name and
                    // gender are written to the session user before the upload starts.
                    if (cropUri != null) {
                        SessionState.currentUser.displayName = displayName;
                        setGender(genderSpinner.getSelectedItemPosition());
                        UserRepository.updateProfileWithAvatar(activity, SessionState.currentUser, cropUri,
                                new UserRepository.UpdateCallback() {
                            @Override
                            public void onFailure() {
                                if (ProfileEditFragment.this.activity != null && ProfileEditFragment.this.activity instanceof MainActivity) {
                                    ((MainActivity) activity).hideProgressDialog();
                                }
                                Toast.makeText(activity, "Upload Failed. Please try again", Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSuccess() {
                                finishWithResult(true);
                            }
                        });
                    } else if (displayName.equals(SessionState.currentUser.getDisplayName()) &&
                            (genderSpinner.getSelectedItemPosition() == genderList.size() - 1
                                    || SessionState.currentUser.gender == (genderSpinner.getSelectedItemPosition() + 1))) {
                        // Reached when the name is unchanged and the spinner is either on the
                        // placeholder or matches the stored gender, for example gender 2 at
                        // position 1, since 1 + 1 = 2. Nothing is saved and the callback gets
                        // false.
                        finishWithResult(false);
                    } else {
                        SessionState.currentUser.displayName = displayName;
                        setGender(genderSpinner.getSelectedItemPosition());
                        // updateProfile takes no callback here, so the fragment reports true and
                        // closes without waiting for the save.
                        UserRepository.updateProfile(SessionState.currentUser);
                        finishWithResult(true);
                    }

                }
            }
        });
        avatarView = (ImageView) root.findViewById(R.id.imv_profile_edit_avatar);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code must match the check in onActivityResult.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"),
                        9162);
            }
        });

        root.findViewById(R.id.menu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(false);
            }
        });

        return root;
    }

    /**
     * Position 2, the placeholder, changes nothing, so choosing it keeps whatever gender is
     * already stored.
     */
    private void setGender(int genderPosition) {
        if (genderPosition == 0) {
            SessionState.currentUser.gender = 1;
        } else if (genderPosition == 1) {
            SessionState.currentUser.gender = 2;
        }
    }

    /**
     * @param uri source image uri
     */
    private void startCrop(Uri uri) {
        // Every crop writes to the same cache file and replaces the previous one; aspect 1 by 1
        // asks for a square crop.
        Uri dest = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
        Intent cropIntent = new Intent();
        cropIntent.setData(uri);
        cropIntent.putExtra("output", dest);
        cropIntent.putExtra("aspect_x", 1);
        cropIntent.putExtra("aspect_y", 1);
        cropIntent.setClass(activity, CropImageActivity.class);
        startActivityForResult(cropIntent, 6709);
    }

    private void onCropResult(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            cropUri = Crop.getOutput(intent);
            // The URI names the same file on every crop, and ImageView skips setImageURI when
            // given an equal URI, so clearing it first forces the new crop to load.
            avatarView.setImageURI(null);
            avatarView.setImageURI(cropUri);
        } else if (resultCode == 404) {
            Toast.makeText(activity, "Cannot crop image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Hides the keyboard and any progress dialog shown by MainActivity, then removes the fragment
     * while allowing state loss; it always returns true.
     */
    public boolean close() {
        AppUtils.hideKeyboard(activity);
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) activity).hideProgressDialog();
        }
        FragmentTransaction fm = activity.getSupportFragmentManager().beginTransaction();
        fm.remove(this);
        fm.commitAllowingStateLoss();
        return true;
    }

    /**
     * The callback runs before close, so the host receives the result before the removal is
     * committed.
     */
    private boolean finishWithResult(boolean doneEditing) {
        if (callback != null) {
            callback.onResult(doneEditing);
        }

        close();
        return true;
    }

    public void setResultCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * doneEditing is true when a save was made or started, and false for back or when nothing
     * changed.
     */
    public interface ResultCallback {

        void onResult(boolean doneEditing);

    }
}
