/*
 * Signs a user in with Google, Facebook or Twitter and turns the provider's token into a Firebase
 * credential for FirebaseAuth. Each provider callback starts the loading view and calls
 * signInWithCredential. The outcome reaches onLoginResult, which loads or creates the app's user
 * record through UserRepository, refuses blocked accounts, reports to the optional LoginListener
 * and removes the fragment. activity, firebaseAuth, loadingView, callbackManager and
 * twitterLoginButton are set only in onCreateView, so every handler and closeRegister depends on
 * the view having been created first. Google results come back through onActivityResult, which
 * also forwards every result to the Facebook and Twitter SDK objects.
 */
package com.fennolor.art.studio.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cas2.wild.animal.photo.editor.R;
import com.fennolor.art.studio.analytics.ScreenAnalytics;
import com.fennolor.art.studio.activity.MainActivity;
import com.fennolor.art.studio.post.data.LoadingView;
import com.fennolor.art.studio.post.data.UserRepository;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.util.DialogUtils;
import com.fennolor.art.studio.util.Logger;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

public class SocialRegisterFragment extends Fragment {

    /**
     * Optional receiver of the outcome; set through setLoginListener and checked for null before
     * each call.
     */
    private LoginListener listener;
    /**
     * Stays null if building the client in onCreateView throws IllegalStateException, which is why
     * signInWithGoogle and onPause test it first.
     */
    private GoogleApiClient googleApiClient;
    private LoginButton facebookLoginButton;
    private CallbackManager callbackManager;
    private FirebaseAuth firebaseAuth;
    private TwitterLoginButton twitterLoginButton;
    /**
     * Started when a provider token arrives and hidden only by closeRegister, so it keeps running
     * until the fragment is removed.
     */
    private LoadingView loadingView;
    /**
     * Host activity captured in onCreateView; used for toasts, strings, task listeners and the
     * fragment transaction.
     */
    private FragmentActivity activity;
    private GoogleSignInClient googleSignInClient;

    /**
     * Exchanges a Google account for a Firebase sign-in; the account carries an ID token only
     * because onCreateView asked for one with requestIdToken.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        loadingView.startAnimation();
        // No access token is passed; the ID token alone identifies the account.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // Registering with the activity makes the listener activity-scoped, so it is removed when
        // the activity stops and a later result is not delivered here.
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            onLoginResult(user, "");
                            ScreenAnalytics.logScreenAction(activity, "SignInMethod", "Google");
                        } else {
                            // On failure the exception's localized text becomes the suffix of the
                            // failure toast built in onLoginResult.
                            onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Same flow as the Google path, fed by the Facebook LoginButton callback with the access token
     * string.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Logger.log("handleFacebookAccessToken:" + token);
        loadingView.startAnimation();
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.log("signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            onLoginResult(user, "");
                            ScreenAnalytics.logScreenAction(activity, "SignInMethod", "Facebook");

                        } else {
                            Logger.log("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    private void handleTwitterSession(TwitterSession session) {
        Logger.log("handleTwitterSession:" + session);
        loadingView.startAnimation();
        // Twitter credentials need both halves of the session's auth token: the token and its
        // secret.
        AuthCredential credential = TwitterAuthProvider.getCredential(session.getAuthToken().token, session.getAuthToken().secret);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Logger.log("signInWithCredential:success");
                            FirebaseUser user = firebaseAuth.getCurrentUser();
                            onLoginResult(user, "");
                            ScreenAnalytics.logScreenAction(activity, "SignInMethod", "Twitter");
                        } else {
                            Logger.log("signInWithCredential:failure" + task.getException().getLocalizedMessage());
                            onLoginResult(null, task.getException().getLocalizedMessage());
                        }
                    }
                });
    }

    /**
     * Launches the Google account chooser; its result returns to onActivityResult under request
     * code 904.
     */
    private void signInWithGoogle() {
        // When the older GoogleApiClient is still connected to the sign-in API, its default
        // account is cleared before a new chooser is launched.
        if (googleApiClient != null && googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 904);
    }

    /**
     * Single exit for every sign-in attempt: a null user means failure, with error (possibly null
     * or empty) appended to the message; a non-null user goes on to load the app user record.
     */
    private void onLoginResult(FirebaseUser user, String error) {
        if (user == null) {
            String errorString = "";
            // TextUtils.isEmpty is true for null as well, so null or "" shows only the base text;
            // error "Timeout" yields the login_fail text followed by ": Timeout".
            if (!TextUtils.isEmpty(error)) {
                errorString = ": " + error;
            }
            Toast.makeText(activity, activity.getString(R.string.login_fail) + errorString, Toast.LENGTH_LONG).show();
            if (listener != null) {
                listener.onLoginFailure();
            }
            closeRegister();
        } else {
            // The uid is read again from the FirebaseAuth singleton, the same default instance
            // that firebaseAuth holds.
            UserRepository.loadOrCreateUser(activity.getPackageName(),
                    user, FirebaseAuth.getInstance().getCurrentUser().getUid(), new UserRepository.CompletionCallback() {
                        @Override
                        public void onSuccess() {
                            // A reportStatus of 1 on the session user counts as blocked: the
                            // Firebase session is signed out, the session user cleared, and the
                            // fragment closes only from the dialog's click listener; neither
                            // listener method is called in this branch.
                            if (SessionState.currentUser != null && SessionState.currentUser.reportStatus == 1) {
                                FirebaseAuth.getInstance().signOut();
                                SessionState.currentUser = null;
                                DialogUtils.showDialog(activity, activity.getString(R.string.block_user_title), activity.getString(R.string.block_user_message), true, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        closeRegister();
                                    }
                                });
                            } else {
                                Toast.makeText(activity, "Login success", Toast.LENGTH_LONG).show();
                                // Only a MainActivity host starts listening for notifications;
                                // other hosts just get the listener callback.
                                if (activity instanceof MainActivity) {
                                    ((MainActivity) activity).listenForNotifications();
                                }
                                if (listener != null) {
                                    listener.onLoginSuccess();
                                }
                                closeRegister();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // A failed user-record load is reported like a failed sign-in, but
                            // without an error suffix.
                            Toast.makeText(activity, activity.getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                            if (listener != null) {
                                listener.onLoginFailure();
                            }
                            closeRegister();
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 904 is the request code used by signInWithGoogle.
        if (requestCode == 904) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // An ApiException, including a cancelled chooser, is passed with a null error so
                // only the base failure text appears.
                onLoginResult(null, null);
            }
        }
        // Every result, Google's included, is also handed to the Facebook and Twitter objects,
        // each of which acts on its own request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        twitterLoginButton.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_social_register, container, false);
        // The options ask for the email and an ID token for the web client id; the same options
        // feed both the GoogleApiClient and googleSignInClient.
        GoogleSignInOptions.Builder gson = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gson.requestEmail();
        gson.requestIdToken(getString(R.string.default_web_client_id));
        GoogleSignInOptions gso = gson.build();
        activity = getActivity();
        // enableAutoManage ties the client's connection to the activity lifecycle; if building
        // throws IllegalStateException, the catch leaves googleApiClient null.
        try {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());
            builder.enableAutoManage(getActivity(), null);
            builder.addApi(Auth.GOOGLE_SIGN_IN_API, gso);
            googleApiClient = builder.build();
        } catch (java.lang.IllegalStateException e) {
        }

        googleSignInClient = GoogleSignIn.getClient(getActivity(), gso);
        firebaseAuth = FirebaseAuth.getInstance();
        loadingView = new LoadingView();
        // The loading view is attached to the root view here; the sign-in handlers call
        // startAnimation on it and closeRegister hides it.
        loadingView.show(activity, (ViewGroup) rootView, ContextCompat.getColor(activity, R.color.loading_background));
        TextView subTitle = (TextView) rootView.findViewById(R.id.txt_social_register_sub_title);
        // The app title has its spaces removed before filling the subtitle format, so a title "Art
        // Studio" is inserted as "ArtStudio".
        subTitle.setText(String.format(getString(R.string.social_register_sub_title), getString(R.string.main_title).replace(" ", "")));
        RelativeLayout googleButtonLayout = rootView.findViewById(R.id.rlt_social_register_google);
        googleButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signInWithGoogle();
            }
        });
        View closeButton = rootView.findViewById(R.id.rtl_preview_sticker_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRegister();
            }
        });
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = (LoginButton) rootView.findViewById(R.id.login_button);
        // Facebook login asks for the email and public_profile read permissions.
        facebookLoginButton.setReadPermissions("email", "public_profile");
        // setFragment routes the Facebook login result to this fragment's onActivityResult, where
        // callbackManager receives it.
        facebookLoginButton.setFragment(this);
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Logger.log("facebook:onSuccess:" + loginResult.getAccessToken());
                handleFacebookAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Logger.log("facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.log("facebook:onError" + error);
                onLoginResult(null, error.getLocalizedMessage());
            }
        });
        View facebookButtonLayout = rootView.findViewById(R.id.rlt_social_register_facebook);
        facebookButtonLayout.setVisibility(View.GONE);
        twitterLoginButton = rootView.findViewById(R.id.default_twitter_login_button);
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                Logger.log("twitterLogin:success" + result);
                handleTwitterSession(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                Logger.log("twitterLogin:failure" + exception.getLocalizedMessage());
                onLoginResult(null, exception.getLocalizedMessage());
            }
        });
        View twitterButtonLayout = rootView.findViewById(R.id.rlt_social_register_twitter);
        // The Twitter row delegates to twitterLoginButton only when the app whose package is in
        // twitter_package is installed; otherwise a toast shows and no login starts.
        twitterButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isAppInstalled(getString(R.string.twitter_package), activity)) {
                    twitterLoginButton.performClick();
                } else {
                    Toast.makeText(activity, getString(R.string.save_image_no_twitter_app), Toast.LENGTH_LONG).show();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (googleApiClient != null) {
            // Stopping auto-management and disconnecting releases the client from the activity;
            // the field stays non-null, so the later check in signInWithGoogle relies on
            // hasConnectedApi.
            googleApiClient.stopAutoManage(getActivity());
            googleApiClient.disconnect();
        }
    }

    /**
     * Always consumes the back press by closing the fragment.
     */
    public boolean onBackPressed() {
        closeRegister();
        return true;
    }

    /**
     * Hides the loading view and removes this fragment; commitAllowingStateLoss lets the removal
     * run even after the activity has saved its state, where commit would throw.
     */
    public void closeRegister() {
        loadingView.hide();
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commitAllowingStateLoss();
    }

    public void setLoginListener(LoginListener listener) {
        this.listener = listener;
    }

    /**
     * onLoginSuccess fires only after the user record loaded and the account is not blocked;
     * onLoginFailure fires for any provider, Firebase or user-record failure.
     */
    public interface LoginListener {
        void onLoginSuccess();

        void onLoginFailure();
    }
}
