/*
 * Stand-in for Facebook login's LoginButton. The Facebook login screen is not rebuilt: a click
 * starts its request for a result (from the fragment set on the button, else from the activity),
 * and the result Intent comes back through the CallbackManager: RESULT_OK with an "access_token"
 * extra is a success, RESULT_CANCELED a cancel, anything else an error.
 */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginResult;

/**
 * Button that asks Facebook for a login.
 */
public class LoginButton extends Button {

    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final int REQUEST_CODE_LOGIN = 0xface;

    private String[] permissions = new String[0];
    private Fragment fragment;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
    }

    public void setReadPermissions(String... permissions) {
        this.permissions = permissions;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE_LOGIN, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                return handleResult(resultCode, data);
            }
        });
    }

    private void startLogin() {
        Intent intent = new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, permissions);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE_LOGIN);
            } else {
                findActivity().startActivityForResult(intent, REQUEST_CODE_LOGIN);
            }
        } catch (ActivityNotFoundException e) {
            // When no app answers the login action, the callback hears onError. The public
            // LoginButton does not need the Facebook app: without it, it falls back to a web
            // login.
            if (callback != null) callback.onError(new FacebookException("Facebook login is not available"));
        }
    }

    private Activity findActivity() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private boolean handleResult(int resultCode, Intent data) {
        if (callback == null) return true;
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token)) {
            callback.onSuccess(new LoginResult(new AccessToken(token)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else {
            callback.onError(new FacebookException("Facebook login failed"));
        }
        return true;
    }
}
