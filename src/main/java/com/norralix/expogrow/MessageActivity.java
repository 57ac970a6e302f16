/*
 * Runs a one-to-one chat with another attendee of the current event, keeping a local database copy
 * in step with the server. onCreate builds the list from stored messages, inserts date separator
 * rows, and keeps the last id in last_id. While the screen is resumed, a Handler polls the server
 * for messages after last_id; each reply is parsed on the main thread, de-duplicated by id,
 * appended and stored. Text and photo messages share the chat_add action, and after loads and
 * sends the conversation is marked read up to last_id, which also clears this user's unread badge
 * in MapMessagesFragment's chat list.
 */
package com.norralix.expogrow;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.ybq.android.spinkit.SpinKitView;
import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.adapter.Messages2Adapter;
import com.norralix.expogrow.api.ParseLocalTime;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.MessagesDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.Message;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {

    /**
     * Every request posts form parameters to this one endpoint and picks the operation with the
     * action parameter.
     */
    private static final String API_URL = "https://api.events-service.example/api/index.php";

    private Bundle bundle;
    /**
     * Id of the other participant, read from the idUser extra; it is sent as the user parameter in
     * every request and selects the stored messages.
     */
    private int id;
    private RecyclerView recyclerView;
    private Messages2Adapter messageAdapter;
    /**
     * Backing list of the adapter, mixing real messages with separator rows of type 8; it is
     * changed only on the main thread, from onCreate, Volley callbacks and onPostExecute.
     */
    private ArrayList<Message> messageArrayList;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Separator-pass state: exist tells whether the current message falls on the same formatted
     * day as the previous one, and date holds that previous day.
     */
    private boolean exist;
    private String date;
    private ImageView imageAttendee;
    private TextView nameAttendee;
    private String tokenShared;
    private int EVENT_INT;
    private EditText message;
    private Bitmap bitmap;

    /**
     * Request codes for startActivityForResult, compared in onActivityResult to tell the pickers
     * apart; they only need to differ from each other.
     */
    private final int CAMERA = 3333;
    private final int GALLERY = 4444;
    private final int DOC = 555;

    private EventDatabase eventDatabase;
    private DAOFactory daoFactory;
    private MessagesDAOImplem messagesDAOImplem;

    private Message messagePhoto;
    private SpinKitView spinKitView;
    private SpinKitView spinKitViewMessages;
    private ImageButton sendMessageId;

    /**
     * Id of the newest message appended to the list, sent as last by the polling and read-marking
     * requests; it is 0 until a message is known.
     */
    private int last_id = 0;
    /**
     * Created with the activity on the main thread, so the polling Runnable and the requests it
     * starts run on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Delay in milliseconds from the end of one polling run to the next.
     */
    private int TEN_SECONDS = 10000;

    /**
     * Current polling Runnable, kept so the Up handler can remove it; onPause clears every
     * callback instead.
     */
    private Runnable runnable;

    private Attendee currentAttendee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        DisplayImageOptions options = new DisplayImageOptions.Builder().
                cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(options)
                .build();

        // Sets up the global ImageLoader with memory and disk caching as its default options, on
        // every onCreate.
        ImageLoader.getInstance().init(config);

        // setup Toolbar
        Toolbar toolbar = findViewById(R.id.toolbarMessages);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getSupportActionBar() != null){
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(PreferencesNorralix.getColor(MessageActivity.this)));
        }

        messageArrayList =  new ArrayList<>();
        exist = false;
        date = "";

        eventDatabase = EventDatabase.getInstance(this);

        // Data access objects - getting object using abstract factory
        daoFactory = new DAOFactory();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();

        imageAttendee = findViewById(R.id.photoToolbarMessages);
        nameAttendee = findViewById(R.id.nameToolbarMessages);

        tokenShared = PreferencesNorralix.getToken(MessageActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(MessageActivity.this);

        message = findViewById(R.id.sendMessage);

        spinKitView = findViewById(R.id.spin_kit_messages_activity);
        spinKitViewMessages = findViewById(R.id.spinMessages);
        sendMessageId = findViewById(R.id.sendMessageId);

        // The extras carry the data this screen needs: idUser selects the conversation, name and
        // urlImage fill the toolbar, and the serializable attendee feeds the detail screen.
        bundle = getIntent().getExtras();
        id = bundle.getInt("idUser");

        String name = bundle.getString("name");
        String urlImage = bundle.getString("urlImage");

        currentAttendee = (Attendee) bundle.getSerializable("attendee");

        nameAttendee.setText(name + " " + (currentAttendee != null ? currentAttendee.getLastName() : null));

        if(urlImage != null && !urlImage.equals("") )
        {
            Picasso.with(MessageActivity.this)
                    .load(urlImage)
                    .transform(new RoundedBitmap.BitmapTransform())
                    .into(imageAttendee);
        } else {
            imageAttendee.setImageDrawable(getResources().getDrawable(R.mipmap.ic_flat_avatar));
        }

        imageAttendee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // DetailAttendeeActivity takes a list and a position, so the single attendee is
                // wrapped in a one-item list at index 0.
                ArrayList<Attendee> attendees = new ArrayList<>();

                attendees.add(currentAttendee);

                Intent inDetail = new Intent(getApplicationContext(), DetailAttendeeActivity.class);
                inDetail.putExtra("listaAttendees", attendees);
                inDetail.putExtra("indexAttendee", 0);

                startActivity(inDetail);
            }
        });

        recyclerView = findViewById(R.id.recycler_messages);
        linearLayoutManager = new LinearLayoutManager(this);

        messageAdapter = new Messages2Adapter(messageArrayList, MessageActivity.this, new Messages2Adapter.OnItemClickListener() {

            @Override
            public void onItemClick(Message item) {
                // Only type 1 rows carry an image URL in file; tapping any other row does nothing.
                if(item.getType() == 1)
                {
                    Intent intent = new Intent(getApplicationContext(), DetailPhotoMessage.class);
                    intent.putExtra("url", item.getFile());
                    startActivity(intent);
                }
            }
        });

        recyclerView.setAdapter(messageAdapter);
        recyclerView.setLayoutManager(linearLayoutManager);

        messageArrayList.clear();

        // With no local history the loader stays visible until the first poll reply or poll error
        // hides it.
        if(messagesDAOImplem.selectMessages(eventDatabase, id).size() > 0)
        {
            spinKitView.setVisibility(View.GONE);
        }
        exist = false;
        date = "";
        // Example: stored messages on days A, A, B give rows [separator A, m1, m2, separator B,
        // m3], because exist is computed against the previous date before date is overwritten.
        for (Message objectMessage : messagesDAOImplem.selectMessages(eventDatabase, id))
        {
            exist = (date.equals(parseDate(ParseLocalTime.parseDateTime(objectMessage.getDate()))));
            date = parseDate(ParseLocalTime.parseDateTime(objectMessage.getDate()));

            // insert a date separator row when the day changes
            if(exist == false)
            {
                // Separator rows hold only the formatted day as text and type 8.
                Message message = new Message();
                message.setMessage(parseDate(ParseLocalTime.parseDateTime(objectMessage.getDate())));
                message.setType(8);
                messageArrayList.add(message);
            }

            messageArrayList.add(objectMessage);

            // Rows arrive in the DAO's order, so last_id ends as the id of the final row returned.
            last_id = objectMessage.getId();
        }

        messageAdapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(messageArrayList.size()-1);
        // The view cache is sized to the row count at this moment so these rows are kept rather
        // than rebound; later additions do not change it.
        recyclerView.setItemViewCacheSize(messageArrayList.size());

        // Marks the conversation read up to the last stored message as soon as it opens.
        setMessageReaded();

    }

    /**
     * The first run starts 100 ms after the call, then each run re-posts itself every TEN_SECONDS;
     * an empty token skips the request but keeps the loop going. Called from onResume and cleared
     * in onPause, so polling runs only while the screen is in front.
     */
    public void getNewMessagesChat() {
        final int delay = 100; //milliseconds
        handler.postDelayed(runnable = new Runnable(){
            public void run(){
                if(!tokenShared.equals("")) {
                    getMessagesUser();
                }

                handler.postDelayed(this, TEN_SECONDS);
            }
        }, delay);
    }

    /**
     * Keeps the text before the first space and reverses its dash-separated parts, so "A-B-C rest"
     * becomes "C/B/A"; the input needs at least three such parts or the array access throws.
     */
    public String parseDate(String st)
    {
        String data = st.split(" ")[0];
        String[] dataDecripted =  data.split("-");

        return dataDecripted[2] + "/" + dataDecripted[1] + "/" + dataDecripted[0];
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                // Stops the polling loop at once; onPause, which follows finish, clears the rest
                // of the handler queue.
                handler.removeCallbacks(runnable);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing every callback and message ends the polling loop until onResume starts a new
        // one.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getNewMessagesChat();
    }

    /**
     * Click handler for the send control: blank or whitespace-only text is ignored; otherwise the
     * trimmed text goes out as type 0 with an empty file, and a loader replaces the button until
     * the request ends.
     */
    public void sendMessage(View view)
    {
        if (!message.getText().toString().trim().equals(""))
        {
            sendMessageId.setVisibility(View.GONE);
            spinKitViewMessages.setVisibility(View.VISIBLE);
            sendMessageChat(message.getText().toString().trim(), 0, "");
        }
    }


    // SEND MESSAGE

    private void sendMessageChat(final String message, final int type, final String file) {

        // Sends chat_add with the text, the type (0 text, 1 image) and, for images, the Base64
        // file. The server's copy of the stored message is what gets appended locally, so nothing
        // shows until the reply arrives.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONsendMessageChat(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Runs after parsing whether or not it threw, so the input is cleared and
                        // the button restored even on a malformed reply. MessageActivity.this is
                        // needed because the parameter message hides the EditText field.
                        MessageActivity.this.message.setText("");
                        setMessageReaded();

                        sendMessageId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or HTTP error the typed text is kept so the user can send
                        // again.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();

                        sendMessageId.setVisibility(View.VISIBLE);
                        spinKitViewMessages.setVisibility(View.GONE);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","chat_add");
                params.put("token",tokenShared);
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(id));
                params.put("message",message);
                params.put("type",String.valueOf(type));
                params.put("file",file);
                params.put("os","android");

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * The reply holds error (0 on success), error_name (shown as a toast otherwise) and result,
     * which is read as text and parsed again as the stored message object.
     */
    private void parseJSONsendMessageChat(String response)  throws JSONException {

        JSONObject js = new JSONObject(response);
        int status = js.getInt("error");
        String msg = js.getString("error_name");
        String result = js.getString("result");

        if(status == 0)
        {
            JSONObject object = new JSONObject(result);

            Message messageObject = new Message();

            int id = object.getInt("id");
            int chat_to = object.getInt("chat_to");
            String sender = object.getString("sender");
            String message = object.getString("message");
            String date = object.getString("date");
            int readed = object.getInt("readed");

            messageObject.setId(id);
            messageObject.setChat_to(chat_to);
            messageObject.setSender(sender);
            messageObject.setMessage(message);
            messageObject.setDate(date);
            messageObject.setReaded(readed);

            int type = object.getInt("type");
            String file = object.getString("file");

            messageObject.setType(type);
            messageObject.setFile(file);

            // Added without a separator row and without a duplicate check; when a later poll
            // returns the same id, the id scan in parseJSONgetMessagesUser skips it.
            messageArrayList.add(messageObject);
            messagesDAOImplem.insert(messageObject, eventDatabase);

            messageAdapter.notifyDataSetChanged();
            recyclerView.scrollToPosition(messageArrayList.size()-1);

            // Moving last_id here makes the next poll and read-marking start after the message
            // just sent.
            last_id = id;

        }
        else
        {
            Toast.makeText(getApplicationContext(), msg + "", Toast.LENGTH_SHORT).show();
        }
    }

    // GET MESSAGES BY USER

    private void getMessagesUser() {

        // Asks chat_get_user for this conversation's messages after last_id; the reply is handed
        // to AsyncLoadMessages to parse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {

                        Log.d("ggggggggggggggg", response+"");

                        new AsyncLoadMessages().execute(response);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only hides the initial loader; the polling loop keeps its schedule.
                        spinKitView.setVisibility(View.GONE);
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> params = new HashMap<String, String>();
                params.put("action","chat_get_user");
                params.put("token",tokenShared);
                params.put("event",String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user",String.valueOf(id));
                params.put("last",String.valueOf(last_id));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }


    /**
     * doInBackground just passes the reply through, so parsing and all list and adapter updates
     * happen in onPostExecute on the main thread, like every other change to messageArrayList.
     */
    private class AsyncLoadMessages extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... response) {

            return response[0];
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                parseJSONgetMessagesUser(s);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // After every poll, even one that adds nothing, the loader is hidden, the list
            // refreshed and scrolled to the end, and a read-marking request sent.
            spinKitView.setVisibility(View.GONE);

            if(messageAdapter != null) {
                messageAdapter.notifyDataSetChanged();
                recyclerView.scrollToPosition(messageArrayList.size()-1);
            }
            setMessageReaded();
        }
    }

    /**
     * total sets how many entries are read from results, and utc is copied onto every message of
     * this reply; a non-zero error leaves the list unchanged.
     */
    private void parseJSONgetMessagesUser(String response)  throws JSONException {
        JSONObject js = new JSONObject(response);
        int status = js.getInt("error");
        String msg = js.getString("error_name");
        int count = js.getInt("total");
        int utc = js.getInt("utc");

        if(status == 0) {

            JSONArray array = js.getJSONArray("results");

            for(int i = 0 ; i < count; i++){

                JSONObject object = array.getJSONObject(i);

                Message messageObject = new Message();

                int id = object.getInt("id");
                int chat_to = object.getInt("chat_to");
                String sender = object.getString("sender");
                String message = object.getString("message");
                String date = object.getString("date");
                int readed = object.getInt("readed");

                messageObject.setId(id);
                messageObject.setChat_to(chat_to);
                messageObject.setSender(sender);
                messageObject.setMessage(message);
                messageObject.setDate(date);
                messageObject.setReaded(readed);
                messageObject.setUtc(utc);

                int type = object.getInt("type");
                String file = object.getString("file");

                messageObject.setType(type);
                messageObject.setFile(file);

                // Linear scan over every row, separators included; a message whose id is already
                // listed is neither shown again nor stored again.
                boolean check = false;

                for(Message m: messageArrayList)
                {
                    if(m.getId() == id)
                    {
                        check = true;
                    }
                }

                if(check == false) {
                    messageArrayList.add(messageObject);
                    messagesDAOImplem.insert(messageObject, eventDatabase);
                }

                // last_id takes the id of each entry in turn, duplicates included, so it ends at
                // the id of the last entry in results.
                last_id = id;
            }
        }
    }

    // MESSAGE READED
    private void setMessageReaded() {

        // Sends chat_set_readed with the current last_id. Errors are ignored, so the read state
        // waits for the next load or send.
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
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String,String> params = new HashMap<>();
                params.put("action","chat_set_readed");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("user", String.valueOf(id));
                params.put("last", String.valueOf(last_id));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /**
     * On success, and only when the screen was opened without a detail extra, sets the unread
     * count of this user's row in MapMessagesFragment's static list to 0 and refreshes its
     * adapter; if that list is null nothing is touched.
     */
    private void parseJSONsetMessageReaded(String response)  throws JSONException {
        JSONObject js = new JSONObject(response);
        int status = js.getInt("error");
        String msg = js.getString("error_name");

        if(status == 0) {

            if(!bundle.containsKey("detail"))
            {
                if(MapMessagesFragment.attChats != null)
                {
                    for(int i = 0; i < MapMessagesFragment.attChats.size(); i++)
                    {
                        if(MapMessagesFragment.attChats.get(i).getId() == id)
                        {
                            MapMessagesFragment.attChats.get(i).setNoRead(0);
                        }
                    }

                    MapMessagesFragment.chatAdapter.notifyDataSetChanged();
                }
            }

        }
    }

    public void openDocuments(View view)
    {
        // Leads only to the camera-or-gallery chooser, behind the camera permission check.
        checkPermisionCamera();
    }

    // IMAGES

    private void checkPermisionCamera()
    {
        // The camera permission is asked for even when the user will then pick the gallery; code
        // 999 is matched in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(MessageActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(MessageActivity.this, new String[]{Manifest.permission.CAMERA}, 999);
        } else {
            showPictureDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 999:
                // A denial or an empty result, as after an interrupted request, does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    showPictureDialog();
                }
                break;
        }
    }

    private void showPictureDialog(){
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);

        String[] pictureDialogItems = {
                getString(R.string.photo_camera),

                getString(R.string.photo_gallery)};

        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index in pictureDialogItems: 0 for camera, 1 for gallery.
                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;

                            case 1:
                                choosePhotoFromGallary();
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    public void choosePhotoFromGallary() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, GALLERY);
    }

    private void takePhotoFromCamera() {
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail Bitmap in the data
        // extra, which the CAMERA branch reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    private void takeDocuments() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("file/*");
        startActivityForResult(intent, DOC);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns with no data, so there is nothing to send.
        if (resultCode == this.RESULT_CANCELED) {
            return;
        }

        if (resultCode == this.RESULT_OK)
        {
            if (requestCode == GALLERY)
            {
                if (data != null)
                {
                    Uri contentURI = data.getData();
                    try {
                        // Loads the full image from the picked content URI, then shrinks it so its
                        // longer side is 800 pixels before encoding.
                        bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), contentURI);
                        bitmap = scaleDown(bitmap, 800, true);

                        String image = BitMapToString(bitmap);

                        sendMessageId.setVisibility(View.GONE);
                        spinKitViewMessages.setVisibility(View.VISIBLE);

                        sendMessageChat("", 1, image);

                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(MessageActivity.this, "Failed!", Toast.LENGTH_SHORT).show();
                    }
                }

            }
            else if (requestCode == CAMERA)
            {
                // Reads the thumbnail Bitmap from the data extra of the camera result.
                bitmap = (Bitmap) data.getExtras().get("data");
                bitmap = scaleDown(bitmap, 800, true);
                String image = BitMapToString(bitmap);

                sendMessageId.setVisibility(View.GONE);
                spinKitViewMessages.setVisibility(View.VISIBLE);

                sendMessageChat("", 1, image);
            }
        }
    }

    /**
     * Compresses to JPEG at quality 100 and encodes with Base64.DEFAULT, which breaks the output
     * into lines; the text is sent as the file parameter.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new  ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b=baos.toByteArray();
        String temp= Base64.encodeToString(b, Base64.DEFAULT);
        return temp;
    }

    /**
     * Scales by the smaller of the two ratios so both sides fit and the aspect is kept. Example:
     * 1600x1200 with max 800 gives min(0.5, 0.667) = 0.5, so 800x600; 400x300 gives ratio 2, so it
     * is enlarged to 800x600.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {

        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }

}
