package com.norralix.expogrow;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.linkedin.platform.LISessionManager;
import com.norralix.expogrow.CustomView.RoundedBitmap;
import com.norralix.expogrow.Interfaces.MenuHomeClicked;
import com.norralix.expogrow.Leads.MapLeadsFragment;
import com.norralix.expogrow.Leads.MapMyBadgeFragment;
import com.norralix.expogrow.LeadsNM.MapLeadsNMFragment;
import com.norralix.expogrow.MeetingSlots.MapMeetingsSlotsFragment;
import com.norralix.expogrow.Meetings.MapMeetingsFragment;
import com.norralix.expogrow.Tickets.MapTicketsFragment;
import com.norralix.expogrow.accessControl2.AccessControl2Scan;
import com.norralix.expogrow.accessControl2.AccessControl2ScanDAOImplem;
import com.norralix.expogrow.accessControl2.MapAccessControl2Fragment;
import com.norralix.expogrow.api.AccesPageAPI;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.AttendeeChatsDAOImplem;
import com.norralix.expogrow.dao.AttendeeDAOImplem;
import com.norralix.expogrow.dao.BlankPageDAOImplem;
import com.norralix.expogrow.dao.BoardsDAOImplem;
import com.norralix.expogrow.dao.BoardsMessagesDAOImplem;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.dao.DynamicMenuDAOImplem;
import com.norralix.expogrow.dao.MeetmapDAOImplem;
import com.norralix.expogrow.dao.MenuDAOImplem;
import com.norralix.expogrow.dao.MessagesDAOImplem;
import com.norralix.expogrow.dao.PollsNotSendDAOImplem;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.BlankPage;
import com.norralix.expogrow.model.DynamicMenu;
import com.norralix.expogrow.model.Meetmap;
import com.norralix.expogrow.model.Menu;
import com.norralix.expogrow.model.PollNotSend;
import com.norralix.expogrow.singleton.DynamicFieldsSingleton;
import com.norralix.expogrow.singleton.VolleySingleton;
import com.norralix.expogrow.sqlite.EventDatabase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapNorralixActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MeetmapFragment.OnBubbleClickedListener, MenuHomeClicked  {


    public static EventDatabase eventDatabase;

    public static boolean listMeetmap = true;

    public static AHBottomNavigation bottomNavigation;
    public static NavigationView navigationView;
    public static Toolbar toolbar;
    public static ActionBarDrawerToggle toggle;

    public static int messagesPosition = -1;

    public static TextView textViewBoard;
    public static TextView textViewNotis;
    public static TextView textViewMeetings;
    public static TextView textViewMeetingSlots;

    private DAOFactory daoFactory;
    private AttendeeDAOImplem attendeeDAOImplem;
    private MeetmapDAOImplem meetmapDAOImplem;
    private BoardsMessagesDAOImplem boardsMessagesDAOImplem;
    private BoardsDAOImplem boardsDAOImplem;
    private MessagesDAOImplem messagesDAOImplem;
    private AttendeeChatsDAOImplem attendeeChatsDAOImplem;
    private DynamicMenuDAOImplem dynamicMenuDAOImplem;
    private BlankPageDAOImplem blankPageDAOImplem;
    private MenuDAOImplem menuDAOImplem;
    private AccessControl2ScanDAOImplem accessControl2ScanDAOImplem;
    private PollsNotSendDAOImplem pollsNotSendDAOImplem;

    private Meetmap meetmap;
    private Attendee currentAttendee = null;

    private Fragment mapFragment;

    public static ArrayList<Attendee> att_filter = new ArrayList<Attendee>();
    public static ArrayList<String> allIdAttendee;
    private ArrayList<DynamicMenu> arrayListDynamicMenu;
    private ArrayList<BlankPage> blankPageArrayList;
    private ArrayList<Menu> menuArrayList = new ArrayList<>();
    private ArrayList<Menu> bottomMenuArrayList = new ArrayList<>();

    private Menu menuHome;
    private Menu menuExplore;

    private FragmentManager fm;
    private FragmentTransaction ft;

    private LinearLayout layoutHeader;
    private ImageView imageHeader;
    private TextView nameHeader;
    private TextView companyHeader;

    private int color;
    private int EVENT_INT;
    public static String tokenShared = "";

    private boolean moduleHomeActive = false;
    private boolean moduleHomeSelected = false;
    private boolean firstTimeApp = true;

    private String API_URL = "https://events-api.example/api/index.php";

    // Permisos App
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    int permsRequestCode = 200;


    // Notification refresh
    public static int totalMesages;

    private Handler handler = new Handler();
    private int FIVE_SECONDS = 5000;
    private Runnable runnable;

    private Handler handlerNewAttendees = new Handler();
    private int secondsNewAttendees = 20000;
    private Runnable runnableNewAttendees;

    private Handler handlerMessageBoard = new Handler();
    private int secondsMessageBoard = 10000;
    private Runnable runnableMessageBoard;

    private Handler handlerNotis = new Handler();
    private int secondsNotis = 10000;
    private Runnable runnableNotis;

    private Handler handlerAccess = new Handler();
    private int secondsAccess = 20000;
    private Runnable runnableAccess;

    private Handler handlerPolls = new Handler();
    private Runnable runnablePolls;

    // Pending meetings and meeting slots, added up in the unread total
    private int meetingsPending, meetingSlotsPending;

    private Fragment fragment = null;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_norralix);
        DynamicFieldsSingleton.mInstance = null;
        PreferencesApp.resetOpen(MapNorralixActivity.this);

        mapFragment = new MapMapFragment();

        tokenShared = PreferencesNorralix.getToken(MapNorralixActivity.this);
        EVENT_INT = PreferencesNorralix.getIdEvent(MapNorralixActivity.this);
        color = PreferencesNorralix.getColor(MapNorralixActivity.this);

        // Universal Image Loader
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        ImageLoader.getInstance().init(config);

        // Toolbar
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        allIdAttendee = new ArrayList<>();

        arrayListDynamicMenu = new ArrayList<>();
        blankPageArrayList = new ArrayList<>();
        menuArrayList = new ArrayList<>();

        // Manejo de la base de datos
        eventDatabase = EventDatabase.getInstance(MapNorralixActivity.this);
        daoFactory = new DAOFactory();
        attendeeDAOImplem = daoFactory.createAttendeeDAO();
        meetmapDAOImplem = daoFactory.createMeetmapDAO();
        boardsMessagesDAOImplem = daoFactory.createBoardsMessagesDAOImplem();
        boardsDAOImplem = daoFactory.createBoardsDAOImplem();
        messagesDAOImplem = daoFactory.createMessageDAOImplem();
        attendeeChatsDAOImplem = daoFactory.createAttendeeMessagesDAOImplem();
        dynamicMenuDAOImplem = daoFactory.createDynamicMenuDAOImplem();
        blankPageDAOImplem = daoFactory.createBlankPageDAOImplem();
        menuDAOImplem = daoFactory.createMenuDAOImplem();
        accessControl2ScanDAOImplem = daoFactory.createAccessControl2ScanDAOImplem();
        pollsNotSendDAOImplem = daoFactory.createPollsNotSendDAOImplem();



        // Tomo el attendee actual
        currentAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(MapNorralixActivity.this)));

        // Guardo los ids de todos los attendees en allIdAttendee
        ArrayList<Attendee> listAllAttendees = attendeeDAOImplem.select(eventDatabase);
        for(int i=0; i<listAllAttendees.size();i++) {
            allIdAttendee.add(String.valueOf(listAllAttendees.get(i).getId()));
        }

        // Tomo el meetmap de la base de datos
        meetmap = meetmapDAOImplem.selectMeetmapById(eventDatabase, PreferencesNorralix.getIdEvent(MapNorralixActivity.this));

        // Drawer Layout
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(
                MapNorralixActivity.this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Instancio los modulos del menú
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(MapNorralixActivity.this);

        // Set currentAttendee
        changeHeader();



        android.view.Menu modulesMenu = navigationView.getMenu();
        for (int i = 0; i < modulesMenu.size(); i++) {
            MenuItem item_i = modulesMenu.getItem(i);
            item_i.setVisible(false);
        }

        menuArrayList = menuDAOImplem.select(eventDatabase);
        for (Menu menu_item : menuArrayList) {

            if(menu_item.getId_nav() == R.id.nav_home){
                menuHome = menu_item;
            }

            if(menu_item.getId_nav() == R.id.nav_explorar){
                menuExplore = menu_item;
            }

            if (menu_item.getId_nav() != 0) {

                switch (menu_item.getId_nav()) {

                    case R.id.nav_board:
                        navigationView.getMenu().removeItem(menu_item.getId_nav());
                    case R.id.nav_notifications:
                        navigationView.getMenu().removeItem(menu_item.getId_nav());
                    case R.id.nav_meetings:
                        navigationView.getMenu().removeItem(menu_item.getId_nav());
                    case R.id.nav_meetings_slots:
                        navigationView.getMenu().removeItem(menu_item.getId_nav());
                }

                if (PreferencesNorralix.getPermsSocialNetworks(getApplicationContext())){
                    if(menu_item.getSocial() == 1) continue;
                }else{
                    if(menu_item.getId_nav() == R.id.nav_network) continue;
                }

                TextView textView = new TextView(MapNorralixActivity.this);
                Intent intent = new Intent();
                intent.putExtra("id_page", menu_item.getId_page());

                if(menu_item.getLocation() == 1)
                    modulesMenu.add(R.id.group2,menu_item.getId_nav(), 1, menu_item.getTitle())
                            .setIcon(menu_item.getIcon()).setCheckable(true).setIntent(intent)
                            .setVisible(false).setActionView(textView);
                else
                    modulesMenu.add(R.id.group2,menu_item.getId_nav(), 1, menu_item.getTitle())
                            .setIcon(menu_item.getIcon()).setCheckable(true).setIntent(intent)
                            .setActionView(textView);

                if (menu_item.getLocation() == 1 || menu_item.getLocation() == 2) {
                    if (menu_item.getId_nav() == R.id.nav_home)
                        moduleHomeActive = true;

                    if(menu_item.getId_nav() == R.id.nav_explorar || menu_item.getId_nav() == R.id.nav_home){
                    }else
                        bottomMenuArrayList.add(menu_item);
                }

            }

        }

        navigationView.getMenu().findItem(R.id.nav_norralix).setVisible(true);

        fm = getSupportFragmentManager();
        ft = fm.beginTransaction();

        textViewBoard = (TextView) navigationView.getMenu().findItem(R.id.nav_board).getActionView();
        textViewBoard.setGravity(Gravity.CENTER_VERTICAL);
        textViewBoard.setTypeface(null, Typeface.BOLD);
        textViewBoard.setTextColor(getResources().getColor(R.color.rojo));

        textViewNotis = (TextView) navigationView.getMenu().findItem(R.id.nav_notifications).getActionView();
        textViewNotis.setGravity(Gravity.CENTER_VERTICAL);
        textViewNotis.setTypeface(null, Typeface.BOLD);
        textViewNotis.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetings = (TextView) navigationView.getMenu().findItem(R.id.nav_meetings).getActionView();
        textViewMeetings.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetings.setTypeface(null, Typeface.BOLD);
        textViewMeetings.setTextColor(getResources().getColor(R.color.rojo));

        textViewMeetingSlots = (TextView) navigationView.getMenu().findItem(R.id.nav_meetings_slots).getActionView();
        textViewMeetingSlots.setGravity(Gravity.CENTER_VERTICAL);
        textViewMeetingSlots.setTypeface(null, Typeface.BOLD);
        textViewMeetingSlots.setTextColor(getResources().getColor(R.color.rojo));



        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(false);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawer(Gravity.START);
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });


        // set the number of unread messages
        if(!tokenShared.equals("")){
            geUnreadMessageBoard();
        }

        if(firstTimeApp) {
            AccesPageAPI accesPageAPI = new AccesPageAPI(MapNorralixActivity.this, 21);
            accesPageAPI.addInteraction();
            firstTimeApp = false;
        }


        // Check Version Marshmallow (Permisos en tiempo de ejecución)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(PERMISSIONS_STORAGE, permsRequestCode);
        }

        navigationView.getMenu().getItem(1).setChecked(true);

        // Bottom Navigation Bar
        dynamicBottomBar();
        if(getIntent().hasExtra("type")) {



            String type = getIntent().getStringExtra("type");
            switch (type) {
                case "message":
                    bottomNavigation.setCurrentItem(messagesPosition);
                    break;
                case "board": {
                    navigationView.getMenu().findItem(R.id.nav_board).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_board));
                    break;
                }
                case "noti": {
                    navigationView.getMenu().findItem(R.id.nav_notifications).setChecked(true);
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_notifications));
                    break;
                }
                case "meet": {
                    if (PreferencesNorralix.getPermsMeetings(getApplicationContext())) {
                        navigationView.getMenu().findItem(R.id.nav_meetings).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings));
                    } else if (PreferencesNorralix.getPermsMeetingSlots(getApplicationContext())) {
                        navigationView.getMenu().findItem(R.id.nav_meetings_slots).setChecked(true);
                        onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_meetings_slots));
                    }
                    break;
                }
            }
        }

        handlerAccess.postDelayed(runnableAccess = new Runnable() {
            public void run() {
                getAccessNotSend();
                handlerAccess.postDelayed(this, secondsAccess);
            }
        }, 1000);

        handlerPolls.removeCallbacksAndMessages(null);
        handlerPolls.postDelayed(runnablePolls = new Runnable() {
            public void run() {
                getPollsNotSend();
                handlerPolls.postDelayed(this, 10000);
            }
        }, 10000);

        getAttendeesIDs();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permsRequestCode && grantResults.length > 0) {
            boolean readAccepted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            boolean writeAccepted = grantResults[1] == PackageManager.PERMISSION_GRANTED;
            boolean cameraAccepted = grantResults[2] == PackageManager.PERMISSION_GRANTED;
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent a = new Intent(Intent.ACTION_MAIN);
            a.addCategory(Intent.CATEGORY_HOME);
            a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(a);
            moveTaskToBack(true);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Cerrar menú lateral o acción de botón de regreso
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (moduleHomeActive) {
                if (!moduleHomeSelected) {
                    onNavigationItemSelected(navigationView.getMenu().findItem(R.id.nav_home));
                    return true;
                } else {
                    Intent a = new Intent(Intent.ACTION_MAIN);
                    a.addCategory(Intent.CATEGORY_HOME);
                    a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(a);
                    return true;
                }
            } else {
                Intent a = new Intent(Intent.ACTION_MAIN);
                a.addCategory(Intent.CATEGORY_HOME);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(a);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.map_norralix_bubbles, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.change_to_list) {

            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, new MapExploreFragment());
            ft.commit();

            listMeetmap = true;
            return true;

        } else if (id == R.id.change_to_bubbles) {

            fm = getSupportFragmentManager();
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, mapFragment);
            ft.commit();


            listMeetmap = false;
            return true;

        } else if (id == R.id.map_search) {
            startActivity(new Intent(getApplicationContext(), SearchActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        fragment = null;
        moduleHomeSelected = false;

        // Analytics
        Intent i = item.getIntent();
        if (i != null && i.hasExtra("id_page")) {
            int id_page = i.getIntExtra("id_page", 0);
            if (id_page != 0) {
                AccesPageAPI accesPageAPI = new AccesPageAPI(MapNorralixActivity.this, id_page);
                accesPageAPI.addInteraction();
            }
        }

        setTitle(item.getTitle());

        switch (id) {

            case R.id.nav_explorar:
                if (listMeetmap) {
                    fragment = new MapExploreFragment();
                } else {
                    fragment = mapFragment;
                }
                ChangeColor(color);
                break;
            case R.id.nav_home:
                moduleHomeSelected = true;
                fragment = new MapHomeFragment();
                ChangeColor(color);
                break;

            case R.id.nav_notifications:
                fragment = new MapNotificationsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_messages:
                fragment = new MapMessagesFragment();
                ChangeColor(color);
                break;

            case R.id.nav_board:
                fragment = new MapBoardFragment();
                ChangeColor(color);
                break;

            case R.id.nav_doc:
                fragment = new MapDocumentsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_my_doc:
                fragment = new MapMyDocumentsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_surveys:
                fragment = new MapSurveysFragment();
                ChangeColor(color);
                break;

            case R.id.nav_leads:
                fragment = new MapLeadsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_leads_nm:
                fragment = new MapLeadsNMFragment();
                ChangeColor(color);
                break;

            case R.id.nav_meetings_slots:
                fragment = new MapMeetingsSlotsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_meetings:
                fragment = new MapMeetingsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_esurveys:
                fragment = new MapESurveysFragment();
                ChangeColor(color);
                break;

            case R.id.nav_my_badge:
                fragment = new MapMyBadgeFragment();
                ChangeColor(color);
                break;

            case R.id.nav_qa:
                fragment = new MapQAFragment();
                ChangeColor(color);
                break;

            case R.id.nav_polls:
                fragment = new MapNativePollsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_qr:
                fragment = new MapQRFragment();
                ChangeColor(color);
                break;

            case R.id.nav_favorites:
                fragment = new MapFavoritesFragment();
                ChangeColor(color);
                break;

            case R.id.nav_companies:
                fragment = new MapCompaniesFragment();
                ChangeColor(color);
                break;

            case R.id.nav_delegates:
                fragment = new MapDelegatesFragment();
                ChangeColor(color);
                break;

            case R.id.nav_speakers:
                fragment = new MapSpeakersFragment();
                ChangeColor(color);
                break;

            case R.id.nav_network:
                fragment = new MapSocialNetworksFragment();
                ChangeColor(color);
                break;

            case R.id.nav_facebook:
                fragment = MapWebViewFragment.newInstance(meetmap.getUrlFacebook(), "");
                ChangeColor(color);
                break;

            case R.id.nav_twitter:
                fragment = MapWebViewFragment.newInstance(meetmap.getUrlTwitter(), "");
                ChangeColor(color);
                break;

            case R.id.nav_instagram:
                fragment = MapWebViewFragment.newInstance(meetmap.getUrlInstagram(), "");
                ChangeColor(color);
                break;

            case R.id.nav_youtube:
                fragment = MapWebViewFragment.newInstance(meetmap.getUrlYoutube(), "");
                ChangeColor(color);
                break;

            case R.id.nav_periscope:
                fragment = MapWebViewFragment.newInstance(meetmap.getUrlPeriscope(), "");
                ChangeColor(color);
                break;


            case R.id.nav_contact:
                fragment = new MapContactFragment();
                ChangeColor(color);
                break;

            case R.id.nav_info:
                fragment = new MapEventInfoFragment();
                ChangeColor(color);
                break;

            case R.id.nav_agenda:
                fragment = new MapAgendaFragment();
                ChangeColor(color);
                break;

            case R.id.nav_access_control:
                fragment = new MapAccessControl2Fragment();
                ChangeColor(color);
                break;

            case R.id.nav_notes:
                fragment = new MapNotesFragment();
                ChangeColor(color);
                break;

            case R.id.nav_exhibition_map:
                fragment = new MapExhibitionMapFragment();
                ChangeColor(color);
                break;

            case R.id.nav_sponsors:
                fragment = new MapSponsorsFragment();
                ChangeColor(color);
                break;

            case R.id.nav_exhibition_list:
                fragment = new MapExhibitorListFragment();
                ChangeColor(color);
                break;

            case R.id.nav_profile:
                fragment = new MapProfileFragment();
                ChangeColor(color);
                break;

            case R.id.nav_gallery:
                fragment = new MapGalleryFragment();
                ChangeColor(color);
                break;

            case R.id.nav_tickets:
                fragment = new MapTicketsFragment();
                ChangeColor(color);
                break;


            case R.id.nav_norralix:
                LISessionManager.getInstance(getApplicationContext()).clearSession();
                PreferencesNorralix.setMessage("", MapNorralixActivity.this);
                PreferencesNorralix.setState(0, MapNorralixActivity.this);
                PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, 0);
                PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, 0);

                // Eliminar mensajes
                messagesDAOImplem.delete(eventDatabase);
                // Eliminar chat
                attendeeChatsDAOImplem.delete(eventDatabase);

                Intent intent = new Intent(MapNorralixActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                String content = "https://www.google.com";
                for (Menu menu_item : menuArrayList) {
                    if (item.getItemId() == menu_item.getId_nav()) {
                        switch (menu_item.getType()) {
                            case 1:
                                content = menu_item.getContent();
                                setTitle(menu_item.getTitle());
                                fragment = MapWebViewFragment.newInstance(content, menu_item.getTitle());
                                ChangeColor(color);
                                break;
                            case 2:
                                moduleHomeSelected = true;
                                PreferencesApp.openUrl(menu_item.getContent(), getApplicationContext());
                                break;

                        }
                    }
                }
                break;
        }

        if (fragment != null && item.getItemId() != R.id.nav_norralix) {
            ft = fm.beginTransaction();
            ft.replace(R.id.content_map, fragment);
            ft.commit();

            DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawer.closeDrawer(GravityCompat.START);
        }

        return true;
    }

    private void dynamicBottomBar() {

        // Create items
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        final int half = bottomMenuArrayList.size() / 2;

        if(menuHome != null) {
            bottomMenuArrayList.add(half,menuHome);
        }else if(menuExplore != null){
            bottomMenuArrayList.add(half,menuExplore);
        }

        int position = 0;
        int home = 0;
        for (Menu menu_ : bottomMenuArrayList){
            if(menu_.getId_nav() == R.id.nav_home || menu_.getId_nav() == R.id.nav_explorar){
                home = position;
            }
            if(menu_.getId_nav() == R.id.nav_messages){
                messagesPosition = position;
            }
            AHBottomNavigationItem item = new AHBottomNavigationItem(menu_.getTitle(), menu_.getIcon());
            bottomNavigation.addItem(item);
            position++;
        }

        // Set listeners
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                Menu selectedMenu = bottomMenuArrayList.get(position);
                onNavigationItemSelected(navigationView.getMenu().findItem(selectedMenu.getId_nav()));
                AccesPageAPI accesPageAPI = new AccesPageAPI(getApplicationContext(), selectedMenu.getId_page());
                accesPageAPI.addInteraction();
                setTitle(selectedMenu.getTitle());
                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
            }
        });

        bottomNavigation.setCurrentItem(home);
        bottomNavigation.setDefaultBackgroundColor(PreferencesNorralix.getColor(getApplicationContext()));
        bottomNavigation.setAccentColor(Color.parseColor("#FFFFFF"));
        bottomNavigation.setInactiveColor(Color.parseColor("#70ffffff"));

    }

    // Change data and image of the header
    public void changeHeader() {
        View hView = navigationView.getHeaderView(0);
        layoutHeader = (LinearLayout) hView.findViewById(R.id.layoutHeader);
        layoutHeader.setBackgroundColor(PreferencesNorralix.getColor(MapNorralixActivity.this));
        imageHeader = (ImageView) hView.findViewById(R.id.imageHeader);
        nameHeader = (TextView) hView.findViewById(R.id.nameHeader);
        companyHeader = (TextView) hView.findViewById(R.id.companyHeader);

        final Handler handler = new Handler();
        final int delay = 100;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Attendee currentAttendee = attendeeDAOImplem.selectAttendee(eventDatabase, Integer.parseInt(PreferencesNorralix.getId(MapNorralixActivity.this)));

                if (currentAttendee.getId() != 0) {
                    nameHeader.setText(currentAttendee.getName() + " " + currentAttendee.getLastName());
                    companyHeader.setText(currentAttendee.getCompany());
                    if (!currentAttendee.getImg().equals("")) {
                        Picasso.with(getApplicationContext())
                                .load(currentAttendee.getImg())
                                .transform(new RoundedBitmap.BitmapTransform())
                                .into(imageHeader);
                    }
                } else {
                    handler.postDelayed(this, delay * 40);
                }
            }
        }, delay);
    }

    /**
     * 3 Bubbles (search-list-map)
     */
    @Override
    public void onBubbleClicked(int indexClickedBubble, final ArrayList<Attendee> attendeeArrayList) {
        Intent intent = new Intent(MapNorralixActivity.this, DetailAttendeeActivity.class);
        Bundle b = new Bundle();
        intent.putExtra("listaAttendees", attendeeArrayList);
        intent.putExtra("indexAttendee", indexClickedBubble);
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onMidBubbleClicked(String url) {
        PreferencesApp.openUrl(url, getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerAccess.removeCallbacksAndMessages(null);
        handlerPolls.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        handlerNewAttendees.removeCallbacksAndMessages(null);
        handlerMessageBoard.removeCallbacksAndMessages(null);
        handlerNotis.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // reset Notification
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        PreferencesNorralix.setNoti("", MapNorralixActivity.this);

        // Automatically starts the check again every 5 secs!
        handler.postDelayed(runnable = new Runnable() {
            public void run() {
                if (meetmap != null) { // no consultar si no ha cargado: syncServices

                    if (PreferencesNorralix.getPermsMessages(getApplicationContext()) && !tokenShared.equals("")) {

                        if (messagesPosition >= 0) {
                            getAttendeesChats();
                        }

                    }
                }
                handler.postDelayed(this, FIVE_SECONDS);
            }
        }, 0);

        // Reschedules itself every 20 secs without fetching new attendees
        handlerNewAttendees.postDelayed(runnableNewAttendees = new Runnable() {
            public void run() {
                handlerNewAttendees.postDelayed(this, secondsNewAttendees);
            }
        }, secondsNewAttendees);

        // Automatically starts the check new messages board 10 secs!
        handlerMessageBoard.postDelayed(runnableMessageBoard = new Runnable() {
            public void run() {
                if (!tokenShared.equals("")) {
                    geUnreadMessageBoard();
                }
                handlerMessageBoard.postDelayed(this, secondsMessageBoard);
            }
        }, 1000);

        // Automatically starts the check new notis 10 secs!
        handlerNotis.postDelayed(runnableNotis = new Runnable() {
            public void run() {
                if (!tokenShared.equals("")) {
                    geUnreadNotis();
                    getPendingMeetings();
                    getPendingMeetingSlots();
                }
                handlerNotis.postDelayed(this, secondsNotis);
            }
        }, 1000);

        getAccessNotSend();


    }

    /*
     * getAttendees SERVER API
     */
    private void getNewAttendees() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetNewAttendees(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_event");
                params.put("event", String.valueOf(EVENT_INT));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    /*
     * Method to Parse the Formated Server JSON data
     * In case of reponse is correct, update local database with the attendees data
     **/
    private void parseJSONgetNewAttendees(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error_code == 0) {
            JSONArray results = jsonObject.getJSONArray("results");
            for (int i = 0; i < total; i++) {

                JSONObject obj = results.getJSONObject(i);
                Attendee attendee = new Attendee();

                int id = obj.getInt("id");
                int indexOf = allIdAttendee.indexOf(String.valueOf(id));
                allIdAttendee.add(String.valueOf(id));
                String name = obj.getString("name");
                int deactivated = obj.getInt("deactivated");
                String last_name = obj.getString("last_name");
                String position = obj.getString("position");
                String company = obj.getString("company");
                String img = obj.getString("img");
                int role = obj.getInt("role");
                String description = obj.getString("description");
                String web = obj.getString("web");
                String linkedin = obj.getString("linkedin");
                String twitter = obj.getString("twitter");
                String facebook = obj.getString("facebook");
                String behance = obj.getString("behance");
                String youtube = obj.getString("youtube");
                String soundcloud = obj.getString("soundcloud");
                String contactMail = obj.getString("contactmail");
                String instagram = obj.getString("instagram");
                int is_vip = obj.getInt("is_vip");
                int is_sponsor = obj.getInt("is_sponsor");
                int is_speaker = obj.getInt("is_speaker");
                int is_exhibitor = obj.getInt("is_exhibitor");
                int score = obj.getInt("score");
                int order = obj.getInt("order");
                JSONArray subroles_json = obj.getJSONArray("subroles");
                ArrayList<Integer> subroles = new ArrayList<>();
                for(int j=0;j<subroles_json.length();++j) {
                    subroles.add(subroles_json.getInt(j));
                }

                attendee.setId(id);
                attendee.setName(name);
                attendee.setDeactivated(deactivated);
                attendee.setLastname(last_name);
                attendee.setPosition(position);
                attendee.setCompany(company);
                attendee.setImg(img);
                attendee.setRole(role);
                attendee.setDescription(description);
                attendee.setWeb(web);
                attendee.setLinkedin(linkedin);
                attendee.setTwitter(twitter);
                attendee.setFacebook(facebook);
                attendee.setBehance(behance);
                attendee.setYoutube(youtube);
                attendee.setContactmail(contactMail);
                attendee.setInstagram(instagram);
                attendee.setVip(is_vip);
                attendee.setSponsor(is_sponsor);
                attendee.setSpeaker(is_speaker);
                attendee.setExhibitor(is_exhibitor);
                attendee.setFavorite(0);
                attendee.setNote("");
                attendee.setSoundCloud(soundcloud);
                attendee.setOrder(order);
                attendee.setScore(score);
                attendee.setSubroles(subroles.toString().replace(" ", ""));

                if(indexOf==-1) {
                    attendeeDAOImplem.insert(attendee, eventDatabase);
                }else {
                    int favorite = attendeeDAOImplem.selectAttendee(eventDatabase, attendee.getId()).getFavorite();
                    String note = attendeeDAOImplem.selectAttendee(eventDatabase, attendee.getId()).getNote();
                    attendee.setFavorite(favorite);
                    attendee.setNote(note);
                    attendeeDAOImplem.updateAttendee(attendee, eventDatabase);
                }


            }
        }
    }

    @Override
    public void clickMenuItem(DynamicMenu item) {
        navigationView.getMenu().findItem(item.getId_nav()).setChecked(true);
        onNavigationItemSelected(navigationView.getMenu().findItem(item.getId_nav()));
        setTitle(item.getName());
    }

    /*
     * getAttendees SERVER API
     */
    private void getAttendeesIDs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("bbbbbbbbbbbbbbb", ""+response);

                        new parseAttendeeIDs().execute(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "attendee_get_ids");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAttendeesIDs(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        ArrayList<Attendee> listAllAttendees = new ArrayList<Attendee>(attendeeDAOImplem.select(eventDatabase));
        ArrayList<Integer> listIds = new ArrayList<Integer>();

        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error_code == 0) {
            JSONArray results = jsonObject.getJSONArray("results");

            for (int i = 0; i < results.length(); i++) {
                listIds.add(results.getInt(i));
            }

            for(Attendee attendee : listAllAttendees) {
                if(!listIds.contains(attendee.getId())) {
                    attendeeDAOImplem.deleteAttendee(eventDatabase, attendee.getId());
                }
            }

        }
    }


    /*
     * GetAttendeesChats SERVER API
     */
    private void getAttendeesChats() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetAttendeesChats(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "chat_get_list");
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("device", "android");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));

                return params;
            }
        };


        VolleySingleton.getInstance(MapNorralixActivity.this).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetAttendeesChats(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        int news = 0;

        if (error_code == 0) {
            totalMesages = 0;
            JSONArray results = jsonObject.getJSONArray("results");


            for (int i = 0; i < total; i++) {
                JSONObject obj = results.getJSONObject(i);

                news = obj.getInt("news");
                totalMesages += news;

            }

            if (totalMesages == 0) {
                bottomNavigation.setNotification(new AHNotification(), messagesPosition);
            } else {

                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                AHNotification notification = new AHNotification.Builder()
                                        .setText("" + totalMesages)
                                        .setBackgroundColor(Color.RED)
                                        .setTextColor(Color.WHITE)
                                        .build();
                                bottomNavigation.setNotification(notification, messagesPosition);
                            }
                        },
                        200);
            }
        }
    }

    /*
     * getUnreadMessageBoard SERVER API
     */
    private void geUnreadMessageBoard() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgeUnreadtMessageBoard(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "board_get_all_messages_news_count");
                params.put("event", String.valueOf(EVENT_INT));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgeUnreadtMessageBoard(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error_code == 0) {
            JSONObject results = jsonObject.getJSONObject("result");

            int count = results.getInt("total_news");
            PreferencesNorralix.setBoardsNoRead(MapNorralixActivity.this, count);
            if (count == 0)
                textViewBoard.setText("");
            else {
                textViewBoard.setText("");
                textViewBoard.setText("" + count);
            }
            if (PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0) {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        }
    }

    // Nofications
    public void geUnreadNotis() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgeUnreadNotis(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "notification_get_news");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", tokenShared);
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgeUnreadNotis(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error_code == 0) {
            PreferencesNorralix.setNotisNoRead(MapNorralixActivity.this, total);
            if (total == 0)
                textViewNotis.setText("");
            else {
                textViewNotis.setText("");
                textViewNotis.setText("" + total);
            }
            if (PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0) {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }
        }
    }


    // Meetings
    private void getPendingMeetings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetPendingMeetings(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_get_all");
                params.put("event", "" + PreferencesNorralix.getIdEvent(getApplicationContext()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetPendingMeetings(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error_code == 0) {

            JSONArray results = jsonObject.getJSONArray("results");

            int cont = 0;

            for (int i = 0; i < total; i++) {
                JSONObject obj = results.getJSONObject(i);
                if (obj.getInt("status") == 0) {
                    cont++;
                }
            }

            if (cont == 0)
                textViewMeetings.setText("");
            else {
                textViewMeetings.setText("");
                textViewMeetings.setText("" + cont);
            }
            meetingsPending = cont;
            PreferencesNorralix.setMeetsPending(MapNorralixActivity.this, meetingsPending + meetingSlotsPending);
            if (PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0) {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }

        }
    }

    // Meetings slots
    private void getPendingMeetingSlots() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONgetPendingMeetingSlots(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "meeting_slots_get_all");
                params.put("event", "" + PreferencesNorralix.getIdEvent(getApplicationContext()));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));

                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONgetPendingMeetingSlots(String response) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);

        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");
        int total = jsonObject.getInt("total");

        if (error_code == 0) {

            JSONArray results = jsonObject.getJSONArray("results");

            int cont = 0;

            for (int i = 0; i < total; i++) {
                JSONObject obj = results.getJSONObject(i);
                if (obj.getInt("status") == 0) {
                    cont++;
                }
            }

            if (cont == 0)
                textViewMeetingSlots.setText("");
            else {
                textViewMeetingSlots.setText("");
                textViewMeetingSlots.setText("" + cont);
            }
            meetingSlotsPending = cont;
            PreferencesNorralix.setMeetsPending(MapNorralixActivity.this, meetingsPending + meetingSlotsPending);
            if (PreferencesNorralix.getTotalNoRead(MapNorralixActivity.this) == 0) {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer);
            } else {
                toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_drawer_noti);
            }

        }
    }

    /*
     * Access Control
     */
    public void getAccessNotSend() {

        ArrayList<Map<String, Integer>> arrayList = new ArrayList<>();

        ArrayList<AccessControl2Scan> accessControl2ScanArrayList = new ArrayList<>();
        accessControl2ScanArrayList.clear();
        accessControl2ScanArrayList.addAll(accessControl2ScanDAOImplem.selectNoSend(eventDatabase));

        ArrayList<String> stringsId = new ArrayList<>();

        for (AccessControl2Scan accessControl2Scan : accessControl2ScanArrayList) {
            Map<String, Integer> parametros = new HashMap<>();
            stringsId.add(String.valueOf(accessControl2Scan.getId()));
            parametros.put("user", accessControl2Scan.getId());
            parametros.put("room", accessControl2Scan.getRoom());
            parametros.put("session", 0);
            arrayList.add(parametros);
        }

        String ids = TextUtils.join(",", stringsId);
        Log.d("ttttttttttttttt", "" + ids);

        if (stringsId.size() > 0)
            setAccessControlScan(ids, stringsId, arrayList);

    }

    private void setAccessControlScan(final String ids, final ArrayList<String> stringsId, final ArrayList<Map<String, Integer>> arrayList) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("ttttttttttttttt", response);
                        try {
                            parseJSONsetAccessControlScan(response, stringsId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "access_control_add_scans");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("scans", String.valueOf(new JSONArray(arrayList)));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONsetAccessControlScan(String response, ArrayList<String> stringsId) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error_code == 0) {

            new addAccessControlScan().execute(stringsId);

        }
    }

    private class addAccessControlScan extends AsyncTask<ArrayList<String>, String, String> {
        @Override
        protected String doInBackground(ArrayList<String>... params) {


            for (String id : params[0]) {
                accessControl2ScanDAOImplem.updateSend(eventDatabase, Integer.valueOf(id));
            }

            return null;
        }
    }

    public void getPollsNotSend() {

        if(eventDatabase==null) return;
        if(pollsNotSendDAOImplem==null) return;

        ArrayList<PollNotSend> pollNotSendArrayList = pollsNotSendDAOImplem.selectPollsNotSend(eventDatabase);
        for (PollNotSend pollNotSend : pollNotSendArrayList) {
            votePoll(pollNotSend);
            Log.d("bbbbbbbbbbbbbbbb", ""+pollNotSend.toString());
        }

    }

    private void votePoll(final PollNotSend pollNotSend) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, API_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            parseJSONvotePoll(response, pollNotSend);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                //Creando parámetros
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "poll_vote");
                params.put("event", String.valueOf(PreferencesNorralix.getIdEvent(getApplicationContext())));
                params.put("token", PreferencesNorralix.getToken(getApplicationContext()));
                params.put("poll", String.valueOf(pollNotSend.getPoll()));
                params.put("answer", String.valueOf(pollNotSend.getAnswer()));
                return params;
            }
        };

        VolleySingleton.getInstance(getApplicationContext()).addToRequestQueue(stringRequest);
    }

    private void parseJSONvotePoll(String response, PollNotSend poll) throws JSONException {
        JSONObject jsonObject = new JSONObject(response);
        int error_code = jsonObject.getInt("error");
        String error_name = jsonObject.getString("error_name");

        if (error_code == 0) {

            poll.setSend(1);
            pollsNotSendDAOImplem.insert(poll,eventDatabase);
        }
    }

    public class parseAttendeeIDs extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                parseJSONgetAttendeesIDs(params[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    private void ChangeColor(int color) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(color));
        }
    }
}
