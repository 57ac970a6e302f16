/*
 * Draws an event's attendee avatars as image ground overlays on a Google Map that shows no base
 * tiles. Each avatar sits at a slot read from positions.json, and all avatars share one size taken
 * from the first matching tier in ranges.json. onActivityCreated wires up the host activity's
 * filter views and requests the map; onMapReady then loads attendees and the event's meetmap from
 * the local database and redraws through addAllAttendees, whose AsyncTasks fetch images off the
 * main thread and add overlays when each finishes. Taps are matched against the stored overlay
 * bounds, and two Handler loops, started on resume and stopped on pause, keep the camera's pan and
 * zoom inside fixed limits.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.JsonReader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.adapter.RolesSelectedAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.model.Position;
import com.norralix.expogrow.model.Range;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class MapMapFragment extends Fragment implements OnMapReadyCallback {

    //Json
    private String API_URL = "https://events-api.example/api/index.php";
    //Map
    private List<Position> positions;
    /**
     * Size tiers in file order; calculateBubblesSizeRanges2 depends on that order to pick the
     * first tier that fits.
     */
    private List<Range> ranges;
    private InputStream inputForPositions;
    private InputStream inputForRanges;

    /**
     * Options for the central logo overlay, set by AddMiddleBubbleTask; it stays null when no logo
     * has loaded, which the tap handler absorbs through its catch.
     */
    private GroundOverlayOptions midleBubble;
    private Meetmap meetmap;
    //Mapa
    private GoogleMap googleMapAttendee;
    //Parte Logica
    private EventDatabase database;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    //Layout def
    private SupportMapFragment mapFragment;
    //FILTROS
    private RecyclerView.LayoutManager lManager;
    private RecyclerView recyclerSub;
    private RolesSelectedAdapter subrolesFilterAdapter;
    private LinearLayout linearLayout;
    private ImageButton imageButton;
    private ArrayList<Roles> rolesSelectedList;
    //GroundsOverlay
    private ArrayList<GroundOverlay> groundOverlays = new ArrayList<>();
    /**
     * Runs parallel to groundOverlays: both are appended together in
     * AddAllAttendeesTask.onPostExecute, so index i in each refers to the same attendee, which the
     * tap handler relies on.
     */
    private ArrayList<Attendee> overlayAttendees = new ArrayList<>();
    /**
     * Every task started by the latest redraw, kept so the next addAllAttendees can cancel those
     * still pending.
     */
    private ArrayList<AsyncTask> bubbleTasks = new ArrayList<>();
    //Zoom
    private Handler handlerZoom = new Handler();
    private Runnable runnableZoom;
    private Handler handlerLimit = new Handler();
    private Runnable runnableLimit;
    /**
     * Delay in milliseconds between runs of both camera-limit loops, so each checks the camera
     * about every 5 ms.
     */
    private int timeScroll = 5;
    /**
     * Starting camera target, shown at minZoom when the map is set up.
     */
    private static final LatLng BOUNDS = new LatLng(3.4, 4.6);
    //Attendees
    public static ArrayList<Attendee> attendees;
    public static ArrayList<Attendee> allAttendees;
    /**
     * Side of every attendee overlay in hundredths of a degree, set by
     * calculateBubblesSizeRanges2; it is 0 until that runs.
     */
    private int personWidth = 0;
    private int personHeight = 0;

    private int EVENT_INT = 0;
    private boolean mapVisited = false;

    //Movimiento
    private LatLng SOUTHWEST = new LatLng(1.9500000000000002, 3.3);
    private LatLng NORTHEAST = new LatLng(4.45, 5.8);
    /**
     * Area of the central logo; its center, (3.2, 4.55), is also the point calcLimits measures
     * camera drift from.
     */
    private LatLngBounds latLngBoundsBubble = new LatLngBounds(SOUTHWEST, NORTHEAST);
    /**
     * Last camera target and zoom accepted by the limit loops; the loops snap the camera back to
     * these when it leaves range.
     */
    private LatLng currCamera = new LatLng(3.25, 4.5);
    private float currZoom = 7f;
    /**
     * Zoom range enforced by calcZoom; minZoom is also the starting zoom.
     */
    private float maxZoom = 9f;
    private float minZoom = 7f;

    private double maxTop = 0.0;
    private double maxBot = 40.0;
    private double maxRight = 0.0;
    private double maxLeft = 40.0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Needed so the framework calls onPrepareOptionsMenu and onOptionsItemSelected on this
        // fragment.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the switch-to-bubbles action while this map is shown.
        menu.findItem(R.id.change_to_bubbles).setVisible(false).setEnabled(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.map_filtrar) {
            // Request code 1 is the value onActivityResult checks to pick up the filter result.
            startActivityForResult(new Intent(getActivity(), FilterAttendeeActivity.class), 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_stand, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //HACE EL FILTRO
        rolesSelectedList = new ArrayList<>();

        // These views come from the host activity's layout, not from this fragment's view, so the
        // activity must already have inflated them.
        linearLayout = getActivity().findViewById(R.id.layoutFilterBubbles);
        imageButton = getActivity().findViewById(R.id.hideFiltersBubbles);


        // The selected-roles bar starts hidden and is shown only after a filter comes back with at
        // least one role.
        linearLayout.setVisibility(View.GONE);
        recyclerSub = getActivity().findViewById(R.id.listFilterBubbles);
        lManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManager);

        attendees = new ArrayList<>();

        // Event id used later to select this event's meetmap row.
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
        // Map setup and drawing continue asynchronously in onMapReady.
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both polling loops while the fragment is paused; onResume starts them again.
        handlerLimit.removeCallbacks(runnableLimit);
        handlerZoom.removeCallbacks(runnableZoom);
        mapVisited = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each of these removes its previous runnable first, so calling them again from
        // showAttendees does not start a second loop.
        calcLimits();
        calcZoom();
    }


    private List<Position> readPositionsJson(InputStream in) throws IOException {
        // Closing the JsonReader in the finally block also closes the wrapped stream.
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readPositionsArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Position> readPositionsArray(JsonReader reader) throws IOException {
        List<Position> positions = new ArrayList<Position>();

        // The file must be a top-level JSON array of objects; otherwise beginArray throws.
        reader.beginArray();
        while (reader.hasNext()) {
            positions.add(readPosition(reader));
        }
        reader.endArray();
        return positions;
    }

    private Position readPosition(JsonReader reader) throws IOException {
        // Fields missing from an object stay 0 and unknown keys are skipped, so key order in the
        // JSON does not matter.
        int id = 0;
        int x = 0;
        int y = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "x":
                    x = reader.nextInt();
                    break;
                case "y":
                    y = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }

        }
        reader.endObject();
        return new Position(id, x, y);
    }

    private List<Range> readRangesJson(InputStream in) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        try {
            return readRangesArray(reader);
        } finally {
            reader.close();
        }
    }

    private List<Range> readRangesArray(JsonReader reader) throws IOException {
        List<Range> ranges = new ArrayList<Range>();

        reader.beginArray();
        while (reader.hasNext()) {
            ranges.add(readRange(reader));
        }
        reader.endArray();
        return ranges;
    }

    private Range readRange(JsonReader reader) throws IOException {
        // As with positions, missing fields default to 0 and unknown keys are skipped.
        int id = 0;
        int size = 0;
        int max_attendees = 0;

        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            switch (name) {
                case "id":
                    id = reader.nextInt();
                    break;
                case "size":
                    size = reader.nextInt();
                    break;
                case "max_attendees":
                    max_attendees = reader.nextInt();
                    break;
                default:
                    reader.skipValue();
                    break;
            }

        }
        reader.endObject();
        return new Range(id, size, max_attendees);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored before showAttendees so the drawing code and the limit loops can use it.
        googleMapAttendee = googleMap;
        showAttendees();
    }

    public void showAttendees() {

        if (googleMapAttendee != null) {

            googleMapAttendee.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latlng) {

                    // Checks overlays in the order they were added to the map and opens the detail
                    // screen for the first one whose bounds contain the tap; the break keeps
                    // overlapping avatars from opening more than one screen.
                    for (int i = 0; i < groundOverlays.size(); i++) {
                        if (groundOverlays.get(i).getBounds().contains(latlng)) {
                            try {

                                // The same index works here because overlayAttendees is filled in
                                // step with groundOverlays.
                                int idAttendee = overlayAttendees.get(i).getId();

                                Intent intent = new Intent(getActivity(), DetailAttendeeActivity.class);
                                Bundle bundle = new Bundle();
                                intent.putExtra("idAttendee", idAttendee);
                                // Marks the detail screen as opened from the map.
                                intent.putExtra("map", 1);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                break;

                            } catch (Exception e) {
                            }
                        }
                    }
                    // This runs even when an attendee was hit, so a tap inside both an avatar and
                    // the logo opens both the detail screen and the meetmap web page.
                    try {
                        // midleBubble is null until its logo finishes loading, or stays null when
                        // there is no logo; the catch absorbs the resulting exception.
                        if (midleBubble.getBounds().contains(latlng)) {
                            PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
                        }
                    } catch (Exception e) {
                    }


                }
            });

            //MUEVE EL MAPA
            googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLngZoom(BOUNDS, minZoom));

            // No base map is drawn, so the background overlay supplies the scene; with rotation
            // and tilt off, the view stays north-up and flat.
            googleMapAttendee.setMapType(GoogleMap.MAP_TYPE_NONE);
            googleMapAttendee.getUiSettings().setCompassEnabled(false);
            googleMapAttendee.getUiSettings().setRotateGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setScrollGesturesEnabled(true);
            googleMapAttendee.getUiSettings().setTiltGesturesEnabled(false);
            googleMapAttendee.getUiSettings().setZoomControlsEnabled(false);
            googleMapAttendee.getUiSettings().setZoomGesturesEnabled(true);

        }

        positions = new ArrayList<>();
        ranges = new ArrayList<>();
        allAttendees = new ArrayList<>();

        try {
            // Both asset files are read on every call; if reading fails, any list not yet assigned
            // stays empty and the stack trace is only logged.
            inputForPositions = getActivity().getAssets().open("positions.json");
            inputForRanges = getActivity().getAssets().open("ranges.json");
            positions = readPositionsJson(inputForPositions);
            ranges = readRangesJson(inputForRanges);
            inputForPositions.close();
            inputForRanges.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        database = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();

        allAttendees.clear();
        // The first draw uses the full list from onlyAttendees, without the sponsor and exhibitor
        // filter that both filter paths apply.
        allAttendees.addAll(attendeeDAOImplem.onlyAttendees(database));


        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        // Supplies the logo URL and web URL for this event; adddMiddleBubble dereferences it, so
        // it must not be null.
        meetmap = meetmapDAOImplem.selectMeetmapById(database, EVENT_INT);

        // The tier is chosen from the full count; the 150 cap is applied inside the method.
        calculateBubblesSizeRanges2(allAttendees.size());

        calcLimits();
        calcZoom();
        clickButtonRoles();

        addAllAttendees(allAttendees);

    }

    /**
     * Redraws from scratch. Pending tasks are cancelled first, and because AsyncTask calls
     * onCancelled instead of onPostExecute for a cancelled task, images from an older redraw
     * cannot add stale overlays after the map is cleared.
     */
    public void addAllAttendees(ArrayList<Attendee> attendees) {

        for (AsyncTask task : bubbleTasks) {
            task.cancel(false);
        }
        bubbleTasks.clear();
        groundOverlays.clear();
        overlayAttendees.clear();
        // Removes every overlay from the map, including the background and logo, which are added
        // again next.
        googleMapAttendee.clear();

        addBackground();
        adddMiddleBubble();

        // Only the first 150 attendees are drawn, and attendee i uses positions entry i, so
        // positions.json needs at least min(count, 150) entries.
        for (int i = 0; i < attendees.size(); i++) {
            if (i < 150) {
                Position position = positions.get(i);
                Attendee attendee = attendees.get(i);

                try {
                    // Arguments are the image URL, then y, then x; the task maps y to latitude and
                    // x to longitude.
                    bubbleTasks.add(new AddAllAttendeesTask(attendee).execute(attendee.getImg(), String.valueOf(position.getY()), String.valueOf(position.getX())));
                } catch (Exception e) {
                    Log.d("Error load atendees : ", e.getMessage());
                }

            }
        }

    }

    public void adddMiddleBubble() {
        // When the logo URL is empty, no logo overlay is added.
        if (!meetmap.getLogo_ball().equals("")) {
            bubbleTasks.add(new AddMiddleBubbleTask().execute(meetmap.getLogo_ball()));
        }
    }

    private void addBackground() {

        // execute() runs tasks one after another on AsyncTask's default serial executor, so the
        // background reaches the map before the logo and avatars.
        bubbleTasks.add(new AddBackgroundBubbleTask().execute(meetmap.getBackground()));
    }

    private class AddBackgroundBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {

        @Override
        protected GroundOverlayOptions doInBackground(String... params) {

            // Fixed bounds for the bundled background image; they enclose the logo area so the
            // background surrounds the avatars.
            LatLng southwest = new LatLng(-5.9f, -4.5f);
            LatLng northeast = new LatLng(12.6f, 14.0f);
            LatLngBounds latLngBoundsBubble = new LatLngBounds(southwest, northeast);

            GroundOverlayOptions backgroundBubble = new GroundOverlayOptions()
                    .image(BitmapDescriptorFactory.fromResource(R.mipmap.bg_meetmap))
                    .positionFromBounds(latLngBoundsBubble);

            return backgroundBubble;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            if (groundOverlayOptions != null) {
                googleMapAttendee.addGroundOverlay(groundOverlayOptions);
            }
        }
    }

    private class AddMiddleBubbleTask extends AsyncTask<String, String, GroundOverlayOptions> {

        @Override
        protected GroundOverlayOptions doInBackground(String... params) {

            if (!params[0].equals("")) {

                Bitmap myImg = null;
                try {
                    // Picasso's get() loads synchronously and must not run on the main thread, so
                    // the download happens here in doInBackground.
                    myImg = Picasso.with(getActivity()).load(params[0]).transform(new RoundedBitmap.BitmapTransform()).get();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }

                // Also stored in the field so the tap handler can test the logo bounds.
                midleBubble = new GroundOverlayOptions()
                        .image(BitmapDescriptorFactory.fromBitmap(myImg))
                        .positionFromBounds(latLngBoundsBubble);

                return midleBubble;

            }else return null;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            if (groundOverlayOptions != null) {
                googleMapAttendee.addGroundOverlay(groundOverlayOptions);
            }
        }
    }


    /**
     * One task per attendee: it computes the overlay square from the attendee's slot and the
     * current personWidth, fetches the rounded avatar, and on success registers the overlay
     * together with its attendee.
     */
    private class AddAllAttendeesTask extends AsyncTask<String, String, GroundOverlayOptions> {

        private Attendee attendee;

        AddAllAttendeesTask(Attendee attendee) {
            this.attendee = attendee;
        }

        @Override
        protected GroundOverlayOptions doInBackground(String... params) {

            // Slot coordinates are divided by 100 to get degrees, and the square extends
            // personWidth/200 each way. For example, y 325, x 450 and width 40 give southwest
            // (3.05, 4.3) and northeast (3.45, 4.7). personWidth is read when the task runs, so it
            // reflects the latest size calculation.
            LatLng southwestAux = new LatLng(Float.parseFloat(params[1]) / 100 - ((float) personWidth / 200), Float.parseFloat(params[2]) / 100 - ((float) personWidth / 200));
            LatLng northeastAux = new LatLng(Float.parseFloat(params[1]) / 100 + ((float) personWidth / 200), Float.parseFloat(params[2]) / 100 + ((float) personWidth / 200));
            LatLngBounds latLngBoundsAux = new LatLngBounds(southwestAux, northeastAux);

            if (southwestAux.latitude > maxTop) {
                maxTop = southwestAux.latitude;
            }
            if (northeastAux.latitude < maxBot) {
                maxBot = northeastAux.latitude;
            }

            if (southwestAux.longitude > maxRight) {
                maxRight = southwestAux.longitude;
            }
            if (northeastAux.longitude < maxLeft) {
                maxLeft = northeastAux.longitude;
            }

            GroundOverlayOptions imagenesAux = new GroundOverlayOptions();
            Bitmap image = null;
            try {
                // An empty image URL falls back to the bundled avatar; a failed download returns
                // null, so that attendee gets no overlay and cannot be tapped.
                if (params[0].equals("")) {
                    imagenesAux.image(BitmapDescriptorFactory.fromResource(R.mipmap.ic_flat_avatar));
                } else {
                    image = Picasso.with(getActivity()).load(params[0]).transform(new RoundedBitmap.BitmapTransform()).get();
                    imagenesAux.image(BitmapDescriptorFactory.fromBitmap(image));
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

            imagenesAux.positionFromBounds(latLngBoundsAux);

            return imagenesAux;
        }

        @Override
        protected void onPostExecute(GroundOverlayOptions groundOverlayOptions) {
            super.onPostExecute(groundOverlayOptions);

            if (groundOverlayOptions != null) {
                try {
                    GroundOverlay o = googleMapAttendee.addGroundOverlay(groundOverlayOptions);
                    // Only overlays actually added are recorded, which keeps both lists the same
                    // length.
                    if (o != null) {
                        groundOverlays.add(o);
                        overlayAttendees.add(attendee);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    //Para que no se salgan de la camara
    private void calcLimits() {
        // Every timeScroll ms this measures how far the camera target is from the logo area's
        // center on each axis. It snaps back to the last accepted target if latitude drift exceeds
        // 3.0 or longitude drift exceeds 4.0, and otherwise records the target as accepted.
        handlerLimit.removeCallbacks(runnableLimit);
        runnableLimit = new Runnable() {
            public void run() {

                // googleMapAttendee is null until onMapReady, so these calls throw when the loop
                // first starts from onResume; the catch lets the loop keep rescheduling.
                try {
                    double latAux = 0.0;
                    // Absolute latitude difference: a target at 6.5 gives 6.5 - 3.2 = 3.3, which
                    // is over the 3.0 limit, so the camera jumps back.
                    if(latLngBoundsBubble.getCenter().latitude > googleMapAttendee.getCameraPosition().target.latitude){
                        latAux = latLngBoundsBubble.getCenter().latitude - googleMapAttendee.getCameraPosition().target.latitude;
                    }else {
                        latAux = googleMapAttendee.getCameraPosition().target.latitude - latLngBoundsBubble.getCenter().latitude;
                    }

                    double lonAux = 0.0;
                    if(latLngBoundsBubble.getCenter().longitude > googleMapAttendee.getCameraPosition().target.longitude){
                        lonAux = latLngBoundsBubble.getCenter().longitude - googleMapAttendee.getCameraPosition().target.longitude;
                    }else {
                        lonAux = googleMapAttendee.getCameraPosition().target.longitude - latLngBoundsBubble.getCenter().longitude;
                    }

                    if((latAux > 3.0) || (lonAux > 4.0)){
                        googleMapAttendee.moveCamera(CameraUpdateFactory.newLatLng(currCamera));
                    }else{
                        currCamera = googleMapAttendee.getCameraPosition().target;
                    }

                } catch (Exception e) {
                }

                // Rescheduled from inside run, so the loop continues until onPause or the next
                // calcLimits call removes it.
                handlerLimit.postDelayed(this, timeScroll);
            }
        };

        handlerLimit.postDelayed(runnableLimit, timeScroll);
    }

    private void calcZoom() {
        handlerZoom.removeCallbacks(runnableZoom);
        runnableZoom = new Runnable() {
            public void run() {
                // The map may not be ready yet when this first runs from onResume
                if (googleMapAttendee != null) {
                    // A zoom outside 7 to 9 is undone by returning to the last in-range zoom; a
                    // pinch to 9.5, for example, goes back to the zoom last recorded.
                    if ((googleMapAttendee.getCameraPosition().zoom > maxZoom) || (googleMapAttendee.getCameraPosition().zoom < minZoom)) {
                        googleMapAttendee.moveCamera(CameraUpdateFactory.zoomTo(currZoom));
                    } else {
                        currZoom = googleMapAttendee.getCameraPosition().zoom;
                    }
                }


                handlerZoom.postDelayed(this, timeScroll);
            }
        };

        handlerZoom.postDelayed(runnableZoom, timeScroll);
    }

    /**
     * Walks ranges in file order, taking each tier's size, and stops at the first tier whose
     * max_attendees is above the capped count; if none is, the last tier's size applies. With
     * tiers (size 40, max 20) and (size 30, max 60), 45 attendees pass the first tier and stop at
     * the second, giving 30. With no ranges, the previous size is kept.
     */
    private void calculateBubblesSizeRanges2(int totAttendees) {

        int totaux = totAttendees;
        // The count is capped at 150, the most addAllAttendees draws.
        if (totaux > 150) {
            totaux = 150;
        }

        for (int i = 0; i < ranges.size(); i++) {

            personWidth = ranges.get(i).getSize();
            personHeight = ranges.get(i).getSize();

            if (totaux < ranges.get(i).getMaxAttendees()) {
                break;
            }
        }
    }

    private void clickButtonRoles() {
        // Clears the filter: hides the role bar, reloads attendees from the database, keeps those
        // that are neither sponsor nor exhibitor, redraws them, and resets the static selection
        // state kept on FilterAttendeeActivity.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayout.setVisibility(View.GONE);

                // Here allAttendees holds the full database list, while the drawn list is the
                // filtered attendees.
                allAttendees = attendeeDAOImplem.onlyAttendees(database);

                attendees = new ArrayList<>();
                attendees.clear();

                for(Attendee attendee : allAttendees){
                    if(attendee.getSponsor() == 0 && attendee.getExhibitor() == 0){
                        attendees.add(attendee);
                    }
                }

                calculateBubblesSizeRanges2(attendees.size());
                addAllAttendees(attendees);

                FilterAttendeeActivity.rolePosition = 0;
                FilterAttendeeActivity.suggestedSelectedFinal = false;
                for (int i = 0; i < FilterAttendeeActivity.subrolesPosition.length; i++) {
                    FilterAttendeeActivity.subrolesPosition[i] = 0;
                }
            }
        });

    }

    /**
     * Handles the result of the filter screen started with request code 1. The filtered attendees
     * come from the static MapNorralixActivity.att_filter, not from the intent, and the chosen
     * roles come from the allRoles extra.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data) {

        if (reqCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                ArrayList<Attendee> att_filter = MapNorralixActivity.att_filter;
                ArrayList<Roles> auxRoles = (ArrayList<Roles>) data.getSerializableExtra("allRoles");

                // Refilled in place with only attendees that are neither sponsor nor exhibitor.
                attendees.clear();

                for(Attendee attendee : att_filter){
                    if(attendee.getSponsor() == 0 && attendee.getExhibitor() == 0){
                        attendees.add(attendee);
                    }
                }
                // allAttendees is overwritten with the filtered list, so it no longer holds
                // everyone until showAttendees or the reset button reloads it.
                allAttendees.clear();
                allAttendees.addAll(attendees);

                rolesSelectedList.clear();
                rolesSelectedList.addAll(auxRoles);

                // An empty role list hides the bar; otherwise a new adapter shows the selected
                // roles.
                if (auxRoles.size() == 0) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);

                    subrolesFilterAdapter = new RolesSelectedAdapter(rolesSelectedList, getActivity());
                    recyclerSub.setAdapter(subrolesFilterAdapter);

                }
                // The tier size must be recalculated before drawing, because each attendee task
                // reads personWidth when it runs.
                calculateBubblesSizeRanges2(attendees.size());
                addAllAttendees(allAttendees);
            }
        }
    }
}
