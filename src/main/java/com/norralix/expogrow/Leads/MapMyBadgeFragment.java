/*
 * Shows the signed-in attendee's badge: name, last name, company, position, photo and QR code.
 * onCreateView reads the attendee whose id is stored in preferences, and that attendee's role,
 * from the local database. It tints the position label with the role's color and loads the photo
 * through Picasso with a rounded transform, falling back to a default avatar. The public QR text
 * is drawn with MapQRFragment.qrBitmap. While shown, the fragment clears the host's options menu.
 */
package com.norralix.expogrow.Leads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.MapQRFragment;
import com.norralix.expogrow.R;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

public class MapMyBadgeFragment extends Fragment {

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;

    public MapMyBadgeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Opting into the options menu is what makes onPrepareOptionsMenu run, where the menu is
        // cleared so host items do not show on this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map_my_badge, container, false);

        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();

        ImageView image = view.findViewById(R.id.badge_photo);
        TextView position = view.findViewById(R.id.badge_position);
        ImageView qr = view.findViewById(R.id.badge_qr);

        // Expects preferences to hold a numeric id for an attendee stored locally, since parseInt
        // and the following getters have no fallback.
        Attendee currAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(getActivity())));
        Roles roles = rolesDAOImplem.selectRole(eventDatabase, currAttendee.getRole());

        ((TextView) view.findViewById(R.id.badge_name)).setText(currAttendee.getName());
        ((TextView) view.findViewById(R.id.badge_last_name)).setText(currAttendee.getLastName());
        ((TextView) view.findViewById(R.id.badge_company)).setText(currAttendee.getCompany());
        position.setText(currAttendee.getPosition());

        // la posición lleva el color del rol
        try {
            // A value such as "#FF5722" parses. Anything parseColor rejects, or a null role, lands
            // in the catch, and the label keeps its layout background.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(roles.getColor()));
            // setCornerRadius takes pixels, so this is 7 px whatever the screen density.
            shape.setCornerRadius(7);
            position.setBackgroundDrawable(shape);
        } catch (Exception e) {

        }

        // Both null and empty image strings mean there is no photo, so the default avatar is
        // shown.
        if (currAttendee.getImg() != null && !currAttendee.getImg().equals("")) {
            Picasso.with(getActivity())
                    .load(currAttendee.getImg())
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(image);
        } else {
            image.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        // ZXing no codifica un texto vacío
        if (!TextUtils.isEmpty(currAttendee.getQr_public())) {
            // The size is 250 dp converted to pixels, for example 500 at density 2.0. With no
            // public QR text, the view keeps its layout content.
            qr.setImageBitmap(MapQRFragment.qrBitmap(currAttendee.getQr_public(), (int) (250 * getResources().getDisplayMetrics().density)));
        }

        return view;
    }
}
