/*
 * Loads the signed-in user and the remote Config into SessionState when they are absent, and
 * checks whether the Config asks for an app update, showing a dialog that leads to the store.
 * checkUpdate starts both loads. Each load sets its ready flag when done and calls finishIfReady,
 * which notifies every queued listener once both flags are set and then hides the progress view. A
 * call that arrives while a check is running only queues its listener and is answered by that
 * check. Listeners get onSuccess when a dialog was shown, the config read was cancelled or there
 * is no network, and onFailure otherwise.
 */
package com.fennolor.art.studio.post.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.Logger;
import com.fennolor.art.studio.social.model.Config;
import com.fennolor.art.studio.social.model.User;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public class UpdateChecker {
    /**
     * Both flags start true, meaning idle. While a check runs, at least one of them is false.
     */
    private boolean configReady=true;
    private boolean userReady=true;
    /**
     * Set only by the config path and by the offline branch. The user load never changes it.
     */
    private boolean failed;
    /**
     * Collected across overlapping calls and cleared after each notification, so each listener is
     * called once.
     */
    private List<UpdateListener> listeners = new ArrayList<>();
    /**
     * Replaced on every call, queued ones included, so finishIfReady hides the last view passed
     * in.
     */
    private View progressView;

    public void checkUpdate(Activity activity, int currentVersion, boolean skipSoftUpdate, View progressView, boolean showErrorToast, UpdateListener updateListener) {
        this.progressView = progressView;
        if (updateListener != null) {
            listeners.add(updateListener);
        }
        if (!userReady||!configReady) {
            if(progressView!=null){
                progressView.setVisibility(View.VISIBLE);
            }
            Logger.log("getting user -> return");
            return;
        }
        // Both flags are cleared before either load starts, because a cached user makes fetchUser
        // call finishIfReady at once, and that call must see configReady still false.
        failed=false;
        configReady=false;
        userReady=false;
        if (AppUtils.isNetworkAvailable(activity)) {
            fetchUser();
            fetchConfig(activity,currentVersion,skipSoftUpdate,showErrorToast);

        } else {
            if (showErrorToast) {
                Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
            }
            // Offline, both loads are skipped and the listeners get onSuccess immediately.
            configReady=true;
            userReady=true;
            failed=false;
            finishIfReady();
        }
    }
    private void fetchConfig(Activity activity, int currentVersion, boolean skipSoftUpdate,boolean showErrorToast){
        // A config already in SessionState is reused without a read.
        if (SessionState.config == null) {
            if(progressView!=null){
                progressView.setVisibility(View.VISIBLE);
            }
            ConfigStore.addConfigListener(new ValueEventListener() {
                @Override
                public void onCancelled(DatabaseError error) {
                    if(showErrorToast){
                        Toast.makeText(activity,activity.getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                    }
                    configReady=true;
                    failed=false;
                    finishIfReady();
                }
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot != null) {
                        SessionState.config = dataSnapshot.getValue(Config.class);
                        if (SessionState.config != null) {
                            if (checkForceUpdate(activity, SessionState.config, currentVersion, skipSoftUpdate)) {
                                configReady=true;
                                failed=false;
                                finishIfReady();
                                return;
                            }
                        }
                    }
                    // Reached when the snapshot is null, the Config did not deserialize, or no
                    // dialog was needed. All of these end as onFailure.
                    configReady=true;
                    failed=true;
                    finishIfReady();
                }
            });
        } else {
            if (checkForceUpdate(activity, SessionState.config, currentVersion, skipSoftUpdate)) {
                configReady=true;
                failed=false;
                finishIfReady();
            } else {
                configReady=true;
                failed=true;
                finishIfReady();
            }
        }

    }

    private void fetchUser(){
        // The read is skipped when a user is cached or nobody is signed in, and the user side is
        // then marked ready at once.
        if (SessionState.currentUser == null) {
            if (FirebaseAuth.getInstance().getCurrentUser() != null && FirebaseAuth.getInstance().getCurrentUser().getUid() != null) {
                if(progressView!=null){
                    progressView.setVisibility(View.VISIBLE);
                }
                UserRepository.loadUser(FirebaseAuth.getInstance().getCurrentUser().getUid(), new ValueEventListener() {

                    @Override
                    public void onCancelled(DatabaseError error) {
                        userReady=true;
                        finishIfReady();
                    }
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot != null) {
                            SessionState.currentUser = dataSnapshot.getValue(User.class);
                            SocialUtils.migrateUserVersion(SessionState.currentUser);
                        }
                        userReady=true;
                        finishIfReady();
                    }
                });
            } else {
                userReady=true;
                finishIfReady();
            }
        } else {
            userReady=true;
            finishIfReady();
        }
    }
    // status 1: optional update, shown once per version; status 2: mandatory update
    private boolean checkForceUpdate(Activity activity, Config config, int currentVersion, boolean skipSoftUpdate) {
        // For example, a config code of 120, a current code of 110, status 1 and a stored value of
        // 115 store 120, show the optional dialog and return true. The next check finds 120 not
        // below 120 and returns false. Status 2 shows the mandatory dialog on every check.
        if (config.forceUpdateVersionCode > currentVersion) {
            if (config.forceUpdateStatus == 1) {
                // skipSoftUpdate suppresses only the optional dialog, not the mandatory one.
                if (!skipSoftUpdate) {
                    int needUpdate = AppSettings.getNeedUpdate(activity);
                    if (needUpdate < config.forceUpdateVersionCode) {
                        AppSettings.setNeedUpdate(activity, config.forceUpdateVersionCode);

                        showUpdateDialog(false, activity);
                        return true;
                    }
                }
            } else if (config.forceUpdateStatus == 2) {
                showUpdateDialog(true, activity);
                return true;
            }
        }
        return false;
    }

    private void finishIfReady(){
        if(configReady&&userReady){
            if(listeners!=null){
                if(failed){
                    for (UpdateListener listener : listeners) {
                        listener.onFailure();
                    }
                }
                else {
                    for (UpdateListener listener : listeners) {
                        listener.onSuccess();
                    }
                }

                // Cleared so that a later check does not call the same listeners again.
                listeners.clear();
            }
            if(progressView!=null){
                progressView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Tries the store app for this package first, falls back to the web store page when no
     * activity handles that intent, and shows a toast if both fail.
     */
    private void openStore(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                Toast.makeText(activity, "Can't open browser to go to store", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The dialog is not cancelable, so only its buttons close it. When required, there is no
     * negative button and Update also finishes the activity. When optional, the negative button
     * just closes the dialog.
     */
    private void showUpdateDialog(final boolean required, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.update_app_title));
        builder.setMessage(activity.getString(R.string.update_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openStore(activity);
                dialogInterface.cancel();
                if (required) {
                    activity.finish();
                }
            }
        });
        if (!required) {
            builder.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }
        builder.show();
    }


    public interface UpdateListener {
        void onSuccess();
        void onFailure();
    }
}
