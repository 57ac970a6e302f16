/*
 * Shows a list of photo galleries for the current event, loaded from a remote endpoint. getGallery
 * sends a Volley POST with the event id and token from preferences. parseJSONgetGalleries refills
 * the shared galleryArrayList in place and attaches the adapter that wraps it. The spinner, empty
 * page and no-internet layout are switched by the callbacks. The retry button re-runs the request.
 * Tapping a row records an interaction and opens GalleryActivity with the gallery's id and name as
 * extras.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.adapter.GalleryAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.model.Gallery;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapGalleryFragment extends Fragment {

    private String API_URL = "https://api.eventapp.example/api/index.php";
    private ListView listGallery;
    private int EVENT_INT;
    private String tokenShared;
    private ArrayList<Gallery> galleryArrayList;
    private int idGallery;
    private Button try_again_gallery;
    private SpinKitView spinKitView;
    private LinearLayout noInternetLayout;
    /**
     * Static, and rebuilt in every onCreateView around that call's new list, so code reaching it
     * sees only the most recent view's data.
     */
    public static GalleryAdapter gallerAdapter;
    private EmptyPage no_galleries;

    public MapGalleryFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Needed so the fragment's onPrepareOptionsMenu is called at all.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item, so the host's options menu is empty while this fragment is shown.
        menu.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_gallery, container, false);
        tokenShared = PreferencesNorralix.getToken(getActivity());
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        // A fresh list per view. The adapter below wraps this same instance, so parsing fills it
        // in place instead of handing the adapter a new list.
        galleryArrayList = new ArrayList<Gallery>();
        listGallery = (ListView) view.findViewById(R.id.listMapGallery);
        try_again_gallery = (Button) view.findViewById(R.id.try_again_gallery);
        no_galleries = (EmptyPage) view.findViewById(R.id.no_galleries);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_gallery);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_internet_gallery);

        noInternetLayout.setVisibility(View.GONE);
        // Built here but attached to the ListView only at the end of a successful parse.
        gallerAdapter = new GalleryAdapter(getActivity(), galleryArrayList, R.layout.item_listview_gallery);

        // The first load starts as soon as the view exists.
        getGallery();
        try_again_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resets the screen to its loading state before retrying, undoing what the error
                // listener showed.
                spinKitView.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                getGallery();
            }
        });
        listGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row object comes from the adapter, which is backed by galleryArrayList.
                Gallery selectedGallery = (Gallery) adapterView.getItemAtPosition(i);

                // Logs the content interaction for this gallery id before navigating away.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 18);
                accesPageAPI.addInteractionContent(selectedGallery.getId());

                idGallery = selectedGallery.getId();
                String gallery_name = selectedGallery.getName();
                Intent gallery = new Intent(getActivity(), GalleryActivity.class);
                Bundle bunddle = new Bundle();
                bunddle.putInt("idGallery",idGallery);
                bunddle.putString("name",gallery_name);
                gallery.putExtras(bunddle);
                startActivity(gallery);
            }
        });
        return view;
    }

    private void getGallery(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached. Without this
                        // check, getActivity() would be null for the Toast and resources below.
                        if(isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetGalleries(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A malformed or incomplete body is reported with the no-internet
                                // text. It also skips the setAdapter call at the end of parsing.
                                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                            spinKitView.setVisibility(View.GONE);
                            // An empty list shows the empty page. This covers a successful reply
                            // with total 0, and a server error on a first load.
                            if (galleryArrayList.size() == 0){
                                no_galleries.setVisibility(View.VISIBLE);
                            }else {
                                no_galleries.setVisibility(View.GONE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP failure only the retry layout is shown. The list
                        // and empty page keep their state.
                        noInternetLayout.setVisibility(View.VISIBLE);
                        spinKitView.setVisibility(View.GONE);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","gallery_get_list");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("token",tokenShared);
                return params;
            }
        };

        // Callbacks from the shared queue are delivered on the main thread, so they may touch
        // views directly.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects top-level keys error, error_name and total. All three are read before error is
     * checked, so a reply missing any of them throws even when it succeeded.
     */
    private void parseJSONgetGalleries(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int mError = jsonObject.getInt("error");
        String mErrorName = jsonObject.getString("error_name");
        int mCount = jsonObject.getInt("total");
        Gallery gallery;
        if (mError == 0){
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // Cleared first, so a retry or reload replaces entries instead of appending
            // duplicates.
            galleryArrayList.clear();

            // Bounded by total, not by the array length. With total 3 and five results, only the
            // first three are used. With total 5 and three results, getJSONObject throws at index
            // 3.
            for (int i = 0; i < mCount; i ++){
                jsonObject = jsonArray.getJSONObject(i);

                gallery = new Gallery();

                int id = jsonObject.getInt("id");
                String name = jsonObject.getString("name");
                String image = jsonObject.getString("image");
                String thumb = jsonObject.getString("thumb");
                String date = jsonObject.getString("date");
                int total = jsonObject.getInt("num_photos");

                gallery.setId(id);
                gallery.setName(name);
                gallery.setImage(image);
                gallery.setDate(date);
                gallery.setTotal(total);
                gallery.setThumb(thumb);

                galleryArrayList.add(gallery);
            }

        }else {
            // A non-zero error shows the server's message and keeps whatever the list held before.
            Toast.makeText(getActivity(), mErrorName, Toast.LENGTH_SHORT).show();
        }
        // Setting the adapter again makes the ListView re-read the list, which serves as its
        // refresh after each load.
        listGallery.setAdapter(gallerAdapter);
    }
}
