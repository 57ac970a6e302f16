/*
 * Fetches the current event's exhibition map images from a remote API with a Volley POST and shows
 * each image as a page of a swipeable pager. onActivityCreated reads the event id and token from
 * preferences, looks up the status views and starts the request. The response listener hands the
 * body to parseJSONgetExhibitionMap, which builds one MapPhotoExhibitorFragment per result and
 * installs a fresh MyPagerAdapter over them. A spinner, a no-connection panel with a retry button,
 * and an empty-state page are toggled along the way, and the options menu is emptied.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.ExtendedViewPager;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapExhibitionMapFragment extends Fragment {

    private LinearLayout noInternet;
    private String API_URL = "https://events-api.example/api/index.php";
    /**
     * Public static, so the pager can be reached without a fragment reference; it is assigned only
     * in parseJSONgetExhibitionMap, after a response has been parsed.
     */
    public static ExtendedViewPager viewPagerDetail;
    private FragmentPagerAdapter adapterViewPager;
    /**
     * One fragment per map image, created in onActivityCreated and handed as-is to each new
     * MyPagerAdapter, so the adapter reads this same list object.
     */
    private List<Fragment> photoFragments;

    private EmptyPage noExhibitors;
    private SpinKitView spinKitView;
    private int EVENT_INT;
    private String tokenShared;
    private Button try_again_maps;


    public MapExhibitionMapFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Asking for an options menu here makes the host call onPrepareOptionsMenu for this
        // fragment, where the menu is cleared.
        setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_exhibition_map, container, false);
        return v;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Removes every item the activity or other fragments added, so no toolbar actions appear
        // while the map is shown.
        menu.clear();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are searched in the whole activity view tree rather than in the view from
        // onCreateView; by onActivityCreated that view is attached, so its ids are found there.
        noExhibitors = (EmptyPage) getActivity().findViewById(R.id.no_exhibitor_map);
        spinKitView = (SpinKitView) getActivity().findViewById(R.id.spin_kit_exhibitor_map);
        noInternet = (LinearLayout) getActivity().findViewById(R.id.no_internet_exhibitor_map);
        try_again_maps = (Button) getActivity().findViewById(R.id.try_again_maps);
        // Event id and token are read once here and are what getParams sends with every request,
        // retries included.
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        photoFragments = new ArrayList<>();
        tokenShared = PreferencesNorralix.getToken(getActivity());

        getExhibitionMap();

        // Retry sends a fresh request; Volley delivers its callbacks later, so hiding the error
        // panel and showing the spinner after the call still happens before either callback runs.
        try_again_maps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getExhibitionMap();
                noInternet.setVisibility(View.GONE);
                spinKitView.setVisibility(View.VISIBLE);
            }
        });


    }



    private void getExhibitionMap() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.GONE);
                        // The status views are hidden first, then the rest is skipped once the
                        // fragment is detached, since parsing needs getActivity() and
                        // getChildFragmentManager().
                        if (getActivity() == null || !isAdded()) return;
                        try {
                            parseJSONgetExhibitionMap(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures, timeouts and HTTP error statuses all land here and
                        // show the retry panel.
                        spinKitView.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields in the POST body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meetmap_get_map_exhibitors");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                return params;
            }
        };


        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }



    private void parseJSONgetExhibitionMap(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // error, error_name and total are all read before the branch, so a response lacking any of
        // them throws even when error is non-zero.
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");


        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // Cleared so a retry after an earlier success does not append duplicate pages.
            photoFragments.clear();

            // The loop count comes from total, not jsonArray.length(): with total 3 it reads
            // results[0] to results[2], and a total larger than the array throws JSONException at
            // the first missing index.
            for (int x = 0; x < total; x++) {
                String image = jsonArray.getJSONObject(x).getString("image");
                photoFragments.add(MapPhotoExhibitorFragment.newInstance(image));
            }


        }else {
            // On a server-reported error the list keeps its previous contents, and the adapter
            // below is still rebuilt from it.
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }

        // ViewPager
        viewPagerDetail = (ExtendedViewPager)getActivity().findViewById(R.id.viewPagerExhibitionMap);
        adapterViewPager = new MyPagerAdapter(getChildFragmentManager(), photoFragments);
        viewPagerDetail.setAdapter(adapterViewPager);

        // The empty page appears when total was 0, or when an error arrives before any successful
        // load has filled the list.
        if (photoFragments.size() == 0){
            noExhibitors.setVisibility(View.VISIBLE);
        }else {
            noExhibitors.setVisibility(View.GONE);
        }
    }



    /**
     * Serves the fragments of the list it is given, by position; getCount and getItem read that
     * list on each call.
     */
    public static class MyPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public MyPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
            super(fragmentManager);
            // Before keeping the list, it clears the list that the manager returns from
            // getFragments(), when that is non-null.
            if (fragmentManager.getFragments() != null){
                fragmentManager.getFragments().clear();
            }
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
