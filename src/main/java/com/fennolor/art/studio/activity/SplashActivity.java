/*
 * Shows the splash layout for two seconds while a remote config fetch and app-wide initialization
 * start, then replaces itself with MainActivity. The activity is its own delayed Runnable, posted
 * to a main-looper Handler and removed in onDestroy.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cas2.wild.animal.photo.editor.R;

import com.fennolor.art.studio.ads.config.RemoteConfigLoader;
import com.fennolor.art.studio.data.SessionState;
import com.fennolor.art.studio.util.AppUtils;

public class SplashActivity extends Activity implements Runnable {

    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        RemoteConfigLoader mRemoteConfigLoader = new RemoteConfigLoader();
        mRemoteConfigLoader.fetchConfig();
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this, 2000);
        // Clears the shared session config at each launch.
        SessionState.config = null;
        AppUtils.initialize(SplashActivity.this);
    }


    private void openMainActivity() {
        // Finishing removes the splash from the back stack, so back from MainActivity does not
        // return here.
        finish();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }

    @Override
    public void run() {
        openMainActivity();
    }

    @Override
    protected void onDestroy() {
        // A splash left before its delay ends does not open MainActivity later.
        handler.removeCallbacks(this);
        super.onDestroy();
    }
}
