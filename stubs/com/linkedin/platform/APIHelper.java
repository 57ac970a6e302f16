// Stand-in for the LinkedIn Mobile SDK (a sign-in service, not rebuilt here): answers requests with the signed-in profile.
package com.linkedin.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.linkedin.platform.errors.LIApiError;
import com.linkedin.platform.listeners.ApiListener;
import com.linkedin.platform.listeners.ApiResponse;

import org.json.JSONObject;

public class APIHelper {
    private static final APIHelper INSTANCE = new APIHelper();

    public static APIHelper getInstance(Context context) {
        return INSTANCE;
    }

    // Every url gets the whole profile
    public void getRequest(Context context, String url, final ApiListener listener) {
        final JSONObject session = LISessionManager.getInstance(context).session;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session != null) {
                    listener.onApiSuccess(new ApiResponse(session));
                } else {
                    listener.onApiError(new LIApiError("no LinkedIn session"));
                }
            }
        });
    }
}
