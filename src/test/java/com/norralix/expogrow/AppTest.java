package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.DynamicFieldsSingleton;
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

import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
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
        // The singletons are cleared so that each test builds them again instead of reusing the
        // previous test's queue and database. The fields are private, hence the reflection.
        for (Class<?> c : new Class<?>[]{VolleySingleton.class, EventDatabase.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // A new process starts with the app's static state fresh
        DynamicFieldsSingleton.mInstance = null;
        MapNorralixActivity.listMeetmap = true;
        MapNorralixActivity.att_filter.clear();
        FilterAttendeeActivity.rolePosition = 0;
        FilterAttendeeActivity.subrolesPosition = new int[0];
        FilterAttendeeActivity.suggestedSelectedFinal = false;
        StartApp.install();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper while the network threads answer, until the condition holds. */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 400 rounds of 25 ms each, about 10 s. After that the last check fails with
        // "timed out".
        for (int i = 0; i < 400; i++) {
            // The main looper only runs what the network threads post to it when it is idled here.
            // Without this, replies would never reach the screens.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Lets the requests in flight come back. */
    protected void settle() throws Exception {
        // A fixed wait of about 0.6 s (30 × 20 ms) that checks nothing. Slower replies need
        // waitFor.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        // setClass replaces any component already in the intent. setup() takes the screen through
        // create, start and resume.
        T activity = Robolectric.buildActivity(type, intent.setClass(context, type)).setup().get();
        settle();
        return activity;
    }

    protected <T extends Activity> T launch(Class<T> type) throws Exception {
        return launch(type, new Intent());
    }

    /** Waits until the screen starts another one and returns its intent. */
    protected Intent started(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                while (next[0] != null && next[0].getComponent() == null) next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Launches the screen the app asked for, which must be of the given type. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = started(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Posts an action to the stand-in as the app does (form fields in pairs) and returns the reply. */
    protected JSONObject post(String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        // Fields come in name/value pairs, and an odd count throws on fields[i + 1]. Only the
        // values are URL-encoded.
        for (int i = 0; i < fields.length; i += 2)
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/index.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The "\\A" delimiter reads the whole reply as one token. An empty reply throws
            // NoSuchElementException.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Hands a reply to the screen's own parse task, as its request's listener does. */
    @SuppressWarnings("unchecked")
    protected void parse(Object screen, String task, JSONObject reply) throws Exception {
        // The task must be an inner class declared in the screen's own runtime class. A non-static
        // inner class's constructor takes the enclosing instance as its only parameter, which is
        // why the screen is passed to newInstance.
        Constructor<?> c = Class.forName(screen.getClass().getName() + "$" + task).getDeclaredConstructor(screen.getClass());
        c.setAccessible(true);
        ((AsyncTask<String, ?, ?>) c.newInstance(screen)).execute(reply.toString());
        settle();
    }

    /** Stops the stand-in as the app queues the action, so that request and those after it fail. */
    protected void serverGoesAwayAt(final String action) throws Exception {
        Field queue = VolleySingleton.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(VolleySingleton.getInstance(context))).addRequestEventListener((request, event) -> {
            try {
                byte[] body = request.getBody();
                // Wrapping the body in '&' on both sides matches the action as a whole field, so
                // "login" does not match "login_x" or a field name ending in "action". getBody()
                // is null for requests without a body, and those never match.
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && body != null
                        && ("&" + new String(body, "UTF-8") + "&").contains("&action=" + action + "&")) server.stop();
            } catch (Exception e) {
                // The listener cannot throw the checked UnsupportedEncodingException, so it is
                // wrapped.
                throw new IllegalStateException(e);
            }
        });
    }

    /** Sends the app's requests to a closed port (offline) or back to the stand-in. */
    protected void offline(boolean off) throws Exception {
        // The request singleton is dropped so that the next one made picks up the changed address.
        // Port 1 on the local machine is one where nothing listens.
        Field f = VolleySingleton.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        System.setProperty("expogrow.server", off ? "http://127.0.0.1:1" : server.url());
    }

    /** Signs in as the login screen does: the session token and user id go to the preferences. */
    protected void signIn(String mail, String password) throws Exception {
        JSONObject reply = post("action", "login", "api_key", "YOUR_API_KEY", "user", mail, "password", password);
        // An error of 0 is the only reply accepted as a successful login.
        assertEquals(0, reply.getInt("error"));
        PreferencesNorralix.setToken(context, reply.getString("token"));
        PreferencesNorralix.setId(reply.getInt("id"), context);
        PreferencesNorralix.setFirstTime(1, context);
    }

    /** Ana signed in, started from the launcher through the sync screen to the main screen. */
    protected MapNorralixActivity mainScreen() throws Exception {
        signIn("ana@expogrow.example", "ana12345");
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        SplashScreenMapActivity sync = follow(splash, SplashScreenMapActivity.class);
        MapNorralixActivity main = follow(sync, MapNorralixActivity.class);
        settle();
        return main;
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Throws if the latest dialog has no platform message view.
        return String.valueOf(((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    /** The rows of a stand-in table whose key has the value. */
    protected JSONArray rows(String table, String key, Object value) throws Exception {
        JSONArray all = server.table(table), found = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).opt(key)).equals(String.valueOf(value))) found.put(all.getJSONObject(i));
        return found;
    }
}
