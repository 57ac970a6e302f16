package com.norralix.expogrow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Runs the app in Robolectric against the backend stand-in, started fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = BackendServer.start();
        System.setProperty("expogrow.server", server.url());
        for (Class<?> c : new Class<?>[]{VolleySingleton.class, EventDatabase.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while the network threads answer, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Idles long enough for the requests in flight to come back. */
    protected void settle() throws Exception {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** The next activity the app started, launched as the app would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        return start(type, intent);
    }

    /** Signs in as Ana (joined) the way the login screen does: token and id in the preferences. */
    protected void signIn(String mail, String password) throws Exception {
        JSONObject row = null;
        JSONArray accounts = server.table("attendees");
        for (int i = 0; i < accounts.length(); i++)
            if (accounts.getJSONObject(i).optString("mail").equals(mail)) row = accounts.getJSONObject(i);
        assertTrue(row != null && row.getString("password").equals(password));
        String token = "test-" + row.getInt("id");
        server.table("tokens").put(new JSONObject().put("token", token).put("user", row.getInt("id")));
        PreferencesNorralix.setToken(context, token);
        PreferencesNorralix.setId(row.getInt("id"), context);
    }
}
