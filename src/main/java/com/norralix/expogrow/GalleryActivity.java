/*
 * Shows one gallery's photos as a thumbnail grid, with a full-screen pager that opens on the
 * tapped photo. onCreate reads the gallery id and title from the intent and binds the grid to the
 * thumbs list. It then sends a POST for the photos. The reply fills thumbs and photoFragments side
 * by side, so grid cell i and pager page i show the same photo. Back closes the pager before it
 * leaves the screen.
 */
package com.norralix.expogrow;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.ExtendedViewPager;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class GalleryActivity extends AppCompatActivity {

    private int idGallery;
    private GridView gridView;
    private ExtendedViewPager viewPager;
    private SpinKitView spinKitView;
    private EmptyPage noPhotos;

    /**
     * Thumbnail URLs for the grid. photoFragments holds the matching full-image pages in the same
     * order.
     */
    private ArrayList<String> thumbs;
    private List<Fragment> photoFragments;
    private ArrayAdapter<String> thumbsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(this)));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Bundle bundle = getIntent().getExtras();
        // The caller must supply "idGallery" and "name"; Bundle.getInt returns 0 when the key is
        // missing.
        idGallery = bundle.getInt("idGallery");
        setTitle(bundle.getString("name"));

        gridView = (GridView) findViewById(R.id.grid_gallery);
        viewPager = (ExtendedViewPager) findViewById(R.id.viewPagerGallery);
        spinKitView = (SpinKitView) findViewById(R.id.spin_kit_gallery_photos);
        noPhotos = (EmptyPage) findViewById(R.id.no_photos);

        thumbs = new ArrayList<>();
        photoFragments = new ArrayList<>();

        thumbsAdapter = new ArrayAdapter<String>(this, R.layout.item_grid_gallery_photo, thumbs) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled cell is reused when given. The inflated root is cast to ImageView, so
                // the item layout's root must be one.
                if (view == null) view = getLayoutInflater().inflate(R.layout.item_grid_gallery_photo, parent, false);
                // Picasso loads the thumbnail URL asynchronously into the cell.
                Picasso.with(GalleryActivity.this).load(getItem(position)).into((ImageView) view);
                return view;
            }
        };
        gridView.setAdapter(thumbsAdapter);

        // Full screen photo: the exhibition map pager of TouchImageViews
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // false jumps to page i with no scroll animation, so the pager is already on the
                // tapped photo when it appears.
                viewPager.setCurrentItem(i, false);
                viewPager.setVisibility(View.VISIBLE);
            }
        });

        getPhotos();
    }

    private void getPhotos() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.eventapp.example/api/index.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The loading indicator is hidden on every reply, whether it parses or
                        // not.
                        spinKitView.setVisibility(View.GONE);
                        try {
                            parseJSONgetPhotos(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A reply that is not the expected JSON shows the same message as a
                            // network failure.
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        spinKitView.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Form fields of the POST. The event id and token are read from preferences when
                // the request is sent.
                Map<String, String> params = new HashMap<>();
                params.put("action", "gallery_get_photos");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("gallery", String.valueOf(idGallery));
                return params;
            }
        };

        // Volley delivers both callbacks on the main thread, so they can touch views directly.
        VolleySingleton.getInstance(this).addToRequestQueue(stringRequest);
    }

    /**
     * Reads error, error_name and total first. A reply missing any of them throws before the lists
     * are changed.
     */
    private void parseJSONgetPhotos(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // Both lists are cleared together so they stay index-aligned.
            thumbs.clear();
            photoFragments.clear();

            for (int x = 0; x < total; x++) {
                thumbs.add(jsonArray.getJSONObject(x).getString("thumb"));
                // The full-size "image" URL goes into a page fragment; the grid only uses "thumb".
                photoFragments.add(MapPhotoExhibitorFragment.newInstance(jsonArray.getJSONObject(x).getString("image")));
            }
        } else {
            Toast.makeText(this, error_name, Toast.LENGTH_SHORT).show();
        }

        // This also runs when the server reports an error. The lists are then left as they were,
        // empty on the first load.
        thumbsAdapter.notifyDataSetChanged();
        // The fragment list is rebuilt on every reply, so a new pager adapter is set each time.
        viewPager.setAdapter(new MapExhibitionMapFragment.MyPagerAdapter(getSupportFragmentManager(), photoFragments));

        // The empty page appears whenever there are no thumbnails, including after a server error
        // on the first load.
        if (thumbs.size() == 0) {
            noPhotos.setVisibility(View.VISIBLE);
        } else {
            noPhotos.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides the full-screen pager and returns to the grid. Only a second press
        // leaves the activity.
        if (viewPager.getVisibility() == View.VISIBLE) {
            viewPager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
