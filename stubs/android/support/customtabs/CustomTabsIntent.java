// Stand-in for Chrome custom tabs (not on any registry): opens the url in the browser with a plain VIEW intent.
package android.support.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {
    private final Intent intent;

    private CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    // NEW_TASK since callers may pass the application context
    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static final class Builder {
        private final Intent intent = new Intent(Intent.ACTION_VIEW);

        public Builder setToolbarColor(int color) {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color);
            return this;
        }

        public CustomTabsIntent build() {
            return new CustomTabsIntent(intent);
        }
    }
}
