/*
 * Shows the current event's contact text as formatted HTML in one TextView, and empties the
 * options menu while it is on screen. The event is looked up by the id stored in
 * PreferencesNorralix, through a Meetmap DAO on the EventDatabase singleton.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.sqlite.EventDatabase;

public class MapContactFragment extends Fragment {

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this, onPrepareOptionsMenu is not called for this fragment and the activity's
        // menu items stay visible.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_contact, container, false);

        Meetmap meetmap = new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(getActivity()),
                PreferencesNorralix.getIdEvent(getActivity()));

        TextView contactText = (TextView) rootView.findViewById(R.id.contact_text);
        // Html.fromHtml turns the stored markup into styled text, so tags render instead of
        // showing literally.
        contactText.setText(Html.fromHtml(meetmap.getContact_text()));

        return rootView;
    }
}
