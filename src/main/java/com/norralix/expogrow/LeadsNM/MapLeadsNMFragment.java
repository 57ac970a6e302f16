/*
 * Lists contacts collected by scanning vCard QR codes. onCreateView binds a SimpleAdapter to a
 * list of maps and hands the scan button and camera surface to MapLeadsFragment.setScanner, then
 * loads the saved contacts. Each scanned string goes to addContact, which parses the vCard into an
 * Attendee, stores it with LeadsNMDAOImplem and reloads the list. loadContacts rebuilds the
 * backing list in place and shows the empty-state view when there are no contacts.
 */
package com.norralix.expogrow.LeadsNM;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.norralix.expogrow.Leads.MapLeadsFragment;
import com.norralix.expogrow.R;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class MapLeadsNMFragment extends Fragment {

    private LinearLayout noContacts;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private LeadsNMDAOImplem leadsNMDAOImplem;
    /**
     * The adapter's backing list, so it must be changed in place and never replaced, because
     * SimpleAdapter was built on this instance.
     */
    private ArrayList<HashMap<String, String>> contacts;
    private SimpleAdapter contactsAdapter;

    public MapLeadsNMFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_leads_nm, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        leadsNMDAOImplem = daoFactory.createScannerDAOImplem();

        noContacts = view.findViewById(R.id.no_leads_nm);
        contacts = new ArrayList<>();
        // The keys map in order to the three TextViews: name, company and email.
        contactsAdapter = new SimpleAdapter(getActivity(), contacts, R.layout.item_listview_leads_nm,
                new String[]{"name", "company", "email"},
                new int[]{R.id.itemNameLeadNM, R.id.itemCompanyLeadNM, R.id.itemEmailLeadNM});
        ((ListView) view.findViewById(R.id.listMapLeadsNM)).setAdapter(contactsAdapter);

        MapLeadsFragment.setScanner(this, (FloatingActionButton) view.findViewById(R.id.scan_leads_nm_button), (SurfaceView) view.findViewById(R.id.camera_view_scanner), new MapLeadsFragment.OnScanListener() {
            @Override
            public void onScan(String code) {
                addContact(code);
            }
        });

        // The first load must come after the adapter and noContacts exist, since loadContacts uses
        // both.
        loadContacts();
        return view;
    }

    // Stores the contact of a vCard QR (N/FN, ORG, TITLE, EMAIL)
    private void addContact(String vcard) {
        // The prefix check is case-sensitive and must match at the very start; other text is
        // rejected with a toast and nothing is stored.
        if (!vcard.startsWith("BEGIN:VCARD")) {
            Toast.makeText(getActivity(), R.string.leads_nm_no_vcard, Toast.LENGTH_SHORT).show();
            return;
        }
        Attendee contact = new Attendee();
        // Presetting empty strings lets the FN check and the list display work when a property is
        // missing.
        contact.setName("");
        contact.setLastname("");
        contact.setPosition("");
        contact.setCompany("");
        contact.setContactmail("");

        // Splitting accepts both LF and CRLF line endings.
        for (String line : vcard.split("\\r?\\n")) {
            // The first colon separates the property from its value, so colons inside the value
            // survive.
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String value = line.substring(colon + 1).trim();
            // Parameters after ';' are dropped and the name is upper-cased, so
            // "title;CHARSET=UTF-8:Manager" yields TITLE with the value "Manager".
            switch (line.substring(0, colon).split(";")[0].toUpperCase()) {
                case "N":
                    // The limit -1 keeps empty trailing parts. "N:Doe;Jane;;;" gives the last name
                    // "Doe" and the name "Jane"; "N:Doe" gives a name of "".
                    String[] names = value.split(";", -1);
                    contact.setLastname(names[0]);
                    contact.setName(names.length > 1 ? names[1] : "");
                    break;
                case "FN":
                    // FN only fills a name that N left empty. If FN comes first, a later N still
                    // overwrites the name with its given-name part.
                    if (contact.getName().equals("")) {
                        contact.setName(value);
                    }
                    break;
                case "ORG":
                    // Only the first ORG component is kept, so "ORG:Company;Sales" stores
                    // "Company".
                    contact.setCompany(value.split(";", -1)[0]);
                    break;
                case "TITLE":
                    contact.setPosition(value);
                    break;
                case "EMAIL":
                    // A repeated EMAIL or TITLE line overwrites the earlier one, so the last
                    // occurrence wins.
                    contact.setContactmail(value);
                    break;
            }
        }
        leadsNMDAOImplem.insert(contact, eventDatabase);
        // The list is reloaded from the database rather than appended to, so it shows what was
        // actually stored.
        loadContacts();
    }

    private void loadContacts() {
        contacts.clear();
        for (Attendee contact : leadsNMDAOImplem.select(eventDatabase)) {
            HashMap<String, String> row = new HashMap<>();
            // trim drops the joining space when one part is empty, so "" plus "Doe" displays as
            // "Doe".
            row.put("name", (contact.getName() + " " + contact.getLastName()).trim());
            row.put("company", contact.getCompany());
            row.put("email", contact.getContactmail());
            contacts.add(row);
        }
        contactsAdapter.notifyDataSetChanged();
        noContacts.setVisibility(contacts.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
