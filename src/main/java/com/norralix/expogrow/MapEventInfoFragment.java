/*
 * Shows the details of the event whose id is stored in preferences: it loads that Meetmap from the
 * local database, fills in the date, location, web and description rows, and hides any of those
 * rows whose text is empty. Two nested RecyclerViews list the event's map points and its blank
 * pages. onCreateView does all of this at once and asks for the map asynchronously. onMapReady
 * then stores the map and centers it on the first point. Tapping a point row moves the camera
 * there, and tapping a blank page opens it in BlankPageEmbedActivity. getMonth and getDate turn
 * date parts into localized month and weekday names.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.content.Intent;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.norralix.expogrow.BlankPages.BlankPageEmbedActivity;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.CustomView.WorkaroundMapFragment;
import com.norralix.expogrow.adapter.BlankPageAdapter;
import com.norralix.expogrow.adapter.EventInfoAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.BlankPageDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.model.BlankPage;
import com.norralix.expogrow.model.InfoCell;
import com.norralix.expogrow.model.MapPoint;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MapEventInfoFragment extends Fragment implements
        OnMapReadyCallback {

    private DAOFactory daoFactory;
    private EventInfoAdapter eventInfoAdapter;
    private RecyclerView recyclerView;
    private RecyclerView recyclerViewBlankPage;
    private RecyclerView.LayoutManager layoutManager;
    private ArrayList<InfoCell> infoCellArrayList;
    private ArrayList<BlankPage> blankPageArrayList;
    private EventDatabase eventDatabase;
    private Meetmap meetmap;
    private BlankPageDAOImplem blankPageDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BlankPageAdapter blankPageAdapter;
    /**
     * Null until onMapReady runs. The point row click listener checks it, so taps made before the
     * map loads do nothing.
     */
    private GoogleMap map;
    private LinearLayout layoutLocation, layoutWeb, layoutDesc;
    private WorkaroundMapFragment mapFragment;
    private LinearLayoutManager layoutManagerBlankPage;

    private TextView city, street, title, subtitle, date, day, web, desc;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears every item the host activity added, so no menu actions show while this screen is
        // up.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_map_event_info, container, false);

        day = (TextView) rootView.findViewById(R.id.info_day);
        date = (TextView) rootView.findViewById(R.id.info_date);
        city = (TextView) rootView.findViewById(R.id.info_city);
        street = (TextView) rootView.findViewById(R.id.info_street);
        web = (TextView) rootView.findViewById(R.id.info_web);
        desc = (TextView) rootView.findViewById(R.id.info_desc);
        title = (TextView) rootView.findViewById(R.id.info_title);
        subtitle = (TextView) rootView.findViewById(R.id.info_subtitle);
        layoutLocation = (LinearLayout) rootView.findViewById(R.id.location_info_show);
        layoutWeb = (LinearLayout) rootView.findViewById(R.id.web_info_show);
        layoutDesc = (LinearLayout) rootView.findViewById(R.id.desc_info_show);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        // The event id read from preferences selects the record, and the code below dereferences
        // the result directly, so a row for that id must already exist.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        getActivity().setTitle(meetmap.getTitle());

        // Start and end are expected as "yyyy-MM-dd HH:mm:ss". Splitting on the space keeps the
        // date part, and splitting that on "-" gives year, month and day at indexes 0, 1 and 2.
        String[] dateString1 = meetmap.getDateStart().split(" ");
        String[] a1 = dateString1[0].split("-");

        day.setText(getDate(dateString1[0]));

        // Builds text such as "<month name> dd, yyyy" from the split parts. The month must be two
        // digits for getMonth to match.
        date.setText(getMonth(a1[1]) + " " + a1[2] + ", " + a1[0]);

        String startDay = meetmap.getDateStart().split(" ")[0];
        String endDay = meetmap.getDataEnd().split(" ")[0];

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // A range is shown only when start is strictly before end and the two calendar days
            // differ. A same-day event, an end before the start, or a parse failure leaves just
            // the start day.
            if (sdf.parse(meetmap.getDateStart()).before(sdf.parse(meetmap.getDataEnd()))) {
                // las 2 fechas difieren
                if (!startDay.equals(endDay)) {

                    String[] dateString2 = meetmap.getDataEnd().split(" ");
                    String[] a2 = dateString2[0].split("-");

                    // Appends " - " and the end values to the texts already set for the start,
                    // giving "startWeekday - endWeekday" and "startDate - endDate".
                    day.setText(day.getText().toString() + " - " + getDate(dateString2[0]));
                    date.setText(date.getText().toString() + " - " + getMonth(a2[1]) + " " + a2[2] + ", " + a2[0]);

                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // City and street are hidden one at a time. The whole location block and its divider go
        // only when both city and address are empty.
        if(meetmap.getCity().equals("")) {
            city.setVisibility(View.GONE);
        } else {
            city.setText(meetmap.getCity());
        }

        if(meetmap.getCity().equals("") && meetmap.getAddress().equals("")) {
            layoutLocation.setVisibility(View.GONE);
            rootView.findViewById(R.id.info_divider_location).setVisibility(View.GONE);
        }

        if(meetmap.getAddress().equals("")) {
            street.setVisibility(View.GONE);
        } else {
            street.setText(meetmap.getAddress());
        }

        // When a web address is present, tapping the text opens it through PreferencesApp.openUrl.
        if(meetmap.getWeb().equals("")) {
            layoutWeb.setVisibility(View.GONE);
            rootView.findViewById(R.id.info_divider_web).setVisibility(View.GONE);
        } else {
            web.setText(meetmap.getWeb());
        }

        if(meetmap.getDescription().equals("")) {
            layoutDesc.setVisibility(View.GONE);
            rootView.findViewById(R.id.info_divider_desc).setVisibility(View.GONE);
        } else {
            // The description is stored as HTML and rendered with its markup rather than shown as
            // raw tags.
            desc.setText(Html.fromHtml(meetmap.getDescription()));
        }

        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesApp.openUrl(meetmap.getWeb(), getActivity());
            }
        });

        // The map is a child fragment declared in this fragment's layout, so it is looked up
        // through the child fragment manager.
        mapFragment = (WorkaroundMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.info_map);
        final NestedScrollView mScrollView = (NestedScrollView) rootView.findViewById(R.id.scroll_event_info);

        // Registers this fragment as the callback. onMapReady runs later, after onCreateView has
        // returned.
        mapFragment.getMapAsync(this);
        ((WorkaroundMapFragment) getChildFragmentManager().findFragmentById(R.id.info_map))
                .setListener(new WorkaroundMapFragment.OnTouchListener() {
                    @Override
                    public void onTouch() {
                        // While the map is being touched, the outer scroll view is told not to
                        // intercept events, so drags pan the map instead of scrolling the page.
                        mScrollView.requestDisallowInterceptTouchEvent(true);
                    }
                });

        layoutManager = new LinearLayoutManager(getActivity());

        infoCellArrayList = new ArrayList<InfoCell>();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_event_info);
        // The adapter is handed the list object itself. Rows appear only after items are added to
        // it below and notifyDataSetChanged is called.
        eventInfoAdapter = new EventInfoAdapter(infoCellArrayList, getActivity(), new EventInfoAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoCell infoCell) {
                if(map!=null) {
                    moveGoogleMaps(infoCell.getValue(), infoCell.getLat(), infoCell.getLng(), map, true);
                }
            }
        });

        recyclerView.setAdapter(eventInfoAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so that this list moves with the outer NestedScrollView instead
        // of scrolling on its own.
        recyclerView.setNestedScrollingEnabled(false);
        eventInfoAdapter.notifyDataSetChanged();

        // Each map point becomes one row with a location icon, its name, its address and its
        // coordinates. The coordinates are what a tap passes to moveGoogleMaps.
        if(meetmap.mapPointArrayList().size()>0) {
            for (MapPoint mapPoint : meetmap.mapPointArrayList()) {
                InfoCell infoCell3 = new InfoCell();
                infoCell3.setIcon(R.drawable.ic_info_location);
                infoCell3.setTitle(mapPoint.getName());
                infoCell3.setValue(mapPoint.getAddress());
                infoCell3.setLat(mapPoint.getLat());
                infoCell3.setLng(mapPoint.getLng());
                infoCellArrayList.add(infoCell3);
            }
        }

        eventInfoAdapter.notifyDataSetChanged();

        blankPageArrayList = new ArrayList<BlankPage>();
        // Blank pages come from the same event database, and the adapter works on this copied
        // list.
        blankPageArrayList.addAll(blankPageDAOImplem.selectBlankPages(eventDatabase, 1));

        recyclerViewBlankPage = (RecyclerView) rootView.findViewById(R.id.recycler_event_blank_pages);
        layoutManagerBlankPage = new LinearLayoutManager(getActivity());
        blankPageAdapter = new BlankPageAdapter(getActivity(), blankPageArrayList, new BlankPageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BlankPage blankPage) {
                Intent i = new Intent(getActivity(), BlankPageEmbedActivity.class);
                // The whole BlankPage is passed under the key "page". Intent extras require it to
                // be Serializable or Parcelable.
                i.putExtra("page", blankPage);
                startActivity(i);
            }
        });
        recyclerViewBlankPage.setAdapter(blankPageAdapter);
        recyclerViewBlankPage.setLayoutManager(layoutManagerBlankPage);

        // Draws dividers between the blank page rows. The point list above gets none.
        recyclerViewBlankPage.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        recyclerViewBlankPage.setNestedScrollingEnabled(false);
        blankPageAdapter.notifyDataSetChanged();

        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        // The camera is centered only when the platform reports a Geocoder and the event has at
        // least one point. Otherwise the map keeps its default view. The first point is used with
        // no animation.
        if (Geocoder.isPresent()) {
            if(meetmap.mapPointArrayList().size()>0) {
                MapPoint mapPoint = meetmap.mapPointArrayList().get(0);
                moveGoogleMaps(mapPoint.getAddress(), mapPoint.getLat(), mapPoint.getLng(), googleMap, false);
            }
        }
    }

    /**
     * Centers the camera on lat and lng at zoom 17, animated or instant, then adds a marker at
     * that spot. The marker's title and snippet always come from the event's address and location,
     * not from the point. Each call adds another marker, and earlier ones stay on the map.
     */
    public void moveGoogleMaps(String address, double lat, double lng, GoogleMap googleMap, boolean animation) {

        LatLng latlng1 = new LatLng(lat, lng);

        if(animation) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng1, 17f));
        } else {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng1, 17f));
        }

        // create marker
        MarkerOptions marker = new MarkerOptions().position(latlng1).snippet(meetmap.getLocation()).title(meetmap.getAddress());

        // adding marker
        Marker m = googleMap.addMarker(marker);

        // Opens the marker's info window right away, so the title shows without a tap.
        m.showInfoWindow();

    }


    /**
     * Maps the two-digit strings "01" to "12" to month string resources. Any other input, such as
     * "3" without a leading zero, returns an empty string.
     */
    public String getMonth(String num) {
        String month = "";

        switch (num) {
            case "01":  month = getResources().getString(R.string.enero);
                break;

            case "02":  month = getResources().getString(R.string.febrero);
                break;

            case "03":  month = getResources().getString(R.string.marzo);
                break;

            case "04":  month = getResources().getString(R.string.abril);
                break;

            case "05":  month = getResources().getString(R.string.mayo);
                break;

            case "06":  month = getResources().getString(R.string.junio);
                break;

            case "07":  month = getResources().getString(R.string.julio);
                break;

            case "08":  month = getResources().getString(R.string.agosto);
                break;

            case "09":  month = getResources().getString(R.string.setiembre);
                break;

            case "10":  month = getResources().getString(R.string.octubre);
                break;

            case "11":  month = getResources().getString(R.string.noviembre);
                break;

            case "12":  month = getResources().getString(R.string.diciembre);
                break;
        }

        return month;
    }


    /**
     * Takes a "yyyy-MM-dd" string and returns the localized name of its weekday. The switch covers
     * all seven Calendar weekday constants.
     */
    private String getDate(String datePassed) {
        String day = "";

        String[] p = datePassed.split("-");

        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so "03" becomes 2, which is March. The time fields stay
        // at the current time, which does not change the weekday.
        c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1])-1, Integer.parseInt(p[2]));

        switch (c.get(Calendar.DAY_OF_WEEK)) {

            case java.util.Calendar.SUNDAY:
                day = getResources().getString(R.string.domingo);
                break;
            case java.util.Calendar.MONDAY:
                day = getResources().getString(R.string.lunes);
                break;
            case java.util.Calendar.TUESDAY:
                day = getResources().getString(R.string.martes);
                break;
            case java.util.Calendar.WEDNESDAY:
                day = getResources().getString(R.string.miercoles);
                break;
            case java.util.Calendar.THURSDAY:
                day = getResources().getString(R.string.jueves);
                break;
            case java.util.Calendar.FRIDAY:
                day = getResources().getString(R.string.viernes);
                break;
            case java.util.Calendar.SATURDAY:
                day = getResources().getString(R.string.sabado);
                break;
        }

        return day;
    }

}
