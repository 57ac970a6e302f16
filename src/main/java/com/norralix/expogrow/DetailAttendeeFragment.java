/*
 * Shows one attendee's profile as a page inside the pager of DetailAttendeeActivity. newInstance
 * stores the attendee id in the arguments, onCreate reads it back, and onCreateView loads the
 * attendee, its role and any sponsor category from the local SQLite database through the DAO
 * objects. onCreateView then fills the views and hides anything that is empty, not permitted, or
 * belongs to the logged-in user. Click listeners send three kinds of POST request through the
 * shared Volley queue: toggling a favorite, saving a note, and logging an interaction, each
 * carrying the event id and session token read from preferences. Successful favorite and note
 * replies are written to both the local database and the in-memory Attendee, so the screen and the
 * stored copy stay in step.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.MeetingSlots.SendMeetingSlotsActivity;
import com.norralix.expogrow.Meetings.SendMeetingActivity;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.CatSponsor;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailAttendeeFragment extends Fragment{

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private TextView nombreDetail,roleDetail,cargoEmpresaDetail,webDetail,descriptionDetail;
    private EditText detailNote;
    private ImageButton buttonMail,buttonLinkedin,buttonTwitter,buttonFacebook,buttonYoutube,buttonInstagram,buttonBehance,buttonSoundcloud;
    private ImageButton messages,notes,favorite;
    private ImageView fotoDetail;
    private SpinKitView spinFavorites;
    private LinearLayout meetingButton;
    private LinearLayout meetingSlotsButton;
    /**
     * These are static, so each page that inflates its view reassigns them, and they point at the
     * buttons of whichever page's view was created most recently.
     */
    public static ImageButton nextAttendee, previousAttendee;
    /**
     * idAttendee comes from the fragment arguments in onCreate; idShared is the logged-in user's
     * id, parsed to an int from preferences and compared with the attendee to hide actions on
     * one's own profile.
     */
    private int idAttendee,idShared;
    private Meetmap meetmap;
    private int EVENT_INT;
    /**
     * The session token, sent as the "token" parameter by every POST in this fragment.
     */
    private String tokenShared;
    private Attendee attendee;
    private Roles roles;
    private View linea;
    private LinearLayout layoutNote;
    private Button buttonSaveNoteId;
    /**
     * interaction is the label that addInteraccion sends as "text", and it is assigned just before
     * each call. opcionFav holds "favorite_set" or "favorite_unset" and is read both when the
     * favorite request is built and when its reply is applied.
     */
    private String interaction = "", opcionFav;
    private String API_URL = "https://events-api.example/api/index.php";
    /**
     * Shared by every instance. onResume logs the "attendee" view only while this is false and
     * then sets it to true, so later pages skip that log.
     */
    public static boolean interacted = false;


    /**
     * The framework needs a public no-argument constructor to recreate the fragment; the attendee
     * id therefore travels in the arguments set by newInstance.
     */
    public DetailAttendeeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_detail_contact, container, false);

        tokenShared = PreferencesNorralix.getToken(getActivity());
        // Integer.parseInt throws NumberFormatException if the stored id is missing or not
        // numeric, so preferences must already hold a numeric user id before this screen opens.
        idShared = Integer.parseInt(PreferencesNorralix.getId(getActivity()));
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());

        layoutNote = v.findViewById(R.id.layoutNote);
        spinFavorites = (SpinKitView)v.findViewById(R.id.spin_kit_favorites);

        // The note editor starts hidden, and the notes button toggles it.
        layoutNote.setVisibility(View.GONE);
        // Base de datos
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(getActivity()));

        // encontrar las vistas por id
        nombreDetail = v.findViewById(R.id.nombreDetail);
        roleDetail = v.findViewById(R.id.roleDetail);
        cargoEmpresaDetail = v.findViewById(R.id.cargo_empresaDetail);
        webDetail = v.findViewById(R.id.webDetail);
        descriptionDetail = v.findViewById(R.id.descripcionDetail);
        detailNote = v.findViewById(R.id.detail_note);
        linea = v.findViewById(R.id.separacionDesc);

        // Buttoms Contact Information
        buttonMail = v.findViewById(R.id.detailMail);
        buttonLinkedin = v.findViewById(R.id.detailLinkedin);
        buttonTwitter = v.findViewById(R.id.detailTwitter);
        buttonFacebook = v.findViewById(R.id.detailFacebook);
        buttonYoutube = v.findViewById(R.id.detailYoutube);
        buttonInstagram = v.findViewById(R.id.detailInstagram);
        buttonBehance = v.findViewById(R.id.detailBehance);
        buttonSoundcloud = v.findViewById(R.id.detailSoundcloud);
        buttonSaveNoteId = v.findViewById(R.id.button_save_note_id);

        // Meetings Buttons
        meetingButton = v.findViewById(R.id.meeting_button);
        meetingSlotsButton = v.findViewById(R.id.meeting_slots_button);

        // Buttoms Detail
        messages = v.findViewById(R.id.detailMessages);
        notes = v.findViewById(R.id.detailNote);
        favorite = v.findViewById(R.id.detailFavorite);
        fotoDetail = v.findViewById(R.id.fotoDetail);
        nextAttendee = v.findViewById(R.id.nextAttendee);
        previousAttendee = v.findViewById(R.id.previousAttendee);

        //remove next and previous if there is only one attendee
        if(DetailAttendeeActivity.arrayListAttendees.size() == 1) {
            nextAttendee.setVisibility(View.GONE);
            previousAttendee.setVisibility(View.GONE);
        }

        // Se obtienen los datos del Attendee desde la DB por el ID
        attendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);
        roles = rolesDAOImplem.selectRole(eventDatabase, attendee.getRole());

        // se agregan los textos a las vistas
        nombreDetail.setText(attendee.getName().trim()+" "+attendee.getLastName().trim());
        //validate if cargoempresa exists to hide
        if(attendee.getPosition().equals("") && attendee.getCompany().equals("")){
            cargoEmpresaDetail.setVisibility(View.GONE);
        }else if(!attendee.getPosition().equals("") && !attendee.getCompany().equals("")){
            cargoEmpresaDetail.setText(attendee.getPosition()+" on "+attendee.getCompany());
        }else{
            if(attendee.getPosition().equals("")) {
                cargoEmpresaDetail.setText(attendee.getCompany());
            }else{
                cargoEmpresaDetail.setText(attendee.getPosition());
            }
        }
        descriptionDetail.setText(attendee.getDescription());
        webDetail.setText(attendee.getWeb());
        detailNote.setText(attendee.getNote().trim());

        // se coloca el background al rol del attendee
        roleDetail.setText(roles.getName());
        // Color.parseColor throws IllegalArgumentException for a color string it cannot read; the
        // empty catch keeps the label's default background in that case.
        try {
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor(roles.getColor()));
            shape.setCornerRadius(7);
            roleDetail.setBackgroundDrawable(shape);
        }catch (Exception e){

        }

        // For sponsors, the role label is replaced by the sponsor category name in upper case with
        // the category's color, or by a plain "SPONSOR" on dark gray when the category is 0.
        // Everyone else gets the role name again.
        if(attendee.getSponsor() == 1) {
            if(attendee.getSponsor_category() != 0){
                CatSponsor category = daoFactory.createCatSponsorsDAOImplem().selectCategory(eventDatabase, attendee.getSponsor_category());
                roleDetail.setText(category.getName().toUpperCase());
                GradientDrawable shape = new GradientDrawable();
                // Color strings of five characters or fewer fall back to #333333. For example,
                // "#FFF" (4 characters) gives gray, while "#1A2B3C" (7 characters) is parsed.
                if(category.getColor().length() > 5){
                    shape.setColor(Color.parseColor(category.getColor()));
                }else{
                    shape.setColor(Color.parseColor("#333333"));
                }
                shape.setCornerRadius(7);
                roleDetail.setBackgroundDrawable(shape);
            }else{
                roleDetail.setText("SPONSOR");
                GradientDrawable shape = new GradientDrawable();
                shape.setColor(Color.parseColor("#333333"));
                shape.setCornerRadius(7);
                roleDetail.setBackgroundDrawable(shape);
            }
        }else{
            roleDetail.setText(roles.getName());
        }

        // The default label, used by the first view log in onResume.
        interaction = "attendee";

        if(attendee.getImg() != null){
            if (!attendee.getImg().equals("")){

                // Ordinary attendees get the rounded-bitmap transform; sponsors and exhibitors
                // have their image loaded unchanged.
                if(attendee.getSponsor() == 0 && attendee.getExhibitor() == 0){
                    Picasso.with(getActivity())
                            .load(attendee.getImg())
                            .transform(new RoundedBitmap.BitmapTransform())
                            .into(fotoDetail);
                }else{
                    Picasso.with(getActivity())
                            .load(attendee.getImg())
                            .into(fotoDetail);
                }

            }else{
                // A null or empty image URL both fall back to the flat avatar.
                fotoDetail.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        }else{
            fotoDetail.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        // On the user's own profile, the favorite, message and note actions are removed. Otherwise
        // the icons reflect the stored favorite flag and whether a note exists.
        if(attendee.getId() == idShared){
            favorite.setVisibility(View.GONE);
            messages.setVisibility(View.GONE);
            notes.setVisibility(View.GONE);
        }else{
            if(attendee.getFavorite() == 1){
                favorite.setImageResource(R.mipmap.ic_favorites_yes);
            }else{
                favorite.setImageResource(R.mipmap.ic_favorites_no);
            }

            if(attendee.getNote().equals("")){
                notes.setImageResource(R.mipmap.ic_notes_no);
            }else{
                notes.setImageResource(R.mipmap.ic_notes_yes);
            }

            // VIP attendees cannot be messaged; the meeting buttons are also hidden for them
            // further down.
            if(attendee.getVip() == 1){
                messages.setVisibility(View.GONE);
            }
        }

        //validate if has permissions to use messages or not
        if(!PreferencesNorralix.getPermsMessages(getActivity())){
            messages.setVisibility(View.GONE);
        }

        // si esta vacio, esconder botones de redes
        if (attendee.getWeb().equals("")){
            webDetail.setVisibility(View.GONE);
        }
        if(attendee.getDescription().equals("")){
            linea.setVisibility(View.GONE);
            descriptionDetail.setVisibility(View.GONE);
        }

        if (attendee.getLinkedin().equals("")){
            buttonLinkedin.setVisibility(View.GONE);
        }
        if (attendee.getTwitter().equals("")){
            buttonTwitter.setVisibility(View.GONE);
        }
        if (attendee.getFacebook().equals("")){
            buttonFacebook.setVisibility(View.GONE);
        }
        if (attendee.getContactmail().equals("")){
            buttonMail.setVisibility(View.GONE);
        }
        if (attendee.getInstagram().equals("")){
            buttonInstagram.setVisibility(View.GONE);
        }
        if (attendee.getYoutube().equals("")){
            buttonYoutube.setVisibility(View.GONE);
        }
        if (attendee.getBehance().equals("")){
            buttonBehance.setVisibility(View.GONE);
        }
        if (attendee.getSoundCloud().equals("")){
            buttonSoundcloud.setVisibility(View.GONE);
        }


        // Opening the website also logs a "web" interaction.
        webDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesApp.openUrl(attendee.getWeb(),getActivity());
                interaction = "web";
                addInteraccion();
            }
        });

        // Listeners are attached only after attendee is loaded, because every handler reads that
        // field.
        buttonsDetail();
        buttonsContact();

        meetingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id of the attendee is passed as the int extra "user" to the meeting request
                // screen.
                new AccesPageAPI(getActivity(),37).addInteraction();
                Intent intent = new Intent(getActivity(), SendMeetingActivity.class);
                intent.putExtra("user",attendee.getId());
                startActivity(intent);
            }
        });

        meetingSlotsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccesPageAPI(getActivity(),37).addInteraction();
                Intent intent = new Intent(getActivity(), SendMeetingSlotsActivity.class);
                intent.putExtra("user",attendee.getId());
                startActivity(intent);
            }
        });

        //validamos si tiene permisos para ver reuniones
        if(!PreferencesNorralix.getPermsMeetings(getActivity())){
            meetingButton.setVisibility(View.GONE);
        }else if(String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getActivity()))){
            meetingButton.setVisibility(View.GONE);
        }else{
            meetingButton.setVisibility(View.VISIBLE);
        }

        if(!PreferencesNorralix.getPermsMeetingSlots(getActivity())){
            meetingSlotsButton.setVisibility(View.GONE);
        }else if(String.valueOf(attendee.getId()).equals(PreferencesNorralix.getId(getActivity()))){
            meetingSlotsButton.setVisibility(View.GONE);
        }else{
            meetingSlotsButton.setVisibility(View.VISIBLE);
        }

        // The VIP rule runs last, so it overrides both permission branches above and hides both
        // meeting buttons.
        if(attendee.getVip() == 1){
            meetingSlotsButton.setVisibility(View.GONE);
            meetingButton.setVisibility(View.GONE);
        }

        return v;
    }

    /**
     * The id is kept in the arguments Bundle so that it survives recreation of the fragment;
     * onCreate reads it back.
     */
    public static DetailAttendeeFragment newInstance(int id) {
        DetailAttendeeFragment fragment = new DetailAttendeeFragment();
        Bundle args = new Bundle();
        args.putInt("idAttendee", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 0 when the argument is absent.
        idAttendee = getArguments().getInt("idAttendee", 0);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void buttonsDetail(){

        // Each tap first resets the save button from a leftover DONE or ERROR look back to SAVE,
        // then shows or hides the note editor.
        notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note));
                buttonSaveNoteId.setText("SAVE");
                buttonSaveNoteId.setTextColor(getResources().getColor(R.color.colorNorralix));
                if (layoutNote.getVisibility() == View.GONE) {
                    layoutNote.setVisibility(View.VISIBLE);
                } else {
                    layoutNote.setVisibility(View.GONE);
                }
            }
        });

        buttonSaveNoteId.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // llamamos al método para guardar la nota
                changenote();
            }
        });

        // Passes the id, name, image URL and the whole serialized Attendee, plus a "detail" marker
        // naming the calling screen.
        messages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idUser",attendee.getId());
                bundle.putString("name",attendee.getName());
                bundle.putString("urlImage",attendee.getImg());
                bundle.putSerializable("attendee",attendee);
                bundle.putString("detail", "detailActivity");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // The spinner replaces the star while the request is pending; both response listeners in
        // changeFav swap them back.
        favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                spinFavorites.setVisibility(View.VISIBLE);
                favorite.setVisibility(View.INVISIBLE);

                // After 500 ms on the main thread's looper, the request direction is chosen from
                // the current favorite flag: a value of 1 sends "favorite_unset" and anything else
                // sends "favorite_set".
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(attendee.getFavorite() == 1){
                            opcionFav = "favorite_unset";
                            changeFav();
                        }else{
                            opcionFav = "favorite_set";
                            changeFav();
                        }

                        // if there is a favorites list, then it will be updated
                        if(MapFavoritesFragment.myFavorites != null) {
                            MapFavoritesFragment.attendeeAdapter.notifyDataSetChanged();
                        }
                    }
                },500);
            }
        });

        // Both arrows move the activity's shared ViewPager, not this fragment.
        nextAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextAttendee();
            }
        });

        previousAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previousAttendee();
            }
        });

    }

    public void buttonsContact(){

        // Contactar detalle
        buttonMail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The address goes both into the mailto URI and into EXTRA_EMAIL, and the
                    // chooser lets the user pick a mail app. The "mail" interaction is logged
                    // after the try block, so it is sent even when launching fails.
                    String[] TO = {attendee.getContactmail()};

                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                            "mailto",attendee.getContactmail(), null));
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);

                    startActivity(Intent.createChooser(emailIntent, "Send email..."));


                }catch (Exception e) {
                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                }
                interaction = "mail";
                addInteraccion();
            }
        });

        buttonLinkedin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getLinkedin(),"linkedin");
            }
        });

        buttonTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("https://twitter.com/"+attendee.getTwitter(),"twitter");
            }
        });

        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getFacebook(),"facebook");
            }
        });

        buttonYoutube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(attendee.getYoutube(),"youtube");
            }
        });

        buttonInstagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("https://www.instagram.com/"+attendee.getInstagram(),"instagram");
            }
        });

        buttonBehance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("https://www.behance.net/"+attendee.getBehance(),"behance");
            }
        });

        buttonSoundcloud.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink("https://soundcloud.com/"+attendee.getSoundCloud(),"soundcloud");
            }
        });

    }

    /**
     * Shared by the social buttons: it opens the URL, records the given label and logs the
     * interaction.
     */
    public void openLink(String url,String interaccion){
        PreferencesApp.openUrl(url,getActivity());
        this.interaction = interaccion;
        addInteraccion();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The ViewPager marks only the displayed page as user-visible. That page sets the activity
        // title to the attendee's first name and logs one "attendee" view, guarded by the static
        // flag.
        if(getUserVisibleHint()){
            if(!interacted) {
                interaction = "attendee";
                getActivity().setTitle(attendee.getName());
                addInteraccion();
                interacted = true;
            }
        }
    }

    /**
     * Wraps from the first page to the last. With 5 attendees, index 0 goes to 4, and index 3 goes
     * to 2.
     */
    public void previousAttendee(){
        if (DetailAttendeeActivity.viewPagerDetail.getCurrentItem() == 0) {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.arrayListAttendees.size() - 1);
        } else {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() - 1);
        }
    }

    /**
     * Wraps from the last page to the first. With 5 attendees, index 4 goes to 0, and index 1 goes
     * to 2.
     */
    public void nextAttendee(){
        if (DetailAttendeeActivity.viewPagerDetail.getCurrentItem() == DetailAttendeeActivity.arrayListAttendees.size() - 1) {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(0);
        } else {
            DetailAttendeeActivity.viewPagerDetail.setCurrentItem(DetailAttendeeActivity.viewPagerDetail.getCurrentItem() + 1);
        }
    }

    // Web Service favoritos
    public void changeFav(){

        // Sends the favorite change. The reply is applied by parseChangeFav, and the spinner is
        // hidden whether or not parsing succeeds.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeFav(response);
                        } catch(JSONException|IOException e){
                            e.printStackTrace();
                        }

                        spinFavorites.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // getResources requires an attached fragment, so the handler stops when
                        // the page is already detached.
                        if (getActivity() == null || !isAdded()) return;
                        //Quitar barra de carga
                        spinFavorites.setVisibility(View.GONE);
                        favorite.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(),getResources().getString(R.string.no_internet),Toast.LENGTH_SHORT).show();
                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String, String>();

                // opcionFav is read here when Volley builds the request body.
                params.put("action",opcionFav);
                params.put("event",String.valueOf(EVENT_INT));
                params.put("id",String.valueOf(attendee.getId()));
                params.put("token",tokenShared);

                return params;
            }
        };

        // All three requests share the app-wide Volley queue.
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Expects an int "error" and a string "error_name"; getInt and getString throw JSONException
     * if either is missing. With "favorite_unset" and error 0, the stored flag, the in-memory flag
     * and the icon all become "not favorite". A non-zero error shows error_name only while the
     * fragment is attached.
     */
    public void parseChangeFav(final String response) throws JSONException, IOException {

        JSONObject jsnobject = new JSONObject(response);
        int error = jsnobject.getInt("error");
        String error_name = jsnobject.getString("error_name");


        if(error == 0){
            if(opcionFav.equals("favorite_unset")){
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 0);
                attendee.setFavorite(0);
                favorite.setImageResource(R.mipmap.ic_favorites_no);
            }else{
                attendeeDAOImplem.setFavorite(eventDatabase, attendee.getId(), 1);
                attendee.setFavorite(1);
                favorite.setImageResource(R.mipmap.ic_favorites_yes);
            }

        }else if (getActivity() != null && isAdded()){
            Toast.makeText(getActivity(),error_name,Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The note is read from the EditText when the body is built and is sent untrimmed; trimming
     * applies only to the local copy saved in parseChangeNote.
     */
    public void changenote(){


        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseChangeNote(response);
                        }catch (JSONException|IOException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the button shows a disabled ERROR state for 1000 ms so that repeated
                // taps cannot queue more saves. It is then restored to SAVE, but only if the page
                // is still attached.
                if (getActivity() == null || !isAdded()) return;
                Toast.makeText(getActivity(),""+getResources().getString(R.string.no_internet),Toast.LENGTH_LONG).show();

                buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note_error));
                buttonSaveNoteId.setText("ERROR");
                buttonSaveNoteId.setTextColor(getResources().getColor(R.color.blanco));
                buttonSaveNoteId.setEnabled(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || !isAdded()) return;
                        buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note));
                        buttonSaveNoteId.setText("SAVE");
                        buttonSaveNoteId.setTextColor(getResources().getColor(R.color.colorNorralix));
                        buttonSaveNoteId.setEnabled(true);

                    }
                },1000);
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String, String>();

                params.put("action","attendee_update_note");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("id_user",String.valueOf(attendee.getId()));
                params.put("note",detailNote.getText().toString());
                params.put("token",tokenShared);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * A reply with error 0 sets the notes icon from whether the text is empty and stores the
     * trimmed text locally. The remaining UI work is skipped if the page has detached. Any other
     * error code leaves the screen unchanged.
     */
    public void parseChangeNote(final String response) throws JSONException, IOException {
        JSONObject jsnobject = new JSONObject(response);

        int error = jsnobject.getInt("error");
        // The value is discarded, but the call still throws JSONException when the key is missing,
        // which skips all updates below.
        jsnobject.getString("error_name");

        if(error==0) {
            if(detailNote.getText().toString().equals("")){
                notes.setImageResource(R.mipmap.ic_notes_no);
            }else{
                notes.setImageResource(R.mipmap.ic_notes_yes);
            }

            attendeeDAOImplem.setNote(eventDatabase,attendee.getId(),detailNote.getText().toString().trim());
            if (getActivity() == null || !isAdded()) return;

            // The button shows DONE, the editor closes after 500 ms, and the keyboard is dismissed
            // straight away.
            buttonSaveNoteId.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_save_note_done));
            buttonSaveNoteId.setText("DONE");
            buttonSaveNoteId.setTextColor(getResources().getColor(R.color.blanco));
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutNote.setVisibility(View.GONE);
                }
            },500);

            hideSoftKeyboard(getActivity());
        }
    }

    /**
     * Sends the current interaction label for this attendee with device "android". Both listeners
     * are empty, so success and failure alike are silent.
     */
    public void addInteraccion(){


        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }){
            @Override
            protected Map<String, String> getParams() {

                Map<String,String> params = new HashMap<String, String>();

                params.put("action","add_interaction");
                params.put("event",String.valueOf(EVENT_INT));
                params.put("user",String.valueOf(attendee.getId()));
                params.put("device","android");
                params.put("token",tokenShared);
                params.put("text", interaction);

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    // method used to hide keyboard
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);

        inputMethodManager.hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }
}
