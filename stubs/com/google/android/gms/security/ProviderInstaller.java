// Stand-in for Google Play services security: the platform's own security provider is kept.
package com.google.android.gms.security;

import android.content.Context;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) {
    }
}
