/*
 * Shows one message board. The launching intent supplies the board id, name and chat-disabled
 * flag. Rows cached in the local SQLite database are shown first; then the server is asked for the
 * full list, and while the activity is resumed it is polled for new messages every five seconds.
 * Messages are kept twice: messageBoards is a flat list used for id lookups, and
 * messageBoardsFinal holds top-level posts with their replies nested inside, and is the only list
 * the adapter renders. Sending, liking, unliking and marking as read are Volley POSTs to one
 * endpoint, told apart by an "action" parameter. Each response is parsed on the main thread and
 * applied to the database and lists only when its "error" field is 0.
 */
package com.norralix.expogrow;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.adapter.BoardMessageAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.BoardsMessagesDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MessageBoard;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import primaveraspro2016.norralix.com.emptypage.EmptyPage;

public class BoardMessagesActivity extends AppCompatActivity {

    /**
     * Every request in this activity posts to this one endpoint, and the "action" parameter
     * selects what the server does.
     */
    private String API_URL = "https://events.example/api/index.php";

    /**
     * Item count from the latest poll response; it is set while parsing and read by the poll
     * listener to decide whether to mark the board as read.
     */
    private int totalNews = 0;
    private int idBoard;
    private String name;
    /**
     * A value of 1 hides the send bar and is also passed to the adapter; any other value keeps the
     * send bar visible.
     */
    private int chatDisable;
    private SpinKitView spinKitView;
    private SpinKitView spinKitViewMessages;
    /**
     * Flat list of every known message, including replies, used to skip ids that are already
     * stored.
     */
    private ArrayList<MessageBoard> messageBoards;
    /**
     * The list bound to the adapter: only messages with reply_of 0 sit here, and each reply is
     * attached to its parent's getBoardsReply() list.
     */
    private ArrayList<MessageBoard> messageBoardsFinal;
    private ListView listViewMsgBoard;
    private ImageButton sendMessageBoardId;
    private EditText textBoard;
    private BoardMessageAdapter boardMessageAdapter;
    private String tokenShared;
    private EmptyPage emptyPageMessages;
    /**
     * True when the screen must be rebuilt from the database after the full fetch: either nothing
     * was cached at start, or the fetch inserted a new message.
     */
    private boolean emptyMessages;
    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private LinearLayout layoutSendMessage;
    private ImageView imageViewClear;
    /**
     * Created on the thread that builds the activity, so the polling runnable and its requests are
     * started from the main thread.
     */
    private Handler handler = new Handler();
    private Runnable runnable;
    /**
     * Polling interval in milliseconds, used both for the first post in onResume and for each
     * repost.
     */
    private int FIVE_SECONDS = 5000;
    /**
     * Id of the message being answered; 0 means the next send is a top-level post, and this value
     * is sent as "reply_of".
     */
    private int reply_of_message = 0;
    /**
     * Action names sent to the server; the like callback picks one based on the message's current
     * liked flag.
     */
    private String action_like = "board_set_message_like";
    private String action_unlike = "board_unset_message_like";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_board_messages);

        if (getSupportActionBar() != null)
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(BoardMessagesActivity.this)));

        textBoard = (EditText)findViewById(R.id.sendMessageBoard);
        spinKitView = (SpinKitView)findViewById(R.id.spin_kit_boards_activity);
        spinKitViewMessages = (SpinKitView)findViewById(R.id.spinMessagesBoards);
        sendMessageBoardId = (ImageButton)findViewById(R.id.idMessagesBoards);
        emptyPageMessages = (EmptyPage)findViewById(R.id.no_messages_activity_board);
        layoutSendMessage = (LinearLayout) findViewById(R.id.board_layout_activity);
        imageViewClear = (ImageView) findViewById(R.id.clear_reply_message_board);
        messageBoardsFinal = new ArrayList<>();

        daoFactory = new DAOFactory();
        // Shared database instance, passed to the DAO calls below and to the adapter.
        eventDatabase = EventDatabase.getInstance(this);
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();

        tokenShared = PreferencesNorralix.getToken(BoardMessagesActivity.this);
        Bundle bundle = getIntent().getExtras();

        // Bundle.getInt returns 0 for a missing key, so a launch without these extras gives board
        // 0 with chat enabled.
        idBoard = bundle.getInt("idBoard");
        name = bundle.getString("name");
        chatDisable = bundle.getInt("chatDisabled");

        messageBoards = new ArrayList<>();
        listViewMsgBoard = (ListView)findViewById(R.id.listMessagesBoard);
        // The adapter renders messageBoardsFinal and reports row taps, like taps and reply taps
        // back through this listener.
        boardMessageAdapter = new BoardMessageAdapter(BoardMessagesActivity.this, chatDisable, messageBoardsFinal, R.layout.item_listview_message_board, new BoardMessageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(MessageBoard messageBoard) {
                DAOFactory daoFactory = new DAOFactory();
                AttendeeDAOImplem attendeeDAOImplem = daoFactory.createAttendeeDAO();
                // This lookup reads from the database held in a static field of
                // MapNorralixActivity, not from this activity's eventDatabase.
                Attendee attendee = attendeeDAOImplem.selectAttendee(MapNorralixActivity.eventDatabase, messageBoard.getUser());

                // An attendee id of 0 is treated as "not found", and then nothing opens.
                if(attendee.getId() != 0) {
                    ArrayList<Attendee> attendees = new ArrayList<>();
                    attendees.clear();
                    attendees.add(attendee);

                    Intent intentAttendee = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                    Bundle bundle = new Bundle();
                    // The detail screen gets a one-element list, index 0 into it, and single=1.
                    intentAttendee.putExtra("indexAttendee", 0);
                    intentAttendee.putExtra("listaAttendees", attendees);
                    intentAttendee.putExtra("single", 1);
                    intentAttendee.putExtras(bundle);
                    startActivity(intentAttendee);
                }
            }

            @Override
            public void likeMessage(MessageBoard messageBoard) {
                // A liked value of 0 sends the like action; any other value sends the unlike
                // action. The local count changes only after the server answers.
                if(messageBoard.getLiked() == 0)
                    likeMessageBoard(action_like, messageBoard);
                else
                    likeMessageBoard(action_unlike, messageBoard);

            }

            @Override
            public void replyMessage(MessageBoard messageBoard) {
                imageViewClear.setVisibility(View.VISIBLE);
                // While replying, the start padding grows from 10dp to 40dp and the clear icon is
                // shown; the clear listener below restores both.
                textBoard.setPaddingRelative(dpToPx(40), dpToPx(10), dpToPx(10), dpToPx(10));
                Attendee attendee = attendeeDAOImplem.selectAttendee(eventDatabase, messageBoard.getUser());
                textBoard.setHint("Reply to " + attendee.getName() + " " + attendee.getLastName());
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // Forces the soft keyboard open so the user can type the reply straight away.
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                textBoard.setFocusableInTouchMode(true);
                textBoard.requestFocus();
                // Stored here and read by sendMessageChat and parseJSONsendMessageChat, so reply
                // mode lasts until a send succeeds or the clear icon is tapped.
                reply_of_message = messageBoard.getId();
            }
        }, attendeeDAOImplem, eventDatabase);

        imageViewClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageViewClear.setVisibility(View.GONE);
                textBoard.setPaddingRelative(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                textBoard.setHint(getResources().getString(R.string.board_send_hint));
                // Dropping back to 0 makes the next send a top-level post again.
                reply_of_message = 0;
            }
        });

        //If disabled chat, close Layout
        if(chatDisable == 1)
            layoutSendMessage.setVisibility(View.GONE);
        else
            layoutSendMessage.setVisibility(View.VISIBLE);

        setTitle(name);

        // With cached rows, the list is shown at once and the large spinner is hidden. Without
        // them, the spinner stays up and emptyMessages makes AsyncLoad build the list once the
        // server answers.
        if(boardsMessagesDAOImplem.selectMessagesBoard(eventDatabase, idBoard).size() > 0) {
            spinKitView.setVisibility(View.GONE);
            loadMessages();
            emptyMessages = false;
        } else
            emptyMessages = true;

        // The full fetch runs whether or not there was a cache, so new messages and like counts
        // are merged in.
        getBoardsMessages();

        // The runnable posts itself again after each run, so one post starts a repeating
        // five-second loop that lasts until onPause removes it.
        runnable = new Runnable() {
            public void run() {
                getNewBoardMessages();
                handler.postDelayed(this, FIVE_SECONDS);
            }
        };

        // Marks the board as read on the server as soon as it is opened.
        setMessageReaded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start the runnable task by posting through the handler
        handler.postDelayed(runnable, FIVE_SECONDS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // Opens the board detail screen for the same board id.
            case R.id.info_board:
                Intent intent = new Intent(getApplicationContext(), BoardDetailActivity.class);
                intent.putExtra("id_board", idBoard);
                startActivity(intent);
                return true;
            // The up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing null removes every pending post on this handler, which stops the polling loop
        // while the activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_info_board, menu);
        return true;
    }

    //Get pixel value from dp
    public static int dpToPx(int dp) {
        // Scales by the system display density and truncates; for example, with density 2.0, 40dp
        // gives 80px, and with density 1.5, 10dp gives 15px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public void sendMessageBoard(View view){
        // Empty or whitespace-only text is ignored. Otherwise the send button is swapped for a
        // spinner until the server replies or fails.
        if(!textBoard.getText().toString().trim().equals("")) {
            sendMessageBoardId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);
            sendMessageChat();
        }
    }

    private void sendMessageChat() {
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A parse failure is only logged; the lines after it still restore the
                            // send button and hide the spinner.
                            parseJSONsendMessageChat(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                        // The empty-page view is hidden once any send response arrives, whatever
                        // its error value.
                        if (emptyPageMessages.getVisibility() == View.VISIBLE)
                            emptyPageMessages.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On a network failure the typed text is kept, so the user can tap send
                        // again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                        sendMessageBoardId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();


                //Adding parameters
                params.put("action", "board_add_message");
                params.put("board", String.valueOf(idBoard));
                params.put("os", "android");
                // The trimmed text is sent, matching the blank check in sendMessageBoard.
                params.put("message", textBoard.getText().toString().trim());
                // Sent as 0 for a top-level post, or as the id chosen through the reply callback.
                params.put("reply_of", String.valueOf(reply_of_message));
                params.put("token", tokenShared);
                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsendMessageChat(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        // Expected response shape: an int "error", an "error_name" string and a "result" that is
        // read as a string and parsed again as a JSON object. A missing key throws, and the caller
        // catches it.
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        String result = jsonObject.getString("result");

        if(error == 0) {
            JSONObject jsonObjectResult = new JSONObject(result);
            MessageBoard messageBoard = new MessageBoard();
            int id = jsonObjectResult.getInt("id");
            int user = jsonObjectResult.getInt("user");
            String message = jsonObjectResult.getString("message");
            String date = jsonObjectResult.getString("date");
            int reply_of = jsonObjectResult.getInt("reply_of");
            int times_liked = jsonObjectResult.getInt("times_liked");
            int liked = jsonObjectResult.getInt("liked");

            messageBoard.setId(id);
            messageBoard.setUser(user);
            messageBoard.setMessage(message);
            messageBoard.setDate(date);
            messageBoard.setId_board(idBoard);
            // The user's own new message is stored as already read.
            messageBoard.setReaded(1);
            messageBoard.setReply_of(reply_of);
            messageBoard.setTimes_liked(times_liked);
            messageBoard.setLiked(liked);

            // Stored in the database first, so a later loadMessages rebuild still includes it.
            boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);

            messageBoards.add(messageBoard);

            // Whether the message nests is decided by reply mode at the time the response arrives.
            // A reply is attached only to a top-level message whose id equals its reply_of; if no
            // top-level message matches, it is stored but not shown.
            if(reply_of_message == 0) {
                messageBoardsFinal.add(messageBoard);
            } else {
                for(MessageBoard messageBoard1 : messageBoardsFinal) {
                    if(messageBoard.getReply_of() == messageBoard1.getId()) {
                        messageBoard1.getBoardsReply().add(messageBoard);
                    }
                }
            }

            boardMessageAdapter.notifyDataSetChanged();

            textBoard.setText("");

            // After a reply, the reply UI is reset to the plain hint. After a top-level post, the
            // list scrolls to its last row; for example, with 12 rows the selection is 11.
            if(reply_of_message != 0) {
                imageViewClear.setVisibility(View.GONE);
                textBoard.setPaddingRelative(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
                textBoard.setHint(getResources().getString(R.string.board_send_hint));
                reply_of_message = 0;
            } else {
                listViewMsgBoard.setSelection(listViewMsgBoard.getAdapter().getCount() - 1);
            }
            sendMessageBoardId.setVisibility(View.VISIBLE);
            spinKitViewMessages.setVisibility(View.GONE);
        }
    }

    private void getBoardsMessages() {
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // AsyncLoad's background step just returns the string, so parsing and all
                        // list and database changes run in onPostExecute on the main thread.
                        new AsyncLoad().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // On failure only the spinner is hidden; the cached list, if any, stays on
                        // screen.
                        spinKitView.setVisibility(View.GONE);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "board_get_messages");
                params.put("board", String.valueOf(idBoard));
                params.put("token", tokenShared);
                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetBoardsMessages(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        // The loop below runs up to this "total" rather than the array length. If "total" is
        // larger than the array, getJSONObject throws, and the items already processed are kept.
        int total  = jsonObject.getInt("total");

        if(error == 0) {

            JSONArray resultsArray = jsonObject.getJSONArray("results");

            // Each item is compared by id with messageBoards: unknown ids are inserted, and known
            // ones only get their like state refreshed.
            for(int i=0; i < total; i++) {

                boolean save = true;
                JSONObject jsonObjectResults = resultsArray.getJSONObject(i);

                MessageBoard messageBoard = new MessageBoard();
                int id = jsonObjectResults.getInt("id");
                int user = jsonObjectResults.getInt("user");
                String message = jsonObjectResults.getString("message");
                String date = jsonObjectResults.getString("date");
                int readed = jsonObjectResults.getInt("readed");
                int reply_of = jsonObjectResults.getInt("reply_of");
                int times_liked = jsonObjectResults.getInt("times_liked");
                int liked = jsonObjectResults.getInt("liked");

                messageBoard.setId(id);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);
                messageBoard.setDate(date);
                messageBoard.setReaded(readed);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);


                // A linear scan per item, so a response of n items against m stored messages costs
                // about n times m comparisons.
                for(MessageBoard messageBoard1 : messageBoards) {
                    if(messageBoard1.getId() == id) {
                        save = false;
                    }
                }

                if(save) {
                    boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
                    messageBoards.add(messageBoard);
                    // Any insert sets this flag, so AsyncLoad rebuilds the nested list from the
                    // database instead of placing the new message by hand.
                    emptyMessages = true;
                } else {
                    // Only liked and times_liked are copied onto the known message, in memory and
                    // in the database; message text and date are left as they were.
                    for(MessageBoard messageBoard1 : messageBoards) {
                        if(messageBoard1.getId() == id) {
                            messageBoard1.setLiked(liked);
                            messageBoard1.setTimes_liked(times_liked);
                        }
                    }
                    boardsMessagesDAOImplem.updateBoard(eventDatabase, messageBoard);
                }
            }
        }
    }

    /**
     * Used to move parsing of the full fetch into onPostExecute, after which the spinner is hidden
     * and the adapter is told to redraw.
     */
    private class AsyncLoad extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... arrayString) {
            return arrayString[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                parseJSONgetBoardsMessages(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            spinKitView.setVisibility(View.GONE);
            // Rebuilds from the database only when a new message was inserted or there was no
            // cache. Otherwise the like updates made in place are enough before the notify.
            if(emptyMessages)
                loadMessages();
            boardMessageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads every stored message of this board and nests them in one pass. A reply attaches only
     * if its parent appears earlier in that order; for example, rows A(id 5, reply_of 0) then B(id
     * 6, reply_of 5) give a top-level list [A] with B under A.
     */
    private void loadMessages() {

        messageBoards.clear();
        messageBoards.addAll(boardsMessagesDAOImplem.selectMessagesBoard(eventDatabase, idBoard));

        messageBoardsFinal.clear();
        for(MessageBoard messageBoard : messageBoards) {
            if(messageBoard.getReply_of() == 0) {
                messageBoardsFinal.add(messageBoard);
            } else {
                for(MessageBoard messageBoard1 : messageBoardsFinal) {
                    if(messageBoard.getReply_of() == messageBoard1.getId()) {
                        messageBoard1.getBoardsReply().add(messageBoard);
                    }
                }
            }
        }
        // The adapter is set again on every rebuild, and the view then jumps to the last row,
        // which is the newest if the database returns rows oldest first.
        listViewMsgBoard.setAdapter(boardMessageAdapter);
        listViewMsgBoard.setSelection(listViewMsgBoard.getAdapter().getCount() - 1);

        // The empty page depends on the flat count, so a board whose messages are all replies with
        // no shown parent still hides it.
        if(messageBoards.size() > 0)
            emptyPageMessages.setVisibility(View.GONE);
        else
            emptyPageMessages.setVisibility(View.VISIBLE);
    }

    /**
     * Called by the runnable every five seconds while resumed. Failures are ignored, and the next
     * poll simply tries again.
     */
    private void getNewBoardMessages() {
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetNewBoardMessages(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        // Marks the board as read only when this poll reported at least one item.
                        if(totalNews > 0) {
                            setMessageReaded();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "board_get_messages_news");
                params.put("board", String.valueOf(idBoard));
                params.put("token", tokenShared);
                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetNewBoardMessages(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        // Resetting first means that if reading "error" throws, totalNews stays 0 and the listener
        // skips setMessageReaded.
        totalNews = 0;
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");
        int total  = jsonObject.getInt("total");
        totalNews = total;

        // The results array is read only when there is no error and the count is positive, so a
        // total of 0 is never parsed further.
        if(error == 0 && total > 0) {

            JSONArray resultsArray = jsonObject.getJSONArray("results");

            for(int i=0; i < total; i++) {

                boolean save = true;
                JSONObject jsonObjectResults = resultsArray.getJSONObject(i);

                MessageBoard messageBoard = new MessageBoard();
                int id = jsonObjectResults.getInt("id");
                int user = jsonObjectResults.getInt("user");
                String message = jsonObjectResults.getString("message");
                String date = jsonObjectResults.getString("date");
                int readed = jsonObjectResults.getInt("readed");
                int reply_of = jsonObjectResults.getInt("reply_of");
                int times_liked = jsonObjectResults.getInt("times_liked");
                int liked = jsonObjectResults.getInt("liked");

                messageBoard.setId(id);
                messageBoard.setUser(user);
                messageBoard.setMessage(message);
                messageBoard.setDate(date);
                messageBoard.setReaded(readed);
                messageBoard.setId_board(idBoard);
                messageBoard.setReply_of(reply_of);
                messageBoard.setTimes_liked(times_liked);
                messageBoard.setLiked(liked);

                // Ids already known are skipped completely here; unlike the full fetch, a poll
                // never refreshes like counts.
                for(MessageBoard messageBoard1 : messageBoards) {
                    if(messageBoard1.getId() == id) {
                        save = false;
                    }
                }

                if(save) {
                    boardsMessagesDAOImplem.insert(messageBoard, eventDatabase);
                    messageBoards.add(messageBoard);

                    // A new top-level message is appended and the list scrolls to the bottom. A
                    // new reply is nested under a matching top-level message and redrawn without
                    // scrolling.
                    if(messageBoard.getReply_of() == 0) {
                        messageBoardsFinal.add(messageBoard);

                        boardMessageAdapter.notifyDataSetChanged();
                        listViewMsgBoard.setSelection(listViewMsgBoard.getAdapter().getCount() - 1);
                    } else {
                        for(MessageBoard messageBoard1 : messageBoardsFinal) {
                            if(messageBoard.getReply_of() == messageBoard1.getId()) {
                                messageBoard1.getBoardsReply().add(messageBoard);
                            }
                        }

                        boardMessageAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Asks the server to mark this board as read; on success, parseJSONsetMessageReaded updates
     * the board list of MapBoardFragment.
     */
    private void setMessageReaded() {
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsetMessageReaded(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", "board_set_readed");
                params.put("board", String.valueOf(idBoard));
                params.put("token", tokenShared);
                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsetMessageReaded(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error = jsonObject.getInt("error");
        jsonObject.getString("error_name");

        // On success, the matching board in the static board list of MapBoardFragment gets readed
        // set to 0. The list is then copied, cleared and refilled in place, so it stays the same
        // instance, and its static adapter is told to redraw.
        if(error == 0) {
            ArrayList boardArrayList = new ArrayList<>();

            for(int i = 0; i < MapBoardFragment.boardArrayList.size(); i++) {
                if(MapBoardFragment.boardArrayList.get(i).getId() == idBoard)
                    MapBoardFragment.boardArrayList.get(i).setReaded(0);
            }

            boardArrayList.addAll(MapBoardFragment.boardArrayList);
            MapBoardFragment.boardArrayList.clear();
            MapBoardFragment.boardArrayList.addAll(boardArrayList);
            MapBoardFragment.boardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The action and message are captured by the listeners, so the response is applied to the same
     * MessageBoard object whose like was tapped.
     */
    private void likeMessageBoard(String action, MessageBoard messageBoard) {
        //Creating a string request
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONlikeMessageBoard(response, action, messageBoard);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Adding parameters
                params.put("action", action);
                // Likes are addressed by message id only; the board id is not sent.
                params.put("message_id", String.valueOf(messageBoard.getId()));
                params.put("token", tokenShared);
                //returning parameters
                return params;
            }
        };

        //Adding the string request to the queue
        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONlikeMessageBoard(String response, String action, MessageBoard messageBoard) throws JSONException {
        JSONObject jsonObjectList = new JSONObject(response);

        int error = jsonObjectList.getInt("error");
        jsonObjectList.getString("error_name");

        if(error == 0) {
            // The server accepted the change; update the local state only
            if(messageBoard.getLiked() == 0) {
                clickLikeMsg(messageBoard, 1, 1);
            } else {
                clickLikeMsg(messageBoard, 0, -1);
            }
        }
    }

    /**
     * Writes the new flag to the database by id, then finds the message in the nested list, either
     * as a top-level post or as one of its replies, and adds i to its like count. i is +1 or -1.
     */
    public void clickLikeMsg(MessageBoard messageBoard, int like, int i)  {

        boardsMessagesDAOImplem.likeMessage(eventDatabase, messageBoard.getId(), like);

        for(MessageBoard messageBoard1 : messageBoardsFinal) {
            if(messageBoard1.getId() == messageBoard.getId()) {
                messageBoard1.setLiked(like);
                messageBoard1.setTimes_liked(messageBoard1.getTimes_liked()+i);
                // Stores the updated like count of the object that was changed in memory.
                boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard1);
            } else {
                // Replies are searched only under top-level messages that did not match, which
                // covers every reply the adapter shows.
                for(MessageBoard messageBoard2 : messageBoard1.getBoardsReply()) {
                    if(messageBoard2.getId() == messageBoard.getId()) {
                        messageBoard2.setLiked(like);
                        messageBoard2.setTimes_liked(messageBoard2.getTimes_liked()+i);
                        boardsMessagesDAOImplem.totalMessagesLiked(eventDatabase, messageBoard2);
                    }
                }
            }

            // Called once for each top-level message visited, so the adapter is notified as many
            // times as there are top-level posts.
            boardMessageAdapter.notifyDataSetChanged();
        }
    }
}
