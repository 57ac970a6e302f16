/*
 * Shows one board's details: the board is read from the local event database by the id in the
 * launching intent, and its name, description and a public or private banner are filled in. A POST
 * request then asks the server which attendees and roles are allowed on that board. The reply
 * gives integer ids, each looked up locally and appended to lists that back two recycler views.
 * Tapping an attendee opens the attendee detail screen. onCreate builds both adapters and layouts
 * before calling getDetailBoard, because the response handler uses them.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.norralix.expogrow.CustomView.SimpleDividerItemDecoration;
import com.norralix.expogrow.adapter.DetailBoardAttendeesAdapter;
import com.norralix.expogrow.adapter.DetailBoardRolesAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.RolesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Board;
import com.norralix.expogrow.model.Roles;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoardDetailActivity extends AppCompatActivity {
    private Board board;
    private TextView title,desc,title1,title2;
    private ImageView close,imageBoard;
    private LinearLayout layoutRoles,layoutUsers;
    private RecyclerView recyclerUsers, recyclerRoles;
    private RecyclerView.LayoutManager layoutManagerUsers, layoutManagerRoles;
    /**
     * These lists are handed to the adapters at creation and filled later by
     * parseJSONgetDetailBoard, which then calls notifyDataSetChanged on the matching adapter.
     */
    private ArrayList<Attendee> arrayListUsers = new ArrayList<>();
    private ArrayList<Roles> arrayListRoles = new ArrayList<>();
    private DetailBoardAttendeesAdapter attendeesAdapter;
    private DetailBoardRolesAdapter rolesAdapter;
    private int id_board;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_detail);
        Toolbar toolbar = findViewById(R.id.toolbarDetailboard);
        toolbar.setBackgroundColor(PreferencesNorralix.getColor(this));
        setSupportActionBar(toolbar);

        title = findViewById(R.id.title_board_detail);
        desc = findViewById(R.id.desc_board_detail);
        close = findViewById(R.id.detail_board_close);

        title1 = findViewById(R.id.detail_board_title1);
        title2 = findViewById(R.id.detail_board_title2);
        imageBoard = findViewById(R.id.detail_board_image);

        layoutRoles = findViewById(R.id.linear_detail_board_roles);
        layoutUsers = findViewById(R.id.linear_detail_board_users);
        recyclerUsers = findViewById(R.id.recycler_detail_board_users);
        recyclerRoles = findViewById(R.id.recycler_detail_board_roles);
        layoutManagerUsers = new LinearLayoutManager(this);
        layoutManagerRoles = new LinearLayoutManager(this);

        // Without an "id_board" extra the id falls back to 0, and the board lookup runs with 0;
        // the returned board is dereferenced straight away below.
        id_board = getIntent().getIntExtra("id_board",0);
        board = new DAOFactory().createBoardsDAOImplem().selectBoard(EventDatabase.getInstance(this),id_board);

        title.setText(board.getName());
        desc.setText(board.getDesc());

        // Only 0 counts as public; any other value, such as 1, selects the private texts and icon.
        if(board.getPrivate() == 0){
            title1.setText(getResources().getString(R.string.detail_board_public1));
            title2.setText(getResources().getString(R.string.detail_board_public2));
            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_public));
        }else{
            title1.setText(getResources().getString(R.string.detail_board_private1));
            title2.setText(getResources().getString(R.string.detail_board_private2));
            imageBoard.setImageDrawable(getResources().getDrawable(R.drawable.ic_board_private));
        }

        attendeesAdapter = new DetailBoardAttendeesAdapter( this,arrayListUsers, new DetailBoardAttendeesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Attendee item) {
                // Rows whose attendee id is 0 do nothing when tapped.
                if(item.getId()!=0) {
                    // The detail screen gets a one-element list with index 0 and single set to 1,
                    // so index 0 always points at the tapped attendee; the list travels as a
                    // Serializable extra.
                    ArrayList<Attendee> listaAttendees = new ArrayList<>();
                    listaAttendees.clear();
                    listaAttendees.add(item);
                    Intent intent = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle myBundle = new Bundle();
                    intent.putExtra("indexAttendee", 0);
                    intent.putExtra("listaAttendees", listaAttendees);
                    intent.putExtra("single", 1);
                    intent.putExtras(myBundle);
                    startActivity(intent);
                }
            }
        });

        recyclerUsers.setLayoutManager(layoutManagerUsers);
        recyclerUsers.addItemDecoration(
                new SimpleDividerItemDecoration(this)
        );
        recyclerUsers.setAdapter(attendeesAdapter);

        rolesAdapter = new DetailBoardRolesAdapter(this, arrayListRoles);
        recyclerRoles.setLayoutManager(layoutManagerRoles);
        recyclerRoles.addItemDecoration(
                new SimpleDividerItemDecoration(this)
        );
        recyclerRoles.setAdapter(rolesAdapter);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Must stay after the adapter and layout setup above, since the response callback writes
        // to those views and adapters.
        getDetailBoard();
    }

    /**
     * Volley sends the request on its own worker threads and delivers both listeners on the main
     * thread, so the parser may touch views directly.
     */
    private void getDetailBoard(){
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://events.example/api/index.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    parseJSONgetDetailBoard(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            // Sent as a form-encoded POST body; the board id comes from the loaded board object,
            // not from id_board.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "board_get_allowed");
                params.put("board", String.valueOf(board.getId()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                return params;
            }
        };
        VolleySingleton.getInstance(this.getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * Parses the server reply and, on success, resolves each returned id against the local
     * database before refreshing the two lists.
     */
    private void parseJSONgetDetailBoard(String response) throws JSONException {
        JSONObject json = new JSONObject(response);
        // Both "error" and "error_name" must be present, since getInt and getString throw
        // JSONException when a key is missing; the name itself is not used.
        int error = json.getInt("error");
        json.getString("error_name");

        // Any nonzero error code leaves the lists and section visibility exactly as they were.
        if(error == 0 ) {
            // "result" and its "users" and "roles" entries are each read as strings and parsed
            // again, so each must hold valid JSON text.
            JSONObject result = new JSONObject(json.getString("result"));
            String users = result.getString("users");
            String roles = result.getString("roles");

            JSONArray jsonArrayUsers = new JSONArray(users);
            JSONArray jsonArrayRoles = new JSONArray(roles);

            // An empty users array hides the whole attendees section; otherwise each id is looked
            // up, e.g. users [5, 9] with no usable local row for 9 leaves only attendee 5 in the
            // list.
            if(jsonArrayUsers.length() == 0){
                layoutUsers.setVisibility(View.GONE);
            }else{
                layoutUsers.setVisibility(View.VISIBLE);
                for(int i = 0; i < jsonArrayUsers.length(); i++){
                    int valueUser = jsonArrayUsers.getInt(i);
                    Attendee attendee = new AttendeeDAOImplem().selectAttendee(EventDatabase.getInstance(getApplicationContext()), valueUser);
                    // An attendee returned with id 0 is skipped, so the section can be visible yet
                    // show fewer rows than the server sent.
                    if(attendee.getId() != 0) {
                        arrayListUsers.add(attendee);
                    }
                }
                attendeesAdapter.notifyDataSetChanged();
            }

            // Roles follow the same pattern: an empty array hides the roles section.
            if(jsonArrayRoles.length() == 0){
                layoutRoles.setVisibility(View.GONE);
            }else{
                layoutRoles.setVisibility(View.VISIBLE);
                for(int i = 0; i < jsonArrayRoles.length(); i++){
                    int valueRole = jsonArrayRoles.getInt(i);
                    Roles roles_ = new RolesDAOImplem().selectRole(EventDatabase.getInstance(getApplicationContext()), valueRole);
                    // A role whose color is null is not added, so it never reaches the roles
                    // adapter.
                    if(roles_.getColor() != null) {
                        arrayListRoles.add(roles_);
                    }
                }
                rolesAdapter.notifyDataSetChanged();
            }
        }
    }

}
