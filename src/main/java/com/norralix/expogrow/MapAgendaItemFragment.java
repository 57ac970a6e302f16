/*
 * Builds one page of an agenda pager by showing the agenda entries for a single date, picked from
 * the static agenda list held by MapAgendaFragment. The date comes from the fragment arguments,
 * while the "my" mode and category id are read from MapAgendaFragment statics, so those must be
 * set before this view is created. The matching entries go into a shared list that backs an
 * AgendaAdapter2 in a RecyclerView, and an empty-page view shows when nothing matches. Tapping an
 * item opens AgendaDetailActivity and reports the interaction through AccesPageAPI.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.AgendaAdapter2;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Agenda;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapAgendaItemFragment extends Fragment {

    /**
     * Replaced with a new list on every onCreateView, so it holds the list of the most recently
     * created page; that same instance is handed to the adapter.
     */
    public static ArrayList<Agenda> showAgenda;

    private String dateSelected;
    private int my;
    private int idCatAgenda;

    private RecyclerView recyclerView;
    private AgendaAdapter2 agendaAdapter2;
    private LinearLayoutManager linearLayoutManager;
    private EmptyPage no_agendas;

    private EventDatabase eventDatabase;
    private AttendeeDAOImplem attendeeDAOImplem;
    private DAOFactory daoFactory;

    public MapAgendaItemFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_map_agenda_item, container, false);

        showAgenda = new ArrayList<>();
        // The "name" argument holds the date string, matched with equals against Agenda.getDate().
        dateSelected = getArguments().getString("name");
        my = MapAgendaFragment.my;
        idCatAgenda = MapAgendaFragment.idCatAgenda;

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();

        no_agendas = (EmptyPage)  v.findViewById(R.id.no_agendas);
        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_agenda);

        agendaAdapter2 = new AgendaAdapter2(showAgenda, getActivity(), eventDatabase, attendeeDAOImplem, new AgendaAdapter2.OnItemClickListener(){

            @Override
            public void onItemClick(Agenda agenda) {
                // Saves the pager's current page into MapAgendaFragment before leaving for the
                // detail screen.
                MapAgendaFragment.currItem = MapAgendaFragment.viewPager.getCurrentItem();
                Intent agendaDetailActivity = new Intent(getActivity(), AgendaDetailActivity.class);
                Bundle b = new Bundle();

                b.putSerializable("agenda", agenda);
                // Gives -1 when no row is fully visible.
                b.putInt("positionList", linearLayoutManager.findFirstCompletelyVisibleItemPosition());
                agendaDetailActivity.putExtras(b);
                startActivity(agendaDetailActivity);

                AccesPageAPI accesPageAPI = new AccesPageAPI(getActivity(), 5);
                accesPageAPI.addInteractionContent(agenda.getId());
            }
        });

        // The click listener above reads this field only when a click happens, so assigning it
        // after the adapter is built is enough.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(agendaAdapter2);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));

        showAgenda.clear();

        // With my equal to 1, only the entries flagged as "my" are kept. With 0, every entry for
        // the date is kept. Any other value leaves the list empty.
        if(my == 1){
            for(Agenda agenda : MapAgendaFragment.agendas){
                if(agenda.getDate().equals(dateSelected) && agenda.getMy() == 1){
                    showAgenda.add(agenda);
                }
            }
        }
        else if (my == 0){
            for(Agenda agenda : MapAgendaFragment.agendas){
                if(agenda.getDate().equals(dateSelected)){
                    showAgenda.add(agenda);
                }
            }
        }

        // A category id of 0 skips this filter. For example, categories "[3, 7]" become "3, 7",
        // split into 3 and 7, so an idCatAgenda of 7 keeps the entry. Blank pieces, as from "[]",
        // are skipped. A non-numeric piece makes parseInt throw.
        if(idCatAgenda != 0){
            ArrayList<Agenda> agendas = new ArrayList<>();

            for(Agenda a : showAgenda){
                String cat = a.getCategories().replace("[", "").replace("]", "").trim();
                String[] split = cat.split(",");
                int c = 0;
                for(String s : split){
                    if(!s.trim().equals("")){
                        int idCa = Integer.parseInt(s.trim());

                        if(idCa == idCatAgenda){
                            c++;
                        }
                    }
                }

                // c counts matching ids, so an entry is kept once even if its id repeats.
                if(c > 0){
                    agendas.add(a);
                }
            }

            showAgenda.clear();
            showAgenda.addAll(agendas);
        }

        if(showAgenda.size() == 0){
            no_agendas.setVisibility(View.VISIBLE);
        }
        else {
            no_agendas.setVisibility(View.GONE);
        }

        // The list was filled after the adapter was attached, so the adapter must be told to
        // redraw.
        agendaAdapter2.notifyDataSetChanged();

        return v;
    }
}
