/*
 * Prepares the app at launch and decides which screen comes next. onCreate sets up crash
 * reporting, the TLS provider, the image loader, the result callback and the event database. It
 * then calls getMeetmap, whose POST response is parsed into a Meetmap, saved through the DAO and
 * followed by startIntent. startIntent either opens a screen directly or asks JoinedAPI for the
 * join state, whose answer comes back through mResultCallback to parseJsonIsJoined. Every failure
 * goes to tryAgaing, whose dialog retries getMeetmap or, when a token exists, falls back to
 * checkStatusOffline using the state read at creation.
 */
package com.norralix.expogrow;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.security.ProviderInstaller;
import com.norralix.expogrow.api.IResult;
import com.norralix.expogrow.api.JoinedAPI;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.model.Subrole;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Written into preferences on every launch, so later getIdEvent reads here return it; isJoined
     * receives it directly.
     */
    public static final int EVENT_INT = 3819;
    /**
     * Static so other classes can reach the database opened in onCreate; it is assigned before any
     * request is sent.
     */
    public static EventDatabase eventDatabase;
    /**
     * A single endpoint serves every call here; the "action" form field in the POST body selects
     * the operation.
     */
    public static final String API_URL = "https://events.example/api/index.php";
    /**
     * Must be built by initVolleyCallback before JoinedAPI is constructed, because the constructor
     * receives the reference held at that moment.
     */
    private IResult mResultCallback = null;
    private JoinedAPI joinedAPI;
    private Intent intent;
    private String tokenShared;
    /**
     * Join state read from preferences once in onCreate; only checkStatusOffline uses it, mapping
     * 0 to 3 to a screen.
     */
    private int prefStatus;
    /**
     * Starts as the copy read from the database for the event id and is replaced only after a
     * successful parse; startIntent and checkStatusOffline read its access-code permission.
     */
    private Meetmap meetmap;
    /**
     * Reset to a new empty list on each creation of this activity; nothing in this class fills it.
     */
    public static ArrayList<Subrole> subroleArrayList;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAO;
    private MeetmapDAOImplem meetmapDAOImplem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate and setContentView so the splash style is in
        // place when the window is built.
        setTheme(R.style.SplashTheme2);
        Log.d("", "");
        super.onCreate(savedInstanceState);
        // Crash reporting is started before the rest of startup, so failures in the later steps
        // are reported.
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash_screen);

        try
        {
            // Updates the security provider through Google Play services and then builds a TLSv1.2
            // context and engine; any exception is swallowed, so startup goes on even without Play
            // services.
            ProviderInstaller.installIfNeeded(getApplicationContext());
            SSLContext sslContext= null;
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null,null,null);
            sslContext.createSSLEngine();
        }
        catch (Exception e)
        {

        }

        // ImageLoader is a process-wide singleton that must be initialized before any image is
        // displayed; the defaults cache each image in memory and on disk.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // The order matters: the callback must exist before JoinedAPI is built, and the database
        // must be open before the stored meetmap is selected.
        initVolleyCallback();
        joinedAPI = new JoinedAPI(mResultCallback, SplashScreenActivity.this);
        prefStatus = PreferencesNorralix.getState(SplashScreenActivity.this);
        tokenShared = PreferencesNorralix.getToken(SplashScreenActivity.this);

        PreferencesNorralix.setIdEvent(EVENT_INT, SplashScreenActivity.this);

        subroleArrayList = new ArrayList<>();

        daoFactory = new DAOFactory();
        attendeeDAO = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();

        eventDatabase = EventDatabase.getInstance(SplashScreenActivity.this);

        // Loads the cached event so startIntent still has a Meetmap when the network response
        // cannot be parsed.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getApplicationContext()));

        // Only writes log output; it does not affect the navigation that follows.
        generateSignedHash();
        // Starts the asynchronous request; all further navigation happens in its listeners.
        getMeetmap();
    }

    //metodo de callback de Volley(API'S)
    void initVolleyCallback() {
        // Only the "is_joined" request type is handled; any other type shows a toast, and every
        // error opens the retry dialog.
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                switch (requestType) {
                    case "is_joined":
                        parseJsonIsJoined(response);
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "error callback", Toast.LENGTH_SHORT).show();
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                tryAgaing();
            }
        };
    }

    /**
     * Posts the meetmap request through the shared queue. On any HTTP response, startIntent runs
     * even when parsing throws or the server reports an error, in which case the cached meetmap is
     * used. A network failure opens the retry dialog instead.
     */
    public void getMeetmap() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("tttttttt", ""+response);
                        try {
                            parseJSONGetNorralix(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try/catch, so navigation continues whatever the parse
                        // outcome.
                        startIntent();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("uuuuuuuuuuuuuu", ""+error.toString());
                        tryAgaing();
                    }
                }) {
            // Volley sends these pairs as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "meetmap_get");
                // The int id is turned into text by concatenation, so the server receives it as a
                // decimal string.
                params.put("event", "" + PreferencesNorralix.getIdEvent(getApplicationContext()));
                // Sends only the language code of the device locale, for example "es" for a
                // Spanish locale.
                params.put("language", Locale.getDefault().getLanguage());

                //returning parameters
                return params;
            }
        };

        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    //load in database the meetmap info
    private void parseJSONGetNorralix(String response) throws JSONException {

        // Expects an envelope with "error", "error_name" and "result". Any missing key throws
        // JSONException, which aborts the whole parse before anything is saved.
        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        // The value is discarded, but the call still throws when "error_name" is absent, so such
        // responses are rejected.
        obj.getString("error_name");

        if (error == 0) {
            // Android's getString coerces a nested object to its JSON text, so "result" may be
            // sent either as a string or as an object and is parsed again below.
            String result = obj.getString("result");

            JSONObject event = new JSONObject(result);

            // Local variable shadowing the field; the field is replaced only at the end, after the
            // database write.
            Meetmap meetmap = new Meetmap();
            // Every key read here is required; a single missing or non-numeric value throws and
            // leaves the stored meetmap untouched.
            int id = event.getInt("id");
            String title = event.getString("title");
            String subtitle = event.getString("subtitle");
            String description = event.getString("description_html");
            String event_code = event.getString("event_code");
            String web = event.getString("web");
            String location = event.getString("location");
            String city = event.getString("city");
            String address = event.getString("address");
            String color = event.getString("color");
            int date_disabled = event.getInt("date_disabled");
            String date_start = event.getString("date_start");
            String date_end = event.getString("date_end");
            int closed = event.getInt("closed");
            // "logo" goes into the Meetmap, while "logo_c" is what gets stored in preferences as
            // the app logo further down.
            String logo_too_big = event.getString("logo");
            String logo = event.getString("logo_c");
            String logo_ball = event.getString("logo_ball");
            String background = event.getString("background");
            String contact_text = event.getString("contact_text");
            int join_mode = event.getInt("join_mode");
            int perms_polls = event.getInt("perms_polls");
            int perms_qa = event.getInt("perms_qa");
            int perms_agenda = event.getInt("perms_agenda");
            int perms_boards = event.getInt("perms_boards");
            int perms_messages = event.getInt("perms_messages");
            int perms_sponsors = event.getInt("perms_sponsors");
            int perms_speakers = event.getInt("perms_speakers");
            int perms_gallery = event.getInt("perms_gallery");
            int perms_exhibitors = event.getInt("perms_exhibitors");
            int perms_map_exhibitors = event.getInt("perms_map_exhibitors");
            int perms_documents = event.getInt("perms_documents");
            int perms_surveys = event.getInt("perms_surveys");
            int perms_networks = event.getInt("perms_networks");
            int perms_agenda_rating = event.getInt("perms_agenda_rating");
            int perms_contact = event.getInt("perms_contact");
            int perms_notifications = event.getInt("perms_notifications");
            int perms_companies = event.getInt("perms_companies");
            int perms_delegates = event.getInt("perms_delegates");
            int perms_home = event.getInt("perms_home");
            int perms_badge = event.getInt("perms_badge");
            int perms_meeting = event.getInt("perms_meeting");
            int perms_meeting_slots = event.getInt("perms_meeting_slots");

            String url_linkedin = event.getString("url_linkedin");
            int perms_twitter = event.getInt("perms_twitter");
            int perms_instagram = event.getInt("perms_instagram");
            int perms_facebook = event.getInt("perms_facebook");
            int perms_periscope = event.getInt("perms_periscope");
            int perms_youtube = event.getInt("perms_youtube");
            String url_twitter = event.getString("url_twitter");
            String url_instagram = event.getString("url_instagram");
            String url_facebook = event.getString("url_facebook");
            String url_periscope = event.getString("url_periscope");
            String url_youtube = event.getString("url_youtube");

            int perms_access_code = event.getInt("perms_access_code");
            // Reads "event_code" a second time, so the event code and the access code always hold
            // the same text.
            String accessCode = event.getString("event_code");

            meetmap.setId(id);
            // The joined flag is reset to 0 on every refresh; join state comes from the is_joined
            // call instead.
            meetmap.setJoined(0);
            meetmap.setTitle(title);
            meetmap.setSubtitle(subtitle);
            meetmap.setDescription(description);
            meetmap.setEventCode(event_code);
            meetmap.setWeb(web);
            meetmap.setLocation(location);
            meetmap.setCity(city);
            meetmap.setAddress(address);
            meetmap.setColor(color);
            meetmap.setDateDisabled(date_disabled);
            meetmap.setDateStart(date_start);
            meetmap.setDataEnd(date_end);
            meetmap.setClosed(closed);
            meetmap.setLogo(logo_too_big);
            meetmap.setBackground(background);
            meetmap.setLogo_ball(logo_ball);
            meetmap.setJoin_mode(join_mode);
            meetmap.setPermsPolls(perms_polls);
            meetmap.setPermsQA(perms_qa);
            meetmap.setPermsMeeting(perms_meeting);
            meetmap.setPermsMeetingSlots(perms_meeting_slots);
            meetmap.setPermsBadge(perms_badge);
            meetmap.setPermsAgenda(perms_agenda);
            meetmap.setPermsBoards(perms_boards);
            meetmap.setPermsMessages(perms_messages);
            meetmap.setPermsSponsors(perms_sponsors);
            meetmap.setPermsSpeakers(perms_speakers);
            meetmap.setPermsGallery(perms_gallery);
            meetmap.setPermsListExhibitor(perms_exhibitors);
            meetmap.setPermsMapExhibitor(perms_map_exhibitors);
            meetmap.setPermsDocuments(perms_documents);
            meetmap.setPermsSurveys(perms_surveys);
            meetmap.setPermsNetwork(perms_networks);
            meetmap.setPermsContact(perms_contact);
            meetmap.setPermsAgendaRating(perms_agenda_rating);
            meetmap.setPermsNotis(perms_notifications);
            meetmap.setPermsCompanies(perms_companies);
            meetmap.setPermsDelegates(perms_delegates);
            meetmap.setPermsHome(perms_home);
            meetmap.setPermsAccessCode(perms_access_code);
            meetmap.setAccessCode(accessCode);

            meetmap.setUrlTwitter(url_twitter);
            meetmap.setUrlInstagram(url_instagram);
            meetmap.setUrlFacebook(url_facebook);
            meetmap.setUrlPeriscope(url_periscope);
            meetmap.setUrlLinkedin(url_linkedin);
            meetmap.setUrlYoutube(url_youtube);

            meetmap.setPermsTwitter(perms_twitter);
            meetmap.setPermsInstagram(perms_instagram);
            meetmap.setPermsFacebook(perms_facebook);
            meetmap.setPermsPeriscope(perms_periscope);
            meetmap.setPermsYoutube(perms_youtube);

            meetmap.setContact_text(contact_text);

            // Flattens the points into one string: the fields of a point are joined by "l--l" and
            // each point ends with "@--@". For example, one point (A, B, 1, 2) gives
            // "Al--lBl--l1l--l2@--@", and an empty array gives an empty string.
            JSONArray mapPoints = event.getJSONArray("map_points");
            String mapPointsResult = "";
            for (int i = 0; i < mapPoints.length(); i++) {
                JSONObject subJO = mapPoints.getJSONObject(i);


                String name = subJO.getString("name");
                String addressOne = subJO.getString("address");
                // "cords" is read as text and parsed again, so it may arrive as an encoded string
                // or as an object.
                JSONObject cords = new JSONObject(subJO.getString("cords"));
                String lat = cords.getString("lat");
                String lng = cords.getString("lng");

                mapPointsResult = mapPointsResult + name + "l--l" + addressOne + "l--l" + lat + "l--l" + lng + "@--@";

            }
            meetmap.setMap_points(mapPointsResult);

            // Colour and compact logo go to preferences, so screens can read them without touching
            // the database.
            PreferencesNorralix.setAppColor(color, SplashScreenActivity.this);
            PreferencesNorralix.setAppLogo(SplashScreenActivity.this, logo);


            // The stored meetmap is deleted before the new one is inserted; if either call throws,
            // the field keeps its earlier value.
            meetmapDAOImplem.delete(eventDatabase);
            meetmapDAOImplem.insert(meetmap, eventDatabase);

            this.meetmap = meetmap;
        }
    }

    /**
     * States 0 and 3 open JoinActivity, 1 opens SplashScreenMapActivity and 2 opens
     * PendingActivity. An unknown state or a non-zero error opens the retry dialog instead. finish
     * removes the splash screen from the back stack.
     */
    public void parseJsonIsJoined(String response) throws JSONException {

        JSONObject obj = new JSONObject(response);
        int error = obj.getInt("error");
        obj.getString("error_name");

        if (error == 0) {
            int state = obj.getInt("state");
            switch (state) {
                case 0:
                    intent = new Intent(SplashScreenActivity.this, JoinActivity.class);
                    break;
                case 1:
                    intent = new Intent(SplashScreenActivity.this, SplashScreenMapActivity.class);
                    break;
                case 2:
                    intent = new Intent(SplashScreenActivity.this, PendingActivity.class);
                    break;
                case 3:
                    intent = new Intent(SplashScreenActivity.this, JoinActivity.class);
                    break;
                default:
                    tryAgaing();
                    return;
            }
            startActivity(intent);
            // overridePendingTransition takes effect only when called right after startActivity,
            // which is why it follows it here and below.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            tryAgaing();
        }
    }

    /**
     * A first-time flag of 0 opens the slides. Otherwise a saved token triggers the asynchronous
     * is_joined check, and without a token the access-code permission picks between the access
     * page and login.
     */
    public void startIntent() {
        if (PreferencesNorralix.getFirstTime(SplashScreenActivity.this) == 0) {
            intent = new Intent(SplashScreenActivity.this, SlidesActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            finish();
        } else {
            // Uses the token read in onCreate, not a fresh read from preferences.
            if (!tokenShared.equals("")) {
                // Navigation then continues in parseJsonIsJoined or, on failure, in tryAgaing.
                joinedAPI.isJoined(tokenShared, EVENT_INT);
            } else {
                // Reads the meetmap from the database or from the last successful parse; it
                // depends on one of them having set the field.
                if (meetmap.getPermsAccessCode() == 1){
                    intent = new Intent(getApplicationContext(), AccessPageActivity.class);
                }
                else {
                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }
    }

    /**
     * Offline fallback, reached only from the retry dialog when a token exists. A prefStatus
     * outside 0 to 3 assigns nothing, so the intent keeps its earlier value, and if that is null
     * nothing happens.
     */
    public void checkStatusOffline() {
        if (prefStatus == 0) {
            if (meetmap.getPermsAccessCode() == 1){
                intent = new Intent(getApplicationContext(), AccessPageActivity.class);
            }
            else {
                intent = new Intent(getApplicationContext(), RegisterActivity.class);
            }
        } else if (prefStatus == 1) {
            intent = new Intent(getApplicationContext(), MapNorralixActivity.class);
        } else if (prefStatus == 2) {
            intent = new Intent(getApplicationContext(), PendingActivity.class);
        } else if (prefStatus == 3) {
            intent = new Intent(getApplicationContext(), JoinActivity.class);
        }

        if (intent != null) {

            // Navigation happens only once the first-time flag is 1; otherwise the screen stays
            // and shows the no-internet toast.
            if (PreferencesNorralix.getFirstTime(SplashScreenActivity.this) == 1) {

                startActivity(intent);
                finish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        }

    }

    // Logs the Base64 SHA hash of each signing certificate of the app
    public void generateSignedHash () {
        // The "SHA" algorithm name resolves to SHA-1, so each 20-byte digest encodes to 28 Base64
        // characters, and Base64.DEFAULT adds a trailing newline. Lookup or digest exceptions are
        // ignored.
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String hash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.e("HashSigned:", hash);
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e1) {
        }
    }

    /**
     * Returns early while the activity is finishing, so no dialog is attached to a closing window.
     * The token is read fresh from preferences to choose the second button: without a token it
     * closes the activity, and with one it tries offline navigation. The positive button always
     * re-runs getMeetmap.
     */
    public void tryAgaing() {
        if (isFinishing()) {
            return;
        }
        if (PreferencesNorralix.getToken(SplashScreenActivity.this).equals("")) {

            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            getMeetmap();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            finish();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            // With cancelling disabled, back and outside touches do nothing, so the dialog closes
            // only through one of its two buttons.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), btnListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no1), btnListener)
                    .show();

        } else {

            DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            //Yes button clicked
                            getMeetmap();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            checkStatusOffline();
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
            // Same non-cancelable setup, with the second label used for the offline option.
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.try_again_title))
                    .setMessage(getResources().getString(R.string.try_again_message))
                    .setPositiveButton(getResources().getString(R.string.try_again_yes), btnListener)
                    .setNegativeButton(getResources().getString(R.string.try_again_no2), btnListener)
                    .show();
        }
    }

    // Installs a default socket factory for HttpsURLConnection using the platform trust store
    @SuppressLint("TrulyRandom")
    public static void handleSSLHandshake() {
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception ignored) {
        }
    }
}
