/*
 * Shows the event agenda as one swipeable tab per distinct date, each tab a MapAgendaItemFragment
 * configured through a Bundle. On first use it fetches from the network. The Volley callback hands
 * the agenda response to parseAgenda, which replaces the agenda table in EventDatabase on a
 * background thread and then requests categories. parseCatAgenda replaces the category table, sets
 * the agenda-open preference on success, and calls loadAgendas. loadAgendas reads the database,
 * sorts the rows, derives one entry per date and rebuilds the pager. Once the preference is set,
 * later openings read straight from the database; the "my" toggle and the category filter only
 * change static fields and rebuild the pager.
 */
package com.norralix.expogrow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.adapter.CategoriaAgendaFilterAdapter;
import com.norralix.expogrow.api.AgendaAPI;
import com.norralix.expogrow.api.IResult;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AgendaDAOImplem;
import com.norralix.expogrow.dao.CatAgendaDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Agenda;
import com.norralix.expogrow.model.CatAgenda;
import com.norralix.expogrow.model.Sort.SortAgenda;
import com.norralix.expogrow.model.Sort.SortDateAgenda;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapAgendaFragment extends Fragment {

    /**
     * Static and reassigned in every onCreateView, so it always refers to the pager of the most
     * recently built view.
     */
    public static ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewPagerAdapter adapter;

    /**
     * Holds one Agenda per distinct date, the first one found in the sorted agendas list; each
     * entry becomes one tab. Rebuilt by getDates.
     */
    public static ArrayList<Agenda> dateAgendas;
    /**
     * Full agenda list read from the database. loadAgendas and the filter-reset button assign a
     * new list instead of refilling this one.
     */
    public static ArrayList<Agenda> agendas;
    private SwipeRefreshLayout refreshLayout;

    /**
     * 0 shows every session and 1 is set by the "my" menu item; passed to each tab fragment as the
     * "my" argument and reset to 0 in every onCreateView.
     */
    public static int my;
    /**
     * Category id chosen in FilterAgendaActivity; 0 is used when no filter is active. Passed to
     * each tab as "idCatAgenda".
     */
    public static int idCatAgenda;

    private AgendaAPI agendaAPI;
    private CategoriaAgendaFilterAdapter categoriaAgendaFilterAdapter;
    private RecyclerView recyclerSub;
    private RecyclerView.LayoutManager lManagerFilter;
    private LinearLayout linearLayoutFilter;
    private ImageButton imageButton;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;

    private AgendaDAOImplem agendaDAOImplem;
    private CatAgendaDAOImplem catAgendaDAOImplem;

    private Menu myMenu;
    /**
     * Tab index saved before every pager rebuild so updateAdapter can return to the same page;
     * ViewPager clamps it if the new adapter has fewer pages.
     */
    public static int currItem;

    private SpinKitView spinKitView;

    public MapAgendaFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this call, onPrepareOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_agenda, container, false);

        // Must run before AgendaAPI is constructed, because the constructor receives the current
        // value of mResultCallback; swapping the two lines would pass null.
        initVolleyCallback();
        agendaAPI = new AgendaAPI(mResultCallback, getActivity());

        my = 0;
        idCatAgenda = 0;

        dateAgendas = new ArrayList<>();
        agendas = new ArrayList<>();

        spinKitView = (SpinKitView) v.findViewById(R.id.spin_kit_agenda);

        linearLayoutFilter = (LinearLayout) v.findViewById(R.id.layoutFilterAgenda);
        imageButton = (ImageButton) v.findViewById(R.id.hideFilterAgenda);

        // The filter bar stays hidden until onActivityResult receives a selected category.
        linearLayoutFilter.setVisibility(View.GONE);
        recyclerSub = (RecyclerView) v.findViewById(R.id.listFilterAgenda);

        lManagerFilter = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerSub.setLayoutManager(lManagerFilter);

        tabLayout = (TabLayout) v.findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(PreferencesNorralix.getColor(getActivity()));

        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshAgenda);

        daoFactory = new DAOFactory();

        eventDatabase = EventDatabase.getInstance(getActivity());

        agendaDAOImplem = daoFactory.createAgendaDAOImplem();
        catAgendaDAOImplem = daoFactory.createCatAgendaDAOImplem();

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
        // Keeps the tab strip in step with paging, and enables pull-to-refresh only while the
        // pager is idle, so a horizontal swipe between days cannot start a refresh.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(int state) {
                MapAgendaFragment.this.toggleRefreshing(state == ViewPager.SCROLL_STATE_IDLE);
            }
        });

        // Clears the category filter: hides the bar, reloads every row from the database, zeroes
        // both the local and the FilterAgendaActivity category ids, and rebuilds the pager on the
        // current tab. dateAgendas is reused as it stands.
        imageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                linearLayoutFilter.setVisibility(View.GONE);

                agendas.clear();
                agendas = agendaDAOImplem.select(eventDatabase);

                FilterAgendaActivity.idCatSelected = 0;
                idCatAgenda = 0;
                currItem = viewPager.getCurrentItem();
                updateAdapter();
            }
        });

        // Pull-to-refresh reruns the whole network chain. The indicator is stopped in loadAgendas,
        // or in notifyError if the request fails.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                currItem = viewPager.getCurrentItem();
                agendaAPI.getAgenda();
            }
        });

        // The agenda-open flag is set only after a category response parses with error 0. Until
        // then, every view creation shows the spinner and downloads again.
        if(PreferencesApp.getAgendaOpen(getActivity())) {
            loadAgendas();
        }
        else {
            spinKitView.setVisibility(View.VISIBLE);
            agendaAPI.getAgenda();
        }

        return v;
    }

    private IResult mResultCallback = null;

    void initVolleyCallback() {
        mResultCallback = new IResult() {
            @Override
            public void notifySuccess(String requestType, String response) throws JSONException {
                // Each response is parsed on an AsyncTask. The isAdded check avoids starting work
                // after the fragment has left its activity; any other request type is ignored.
                switch (requestType) {
                    case "agenda_get":
                        if(isAdded() && getActivity() != null) {
                            new parseAgenda().execute(response);
                        }
                        break;

                    case "cat_agenda_get":
                        if(isAdded() && getActivity() != null) {
                            new parseCatAgenda().execute(response);
                        }
                        break;
                }
            }

            @Override
            public void notifyError(String requestType, VolleyError error) {
                // On a network failure the cached database rows are shown through loadAgendas,
                // which also hides the spinner.
                if(isAdded() && getActivity() != null) {
                    if(refreshLayout != null)
                        refreshLayout.setRefreshing(false);

                    Toast.makeText(getActivity(), "" + getActivity().getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                    loadAgendas();
                }
            }
        };
    }

    /**
     * Reads "error", "total" and "results", building one Agenda per result. The loop runs to
     * "total", not to the array length, so a total larger than the array makes getJSONObject throw
     * JSONException; parseAgenda catches it and the stored table is left untouched.
     */
    public void parseJsongetAgenda(String data) throws JSONException {
        JSONObject oneObject = new JSONObject(data);
        int error = oneObject.getInt("error");
        oneObject.getString("error_name");
        int total = oneObject.getInt("total");

        // The local table is replaced only when the server reports error 0; any other code keeps
        // the previously cached rows.
        if (error == 0) {
            ArrayList<Agenda> agendas = new ArrayList<>();
            JSONArray dataArray = oneObject.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                JSONObject responseObject1 = dataArray.getJSONObject(i);
                Agenda agenda = new Agenda();

                int id = responseObject1.getInt("id");
                String name = responseObject1.getString("name");
                String desc = responseObject1.getString("desc");
                String location = responseObject1.getString("location");
                String speakers = responseObject1.getString("speakers");
                String date = responseObject1.getString("date");
                String time_start = responseObject1.getString("time_start");
                String time_end = responseObject1.getString("time_end");
                int my = responseObject1.getInt("my");
                String url = responseObject1.getString("url");

                double rated = responseObject1.getDouble("rated");
                int times_rated = responseObject1.getInt("times_rated");
                int my_rate = responseObject1.getInt("my_rate");

                int limited = responseObject1.getInt("limited");
                int capacity = responseObject1.getInt("capacity");
                int assistance = responseObject1.getInt("assistance");

                JSONArray arrayCat = responseObject1.getJSONArray("categories");
                ArrayList<Integer> sub = new ArrayList<>();

                for(int a = 0; a < arrayCat.length(); a ++){
                    int idCategory = arrayCat.getInt(a);
                    sub.add(idCategory);
                }

                agenda.setId(id);
                agenda.setName(name);
                agenda.setDesc(desc);

                agenda.setLocation(location);
                agenda.setSpeakers(speakers);
                agenda.setDate(date);

                agenda.setTime_start(time_start);
                agenda.setTime_end(time_end);
                agenda.setMy(my);

                // Stored in List.toString form, with brackets and spaces: category ids 3 and 7
                // become "[3, 7]".
                agenda.setCategories(sub.toString());
                agenda.setUrl(url);

                agenda.setRated(rated);
                agenda.setTimes_rated(times_rated);
                agenda.setMy_rate(my_rate);

                agenda.setLimited(limited);
                agenda.setCapacity(capacity);
                agenda.setAssistants(assistance);

                JSONArray idSpeakers = responseObject1.getJSONArray("list_speakers");
                ArrayList<Integer> l = new ArrayList<>();

                for(int a = 0; a < idSpeakers.length(); a ++){
                    int idS = idSpeakers.getInt(a);
                    l.add(idS);
                }

                // Stored as bare comma-separated ids: speakers 4 and 12 give "[4, 12]", which
                // becomes "4,12". An empty array gives "".
                agenda.setList_speakers(l.toString().replace(" ", "").replace("[", "").replace("]", ""));

                agendas.add(agenda);
            }
            // Delete and insert happen only after every result has parsed, so an exception partway
            // through the loop leaves the old rows in place.
            agendaDAOImplem.delete(eventDatabase);
            for (Agenda agenda : agendas)
                agendaDAOImplem.insert(agenda, eventDatabase);
        }
    }

    /**
     * Same response shape as the agenda call. Returns true only for error 0, which parseCatAgenda
     * uses to decide whether to set the agenda-open flag.
     */
    public boolean parseJsongetCategoriesAgenda(String data) throws JSONException {

        JSONObject oneObject = new JSONObject(data);
        int error = oneObject.getInt("error");
        oneObject.getString("error_name");
        int total = oneObject.getInt("total");

        if (error == 0) {
            ArrayList<CatAgenda> catAgendas = new ArrayList<>();
            JSONArray dataArray = oneObject.getJSONArray("results");
            for (int i = 0; i < total; i++) {
                JSONObject responseObject1 = dataArray.getJSONObject(i);
                CatAgenda catAgenda = new CatAgenda();

                int id = responseObject1.getInt("id");
                String name = responseObject1.getString("name");
                String color = responseObject1.getString("color");

                catAgenda.setId(id);
                catAgenda.setName(name);
                catAgenda.setColor(color);

                catAgendas.add(catAgenda);
            }
            catAgendaDAOImplem.delete(eventDatabase);
            for (CatAgenda catAgenda : catAgendas)
                catAgendaDAOImplem.insert(catAgenda, eventDatabase);
        }
        return error == 0;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the pager each time the fragment resumes; any exception thrown by the rebuild
        // is ignored so resuming continues.
        try {
            updateAdapter();

        } catch (Exception e) {
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears and reinflates map_agenda on every prepare, so each prepare starts with "my"
        // visible and "all" hidden.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.map_agenda, menu);

        myMenu = menu;
        myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // "my" and "all" switch the my flag and swap the visibility of the two items, so only the
        // opposite choice is offered. Each choice rebuilds the pager on the current tab.
        if (item.getItemId() == R.id.menu_agenda_my) {

            my = 1;
            currItem = viewPager.getCurrentItem();
            updateAdapter();

            myMenu.findItem(R.id.menu_agenda_my).setVisible(false);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(true);

        }
        else if(item.getItemId() == R.id.menu_agenda_all) {

            my = 0;
            currItem = viewPager.getCurrentItem();
            updateAdapter();

            myMenu.findItem(R.id.menu_agenda_my).setVisible(true);
            myMenu.findItem(R.id.menu_agenda_all).setVisible(false);
        }
        else if(item.getItemId() == R.id.menu_agenda_filter) {
            currItem = viewPager.getCurrentItem();
            // Request code 4 is the code that onActivityResult checks for the category picker.
            startActivityForResult(new Intent(getActivity(), FilterAgendaActivity.class), 4);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs only while attached. It stops the refresh indicator and spinner, reloads and sorts with
     * SortAgenda, recomputes the tab dates, then rebuilds the pager. The clear empties the
     * previous list object before it is replaced.
     */
    public void loadAgendas(){
        if(isAdded() && getActivity() != null) {

            if (refreshLayout != null)
                refreshLayout.setRefreshing(false);

            agendas.clear();

            spinKitView.setVisibility(View.GONE);
            agendas = agendaDAOImplem.select(eventDatabase);
            Collections.sort(agendas, new SortAgenda());
            getDates();
            updateAdapter();
        }
    }

    public void updateAdapter() {
        // The old adapter is detached first, so the pager drops its current pages before the new
        // adapter is set.
        viewPager.setAdapter(null);

        // Builds one tab fragment per date with the arguments "name" (the date), "my",
        // "idCatAgenda" and "positionList" (the agenda's getPosition value), titled by the same
        // date.
        adapter = new ViewPagerAdapter(getChildFragmentManager(), getActivity(), viewPager, tabLayout);
        for (Agenda agenda : dateAgendas) {
            Bundle bundle = new Bundle();
            bundle.putString("name", agenda.getDate());
            bundle.putInt("my", my);
            bundle.putInt("idCatAgenda", idCatAgenda);
            bundle.putInt("positionList", agenda.getPosition());

            MapAgendaItemFragment mapAgendaItemFragment = new MapAgendaItemFragment();
            mapAgendaItemFragment.setArguments(bundle);
            adapter.addFragment(mapAgendaItemFragment, agenda.getDate());
        }
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currItem);

        // Must follow setAdapter: tabLayout was linked to the pager with setupWithViewPager, so
        // its tabs are recreated from the new adapter's page titles, and only then can their
        // custom views be set.
        setupTabLayout();
    }

    public void toggleRefreshing(boolean enabled) {
        if(refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    public void setupTabLayout(){

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(adapter.getTabView(i));
        }
    }

    /**
     * Keeps the first agenda seen for each date, comparing each row against the dates kept so far.
     * For rows dated A, A, B, the second A finds a match (c becomes 1) and is skipped, leaving the
     * first A and B. The result is then ordered with SortDateAgenda.
     */
    public void getDates() {

        dateAgendas.clear();
        for(int i = 0; i < agendas.size(); i++){
            String date = agendas.get(i).getDate();

            int c = 0;
            for(int a = 0; a < dateAgendas.size(); a++) {
                if (dateAgendas.get(a).getDate().equals(date)) {
                    c++;
                }
            }

            if(c == 0){
                dateAgendas.add(agendas.get(i));
            }

        }

        Collections.sort(dateAgendas, new SortDateAgenda());

    }

    /**
     * Pager adapter backed by two parallel lists; addFragment keeps page i and title i at the same
     * index.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        Context context;
        ViewPager viewPager;
        TabLayout tabLayout;

        @SuppressLint("RestrictedApi")
        public ViewPagerAdapter(FragmentManager manager, Context context, ViewPager viewPager, TabLayout tabLayout) {
            super(manager);

            this.context = context;
            this.viewPager = viewPager;
            this.tabLayout = tabLayout;

            // Empties the list returned by the child FragmentManager's getFragments before the new
            // pages are added; the SuppressLint on this constructor applies to this call.
            if(manager.getFragments() != null) {
                manager.getFragments().clear();
            }
        }

        /**
         * Builds a custom tab view from the page title. The title is split on "-" and the third
         * part is shown as the day number, so a title with fewer than three parts throws
         * ArrayIndexOutOfBoundsException. The day label comes from ParseLocalTime and is
         * upper-cased.
         */
        public View getTabView(int position) {
            View v = LayoutInflater.from(context).inflate(R.layout.fragment_map_agenda_tab, null);

            TextView dayAgenda = (TextView) v.findViewById(R.id.agendaDay);
            TextView dayNumberAgenda = (TextView) v.findViewById(R.id.agendaDayNumber);

            String day = mFragmentTitleList.get(position);
            String[] split = day.split("-");

            dayNumberAgenda.setText(split[2]);
            dayAgenda.setText(ParseLocalTime.parseDateAgenda(day, context).toUpperCase());

            return v;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reacts only to the category picker's OK result. It reads the "catSelected" CatAgenda,
        // shows it as the only entry in the filter bar, stores its id in idCatAgenda and rebuilds
        // the pager.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            CatAgenda catAgenda = (CatAgenda) data.getSerializableExtra("catSelected");

            ArrayList<CatAgenda> catAgendas = new ArrayList<>();
            catAgendas.add(catAgenda);

            idCatAgenda = catAgenda.getId();

            linearLayoutFilter.setVisibility(View.VISIBLE);
            categoriaAgendaFilterAdapter = new CategoriaAgendaFilterAdapter(catAgendas, getActivity());
            recyclerSub.setAdapter(categoriaAgendaFilterAdapter);

            updateAdapter();
        }
    }

    /**
     * Returns "ok" only when the category parse reports error 0, and null on a server error or
     * JSONException. onPostExecute loads from the database either way, so cached agenda rows are
     * shown even if the categories failed.
     */
    private class parseCatAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                if (parseJsongetCategoriesAgenda(urls[0])) {
                    return "ok";
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if(isAdded() && getActivity() != null) {

                if (feed != null) {
                    PreferencesApp.setAgendaOpen(getActivity(), true);
                }
                loadAgendas();
            }

        }
    }

    /**
     * Always returns null; a JSONException is only logged. While attached, the category request
     * follows every time, so the chain always continues to loadAgendas.
     */
    private class parseAgenda extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            try {
                parseJsongetAgenda(urls[0]);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String feed) {
            super.onPostExecute(feed);
            if(isAdded() && getActivity() != null) {

                agendaAPI.getCategoriesAgenda();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh indicator when the fragment pauses, and clears the layout's drawing
        // cache and animation.
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
    }

}
