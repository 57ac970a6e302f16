/*
 * Shows the event's social-network entries as a three-column grid of home-style cells and opens
 * the one tapped. Entries come from the menu DAO's selectSocial query and are kept in
 * socialArrayList. Each entry becomes a DynamicMenu whose id is its list index, so the click
 * handler can map a tapped cell back to its entry. Type 1 entries open in MapWebViewFragment
 * inside content_map, type 2 entries go to PreferencesApp.openUrl, and any other type does
 * nothing.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norralix.expogrow.adapter.HomeAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.DynamicMenu;
import com.norralix.expogrow.model.Menu;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

public class MapSocialNetworksFragment extends Fragment {

    /**
     * Kept as a field because the click listener runs after onCreateView has returned. It is
     * replaced each time the view is created.
     */
    private ArrayList<Menu> socialArrayList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(android.view.Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides the activity's own menu items while this screen is shown; the setHasOptionsMenu
        // call in onAttach is what makes this method run.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_home, container, false);

        socialArrayList = new DAOFactory().createMenuDAOImplem().selectSocial(EventDatabase.getInstance(getActivity()));

        // Las redes se muestran como celdas del home; el id de la celda es la posición en socialArrayList
        ArrayList<DynamicMenu> dynamicMenuArrayList = new ArrayList<DynamicMenu>();
        for (int i = 0; i < socialArrayList.size(); i++) {
            DynamicMenu dynamicMenu = new DynamicMenu();
            dynamicMenu.setId(i);
            dynamicMenu.setIcon(socialArrayList.get(i).getIcon());
            dynamicMenu.setName(socialArrayList.get(i).getTitle());
            dynamicMenuArrayList.add(dynamicMenu);
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_home);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setAdapter(new HomeAdapter(getActivity(), dynamicMenuArrayList, new HomeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(DynamicMenu item) {
                Menu social = socialArrayList.get(item.getId());
                switch (social.getType()) {
                    case 1:
                        // replace swaps out whatever fragment fills content_map and does not add
                        // to the back stack.
                        getActivity().getSupportFragmentManager().beginTransaction()
                                .replace(R.id.content_map, MapWebViewFragment.newInstance(social.getContent(), social.getTitle()))
                                .commit();
                        break;
                    case 2:
                        PreferencesApp.openUrl(social.getContent(), getActivity());
                        break;
                }
            }
        }));

        return rootView;
    }
}
