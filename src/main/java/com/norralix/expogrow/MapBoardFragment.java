/*
 * Lists the current event's message boards. It shows the locally stored copy at once and then
 * refreshes it from the server. onCreateView reads the token and event id once, loads boards from
 * the local table and sends board_get_all. A good reply replaces the table and reloads the list. A
 * failed request shows a retry layout when nothing is stored, or a toast otherwise. Tapping a
 * board opens its messages screen with the board's id, name and chat flag.
 */
package com.norralix.expogrow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.adapter.BoardAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.BoardsDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Board;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class MapBoardFragment extends Fragment {

    private String API_URL = "https://events.example/api/index.php";
    /**
     * Static, so the same list instance outlives each fragment view and is shared with anything
     * that uses this field.
     */
    public static ArrayList<Board> boardArrayList = new ArrayList<>();
    /**
     * Reassigned on every new view, always over the same static list.
     */
    public static BoardAdapter boardAdapter;
    private ListView listBoard;
    private BoardsDAOImplem boardsDAOImplem;
    private EventDatabase eventDatabase;
    private SpinKitView spinKitView;
    private LinearLayout noInternetLayout;
    private EmptyPage no_boards;
    private Button try_again_board;
    /**
     * The token and event id are read once in onCreateView and reused by every request, including
     * retries.
     */
    private String tokenShared;
    private int EVENT_INT;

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
        View view = inflater.inflate(R.layout.fragment_map_board, container, false);

        tokenShared = PreferencesNorralix.getToken(getActivity());
        EVENT_INT = PreferencesNorralix.getIdEvent(getActivity());
        eventDatabase = EventDatabase.getInstance(getActivity());
        boardsDAOImplem = new DAOFactory().createBoardsDAOImplem();

        listBoard = (ListView) view.findViewById(R.id.listMapBoard);
        spinKitView = (SpinKitView) view.findViewById(R.id.spin_kit_board);
        no_boards = (EmptyPage) view.findViewById(R.id.no_boards);
        noInternetLayout = (LinearLayout) view.findViewById(R.id.no_internet_board);
        try_again_board = (Button) view.findViewById(R.id.try_again_board);

        // Hidden at the start; only the error listener shows it, and only when no boards are
        // stored.
        noInternetLayout.setVisibility(View.GONE);
        boardAdapter = new BoardAdapter(getActivity(), boardArrayList, R.layout.item_listview_board);
        listBoard.setAdapter(boardAdapter);

        // offline: boards saved from the last sync
        loadBoards();
        // When boards are already stored, the loading indicator goes away at once. Otherwise it
        // stays until the request ends.
        if (boardArrayList.size() > 0) {
            spinKitView.setVisibility(View.GONE);
        }
        getBoards();

        try_again_board.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry shows the indicator again, hides the retry layout and sends the same
                // request.
                spinKitView.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
                getBoards();
            }
        });
        listBoard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter, so it is the Board at that row of
                // boardArrayList.
                Board selectedBoard = (Board) adapterView.getItemAtPosition(i);

                Intent intent = new Intent(getActivity(), BoardMessagesActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("idBoard", selectedBoard.getId());
                bundle.putString("name", selectedBoard.getName());
                // The server's "disabled" value, stored as unableChat, is forwarded as
                // chatDisabled.
                bundle.putInt("chatDisabled", selectedBoard.getUnableChat());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }

    private void getBoards() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment is detached is ignored entirely:
                        // nothing is parsed or stored.
                        if (isAdded() && getActivity() != null) {
                            try {
                                parseJSONgetBoards(response);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            spinKitView.setVisibility(View.GONE);
                            // Checked after parsing, so the empty state also appears when parsing
                            // failed and the table is empty.
                            if (boardArrayList.size() == 0) {
                                no_boards.setVisibility(View.VISIBLE);
                            } else {
                                no_boards.setVisibility(View.GONE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (isAdded() && getActivity() != null) {
                            spinKitView.setVisibility(View.GONE);
                            // The retry layout appears only when there is nothing to show;
                            // otherwise the stored boards stay and a toast reports the failure.
                            if (boardArrayList.size() == 0) {
                                noInternetLayout.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_get_all");
                // Uses the values cached in onCreateView, not fresh reads of preferences.
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetBoards(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // error, error_name and total are read before anything changes. A missing key throws and
        // leaves the table and list as they were.
        int mError = jsonObject.getInt("error");
        String mErrorName = jsonObject.getString("error_name");
        int mCount = jsonObject.getInt("total");

        if (mError == 0) {
            JSONArray jsonArray = jsonObject.getJSONArray("results");

            // The table is emptied only after the results array is found, and a reply with a
            // non-zero error never reaches this point.
            boardsDAOImplem.delete(eventDatabase);
            // total sets how many entries are read, and each one is copied field by field into a
            // new Board. Example: total 2 gives two inserts.
            for (int i = 0; i < mCount; i++) {
                jsonObject = jsonArray.getJSONObject(i);

                Board board = new Board();
                board.setId(jsonObject.getInt("id"));
                board.setName(jsonObject.getString("name"));
                board.setColor(jsonObject.getString("color"));
                board.setPrivate(jsonObject.getInt("private"));
                board.setReaded(jsonObject.getInt("readed"));
                board.setDesc(jsonObject.getString("desc"));
                board.setUnableChat(jsonObject.getInt("disabled"));

                boardsDAOImplem.insert(board, eventDatabase);
            }
        } else {
            Toast.makeText(getActivity(), mErrorName, Toast.LENGTH_SHORT).show();
        }
        // Runs in both branches, so after any parsed reply the list mirrors the table.
        loadBoards();
    }

    // the adapter wraps this very list: BoardMessagesActivity refills it too
    private void loadBoards() {
        boardArrayList.clear();
        // Reads the whole table each time; an empty table leaves the list empty.
        boardArrayList.addAll(boardsDAOImplem.select(eventDatabase));
        boardAdapter.notifyDataSetChanged();
    }
}
