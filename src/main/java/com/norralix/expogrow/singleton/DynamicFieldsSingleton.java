/*
 * Loads the Join list from PreferencesNorralix once and keeps it in a static field; later calls
 * return that list without rereading preferences.
 */
package com.norralix.expogrow.singleton;

import android.content.Context;

import com.norralix.expogrow.DynamicJoin.Join;
import com.norralix.expogrow.api.PreferencesNorralix;

import java.util.ArrayList;

public class DynamicFieldsSingleton {

    public static ArrayList<Join> mInstance;

    public static ArrayList<Join> getInstance(Context context) {
        if (mInstance == null)
            mInstance = PreferencesNorralix.getDynamicFields(context);
        return mInstance;
    }
}
