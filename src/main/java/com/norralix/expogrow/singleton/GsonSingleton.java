/*
 * Lazily creates one shared Gson on the first call and returns it from then on.
 */
package com.norralix.expogrow.singleton;

import com.google.gson.Gson;

public class GsonSingleton {

    private static Gson mInstance;

    public static Gson getInstance() {
        if (mInstance == null)
            mInstance = new Gson();
        return mInstance;
    }
}
