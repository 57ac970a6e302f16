/*
 * Robolectric tests that drive the main screen through its navigation drawer and check the agenda,
 * documents, search, my documents and gallery screens against rows held by the server. Helpers lay
 * views out at a fixed size so lists create their rows, join the texts of those rows, fire
 * pull-to-refresh directly, and read back the intent a document click starts. Several tests edit
 * server rows or the saved token part-way through, then check what each screen shows before and
 * after a refresh.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norralix.expogrow.adapter.AgendaAdapter;
import com.norralix.expogrow.adapter.AgendaAdapter2;
import com.norralix.expogrow.adapter.GalleryAdapter;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Gallery;
import com.norralix.expogrow.sqlite.EventDatabase;

import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Agenda (day tabs, my agenda, category filter, session detail), documents, folders, search, my documents, gallery. */
public class AgendaDocumentsGalleryTest extends AppTest {

    /**
     * Robolectric lays nothing out on its own, so without this a RecyclerView or ListView has no
     * children and getChildAt returns null. Exact 1080×1920 specs give every screen the same size.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Selects the drawer item as a tap would, lets pending work settle, then returns whatever
     * fragment now fills content_map.
     */
    private Fragment open(MapNorralixActivity main, int item) throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** The list of the agenda's day tab, laid out. */
    private RecyclerView day(MapNorralixActivity main, int tab) throws Exception {
        // Settles first so the pager's fragments have views. getItem must return the fragment
        // already shown, since its view is read; a fresh fragment would have none.
        settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        layout(pager);
        RecyclerView list = (RecyclerView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler_agenda);
        layout(list);
        return list;
    }

    /** The texts of the view with the given id in each row of a list. */
    private static String shown(ViewGroup list, int id) {
        // Only rows that fit in the laid-out height are read, top to bottom, e.g. "A, B, C"; an
        // empty list gives "".
        layout(list);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            texts.append(i == 0 ? "" : ", ").append(((TextView) list.getChildAt(i).findViewById(id)).getText());
        return texts.toString();
    }

    /** Pull-to-refresh: the listener the pull gesture ends in (Robolectric does not end the spinner's view animation). */
    private void pull(View screen, int refreshId) throws Exception {
        // The private listener field of the support SwipeRefreshLayout is read by reflection. If
        // the library renamed it, getDeclaredField would throw NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(refreshId))).onRefresh();
        settle();
    }

    /** The file of the document the screen opened (ACTION_VIEW) and the document whose click the stand-in counted. */
    private String opened(android.app.Activity from) throws Exception {
        // getNextStartedActivity hands out each started intent once, so every call reads the next
        // one. The result joins the file URL and the clicked document's id with a space. Exactly
        // one click row is required, so each test may open at most one document.
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        waitFor(() -> rows("interactions", "action", "add_click_doc").length() == 1);
        return view.getDataString() + " " + rows("interactions", "action", "add_click_doc").getJSONObject(0).getString("document");
    }

    @Test
    public void agendaShowsSessionsByDayMineAndByCategory() throws Exception {
        MapNorralixActivity main = mainScreen();
        MapAgendaFragment agenda = (MapAgendaFragment) open(main, R.id.nav_agenda);
        // Two day tabs in the pager.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals("Opening keynote, Smart irrigation workshop, Networking lunch", shown(day(main, 0), R.id.agendaName));
        // The second row of day 0, the workshop, lists two speakers joined by a comma.
        assertEquals("David Stone, Elena Costa", ((TextView) day(main, 0).getChildAt(1).findViewById(R.id.agendaSpeaker)).getText().toString());
        assertEquals("Vertical farming panel, Closing and awards", shown(day(main, 1), R.id.agendaName));

        // "My agenda" keeps one session on each day.
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.menu_agenda_my));
        assertEquals("Opening keynote", shown(day(main, 0), R.id.agendaName));
        assertEquals("Vertical farming panel", shown(day(main, 1), R.id.agendaName));
        // Switching back to all sessions means the category filter below works on the full list.
        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.menu_agenda_all));

        agenda.onOptionsItemSelected(new RoboMenuItem(R.id.menu_agenda_filter));
        // The filter screen is launched by hand with the intent the agenda started, and its result
        // is handed back through receiveResult.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        FilterAgendaActivity filter = launch(FilterAgendaActivity.class, pick.intent);
        RecyclerView categories = (RecyclerView) filter.findViewById(R.id.recycler_filter_agenda);
        assertEquals("Keynote, Workshop, Networking", shown(categories, R.id.listSubrole));
        // Row 1 is the Workshop category; picking it finishes the filter at once.
        categories.getChildAt(1).performClick();
        assertTrue(filter.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        // The chosen category shows as a chip, and each day keeps only sessions of that category.
        assertEquals("Workshop", shown((RecyclerView) main.findViewById(R.id.listFilterAgenda), R.id.listSubrole));
        assertEquals("Smart irrigation workshop", shown(day(main, 0), R.id.agendaName));
        assertEquals("Vertical farming panel", shown(day(main, 1), R.id.agendaName));
        // Hiding the filter restores all three day-0 sessions.
        main.findViewById(R.id.hideFilterAgenda).performClick();
        assertEquals(3, day(main, 0).getAdapter().getItemCount());
    }

    @Test
    public void sessionDetailShowsSpeakersAndDocumentsRatesAndLeavesMyAgenda() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_doc);
        open(main, R.id.nav_agenda);
        day(main, 0).getChildAt(0).performClick();
        final AgendaDetailActivity detail = follow(main, AgendaDetailActivity.class);
        // Opening session 201 records exactly one interaction for it.
        assertEquals(1, rows("interactions", "content", 201).length());
        assertEquals("Opening keynote", ((TextView) detail.findViewById(R.id.agenda_detail_name)).getText().toString());
        final ViewGroup speakers = (ViewGroup) detail.findViewById(R.id.layout_agenda_detail_speakers);
        // The speakers are added asynchronously; once there are three children, the third is David
        // Stone's row.
        waitFor(() -> speakers.getChildCount() == 3);
        assertEquals("David Stone", ((TextView) speakers.getChildAt(2).findViewById(R.id.itemNameContactAttendee)).getText().toString());
        speakers.getChildAt(2).performClick();
        assertEquals(DetailAttendeeActivity.class.getName(), started(detail).getComponent().getClassName());
        assertEquals("Keynote slides", shown((RecyclerView) detail.findViewById(R.id.agenda_detail_documents), R.id.detail_agenda_document));
        ((RecyclerView) detail.findViewById(R.id.agenda_detail_documents)).getChildAt(0).performClick();
        assertEquals("https://expogrow.example/docs/302.pdf 302", opened(detail));

        final TextView rated = (TextView) detail.findViewById(R.id.agenda_detail_rated);
        // An average of 4.5 over 2 rates.
        assertEquals("4.5 (2)", rated.getText().toString());
        RatingBar stars = (RatingBar) detail.findViewById(R.id.agenda_detail_rate);
        // Laying out the whole window gives the RatingBar a width and height, so the touch x below
        // is not 0.
        layout(detail.getWindow().getDecorView());
        long t = SystemClock.uptimeMillis();
        // A down and up at 70% of the bar's width, on its middle, stores a rate of 4. The average
        // then becomes (4.5×2 + 4)/3 = 13/3 ≈ 4.33, shown as "4.3 (3)".
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            stars.dispatchTouchEvent(MotionEvent.obtain(t, t, action, stars.getWidth() * 0.7f, stars.getHeight() / 2f, 0));
        waitFor(() -> rated.getText().toString().equals("4.3 (3)"));
        assertEquals(4, rows("session_rates", "user", 101).getJSONObject(0).getInt("rate"));

        Button my = (Button) detail.findViewById(R.id.agenda_detail_my);
        assertEquals("Remove from my agenda", my.getText().toString());
        // Session 201 starts in the user's agenda; the click removes it there and on the server.
        my.performClick();
        waitFor(() -> my.getText().toString().equals("Add to my agenda"));
        assertEquals(0, rows("agenda_my", "session", 201).length());
        detail.finish();
        ((MapAgendaFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_map)).onOptionsItemSelected(new RoboMenuItem(R.id.menu_agenda_my));
        // With 201 gone, the my-agenda view of day 0 shows no rows.
        assertEquals("", shown(day(main, 0), R.id.agendaName));
    }

    @Test
    public void aFullLimitedSessionRefusesUntilAPlaceIsFree() throws Exception {
        // Capacity is cut to 1 before the screen opens, while session 202 already holds attendee
        // 103, so it reads 1 / 1.
        rows("sessions", "id", 202).getJSONObject(0).put("capacity", 1);
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_agenda);
        day(main, 0).getChildAt(1).performClick();
        AgendaDetailActivity detail = follow(main, AgendaDetailActivity.class);
        final TextView places = (TextView) detail.findViewById(R.id.agenda_detail_capacity);
        assertEquals("Places taken: 1 / 1", places.getText().toString());
        final Button my = (Button) detail.findViewById(R.id.agenda_detail_my);
        my.performClick();
        // The refusal shows a toast, leaves the button as it was, and keeps 103 as the only holder
        // on the server.
        waitFor(() -> "Session full".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Add to my agenda", my.getText().toString());
        assertEquals(103, rows("agenda_my", "session", 202).getJSONObject(0).getInt("user"));
        assertEquals(1, rows("agenda_my", "session", 202).length());

        server.table("agenda_my").remove(2); // the other attendee (103) leaves the session
        my.performClick();
        waitFor(() -> my.getText().toString().equals("Remove from my agenda"));
        // 101 now holds the single place, so the count stays 1 / 1.
        assertEquals("Places taken: 1 / 1", places.getText().toString());
        assertEquals(101, rows("agenda_my", "session", 202).getJSONObject(0).getInt("user"));
    }

    @Test
    public void agendaAndDocumentsKeepWhatTheyFetchedUntilPulled() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_agenda);
        open(main, R.id.nav_doc);
        // These server edits come after both screens have fetched once; reopening from the drawer
        // must show the earlier data until a pull.
        rows("sessions", "id", 201).getJSONObject(0).put("name", "Opening keynote (moved)");
        // A copy of document 301 becomes 306 "Floor plan"; copying through toString leaves 301
        // itself unchanged.
        server.table("documents").put(new JSONObject(rows("documents", "id", 301).getJSONObject(0).toString()).put("id", 306).put("name", "Floor plan"));

        Fragment docs = open(main, R.id.nav_doc);
        assertEquals("Event guide", shown((RecyclerView) main.findViewById(R.id.recycler_documents), R.id.detail_agenda_document));
        pull(docs.getView(), R.id.swipeRefreshDocs);
        assertEquals("Event guide, Floor plan", shown((RecyclerView) main.findViewById(R.id.recycler_documents), R.id.detail_agenda_document));

        Fragment agenda = open(main, R.id.nav_agenda);
        assertEquals("Opening keynote", ((TextView) day(main, 0).getChildAt(0).findViewById(R.id.agendaName)).getText().toString());
        pull(agenda.getView(), R.id.swipeRefreshAgenda);
        assertEquals("Opening keynote (moved)", ((TextView) day(main, 0).getChildAt(0).findViewById(R.id.agendaName)).getText().toString());
    }

    @Test
    public void aReplyRefusedByTheServerKeepsWhatWasFetched() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_agenda);
        // The real token is kept for restoring later; "expired" makes the server refuse requests.
        String token = PreferencesNorralix.getToken(context);
        PreferencesNorralix.setToken(context, "expired");
        // The documents screen is visited once under the refused token, then again with the real
        // one, which must show the event's document.
        open(main, R.id.nav_doc);
        PreferencesNorralix.setToken(context, token);
        Fragment docs = open(main, R.id.nav_doc);
        assertEquals("Event guide", shown((RecyclerView) main.findViewById(R.id.recycler_documents), R.id.detail_agenda_document));

        // From here every pull is refused, and documents, folders, my documents and agenda must
        // each keep what they show.
        PreferencesNorralix.setToken(context, "expired");
        pull(docs.getView(), R.id.swipeRefreshDocs);
        assertEquals("Event guide", shown((RecyclerView) main.findViewById(R.id.recycler_documents), R.id.detail_agenda_document));
        assertEquals("Regulations, Press", shown((RecyclerView) main.findViewById(R.id.recycler_documents_folder), R.id.document_folder_name));
        pull(open(main, R.id.nav_my_doc).getView(), R.id.swipeRefreshDocs);
        assertEquals("My invoice", shown((RecyclerView) main.findViewById(R.id.recycler_documents), R.id.detail_agenda_document));
        pull(open(main, R.id.nav_agenda).getView(), R.id.swipeRefreshAgenda);
        assertEquals("Opening keynote, Smart irrigation workshop, Networking lunch", shown(day(main, 0), R.id.agendaName));

        // so do replies whose last row lacks a field
        PreferencesNorralix.setToken(context, token);
        // The counts below read the local database, not the screen. Category 3 loses its colour
        // and session 205 its description, yet all 3 categories and 5 sessions stay stored.
        rows("session_categories", "id", 3).getJSONObject(0).remove("color");
        pull(open(main, R.id.nav_agenda).getView(), R.id.swipeRefreshAgenda);
        assertEquals(3, new DAOFactory().createCatAgendaDAOImplem().select(EventDatabase.getInstance(context)).size());
        rows("sessions", "id", 205).getJSONObject(0).remove("desc");
        pull(open(main, R.id.nav_agenda).getView(), R.id.swipeRefreshAgenda);
        assertEquals(5, new DAOFactory().createAgendaDAOImplem().select(EventDatabase.getInstance(context)).size());
        // Document 304 loses its format and folder 2 its name; the folders list must still show
        // both names.
        rows("documents", "id", 304).getJSONObject(0).remove("format");
        rows("folders", "id", 2).getJSONObject(0).remove("name");
        pull(open(main, R.id.nav_doc).getView(), R.id.swipeRefreshDocs);
        assertEquals("Regulations, Press", shown((RecyclerView) main.findViewById(R.id.recycler_documents_folder), R.id.document_folder_name));
        pull(open(main, R.id.nav_my_doc).getView(), R.id.swipeRefreshDocs);
        assertEquals("My invoice", shown((RecyclerView) main.findViewById(R.id.recycler_documents), R.id.detail_agenda_document));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnSpeakersAndThumbnail() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_agenda);
        RecyclerView list = day(main, 0);
        AgendaAdapter2 adapter = (AgendaAdapter2) list.getAdapter();
        // The holder at position 2, the lunch, is rebound first to the workshop, which has
        // speakers, then back to the lunch.
        AgendaAdapter2.MyViewHolder row = (AgendaAdapter2.MyViewHolder) list.findViewHolderForAdapterPosition(2);
        adapter.bindViewHolder(row, 1); // the workshop's speakers are still looked up when the row
        adapter.bindViewHolder(row, 2); // is reused for the lunch, which has none
        // The ListView adapter goes through the same case: position 2 is drawn into the view made
        // for position 1.
        AgendaAdapter sessions = new AgendaAdapter(main, MapAgendaFragment.agendas, R.layout.item_listview_agenda, EventDatabase.getInstance(main), new DAOFactory().createAttendeeDAO());
        View item = sessions.getView(1, null, list);
        sessions.getView(2, item, list);

        ArrayList<Gallery> galleries = new ArrayList<>();
        // Two albums: the first has a thumbnail URL, the second an empty one. The second is drawn
        // into the first's row, so its placeholder must survive Picasso delivering the first
        // image.
        for (String thumb : new String[]{server.url() + "/img/cover.png", ""}) {
            Gallery gallery = new Gallery();
            gallery.setName("Album");
            gallery.setDate("");
            gallery.setThumb(thumb);
            galleries.add(gallery);
        }
        GalleryAdapter albums = new GalleryAdapter(main, galleries, R.layout.item_listview_gallery);
        View album = albums.getView(1, albums.getView(0, null, null), null);
        // Each round moves the looper clock 250 ms and gives Picasso's threads time to hand back
        // results.
        for (int i = 0; i < 20; i++) { // Picasso hands its loads over in batches, 200 ms apart on the clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        // The lunch shows no speakers in either adapter, and the album row keeps the gallery
        // placeholder.
        assertEquals("", row.speakers.getText().toString());
        assertEquals("", ((TextView) item.findViewById(R.id.agendaSpeaker)).getText().toString());
        assertEquals(R.drawable.ic_menu_gallery, shadowOf(((ImageView) album.findViewById(R.id.imageGallery)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void documentsShowTheEventsFilesAndFoldersAndOpenThem() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_doc);
        RecyclerView files = (RecyclerView) main.findViewById(R.id.recycler_documents), folders = (RecyclerView) main.findViewById(R.id.recycler_documents_folder);
        assertEquals("Event guide", shown(files, R.id.detail_agenda_document));
        // The event shows one loose document and two folders.
        assertEquals("Regulations, Press", shown(folders, R.id.document_folder_name));
        files.getChildAt(0).performClick();
        assertEquals("https://expogrow.example/docs/301.pdf 301", opened(main));
    }

    @Test
    public void folderShowsItsDocuments() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_doc);
        RecyclerView folders = (RecyclerView) main.findViewById(R.id.recycler_documents_folder);
        layout(folders);
        // Row 1 is the Press folder.
        folders.getChildAt(1).performClick();
        MapDocumentsActivity folder = follow(main, MapDocumentsActivity.class);
        assertEquals("Press", folder.getTitle().toString());
        RecyclerView files = (RecyclerView) folder.findViewById(R.id.recycler_documents);
        assertEquals("Press kit", shown(files, R.id.detail_agenda_document));
        files.getChildAt(0).performClick();
        assertEquals("https://expogrow.example/docs/304.zip 304", opened(folder));
    }

    @Test
    public void searchFindsDocumentsByName() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_doc).onOptionsItemSelected(new RoboMenuItem(R.id.menu_doc_search));
        MapDocumentsSearchActivity search = follow(main, MapDocumentsSearchActivity.class);
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recycler_docs_search);
        // All 5 documents are listed before anything is typed.
        assertEquals(5, found.getAdapter().getItemCount());
        EditText words = (EditText) search.findViewById(R.id.search_agenda_edittext);
        words.setText("zzz");
        assertEquals(0, found.getAdapter().getItemCount());
        // A leading space and upper case still match "Keynote slides", so the search trims the
        // text and ignores case.
        words.setText(" SLIDES");
        assertEquals("Keynote slides", shown(found, R.id.detail_agenda_document));
        found.getChildAt(0).performClick();
        assertEquals("https://expogrow.example/docs/302.pdf 302", opened(search));
        // Closing the search lists all 5 again.
        search.findViewById(R.id.search_agenda_close).performClick();
        assertEquals(5, found.getAdapter().getItemCount());
    }

    @Test
    public void myDocumentsShowOnlyMine() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_my_doc);
        RecyclerView files = (RecyclerView) main.findViewById(R.id.recycler_documents);
        // Only the user's own document, 305, is listed.
        assertEquals("My invoice", shown(files, R.id.detail_agenda_document));
        files.getChildAt(0).performClick();
        assertEquals("https://expogrow.example/docs/305.pdf 305", opened(main));
    }

    @Test
    public void galleryAlbumOpensItsPhotosFullScreen() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_gallery);
        ListView albums = (ListView) main.findViewById(R.id.listMapGallery);
        assertEquals("Opening day, Awards", shown(albums, R.id.itemNameGallery));
        // The first album has 4 photos, and the grid below shows the same count.
        assertEquals("4 photos", ((TextView) albums.getChildAt(0).findViewById(R.id.totalGallery)).getText().toString());
        albums.performItemClick(albums.getChildAt(0), 0, 0);
        GalleryActivity gallery = follow(main, GalleryActivity.class);
        // Opening album 1301 records one interaction for it.
        assertEquals(1, rows("interactions", "content", 1301).length());
        assertEquals("Opening day", gallery.getTitle().toString());
        GridView photos = (GridView) gallery.findViewById(R.id.grid_gallery);
        assertEquals(4, photos.getAdapter().getCount());
        assertEquals(server.url() + "/img/opening-1.png", photos.getAdapter().getItem(0));

        // Position 2 opens the full-screen pager at its third photo.
        photos.performItemClick(null, 2, 2);
        ViewPager full = (ViewPager) gallery.findViewById(R.id.viewPagerGallery);
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(2, full.getCurrentItem());
        assertEquals(server.url() + "/img/opening-3.png",
                ((android.support.v4.app.FragmentPagerAdapter) full.getAdapter()).getItem(full.getCurrentItem()).getArguments().getString("urlMap"));
        // Back with the pager visible only hides the pager; the activity keeps running.
        gallery.onBackPressed();
        assertEquals(View.GONE, full.getVisibility());
        assertFalse(gallery.isFinishing());
    }
}
