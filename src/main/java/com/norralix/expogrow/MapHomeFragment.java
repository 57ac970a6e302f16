/*
 * Builds the event home screen as a three-column grid of menu shortcuts from local data, not the
 * network. In onActivityCreated it reads the current event's meetmap and the home menu rows from
 * EventDatabase through DAOs. It filters those rows by navigation id, location and social-network
 * permission. addMenu turns the rows flagged for home into DynamicMenu items. A tap logs a page
 * interaction and passes the item to the host activity through MenuHomeClicked.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norralix.expogrow.Interfaces.MenuHomeClicked;
import com.norralix.expogrow.adapter.HomeAdapter;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.dao.MenuDAOImplem;
import com.norralix.expogrow.model.DynamicMenu;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.model.Menu;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MapHomeFragment extends Fragment {

    private HomeAdapter homeAdapter;
    private RecyclerView recyclerView;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MeetmapDAOImplem meetmapDAOImplem;
    private Meetmap meetmap;
    //MenuOffline
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<DynamicMenu> dynamicMenuArrayList;
    private GridLayoutManager layoutManager;
    private MenuHomeClicked menuClick;
    private MenuDAOImplem menuDAOImplem;

    public MapHomeFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears all items, so no options menu shows on the home screen.
        menu.clear();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up later, in onActivityCreated, through the activity once this layout
        // is part of its hierarchy.
        View rootView = inflater.inflate(R.layout.fragment_map_home, container, false);

        return rootView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        dynamicMenuArrayList = new ArrayList<DynamicMenu>();
        // The host activity must implement MenuHomeClicked, or this cast throws
        // ClassCastException.
        menuClick = (MenuHomeClicked) getActivity();

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        // Assumes a meetmap row exists for the stored event id with a non-null background, since
        // both are dereferenced below.
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));
        menuArrayList = menuDAOImplem.selectAtHome(eventDatabase);


        // Found through the activity's view tree, which already contains the layout inflated in
        // onCreateView.
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_view_home);
        layoutManager = new GridLayoutManager(getActivity(), 3);
        homeAdapter = new HomeAdapter(getActivity(), dynamicMenuArrayList, new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DynamicMenu menu) {
                // Records a visit to the tapped item's page before the host handles navigation.
                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), menu.getId_page());
                accesPageAPI.addInteraction();

                menuClick.clickMenuItem(menu);
            }
        });

        // An empty background string means none, and the layout's default image stays. Otherwise
        // Picasso loads the value into the view.
        if (!meetmap.getBackground().equals("")){
            ImageView background_img = (ImageView) getActivity().findViewById(R.id.background_home);
            Picasso.with(getActivity()).load(meetmap.getBackground()).into(background_img);
        }

        for (Menu obj : menuArrayList){
            // Rows with no navigation id are skipped, and only locations 0 and 2 are kept.
            if(obj.getId_nav() != 0 && (obj.getLocation() == 0 || obj.getLocation() == 2)){
                // Without social-network permission, only the nav_network entry is dropped. With
                // permission, every row whose social flag is 1 is dropped instead.
                if ((!PreferencesNorralix.getPermsSocialNetworks(getActivity())) ?
                        obj.getId_nav() != R.id.nav_network :
                        obj.getSocial() != 1){
                    // id_page is passed both as the item id and as its page id.
                    addMenu(obj.getIcon(),obj.getId_page(), obj.getId_nav(),
                            obj.getAtHome(), obj.getTitle(), obj.getId_page());
                }
            }
        }

        // Attached after the list is filled, so the adapter sees every item on its first layout.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(homeAdapter);
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * Adds an item only when at_home is 1. Other values are ignored without notice.
     */
    public void addMenu(int icon, int id, int id_nav, int at_home, String title, int id_page){
        if (at_home == 1){
            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setIcon(icon);
            dynamicMenu.setId(id);
            dynamicMenu.setName(title);
            dynamicMenu.setId_nav(id_nav);
            dynamicMenu.setId_page(id_page);

            dynamicMenuArrayList.add(dynamicMenu);
        }
    }

}
