/*
 * Defines the SQLite schema for the app's local store through Android's SQLiteOpenHelper, handed
 * out as one shared helper by getInstance. The helper opens nothing by itself: the framework calls
 * onCreate when the file is first opened, and onUpgrade when the stored version is lower than
 * DATABASE_VERSION. onCreate runs one CREATE TABLE statement per table. onUpgrade drops every one
 * of those tables and then calls onCreate, so an upgrade always ends with the current schema and
 * empty tables. The SQL text lives in paired create and drop constants so that the two lists can
 * be kept in step.
 */
package com.norralix.expogrow.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Every CREATE string below has a matching DROP string. A table added to onCreate must also get
 * its drop in onUpgrade; otherwise, on upgraded installs, the old table survives and the CREATE
 * TABLE that follows fails because the name already exists.
 */
public class EventDatabase extends SQLiteOpenHelper
{
    /**
     * The number is written into the database file. Raising it makes the next open call onUpgrade,
     * which wipes every table. Setting it below the stored value reaches SQLiteOpenHelper's
     * default onDowngrade, which this class does not override and which throws.
     */
    public static final int DATABASE_VERSION = 101;
    /**
     * Resolved inside the app's databases directory. Changing the name makes the helper start a
     * new, empty file and leaves the old one on disk.
     */
    private static final String DATABASE_NAME = "mm_3819.db";
    /**
     * Created on first use and kept for the life of the process; reads and writes of it go through
     * the synchronized getInstance.
     */
    private static EventDatabase mInstance;

    /**
     * Synchronized so that two threads calling at the same moment cannot both see null and build
     * two helpers. The application context is kept rather than ctx, so the long-lived instance
     * does not hold on to an Activity; ctx must not be null. Objects built with the public
     * constructor are not cached here.
     */
    public static synchronized EventDatabase getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new EventDatabase(ctx.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Only records the context, name and version. The file is opened, and onCreate or onUpgrade
     * run, later, on the first getReadableDatabase or getWritableDatabase call.
     */
    public EventDatabase(Context context)
    {
        // Passing a null factory makes queries return the default SQLiteCursor.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /* ============================================================================================ CONSTANTE */

    private final String CREATE_TABLE_ATTENDEE = "CREATE TABLE Attendee(id INTEGER PRIMARY KEY,event INTEGER,dynamic_fields TEXT,name TEXT,deactivated INTEGER,lastname TEXT,position TEXT,company TEXT,img TEXT,role INTEGER,description TEXT,web TEXT,linkedin TEXT,twitter TEXT,facebook TEXT,behance TEXT,youtube TEXT,contactmail TEXT,instagram TEXT,is_vip INTEGER,is_sponsor INTEGER,is_speaker INTEGER,is_exhibitor INTEGER,is_organizer INTEGER,is_favorite INTEGER,sponsor_category INTEGER,perms_leads INTEGER,note TEXT, qr_public TEXT, score INTEGER, orderTime INTEGER, subroles TEXT, soundcloud TEXT);";
    /**
     * Attendee is keyed by id as INTEGER PRIMARY KEY, so a second insert with the same id fails
     * unless the caller asks for a replace or ignore conflict strategy.
     */
    private final String DROP_TABLE_ATTENDEE = "DROP TABLE IF EXISTS Attendee";
    /**
     * blankPage is created by the public static CREATE_TABLE_BLANK_PAGE further down, while its
     * drop lives here; onCreate and onUpgrade use both.
     */
    private final String DROP_TABLE_BLANK_PAGE = "DROP TABLE IF EXISTS blankPage";

    /**
     * meetings and meetingsSlot have the same columns, except that only meetingsSlot has location.
     */
    private final String CREATE_TABLE_MEETINGS = "CREATE TABLE meetings(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT,comment INTEGER,status INTEGER,user_get INTEGER,user_set INTEGER,user INTEGER,sender TEXT);";
    private final String DROP_TABLE_MEETINGS = "DROP TABLE IF EXISTS meetings";

    private final String CREATE_TABLE_MEETINGS_SLOTS = "CREATE TABLE meetingsSlot(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT,comment INTEGER,location INTEGER,status INTEGER,user_get INTEGER,user_set INTEGER,user INTEGER,sender TEXT);";
    private final String DROP_TABLE_MEETINGS_SLOTS = "DROP TABLE IF EXISTS meetingsSlot";

    private final String CREATE_TABLE_SLOTS = "CREATE TABLE slot(id INTEGER PRIMARY KEY,date TEXT,time_start TEXT,time_end TEXT,location TEXT);";
    private final String DROP_TABLE_SLOTS = "DROP TABLE IF EXISTS slot";

    /**
     * Has the same columns as Attendee plus noRead, but id is not a PRIMARY KEY here. The table
     * therefore accepts several rows with one id, and rowid is its only unique key. A column added
     * to one of the two attendee tables is not added to the other.
     */
    private final String CREATE_TABLE_ATTENDEE_MESSAGES = "CREATE TABLE Attendee_messages(id INTEGER,event INTEGER,dynamic_fields TEXT,name TEXT,deactivated INTEGER,lastname TEXT,position TEXT,company TEXT,img TEXT,role INTEGER,description TEXT,web TEXT,linkedin TEXT,twitter TEXT,facebook TEXT,behance TEXT,youtube TEXT,contactmail TEXT,instagram TEXT,is_vip INTEGER,is_sponsor INTEGER,is_speaker INTEGER,is_exhibitor INTEGER,is_organizer INTEGER,is_favorite INTEGER,sponsor_category INTEGER,perms_leads INTEGER,note TEXT, qr_public TEXT, score INTEGER, orderTime INTEGER, subroles TEXT, noRead INTEGER, soundcloud TEXT);";
    private final String DROP_TABLE_ATTENDEE_MESSAGES = "DROP TABLE IF EXISTS Attendee_messages";

    /**
     * AUTOINCREMENT makes SQLite hand out an id higher than any it has used before, even after
     * deletes, and it tracks this in the sqlite_sequence table. roles, catSponsor, catAgenda,
     * Agenda and board behave the same way.
     */
    private final String CREATE_TABLE_MEETMAP = "CREATE TABLE Meetmap(id INTEGER PRIMARY KEY AUTOINCREMENT,joined INTEGER,title TEXT,subtitle TEXT,description TEXT,event_code TEXT,web TEXT,location TEXT,city TEXT,address TEXT,color TEXT,data_disable INTEGER,data_start TEXT,data_end TEXT,closed INTEGER,logo TEXT,background TEXT,logo_ball TEXT,map_points TEXT,url_linkedin TEXT,contact_text TEXT,perms_access_code INTEGER,access_code TEXT,url_twitter TEXT,url_intagram TEXT,url_facebook TEXT,url_periscope TEXT,url_youtube TEXT,perms_twitter INTEGER,perms_instagram INTEGER,perms_facebook INTEGER,perms_periscope INTEGER,perms_yotube INTEGER,join_mode INTEGER,perms_meeting INTEGER,perms_meeting_slots INTEGER,perms_badge INTEGER,perms_polls INTEGER,perms_qa INTEGER,perms_home INTEGER,perms_companies INTEGER,perms_delegates INTEGER,perms_network INTEGER,perms_notis INTEGER,perms_agenda_rating INTEGER,perms_contact INTEGER,perms_agenda INTEGER,perms_boards INTEGER,perms_messages INTEGER,perms_sponsors INTEGER,perms_gallery INTEGER,perms_documents INTEGER,perms_surveys INTEGER,perms_map_exhibitor INTEGER,perms_list_exhibitor INTEGER,perms_speakers INTEGER);";
    private final String DROP_TABLE_MEETMAP = "DROP TABLE IF EXISTS Meetmap";

    private final String CREATE_TABLE_ROLES = "CREATE TABLE roles(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color TEXT);";
    private final String DROP_TABLE_ROLES = "DROP TABLE IF EXISTS roles";

    /**
     * scanner, access, access2, access2scan, menu, dynamicJoin and blankPage declare no key at
     * all. They accept duplicate rows, which are told apart only by rowid.
     */
    private final String CREATE_TABLE_SCAN = "CREATE TABLE scanner(name TEXT ,last_name TEXT ,position TEXT ,company TEXT ,email TEXT);";
    private final String DROP_TABLE_SCAN = "DROP TABLE IF EXISTS scanner";

    private final String CREATE_TABLE_ACCESS_CONTROL = "CREATE TABLE access(user INTEGER,date TEXT);";
    private final String DROP_TABLE_ACCESS_CONTROL = "DROP TABLE IF EXISTS access";

    private final String CREATE_TABLE_ACCESS_CONTROL2 = "CREATE TABLE access2(id INTEGER,name TEXT,email TEXT,token TEXT);";
    private final String DROP_TABLE_ACCESS_CONTROL2 = "DROP TABLE IF EXISTS access2";

    private final String CREATE_TABLE_ACCESS_CONTROL_SCAN = "CREATE TABLE access2scan(id INTEGER,token TEXT,name TEXT,email TEXT,room INTEGER,send INTEGER);";
    private final String DROP_TABLE_ACCESS_CONTROL_SCAN = "DROP TABLE IF EXISTS access2scan";

    /**
     * Named menu, which makes it a separate table from the DynamicMenu table that
     * CREATE_TABLE_MENU creates further down.
     */
    private final String CREATE_TABLE_MENU2 = "CREATE TABLE menu(id INTEGER,id_nav INTEGER,title TEXT,icon INTEGER,type INTEGER,admin INTEGER,social INTEGER,pro INTEGER,athome INTEGER,location INTEGER,id_page INTEGER,content TEXT);";
    private final String DROP_TABLE_MENU2 = "DROP TABLE IF EXISTS menu";

    private final String CREATE_TABLE_CATSPONSORS = "CREATE TABLE catSponsor(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,sort INTEGER,color TEXT);";
    private final String DROP_TABLE_CATSPONSORS = "DROP TABLE IF EXISTS catSponsor";

    private final String CREATE_TABLE_CATAGENDA = "CREATE TABLE catAgenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,name TEXT,color TEXT);";
    private final String DROP_TABLE_CATAGENDA = "DROP TABLE IF EXISTS catAgenda";

    /**
     * Lead stores only ids; a repeated id is rejected because it is the primary key.
     */
    private final String CREATE_TABLE_LEADS = "CREATE TABLE Lead(id INTEGER PRIMARY KEY);";
    private final String DROP_TABLE_LEADS = "DROP TABLE IF EXISTS Lead";

    private final String CREATE_TABLE_AGENDA = "CREATE TABLE Agenda(id INTEGER PRIMARY KEY AUTOINCREMENT,id_event INTEGER,name TEXT,desc TEXT,list_speakers TEXT,location TEXT,speakers TEXT,date TEXT,time_start TEXT,time_end TEXT,my INTEGER,categories TEXT, rated REAL ,times_rated INTEGER, limited INTEGER, capacity INTEGER, assistants INTEGER, url TEXT, my_rated INTEGER);";
    private final String DROP_TABLE_AGENDA = "DROP TABLE IF EXISTS Agenda";

    private final String CREATE_TABLE_MESSAGES = "CREATE TABLE messages(id INTEGER PRIMARY KEY,chat_to INTEGER,sender TEXT,message TEXT,utc INTEGER,date TEXT,type INTEGER,file TEXT,readed INTEGER);";
    private final String DROP_TABLE_MESSAGES = "DROP TABLE IF EXISTS messages";

    private final String CREATE_TABLE_NOTIS = "CREATE TABLE notifications(id INTEGER PRIMARY KEY,date TEXT,message TEXT,user INTEGER);";
    private final String DROP_TABLE_NOTIS = "DROP TABLE IF EXISTS notifications";

    private final String CREATE_TABLE_MESSAGES_BOARDS = "CREATE TABLE messageBoard(id INTEGER PRIMARY KEY,id_board INTEGER,user INTEGER,message TEXT,date TEXT,readed INTEGER, reply_of INTEGER, times_liked INTEGER, liked INTEGER);";
    private final String DROP_TABLE_MESSAGES_BOARDS = "DROP TABLE IF EXISTS messageBoard";

    private final String CREATE_TABLE_BOARDS = "CREATE TABLE board(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,color TEXT,private INTEGER,readed INTEGER,desc TEXT,disabled INTEGER);";
    private final String DROP_TABLE_BOARDS = "DROP TABLE IF EXISTS board";

    private final String CREATE_TABLE_EVENTS = "CREATE TABLE Event(id INTEGER PRIMARY KEY, name TEXT, logo TEXT);";
    private final String DROP_TABLE_EVENTS = "DROP TABLE IF EXISTS Event";

    private final String CREATE_TABLE_MENU = "CREATE TABLE DynamicMenu(id INTEGER PRIMARY KEY,name TEXT, icon TEXT, url TEXT);";
    private final String DROP_TABLE_MENU = "DROP TABLE IF EXISTS DynamicMenu";

    private final String CREATE_TABLE_DOCUMENTS = "CREATE TABLE documents(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, file TEXT, session INTEGER, my_doc INTEGER, folder INTEGER, format TEXT);";
    private final String DROP_TABLE_DOCUMENTS = "DROP TABLE IF EXISTS documents";

    /**
     * documents.folder is a plain INTEGER with no constraint tying it to docFolders.id, so
     * deleting a folder row leaves its documents pointing at an id that no longer exists.
     */
    private final String CREATE_TABLE_DOCUMENTS_FOLDER = "CREATE TABLE docFolders(id INTEGER PRIMARY KEY,name TEXT);";
    private final String DROP_TABLE_DOCUMENTS_FOLDER = "DROP TABLE IF EXISTS docFolders";

    private final String CREATE_TABLE_SURVEYS = "CREATE TABLE surveys(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, uri TEXT, sort INTEGER);";
    private final String DROP_TABLE_SURVEYS = "DROP TABLE IF EXISTS surveys";

    private final String CREATE_TABLE_JOIN = "CREATE TABLE dynamicJoin(id INTEGER,title TEXT, type INTEGER, ref TEXT, placeholder TEXT, is_required INTEGER, is_filter INTEGER, at_edit_profile INTEGER, is_main INTEGER, join_options TEXT, value TEXT, at_join INTEGER);";
    private final String DROP_TABLE_JOIN = "DROP TABLE IF EXISTS dynamicJoin";

    private final String CREATE_TABLE_ROOM = "CREATE TABLE rooms(id INTEGER PRIMARY KEY,name TEXT);";
    private final String DROP_TABLE_ROOM = "DROP TABLE IF EXISTS rooms";

    private final String CREATE_TABLE_ESURVEYS = "CREATE TABLE esurveys(id INTEGER PRIMARY KEY,name TEXT, desc TEXT, clsoed INTEGER);";
    private final String DROP_TABLE_ESURVEYS = "DROP TABLE IF EXISTS esurveys";

    private final String CREATE_TABLE_TICKETS = "CREATE TABLE Ticket(id INTEGER PRIMARY KEY,subject TEXT,message TEXT,date TEXT,state INTEGER,rate INTEGER);";
    private final String DROP_TABLE_TICKETS = "DROP TABLE IF EXISTS Ticket";

    private final String CREATE_TABLE_POLLS = "CREATE TABLE poll(id INTEGER PRIMARY KEY,question TEXT,screen INTEGER,results INTEGER,closed INTEGER,state INTEGER,play INTEGER,votes INTEGER,my_vote TEXT,answers TEXT);";
    private final String DROP_TABLE_POLLS = "DROP TABLE IF EXISTS poll";

    /**
     * Keyed by poll, so this table holds at most one row per poll.
     */
    private final String CREATE_TABLE_POLLS_NOT_SEND = "CREATE TABLE pollNotSend(poll INTEGER PRIMARY KEY,answer INTEGER,send INTEGER);";
    private final String DROP_TABLE_POLLS_NOT_SEND = "DROP TABLE IF EXISTS pollNotSend";

    /**
     * Unlike the other statements, this one is public and static, so code outside this class can
     * run it without an instance. onCreate still runs it along with the rest.
     */
    public static final String CREATE_TABLE_BLANK_PAGE = "CREATE TABLE blankPage(id INTEGER, title TEXT, type INTEGER, to2 INTEGER, icon INTEGER, content TEXT);";

    /**
     * SQLiteOpenHelper calls this once, when the file has no schema version yet, inside a
     * transaction it opened. If any execSQL throws, the whole schema is rolled back and no version
     * is written, so the next open tries again. None of these statements declares a foreign key,
     * so the order of the calls does not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(CREATE_TABLE_ATTENDEE);
        db.execSQL(CREATE_TABLE_ATTENDEE_MESSAGES);
        db.execSQL(CREATE_TABLE_MEETMAP);
        db.execSQL(CREATE_TABLE_ROLES);
        db.execSQL(CREATE_TABLE_CATAGENDA);
        db.execSQL(CREATE_TABLE_AGENDA);
        db.execSQL(CREATE_TABLE_MESSAGES);
        db.execSQL(CREATE_TABLE_BOARDS);
        db.execSQL(CREATE_TABLE_MESSAGES_BOARDS);
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_DOCUMENTS);
        db.execSQL(CREATE_TABLE_MENU);
        db.execSQL(CREATE_TABLE_SURVEYS);
        db.execSQL(CREATE_TABLE_CATSPONSORS);
        db.execSQL(CREATE_TABLE_NOTIS);
        db.execSQL(CREATE_TABLE_SCAN);
        db.execSQL(CREATE_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(CREATE_TABLE_BLANK_PAGE);
        db.execSQL(CREATE_TABLE_MEETINGS);
        db.execSQL(CREATE_TABLE_MEETINGS_SLOTS);
        db.execSQL(CREATE_TABLE_SLOTS);
        db.execSQL(CREATE_TABLE_ACCESS_CONTROL);
        db.execSQL(CREATE_TABLE_LEADS);
        db.execSQL(CREATE_TABLE_MENU2);
        db.execSQL(CREATE_TABLE_JOIN);
        db.execSQL(CREATE_TABLE_ACCESS_CONTROL2);
        db.execSQL(CREATE_TABLE_ACCESS_CONTROL_SCAN);
        db.execSQL(CREATE_TABLE_ROOM);
        db.execSQL(CREATE_TABLE_ESURVEYS);
        db.execSQL(CREATE_TABLE_TICKETS);
        db.execSQL(CREATE_TABLE_POLLS);
        db.execSQL(CREATE_TABLE_POLLS_NOT_SEND);
    }

    /**
     * oldVersion and newVersion are not read: an upgrade from any older version drops all tables
     * and rebuilds them, so every locally stored row is lost. IF EXISTS keeps a drop from failing
     * when the old install never had that table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        db.execSQL(DROP_TABLE_ATTENDEE);
        db.execSQL(DROP_TABLE_ATTENDEE_MESSAGES);
        db.execSQL(DROP_TABLE_MEETMAP);
        db.execSQL(DROP_TABLE_ROLES);
        db.execSQL(DROP_TABLE_CATAGENDA);
        db.execSQL(DROP_TABLE_AGENDA);
        db.execSQL(DROP_TABLE_MESSAGES);
        db.execSQL(DROP_TABLE_BOARDS);
        db.execSQL(DROP_TABLE_MESSAGES_BOARDS);
        db.execSQL(DROP_TABLE_EVENTS);
        db.execSQL(DROP_TABLE_MENU);
        db.execSQL(DROP_TABLE_DOCUMENTS);
        db.execSQL(DROP_TABLE_SURVEYS);
        db.execSQL(DROP_TABLE_CATSPONSORS);
        db.execSQL(DROP_TABLE_NOTIS);
        db.execSQL(DROP_TABLE_SCAN);
        db.execSQL(DROP_TABLE_DOCUMENTS_FOLDER);
        db.execSQL(DROP_TABLE_BLANK_PAGE);
        db.execSQL(DROP_TABLE_MEETINGS);
        db.execSQL(DROP_TABLE_MEETINGS_SLOTS);
        db.execSQL(DROP_TABLE_SLOTS);
        db.execSQL(DROP_TABLE_ACCESS_CONTROL);
        db.execSQL(DROP_TABLE_LEADS);
        db.execSQL(DROP_TABLE_MENU2);
        db.execSQL(DROP_TABLE_JOIN);
        db.execSQL(DROP_TABLE_ACCESS_CONTROL2);
        db.execSQL(DROP_TABLE_ACCESS_CONTROL_SCAN);
        db.execSQL(DROP_TABLE_ROOM);
        db.execSQL(DROP_TABLE_ESURVEYS);
        db.execSQL(DROP_TABLE_TICKETS);
        db.execSQL(DROP_TABLE_POLLS);
        db.execSQL(DROP_TABLE_POLLS_NOT_SEND);
        // Recreates the tables within the same transaction the framework opened for the upgrade,
        // so the new version number is kept only if both the drops and the creates succeed.
        onCreate(db);
    }
}
