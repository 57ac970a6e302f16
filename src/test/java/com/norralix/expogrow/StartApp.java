package com.norralix.expogrow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.norralix.expogrow.container.ContainerChooseScreen;
import com.norralix.expogrow.container.ContainerPasswordActivity;

import backend.BackendServer;

/**
 * The start command (README): the host's part of running the app. It starts the backend stand-in, launches
 * SplashScreenActivity in Robolectric, starts each activity the app asks for, types what a user types to sign in
 * as the stand-in's joined account, and prints what each screen shows until the main screen and its drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start();
        // The property is set before install and launch, so it is already in place when the app
        // starts.
        System.setProperty("expogrow.server", server.url());
        install();
        Activity screen = launch(new Intent(Intent.ACTION_MAIN).setClassName("com.norralix.expogrow", SplashScreenActivity.class.getName()));
        // Each pass gives input only to the screen types it knows. Any other screen is passed
        // through to whatever it starts next.
        while (!(screen instanceof MapNorralixActivity)) {
            if (screen instanceof SlidesActivity) screen.findViewById(R.id.skip_slider).performClick();
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.container_email)).setText("ana@expogrow.example");
                ((LoginActivity) screen).next(null);
            }
            if (screen instanceof ContainerChooseScreen) ((ContainerChooseScreen) screen).password(null);
            if (screen instanceof ContainerPasswordActivity) {
                ((EditText) screen.findViewById(R.id.container_pw)).setText("ana12345");
                ((ContainerPasswordActivity) screen).next(null);
            }
            // If a screen starts nothing in time, next throws, so a stuck flow fails instead of
            // looping forever.
            screen = launch(next(screen));
        }
        // Forty idles of at least 25 ms each give the main screen about a second to fill its
        // drawer before it is read.
        for (int i = 0; i < 40; i++) idle();
        NavigationView drawer = (NavigationView) screen.findViewById(R.id.nav_view);
        System.out.println("Drawer:");
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            // Only visible items are printed, as a user would see them.
            if (item.isVisible()) System.out.println("  " + item.getTitle());
        }
        server.stop();
    }

    /** What installing the app gives it: a signing certificate (Robolectric's package manager has none). */
    static void install() {
        // The package gets one signature, so code that reads the app's signatures finds an entry.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.norralix.expogrow")
                .signatures = new Signature[]{new Signature("308201")};
    }

    private static Activity launch(Intent intent) throws Exception {
        // setup() runs the activity up to resumed. Ten idles, at least 250 ms, let posted work
        // finish before the screen is printed.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        for (int i = 0; i < 10; i++) idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + shows(activity.getWindow().getDecorView()).trim());
        return activity;
    }

    /** Waits until the screen asks for the next one, as the system would. */
    private static Intent next(Activity screen) throws Exception {
        // 400 idles of at least 25 ms each give a screen about ten seconds to start the next one.
        for (int i = 0; i < 400; i++) {
            Intent intent = shadowOf(screen).getNextStartedActivity();
            if (intent != null) return intent;
            idle();
        }
        throw new IllegalStateException(screen.getClass().getSimpleName() + " did not go on");
    }

    private static String shows(View v) {
        // Hidden views and their children are left out. Non-empty texts appear in tree order, each
        // in brackets.
        if (v.getVisibility() != View.VISIBLE) return "";
        String s = v instanceof TextView && ((TextView) v).getText().length() > 0 ? "[" + ((TextView) v).getText() + "] " : "";
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += shows(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives background threads time to post their results to the main looper before
        // the next idle runs them.
        Thread.sleep(25);
    }
}
