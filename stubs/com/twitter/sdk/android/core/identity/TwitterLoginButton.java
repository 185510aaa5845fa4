/*
 * Stand-in for Twitter Kit's TwitterLoginButton. The Twitter authorization screen is not rebuilt: a
 * click starts its request for a result from the activity, and the activity hands the result on to
 * onActivityResult: RESULT_OK with "token" and "secret" extras is a session, anything else a
 * failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Button that asks Twitter for a session.
 */
public class TwitterLoginButton extends Button {

    private static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
    private static final String EXTRA_TOKEN = "token";
    private static final String EXTRA_SECRET = "secret";
    private static final int REQUEST_CODE_AUTHORIZE = 140;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context) {
        super(context);
        init();
    }

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // An app's own setOnClickListener replaces this listener and with it the sign-in, unlike
        // Twitter Kit, which runs both.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthorization();
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    private void startAuthorization() {
        Context context = getContext();
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        try {
            ((Activity) context).startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE_AUTHORIZE);
        } catch (ActivityNotFoundException e) {
            if (callback != null) callback.failure(new TwitterException("Twitter authorization is not available"));
        }
    }

    /**
     * Results of other requests are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_AUTHORIZE || callback == null) return;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_SECRET);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            callback.success(new Result<>(new TwitterSession(new TwitterAuthToken(token, secret))));
        } else {
            callback.failure(new TwitterException("Twitter authorization was cancelled"));
        }
    }
}
