/*
 * Holds one process-wide Volley request queue. The queue is built lazily on the first
 * addToRequestQueue call, from the application context saved when the holder was created.
 */
package com.norralix.expogrow.singleton;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class VolleySingleton {

    private static VolleySingleton mInstance;
    private Context mContext;
    private RequestQueue mRequestQueue;

    private VolleySingleton(Context context) {
        // Keeping the application context rather than the caller's lets this singleton outlive the
        // activity that first asked for it.
        mContext = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (mInstance == null)
            mInstance = new VolleySingleton(context);
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            // Setting expogrow.server (e.g. http://127.0.0.1:8080) points every request at that server
            final String server = System.getProperty("expogrow.server");
            // A null rewriter leaves URLs unchanged. The property is read only when the queue is
            // first built, so setting it later has no effect.
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack(server == null ? null : new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return originalUrl.replaceFirst("^https?://[^/]+", server);
                }
            }));
        }
        mRequestQueue.add(request);
    }
}
