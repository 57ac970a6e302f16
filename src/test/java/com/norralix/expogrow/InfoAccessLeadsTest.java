/*
 * Drives the app's access-control, leads, badge, event-info, floor-plan and contact screens in
 * Robolectric, with the sign-in, launch, wait and table helpers of AppTest. Drawer screens are
 * reached through open, which calls the main screen's navigation handler and returns the fragment
 * now in the content area. Camera scanners are exercised in a fixed order: grant the camera
 * permission, fire the preview surface's callbacks with startCamera, then hand a code to
 * BarcodeDetector.deliver through scan. Each started surface is kept in cameras so the After
 * method can destroy it. Timed behaviour such as banners clearing or upload rounds is driven by
 * idleFor, which moves the main looper's clock.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.norralix.expogrow.BlankPages.BlankPageEmbedActivity;
import com.norralix.expogrow.accessControl.AddAccessControlActivity;
import com.norralix.expogrow.accessControl.MapAccessControlFragment;
import com.norralix.expogrow.accessControl2.AddAccessControl2Activity;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

/** Access control 1 and 2, leads, badge, event info, blank pages, floor plans and contact. */
public class InfoAccessLeadsTest extends AppTest {

    /**
     * Selects the drawer item as a tap would and lets pending replies reach the main thread, then
     * returns the fragment that fills content_map. Callers read its view or pass it to parse.
     */
    private Fragment open(MapNorralixActivity main, int item) throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /**
     * List and pager children exist only after measure and layout, so this gives the view an exact
     * 1080 by 1920 pixel box before getChildAt is used. Tests call it again after the data may
     * have changed, as after the resume in the access-control list test.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Moves the main looper's clock forward and runs every delayed post that falls due. settle
     * only runs what is already due while real time passes.
     */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Every preview surface a test started. JUnit makes a new instance for each test method, so
     * the list starts empty for each test.
     */
    private final List<SurfaceView> cameras = new ArrayList<>();

    /** The preview surface made, as the device does when the camera view shows. */
    private void startCamera(SurfaceView camera) {
        // Recorded before the callbacks run, so the surface is still destroyed after the test if a
        // callback throws.
        cameras.add(camera);
        // Robolectric's SurfaceView never creates a real surface, so surfaceCreated is sent to
        // each registered callback, playing the part of the preview coming up.
        for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks())
            callback.surfaceCreated(camera.getHolder());
    }

    /** The surfaces go when the screens close, which stops their cameras. */
    @After
    public void stopCameras() {
        // Runs after each test. A surface started twice, as in the scanner test, also gets its
        // destroy callbacks twice.
        for (SurfaceView camera : cameras)
            for (SurfaceHolder.Callback callback : shadowOf(camera).getFakeSurfaceHolder().getCallbacks())
                callback.surfaceDestroyed(camera.getHolder());
    }

    /** The user allows the camera (the main screen asks for it when it opens). */
    private static void grantCamera() {
        // Until this runs, permission checks in the fresh application see the camera as denied.
        // The leads button test and the first scan of the scanner test rely on that.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /**
     * settle lets any request the code triggers go out, and lets its reply come back, before the
     * test reads the banner, list or tables.
     */
    private void scan(String code) throws Exception {
        BarcodeDetector.deliver(code);
        settle();
    }

    /** Presses the scan button of a leads screen, turns the camera on and shows it a code. */
    private void scanWith(Fragment screen, int button, String code) throws Exception {
        // Granted before the click: the leads button test shows that a click without the
        // permission only asks for it and leaves the preview hidden.
        grantCamera();
        screen.getView().findViewById(button).performClick();
        // The surface callbacks fire only after the click has shown the preview; the button test
        // shows that a code read while the preview is hidden adds nothing.
        startCamera((SurfaceView) screen.getView().findViewById(R.id.camera_view_scanner));
        scan(code);
    }

    /**
     * Throws ClassCastException if the id is not a TextView and NullPointerException if the row
     * lacks it.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // MapAccessControlFragment has no drawer key (SplashScreenMapActivity maps "access_control" to AC2): only its
    // scan button starts AddAccessControlActivity, so the activity is started here as that button does.
    @Test
    public void accessControlScannerChecksEachBadgeOnline() throws Exception {
        // mainScreen leaves a signed-in user with token, event id and local database in place,
        // which the scanner's requests use.
        mainScreen();
        AddAccessControlActivity scanner = launch(AddAccessControlActivity.class);
        grantCamera();
        startCamera((SurfaceView) scanner.findViewById(R.id.camera_view_scanner));
        final TextView banner = (TextView) scanner.findViewById(R.id.detail_scan_text);
        // A valid badge sets the banner to Success and adds one access row whose user is the
        // number after the dash, here 103.
        scan("EG3819-103");
        waitFor(() -> banner.getText().toString().equals("Success"));
        assertEquals(1, rows("access", "user", 103).length());
        // An unknown code shows Error and adds nothing: the server still has one access row and
        // the local table one entry.
        scan("NOPE");
        waitFor(() -> banner.getText().toString().equals("Error"));
        assertEquals(1, server.table("access").length());
        assertEquals(1, new DAOFactory().createAccessControlDAOImplem().select(EventDatabase.getInstance(context)).size());
        // offline clears the Volley singleton and points requests at a closed port, so the next
        // scan fails and shows the no_internet toast.
        offline(true);
        scan("EG3819-104");
        waitFor(() -> context.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        scan("EG3819-104"); // a code whose request failed can be scanned again
        waitFor(() -> rows("access", "user", 104).length() == 1);
    }

    // no drawer key opens MapAccessControlFragment, so it is shown where the drawer's screens go
    @Test
    public void accessControlListShowsTheHourOfEachEntry() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Put straight into the server's table before the list asks for it. The row should show
        // only hour and minute of the stored timestamp.
        server.table("access").put(new JSONObject().put("user", 103).put("date", "2026-05-12 10:25:40"));
        Fragment list = new MapAccessControlFragment();
        // commitNow attaches the fragment at once, so getView on the next line is not null.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_map, list).commitNow();
        final View spinner = list.getView().findViewById(R.id.spin_kit_access_control);
        // The spinner is hidden once the list request has been answered, so the rows can be read
        // after this.
        waitFor(() -> spinner.getVisibility() == View.GONE);
        RecyclerView people = (RecyclerView) list.getView().findViewById(R.id.recycler_access_Control);
        layout(people);
        assertEquals("10:25", text(people.getChildAt(0), R.id.access_control_hour));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // reloads the stored entries
        settle();
        // Laid out again because the adapter may have been refilled on resume.
        layout(people);
        assertEquals("10:25", text(people.getChildAt(0), R.id.access_control_hour));
        // a reply whose entry lacks its date keeps the stored one
        JSONObject reply = post("action", "access_control_get_event", "event", String.valueOf(PreferencesNorralix.getIdEvent(context)), "token", PreferencesNorralix.getToken(context));
        reply.getJSONArray("results").getJSONObject(0).remove("date");
        // Reflection runs the fragment's inner parseAccessControl task on the edited reply, as the
        // request listener would. The count staying at one also shows the entry was not stored
        // twice.
        parse(list, "parseAccessControl", reply);
        assertEquals(1, new DAOFactory().createAccessControlDAOImplem().select(EventDatabase.getInstance(context)).size());
    }

    /**
     * Has no assertions: it passes as long as the failure callbacks, which arrive after their
     * fragments have been replaced, throw nothing on the main looper.
     */
    @Test
    public void accessControlListsLeftBeforeTheirRequestsFailStayQuiet() throws Exception {
        MapNorralixActivity main = mainScreen();
        offline(true);
        // commit, unlike commitNow, only queues this fragment. It is attached on the next looper
        // pass together with the drawer's own replacement below.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_map, new MapAccessControlFragment()).commit();
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_access_control));
        open(main, R.id.nav_contact); // each list is left before its requests fail
        settle();
    }

    @Test
    public void aFailedSyncKeepsTheAllowedCodesAndSaysSo() throws Exception {
        MapNorralixActivity main = mainScreen();
        // A first visit stores the two rooms and the allowed codes locally.
        accessControl2(main);
        // replies whose first room or code lacks a field keep the stored ones
        rows("rooms", "id", 1501).getJSONObject(0).remove("room");
        Fragment list = accessControl2(main);
        // The code list is fetched with the app's own event id and token, so the edited copy has
        // the shape the screens expect.
        JSONObject codes = post("action", "access_control_get_list", "event", String.valueOf(PreferencesNorralix.getIdEvent(context)), "token", PreferencesNorralix.getToken(context));
        codes.getJSONArray("results").getJSONObject(0).remove("email");
        parse(list, "parseAccessControl", codes);
        PreferencesNorralix.setToken(context, "expired"); // the server answers the sync with an error
        main.onMenuItemSelected(0, new RoboMenuItem(R.id.sync_tokens));
        waitFor(() -> context.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // null cancels the room chooser, so the scanner runs without a chosen room.
        AddAccessControl2Activity scanner = scanner2(main, list, null);
        parse(scanner, "parseAccessControl", codes);
        // Clears the earlier toast so the next wait cannot be met by the main screen's message.
        ShadowToast.reset();
        scanner.onOptionsItemSelected(new RoboMenuItem(R.id.sync_tokens));
        waitFor(() -> context.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
        // The failed sync and the edited reply have not removed code 103, so the scanner still
        // allows it offline.
        scan("EG3819-103");
        assertEquals("Acceso permitido", ((TextView) scanner.findViewById(R.id.detail_scan_text)).getText().toString());
    }

    @Test
    public void scannersSendACodeOnceUntilTheirBannerClears() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Launched without the camera permission: the first scan below must leave the banner
        // hidden.
        AddAccessControlActivity online = launch(AddAccessControlActivity.class);
        SurfaceView camera = (SurfaceView) online.findViewById(R.id.camera_view_scanner);
        startCamera(camera);
        scan("EG3819-103");
        assertEquals(View.GONE, online.findViewById(R.id.layout_scan_text).getVisibility());
        // With the permission granted, the surface callbacks fire again so the scanner starts
        // reading.
        grantCamera();
        startCamera(camera);
        scan("EG3819-103");
        waitFor(() -> server.table("access").length() == 1);
        // The same code again while its banner still shows sends nothing, so the server keeps one
        // row.
        scan("EG3819-103");
        settle();
        assertEquals(1, server.table("access").length());
        // Three seconds of clock clear the banner; the same code is then sent a second time.
        idleFor(3);
        assertEquals(View.GONE, online.findViewById(R.id.layout_scan_text).getVisibility());
        scan("EG3819-103");
        waitFor(() -> server.table("access").length() == 2);

        // Access control 2 with the chooser cancelled. After two reads five seconds apart, its
        // local queue holds one unsent scan.
        scanner2(main, accessControl2(main), null);
        scan("EG3819-103");
        idleFor(5);
        scan("EG3819-103");
        assertEquals(1, new DAOFactory().createAccessControl2ScanDAOImplem().selectNoSend(EventDatabase.getInstance(context)).size());
    }

    /** Opens access control 2 from the drawer and waits until it has stored the allowed codes and the rooms. */
    private Fragment accessControl2(MapNorralixActivity main) throws Exception {
        // Waits for both rooms and for code 103 to map to attendee id 103, so scanners opened
        // later can check codes offline.
        Fragment list = open(main, R.id.nav_access_control);
        final EventDatabase db = EventDatabase.getInstance(context);
        waitFor(() -> new DAOFactory().createRoomnsDAOImplem().select(db).size() == 2
                && new DAOFactory().createAccessControl2DAOImplem().selectSingle(db, "EG3819-103").getId() == 103);
        return list;
    }

    /** Presses the list's scan button and takes the room chooser's answer (null: cancel). */
    private AddAccessControl2Activity scanner2(MapNorralixActivity main, Fragment list, Integer room) throws Exception {
        // The button only asks the main screen to start the scanner; the pause plays the part of
        // the scanner covering it.
        list.getView().findViewById(R.id.scan_access_control_button).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        AddAccessControl2Activity scanner = follow(main, AddAccessControl2Activity.class);
        // The room chooser is the latest dialog and must list both stored rooms.
        AlertDialog rooms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, rooms.getListView().getCount());
        // room is a list index, not a room id: index 1 makes the queued scans carry room 1502, as
        // the upload test checks.
        if (room != null) rooms.getListView().setItemChecked(room, true);
        rooms.getButton(room == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        grantCamera();
        startCamera((SurfaceView) scanner.findViewById(R.id.camera_view_scanner));
        return scanner;
    }

    @Test
    public void offlineAccessControlListSyncsTheAllowedCodes() throws Exception {
        MapNorralixActivity main = mainScreen();
        Fragment list = accessControl2(main);
        // Marks attendee 109 on the server so the next sync should add its code to the allowed
        // list.
        rows("attendees", "id", 109).getJSONObject(0).put("state", 1);
        main.onMenuItemSelected(0, new RoboMenuItem(R.id.sync_tokens));
        // The sync menu item must store code 109 locally before the scanner can allow it offline.
        waitFor(() -> new DAOFactory().createAccessControl2DAOImplem().selectSingle(EventDatabase.getInstance(context), "EG3819-109").getId() == 109);
        AddAccessControl2Activity scanner = scanner2(main, list, null);
        scan("EG3819-109");
        assertEquals("Acceso permitido", ((TextView) scanner.findViewById(R.id.detail_scan_text)).getText().toString());
    }

    // The main screen is paused while the scanner is open; its upload round keeps going every 20 s
    @Test
    public void offlineAccessControlQueuesScansTheMainScreenUploads() throws Exception {
        MapNorralixActivity main = mainScreen();
        idleFor(2);
        Fragment list = accessControl2(main);
        AddAccessControl2Activity scanner = scanner2(main, list, 1);
        scan("EG3819-103");
        TextView banner = (TextView) scanner.findViewById(R.id.detail_scan_text);
        assertEquals("Acceso permitido", banner.getText().toString());
        // Five seconds let the first banner clear before the second code is read.
        idleFor(5);
        scan("EG3819-109");
        // Attendee 109 was not enabled in this test, so its code is refused.
        assertTrue(banner.getText().toString().startsWith("Acceso no permitido"));
        assertEquals(0, server.table("access_scans").length());
        // Nothing is uploaded while the scanner is open until the main screen's 20 second round
        // falls due.
        idleFor(20);
        waitFor(() -> server.table("access_scans").length() == 1);
        // The uploaded scan carries room 1502, the room at chooser index 1.
        assertEquals(1502, rows("access_scans", "user", 103).getJSONObject(0).getInt("room"));

        scanner.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        settle();
        RecyclerView people = (RecyclerView) list.getView().findViewById(R.id.recycler_access_control);
        layout(people);
        // The name is compared after trimming, because the text may carry surrounding spaces.
        assertEquals("Carla Ruiz", text(people.getChildAt(0), R.id.access_control2_name).trim());
    }

    @Test
    public void leadsListsAndAddsScannedBadges() throws Exception {
        MapNorralixActivity main = mainScreen();
        Fragment leads = open(main, R.id.nav_leads);
        ListView list = (ListView) leads.getView().findViewById(R.id.listMapLeads);
        // The server already holds one lead for this user, so the list starts with one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        scanWith(leads, R.id.scan_leads_button, "EG3819-103");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(1, rows("leads", "attendee", 103).length());
        // A code not in badge form shows the Code not valid toast and leaves the list at two rows.
        scanWith(leads, R.id.scan_leads_button, "NOPE");
        waitFor(() -> "Code not valid".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void nonMemberLeadsKeepScannedContactCards() throws Exception {
        MapNorralixActivity main = mainScreen();
        Fragment leads = open(main, R.id.nav_leads_nm);
        // The empty-state view shows until a card has been scanned.
        assertEquals(View.VISIBLE, leads.getView().findViewById(R.id.no_leads_nm).getVisibility());
        scanWith(leads, R.id.scan_leads_nm_button, "BEGIN:VCARD\nVERSION:3.0\nN:Doe;Jane\nORG:Seeds Ltd\nTITLE:Buyer\nEMAIL:jane@seeds.example\nEND:VCARD");
        ListView list = (ListView) leads.getView().findViewById(R.id.listMapLeadsNM);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The card's N field lists family then given name separated by ';'; the row shows them
        // given name first with a space.
        assertEquals("Jane Doe", text(row, R.id.itemNameLeadNM));
        assertEquals("jane@seeds.example", text(row, R.id.itemEmailLeadNM));
        // A badge code is not a vCard, so the screen shows leads_nm_no_vcard and keeps its single
        // row.
        scanWith(leads, R.id.scan_leads_nm_button, "EG3819-103");
        assertEquals(context.getString(R.string.leads_nm_no_vcard), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());
    }

    // MapQRFragment: no menu key maps to nav_qr, so the app cannot open it; its qrBitmap is used by My badge.
    @Test
    public void myBadgeShowsPhotoNameAndQr() throws Exception {
        MapNorralixActivity main = mainScreen();
        final View badge = open(main, R.id.nav_my_badge).getView();
        assertEquals("Ana", text(badge, R.id.badge_name));
        assertEquals("Garcia", text(badge, R.id.badge_last_name));
        assertEquals("ExpoGrow", text(badge, R.id.badge_company));
        Bitmap qr = ((BitmapDrawable) ((ImageView) badge.findViewById(R.id.badge_qr)).getDrawable()).getBitmap();
        // The QR image is decoded back to text, which must equal the signed-in user's badge code.
        assertEquals("EG3819-101", decode(qr));
        waitForImage((ImageView) badge.findViewById(R.id.badge_photo));
    }

    /** Picasso hands its decoded images over in batches after a delay: the clock moves on while waiting. */
    private void waitForImage(final ImageView image) throws Exception {
        // Each poll moves the clock one second, so Picasso's delayed batch is handed over; waitFor
        // gives up after 400 polls.
        waitFor(() -> {
            idleFor(1);
            return image.getDrawable() instanceof BitmapDrawable;
        });
    }

    @Test
    public void leadsScanButtonAsksForTheCameraAndReadsOnlyWhileThePreviewShows() throws Exception {
        MapNorralixActivity main = mainScreen();
        Fragment leads = open(main, R.id.nav_leads);
        final View spinner = leads.getView().findViewById(R.id.spin_kit_leads);
        waitFor(() -> spinner.getVisibility() == View.GONE);
        View button = leads.getView().findViewById(R.id.scan_leads_button);
        SurfaceView camera = (SurfaceView) leads.getView().findViewById(R.id.camera_view_scanner);
        button.performClick();
        // The camera must be the last permission asked for. The preview stays hidden because the
        // request was not yet granted.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[asked.length - 1]);
        assertEquals(View.GONE, camera.getVisibility());
        grantCamera();
        button.performClick();
        assertEquals(View.VISIBLE, camera.getVisibility());
        // A second click with the permission hides the preview again, so the button toggles it.
        button.performClick();
        assertEquals(View.GONE, camera.getVisibility());
        // The surface is created while the preview is hidden, and the scan must add no lead and
        // show no spinner.
        startCamera(camera);
        scan("EG3819-103");
        assertEquals(View.GONE, spinner.getVisibility());
        assertEquals(0, rows("leads", "attendee", 103).length());
    }

    /**
     * getPixels fills one ARGB int per pixel, row by row, with a stride equal to the width. ZXing
     * then converts them to luminance, thresholds them, and throws NotFoundException if no QR code
     * is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    @Test
    public void eventInfoShowsTheEventItsMapPointsAndBlankPages() throws Exception {
        MapNorralixActivity main = mainScreen();
        Fragment info = open(main, R.id.nav_info);
        View page = info.getView();
        assertEquals("ExpoGrow 2026", main.getTitle().toString());
        // A two-day event shows start and end weekdays from string resources, joined by ' - '.
        assertEquals(context.getString(R.string.martes) + " - " + context.getString(R.string.miercoles), text(page, R.id.info_day));
        assertEquals(context.getString(R.string.mayo) + " 12, 2026 - " + context.getString(R.string.mayo) + " 13, 2026", text(page, R.id.info_date));
        assertEquals("Barcelona", text(page, R.id.info_city));
        assertEquals("https://expogrow.example", text(page, R.id.info_web));
        assertTrue(text(page, R.id.info_desc).startsWith("Two days"));

        // The map arrives through a callback, so map() polls until it has been handed over.
        GoogleMap map = map((SupportMapFragment) info.getChildFragmentManager().findFragmentById(R.id.info_map));
        layout(page);
        RecyclerView points = (RecyclerView) page.findViewById(R.id.recycler_event_info);
        assertEquals(2, points.getAdapter().getItemCount());
        assertEquals(41.3546, map.getCameraPosition().target.latitude, 1e-6);
        // Tapping the second point moves the camera to its latitude; both points keep a marker.
        points.getChildAt(1).performClick();
        assertEquals(41.3571, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(2, markers(map).size());

        // The web text is clickable and starts an activity whose data string is that address.
        page.findViewById(R.id.info_web).performClick();
        assertEquals("https://expogrow.example", shadowOf(main).getNextStartedActivity().getDataString());

        RecyclerView blank = (RecyclerView) page.findViewById(R.id.recycler_event_blank_pages);
        assertEquals(2, blank.getAdapter().getItemCount());
        // The second blank page opens the embed screen, titled with the page's name, whose web
        // view gets the page's HTML.
        blank.getChildAt(1).performClick();
        BlankPageEmbedActivity wifi = follow(main, BlankPageEmbedActivity.class);
        assertEquals("Wi-Fi", wifi.getTitle().toString());
        assertTrue(shadowOf((WebView) wifi.findViewById(R.id.web_view_qa)).getLastLoadDataWithBaseURL().data.contains("grow2026"));
    }

    @Test
    public void eventInfoHidesWhatTheEventLeavesEmpty() throws Exception {
        // Empty location, web and description, and an end on the start day: the page then shows
        // one weekday and one date, and hides all three sections.
        rows("events", "id", 3819).getJSONObject(0).put("city", "").put("address", "").put("web", "").put("description_html", "")
                .put("date_end", "2026-05-12 19:00:00");
        View page = open(mainScreen(), R.id.nav_info).getView();
        assertEquals(context.getString(R.string.martes), text(page, R.id.info_day));
        assertEquals(context.getString(R.string.mayo) + " 12, 2026", text(page, R.id.info_date));
        for (int part : new int[]{R.id.location_info_show, R.id.web_info_show, R.id.desc_info_show})
            assertEquals(View.GONE, page.findViewById(part).getVisibility());
    }

    /**
     * A one-element array lets the lambda store the map, since lambdas can only capture
     * effectively final locals.
     */
    private GoogleMap map(SupportMapFragment fragment) throws Exception {
        final GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(googleMap -> map[0] = googleMap);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /**
     * Reads GoogleMap's private markers list by reflection to count the markers that were added.
     */
    private static List<?> markers(GoogleMap map) throws Exception {
        java.lang.reflect.Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        return (List<?>) markers.get(map);
    }

    @Test
    public void floorPlansShowOneZoomablePageEach() throws Exception {
        MapNorralixActivity main = mainScreen();
        Fragment plans = open(main, R.id.nav_exhibition_map);
        ViewPager pager = (ViewPager) plans.getView().findViewById(R.id.viewPagerExhibitionMap);
        assertEquals(2, pager.getAdapter().getCount());
        // Laying out the whole window gives the pager's pages and their images a size.
        layout(main.getWindow().getDecorView());
        ImageView plan = (ImageView) pager.getChildAt(0).findViewById(R.id.imageExhibitionMap);
        waitForImage(plan);
        // At the fitted scale the plan cannot scroll; after the pinch it scrolls both ways, which
        // shows it has zoomed.
        assertFalse(plan.canScrollHorizontally(1));
        pinch(plan, 100, 400, 900);
        assertTrue(plan.canScrollHorizontally(1) && plan.canScrollHorizontally(-1));

        // Index 1 is removed before index 0, so index 0 still names the remaining plan; with both
        // gone the empty message shows.
        server.table("plans").remove(1);
        server.table("plans").remove(0);
        plans = open(main, R.id.nav_exhibition_map);
        assertEquals(View.VISIBLE, plans.getView().findViewById(R.id.no_exhibitor_map).getVisibility());

        // Left for another screen before the plans come back
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_exhibition_map));
        assertEquals("Questions? Write to info@expogrow.example or call +34 930 000 000.", text(open(main, R.id.nav_contact).getView(), R.id.contact_text));
    }

    /** Two fingers spreading apart on a view, their gap growing through the given widths. */
    private static void pinch(View view, float... gaps) {
        // Both fingers sit on the view's horizontal centre line, each half a gap from the centre.
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, cx - gaps[0] / 2));
        // The pointer index is shifted into the action's upper bits: POINTER_DOWN 5 with index 1
        // shifted by 8 gives 5 + 256 = 261, marking the second finger.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - gaps[0] / 2, cx + gaps[0] / 2));
        // One move per gap, so 100, 400 and 900 widen the spread in three steps before the second
        // finger lifts.
        for (float gap : gaps) view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, cx - gap / 2, cx + gap / 2));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - gaps[gaps.length - 1] / 2, cx + gaps[gaps.length - 1] / 2));
    }

    /**
     * Shared by all tests and advanced 20 ms per event, so event times only increase while the
     * down time stays 0.
     */
    private static long touchTime = 0;

    /**
     * Builds one event with a finger per x, with pointer id equal to its index and a y of 960,
     * half the 1920 height layout gives.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            pointers[i] = new MotionEvent.PointerProperties();
            pointers[i].id = i;
            pointers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 960;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        touchTime += 20;
        // The fixed arguments set no meta or button state, a precision of 1, device and edge flags
        // 0, and a touchscreen source.
        return MotionEvent.obtain(0, touchTime, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * The exact contact text is also checked at the end of the floor-plan test, after a plan
     * request was left unanswered.
     */
    @Test
    public void contactShowsTheOrganizersText() throws Exception {
        MapNorralixActivity main = mainScreen();
        assertEquals("Questions? Write to info@expogrow.example or call +34 930 000 000.",
                text(open(main, R.id.nav_contact).getView(), R.id.contact_text));
    }
}
