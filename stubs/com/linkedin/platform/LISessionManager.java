// Stand-in for the LinkedIn Mobile SDK (a sign-in service, not rebuilt here): signs in only with the profile a run hands it.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIAuthError;
import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

import org.json.JSONObject;

public class LISessionManager {
    private static final LISessionManager INSTANCE = new LISessionManager();
    private static JSONObject profile;

    // The signed-in member's profile, null when there is no session
    JSONObject session;

    public static LISessionManager getInstance(Context context) {
        return INSTANCE;
    }

    // Test hook: the LinkedIn account on the device (null: none); kept across clearSession
    public static void setProfile(JSONObject profile) {
        LISessionManager.profile = profile;
    }

    public void init(Activity activity, Scope scope, final AuthListener listener, boolean showGoToAppStoreDialog) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                session = profile;
                if (session != null) {
                    listener.onAuthSuccess();
                } else {
                    listener.onAuthError(new LIAuthError());
                }
            }
        });
    }

    // init answers by itself, no LinkedIn app result comes back
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void clearSession() {
        session = null;
    }
}
