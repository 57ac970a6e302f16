/*
 * Shows and edits the signed-in attendee's profile, taking its data from the local database and
 * sending changes to a remote API. When the activity is created, it reads the attendee id from
 * preferences, loads that record through the DAOs, and fills the text fields, the role spinner and
 * the subrole list. Saving collects the subrole choices and the chosen role, queues a POST with
 * action attendee_update, and then writes the same values to the local record without waiting for
 * the reply. Tapping the photo opens the gallery. The picked image is decoded at reduced size on a
 * background task and uploaded as Base64 JPEG. On success the local image path is updated. The
 * progress dialog stays up from the pick until one of those steps ends.
 */
package com.norralix.expogrow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.adapter.EditSubrolesAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.model.Subrole;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Endpoint for both the profile update and the image upload; the body's action parameter tells
     * them apart.
     */
    private static final String API_URL = "https://app-service.example/api/index.php";
    /**
     * Last decoded photo, written by AddPhoto and read later by updateImage and
     * parseUpdateUpdateImage, so it links the three steps of an upload.
     */
    private Bitmap bitmapUser;
    private EditText editName, editSurname, editPosition, editCompany, editDescripcion, editWeb, editLinkedin, editTwitter, editFacebook, editBehance, editYoutube, editContactMail, editSoundCloud, editInstagram;
    private TextView rotateView;
    private Button buttonSave, buttonCancel;
    private ImageView image;
    /**
     * Created once and reused for every upload; it is not cancelable, so each path after show()
     * must dismiss it.
     */
    private ProgressDialog PD;

    /**
     * Token and attendee id read from preferences; the token is sent with each request and the id
     * picks the local record.
     */
    private String tokenShared, idShared;
    /**
     * idRoleSelected is set in onClick before updateAttendee queues the request, because getParams
     * reads it when the body is built.
     */
    private int EVENT_INT, idRoleSelected;

    private Spinner spinnerRol;
    /**
     * Position in rolesArrayList of the attendee's current role, used to preselect the spinner.
     */
    private int indexRol;
    private ArrayList<Roles> rolesArrayList;

    /**
     * One map per subrole row with keys list and item, sent to the server as a JSON array.
     */
    private ArrayList<Map<String, Integer>> subroleEditArrayList = new ArrayList<>();
    /**
     * Only the chosen item ids, in row order, kept for the local record.
     */
    private ArrayList<Integer> subroleEditArrayListInt = new ArrayList<>();
    /**
     * Copy of the subrole catalogue, so later changes to the source list do not reach the adapter.
     */
    private ArrayList<Subrole> subroleArrayList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EditSubrolesAdapter editSubrolesAdapter;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private RolesDAOImplem rolesDAOImplem;
    private Attendee currAttendee;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without this the fragment's menu callbacks below are never called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first leaves only the edit-profile items, whatever the activity had added.
        menu.clear();
        getActivity().getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menu_save_edit_profile){
            // The menu item reuses the save button's click path, so both save in the same way.
            buttonSave.performClick();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_map_profile, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Database handle and DAOs must exist before setInformation runs, since it queries through
        // them.
        eventDatabase = EventDatabase.getInstance(getActivity());
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        rolesDAOImplem = daoFactory.createRolesDAO();
        subroleArrayList = new ArrayList<>();

        // With no subrole list from the splash screen, the catalogue stays empty and no subrole
        // rows are shown.
        if (SplashScreenActivity.subroleArrayList!=null){
            subroleArrayList.addAll(SplashScreenActivity.subroleArrayList);
        }

        PD = new ProgressDialog(getActivity());
        PD.setTitle(getResources().getString(R.string.app_name));
        PD.setMessage("Updating image");
        PD.setCancelable(false);


        tokenShared = PreferencesNorralix.getToken(getActivity());
        idShared = PreferencesNorralix.getId(getActivity());
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());


        // Views are looked up through the activity, so the fragment layout must already be
        // attached to it at this point.
        editName = (EditText) getActivity().findViewById(R.id.nombre_usuario);
        editSurname = (EditText) getActivity().findViewById(R.id.apellido_usuario);
        editPosition = (EditText) getActivity().findViewById(R.id.puesto_usuario);
        editCompany = (EditText) getActivity().findViewById(R.id.empresa_usuario);
        image = (ImageView) getActivity().findViewById(R.id.foto_perfil);
        rotateView = (TextView) getActivity().findViewById(R.id.girar_foto_perfil);
        editDescripcion = (EditText) getActivity().findViewById(R.id.descripcion_textarea);
        editWeb = (EditText) getActivity().findViewById(R.id.web_usuario);
        editLinkedin = (EditText) getActivity().findViewById(R.id.linkedin_usuario);
        editTwitter = (EditText) getActivity().findViewById(R.id.twitter_usuario);
        editFacebook = (EditText) getActivity().findViewById(R.id.facebook_usuario);
        editBehance = (EditText) getActivity().findViewById(R.id.behance_usuario);
        editYoutube = (EditText) getActivity().findViewById(R.id.youtube_usuario);
        editContactMail = (EditText) getActivity().findViewById(R.id.mail_usuario);
        editSoundCloud = (EditText) getActivity().findViewById(R.id.userSoundCloud);
        editInstagram = (EditText) getActivity().findViewById(R.id.instagram_usuario);
        buttonSave = (Button) getActivity().findViewById(R.id.guardar_perfil);
        buttonCancel = (Button) getActivity().findViewById(R.id.cancelar_perfil);
        spinnerRol = (Spinner) getActivity().findViewById(R.id.rol_usuario);
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView = (RecyclerView) getActivity().findViewById(R.id.recycler_edit_subroles);

        // Fills the views before the click listeners are set; Cancel calls this again later.
        setInformation();

        buttonSave.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        rotateView.setOnClickListener(this);
        image.setOnClickListener(this);

    }

    /**
     * Loads the attendee from the local database and copies it into the views. Cancel also calls
     * it to throw away edits.
     */
    public void setInformation(){

        // idShared must be a numeric string, otherwise parseInt throws here.
        int idAttendee = Integer.parseInt(idShared);
        currAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, idAttendee);

        // With no record, or a record with id 0, the form stays read-only and the role and subrole
        // views get no adapter.
        if(currAttendee == null){
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            return;
        }

        if (currAttendee.getId() == 0){
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
            return;
        }

        // The adapter gets the full catalogue and the attendee's current subrole selections, which
        // it uses to preset each row.
        editSubrolesAdapter=new EditSubrolesAdapter(getActivity(), subroleArrayList, currAttendee.getSubrolesArray(), new EditSubrolesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Subrole item) {

            }
        });
        recyclerView.setAdapter(editSubrolesAdapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        if(currAttendee.getId() == 0){
            buttonSave.setVisibility(View.GONE);
            buttonCancel.setVisibility(View.GONE);
        }



        try{
            rolesArrayList = rolesDAOImplem.select(eventDatabase);
            String[] roleStrings = new String[rolesArrayList.size()];

            // If no role id matches, indexRol keeps its earlier value, which starts at 0, so the
            // first role is shown. If several match, the last one wins.
            for (int i=0; i<rolesArrayList.size(); i++) {
                roleStrings[i] = rolesArrayList.get(i).getName();

                int roleId = rolesArrayList.get(i).getId();
                if (roleId == currAttendee.getRole()){
                    indexRol = i;
                }
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_filter_profile, roleStrings);
            arrayAdapter.setDropDownViewResource(R.layout.item_spinner_filter_content);
            spinnerRol.setAdapter(arrayAdapter);
            spinnerRol.setSelection(indexRol);

        }catch (Exception e){
        }


        editName.setText(currAttendee.getName());
        editSurname.setText(currAttendee.getLastName());
        editPosition.setText(currAttendee.getPosition());
        editCompany.setText(currAttendee.getCompany());
        editDescripcion.setText(currAttendee.getDescription());
        editWeb.setText(currAttendee.getWeb());
        editLinkedin.setText(currAttendee.getLinkedin());
        editTwitter.setText(currAttendee.getTwitter());
        editFacebook.setText(currAttendee.getFacebook());
        editBehance.setText(currAttendee.getBehance());
        editYoutube.setText(currAttendee.getYoutube());
        editContactMail.setText(currAttendee.getContactmail());
        editSoundCloud.setText(currAttendee.getSoundCloud());
        editInstagram.setText(currAttendee.getInstagram());
        editSoundCloud.setText(currAttendee.getSoundCloud());

        // A non-empty image path is loaded through Picasso with the rounded transform. A null or
        // empty path shows the default avatar.
        if (currAttendee.getImg()!=null){
            if (!currAttendee.getImg().equals("")){
                Picasso.with(getActivity())
                        .load(currAttendee.getImg())
                        .transform(new RoundedBitmap.BitmapTransform())
                        .into(image);
            }else{
                image.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
            }
        }else{
            image.setImageDrawable(getActivity().getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }


    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.guardar_perfil){
            // Records with id 0 cannot be saved, matching the hidden buttons in setInformation.
            if(currAttendee.getId() == 0){

                return;
            }

            subroleEditArrayList.clear();
            subroleEditArrayListInt.clear();

            // Pairs the i-th child row with catalogue entry i and reads which item its spinner
            // shows, storing catalogue ids rather than positions.
            for(int i = 0; i < recyclerView.getChildCount(); i++){
                View holder = recyclerView.getChildAt(i);
                Spinner subroleRoleSpinner = (Spinner) holder.findViewById(R.id.edit_subrole_spinner);
                TextView subroleSubroleList = (TextView) holder.findViewById(R.id.edit_subrole_name);


                Subrole subroleModified = subroleArrayList.get(i);
                Map<String,Integer> subroleMap = new HashMap<>();
                subroleMap.put("list",subroleModified.getId());
                subroleMap.put("item",subroleModified.getItems().get(subroleRoleSpinner.getSelectedItemPosition()).getId());
                subroleEditArrayList.add(subroleMap);
                subroleEditArrayListInt.add(subroleModified.getItems().get(subroleRoleSpinner.getSelectedItemPosition()).getId());
            }

            int rolSelected = spinnerRol.getSelectedItemPosition();
            // getSelectedItemPosition gives -1 when the spinner has nothing selected, for example
            // when loading roles failed and no adapter was set. In that case the attendee's
            // existing role is kept.
            idRoleSelected = rolSelected < 0 ? currAttendee.getRole() : rolesArrayList.get(rolSelected).getId();

            // Only queues the request; the local update below runs at once, whatever the server
            // later answers.
            updateAttendee();

            currAttendee.setName(editName.getText().toString());
            currAttendee.setLastname(editSurname.getText().toString());
            currAttendee.setRole(idRoleSelected);
            currAttendee.setCompany(editCompany.getText().toString());
            currAttendee.setPosition(editPosition.getText().toString());
            currAttendee.setDescription(editDescripcion.getText().toString());
            currAttendee.setWeb(editWeb.getText().toString());
            currAttendee.setLinkedin(editLinkedin.getText().toString());
            currAttendee.setTwitter(editTwitter.getText().toString());
            currAttendee.setFacebook(editFacebook.getText().toString());
            currAttendee.setBehance(editBehance.getText().toString());
            currAttendee.setYoutube(editYoutube.getText().toString());
            currAttendee.setContactmail(editContactMail.getText().toString());
            currAttendee.setSoundCloud(editSoundCloud.getText().toString());
            currAttendee.setInstagram(editInstagram.getText().toString());
            // Stores the item ids in list form without spaces; for example, [3, 7] becomes
            // "[3,7]".
            currAttendee.setSubroles(subroleEditArrayListInt.toString().replace(" ", ""));
            attendeeDAOImplem.updateAttendee(currAttendee, eventDatabase);

        }else if(v.getId() == R.id.foto_perfil){
            Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            // Request code 2 is the one onActivityResult checks.
            startActivityForResult(intent, 2);

        }else if(v.getId() == R.id.cancelar_perfil){
            NestedScrollView scrollView = (NestedScrollView) getActivity().findViewById(R.id.scrollViewProfile);
            scrollView.setFocusableInTouchMode(true);
            scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            // Making the scroll view focusable before its children moves focus off the edit
            // fields, and the view goes back to the top before the fields are reloaded.
            scrollView.scrollTo(0, 0);

            setInformation();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // data is null when the user leaves the picker without choosing, so nothing happens and
        // the dialog is not shown.
        if(null != data){

            if (requestCode == 2){
                PD.show();
                new AddPhoto().execute(data);
            }
        }
    }


    /**
     * Decodes the picked image off the main thread and starts the upload once the bitmap is ready.
     */
    public class AddPhoto extends AsyncTask<Intent, String, Bitmap> {


        @Override
        protected Bitmap doInBackground(Intent... data) {
            Uri selectedImage = data[0].getData();

            try {
                // Caps the decode near 800 px on the shorter side; the result is also stored in
                // the field that the upload reads.
                bitmapUser= decodeUri(getActivity(), selectedImage, 800);
            } catch (IOException e) {
                e.printStackTrace();
                PD.dismiss();
            }


            return bitmapUser;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // On success the dialog stays up; updateImage's reply handlers dismiss it.
            if(null!= bitmap){
                updateImage();
            }else{
                PD.dismiss();
            }
        }

    }

    // Doubles the sample size while both halved dimensions stay at least requiredSize.
    public static Bitmap decodeUri(Context c, Uri uri, final int requiredSize)
            throws IOException {
        // The first pass reads only the image size and allocates no pixels. The stream is opened
        // again for the second pass because the first one uses it up.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in,null, o);
        }

        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        int scale = 1;

        // For example, 4000x3000 with requiredSize 800 halves once to 2000x1500. Halving again
        // would give a height of 750, below 800, so scale stays 2. An image of 600x400 keeps a
        // scale of 1.
        while (true) {
            if (width_tmp / 2 < requiredSize|| height_tmp / 2 < requiredSize) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;

        try (InputStream in = c.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in,null, o2);
        }
    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the bytes; DEFAULT flags add line breaks
     * in the output.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b=baos.toByteArray();
        String temp=Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }


    /**
     * Queues a POST with the current form contents. The reply goes to parseUpdateAttendee; a
     * network failure shows the no-internet toast.
     */
    public void updateAttendee(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseUpdateAttendee(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley prepares the body, so it takes the text fields as they are
                // then, plus the role and subroles that onClick set.
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_update");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                params.put("name", editName.getText().toString());
                params.put("last_name", editSurname.getText().toString());
                params.put("id_role", String.valueOf(idRoleSelected));
                params.put("company",editCompany.getText().toString());
                params.put("position", editPosition.getText().toString());
                params.put("description", editDescripcion.getText().toString());
                params.put("web", editWeb.getText().toString());
                params.put("linkedin", editLinkedin.getText().toString());
                params.put("twitter", editTwitter.getText().toString());
                params.put("facebook", editFacebook.getText().toString());
                params.put("behance", editBehance.getText().toString());
                params.put("youtube", editYoutube.getText().toString());
                params.put("contactmail", editContactMail.getText().toString());
                params.put("soundcloud",editSoundCloud.getText().toString());
                params.put("instagram", editInstagram.getText().toString());
                // Each map becomes a JSON object, giving something like [{"list":4,"item":12}].
                JSONArray jsonSubrolesArray = new JSONArray(subroleEditArrayList);
                params.put("subroles", String.valueOf(jsonSubrolesArray));
                // Sends the device language code.
                params.put("lang", Locale.getDefault().getLanguage());

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }

    /**
     * Expects the keys error and error_name. If either is missing, getInt or getString throws, and
     * the listener catches and prints the exception.
     */
    public void parseUpdateAttendee(String data) throws JSONException, IOException {
        JSONObject json_data = new JSONObject(data);
        int error =json_data.getInt("error");
        String error_name =json_data.getString("error_name");
        // An error of 0 means the save succeeded; any other value shows the server's error_name.
        if(error == 0){
            Snackbar.make(getView(), R.string.edit_profile_saved, Snackbar.LENGTH_LONG).setDuration(Snackbar.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uploads bitmapUser as Base64 JPEG. The reply handler, the parse-failure path and the
     * network-error path each dismiss the dialog.
     */
    public void updateImage(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseUpdateUpdateImage(response);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            PD.dismiss();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                        PD.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_update_image");
                params.put("token", tokenShared);
                params.put("event", String.valueOf(EVENT_INT));
                // Encoded when the body is built, so bitmapUser must still hold the picked photo
                // at that moment.
                params.put("picture64", BitMapToString(bitmapUser));

                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * On success the returned picture path goes to the local record and the view shows the decoded
     * bitmap, without the rounded transform used when loading.
     */
    public void parseUpdateUpdateImage(String data) throws JSONException, IOException {
        JSONObject json_data = new JSONObject(data);
        int error =json_data.getInt("error");
        String error_name =json_data.getString("error_name");
        // Both branches dismiss the dialog; only success changes the stored image.
        if(error == 0){

            String imageString = json_data.getString("picture");
            attendeeDAOImplem.setImage(eventDatabase, currAttendee.getId(), imageString);
            image.setImageBitmap(bitmapUser);
            PD.dismiss();
        }else{
            PD.dismiss();
            Toast.makeText(getActivity(), error_name, Toast.LENGTH_SHORT).show();
        }

    }

}
