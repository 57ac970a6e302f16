/*
 * Exercises the main event screen under Robolectric once sync has run, covering
 * MapNorralixActivity's drawer, bottom bar, home tiles and unread badges. It also covers the
 * search screen, opening by push type, logout, and the sync screen's retry dialog when a server
 * action fails. Most tests start from mainScreen() and tell the visible screen by the simple class
 * name of the fragment in the content_map container. The fake server's tables are seeded and
 * inspected through server.table and rows. The main looper is advanced by hand with idleFor where
 * the screen works on delays.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.notifications.GcmIntentService;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The sync screen, the drawer, the bottom bar, badges, home grid, search and logout. */
public class MainScreenTest extends AppTest {

    /**
     * Returns whichever fragment now occupies the content_map container; tests compare its simple
     * class name or its identity.
     */
    private static Fragment shown(MapNorralixActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /**
     * A drawer badge is the text of the TextView set as that menu item's action view; the cast
     * fails if the item's action view is not a TextView.
     */
    private static String drawerBadge(MapNorralixActivity main, int id) {
        return ((TextView) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(id).getActionView()).getText().toString();
    }

    /**
     * Lays out at an exact 1080 by 1920 so the home grid's RecyclerView has child tiles to click.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    @Test
    public void syncScreenFillsTheDatabaseAndOpensTheMainScreen() throws Exception {
        MapNorralixActivity main = mainScreen();
        EventDatabase db = EventDatabase.getInstance(context);
        // After sync the local database must hold seven attendees and exactly as many menu rows as
        // the server's menu table.
        assertEquals(7, new DAOFactory().createAttendeeDAO().select(db).size());
        assertEquals(server.table("menu").length(), new DAOFactory().createMenuDAOImplem().select(db).size());
        assertTrue(PreferencesNorralix.getPermsMessages(context));
        // Advancing the main looper by 200 ms lets posted work run before the header name and the
        // shown fragment are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Ana Garcia", ((TextView) main.findViewById(R.id.nameHeader)).getText().toString());
        assertEquals("MapHomeFragment", shown(main).getClass().getSimpleName());
        // Empty permission arrays are fed to the result handler, which must not throw on them.
        main.onRequestPermissionsResult(200, new String[0], new int[0]);

        // The first started service carries the key register; running GcmIntentService on that
        // intent must end with exactly one push_tokens row for user 101.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("register", push.getStringExtra("key"));
        org.robolectric.Robolectric.buildIntentService(GcmIntentService.class, push).create().handleIntent();
        waitFor(() -> rows("push_tokens", "user", 101).length() == 1);
    }

    /** The sync screen offers to retry (or go on offline) when the server goes away as it asks for the action. */
    private void syncOffersARetryWhenTheServerGoesAwayAt(String action) throws Exception {
        // The failure is armed after the splash screen is launched and before the sync screen is
        // followed, so it is the sync screen's request for that action that meets it.
        signIn("ana@expogrow.example", "ana12345");
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        serverGoesAwayAt(action);
        SplashScreenMapActivity sync = follow(splash, SplashScreenMapActivity.class);
        settle();
        assertEquals(context.getString(R.string.try_again_message), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Pressing the negative button goes on offline, and the sync screen must then start
        // MapNorralixActivity.
        assertEquals(MapNorralixActivity.class.getName(), started(sync).getComponent().getClassName());
    }

    @Test
    public void syncOffersARetryWhenTheJoinFieldsFail() throws Exception {
        syncOffersARetryWhenTheServerGoesAwayAt("field_get_event");
    }

    @Test
    public void syncOffersARetryWhenTheBlankPagesFail() throws Exception {
        syncOffersARetryWhenTheServerGoesAwayAt("meetmap_get_bp");
    }

    @Test
    public void pushTypeOpensItsModule() throws Exception {
        mainScreen();
        // A type extra of board makes a fresh main screen open on the board fragment.
        MapNorralixActivity opened = launch(MapNorralixActivity.class, new Intent().putExtra("type", "board"));
        assertEquals("MapBoardFragment", shown(opened).getClass().getSimpleName());
    }

    @Test
    public void drawerOpensEachModulesScreen() throws Exception {
        MapNorralixActivity main = mainScreen();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        StringBuilder opened = new StringBuilder();
        // Walks every visible drawer item except nav_norralix, which logs out, and records
        // title=fragment for each, or a dash when the shown fragment did not change.
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            if (!item.isVisible() || item.getItemId() == R.id.nav_norralix) continue;
            Fragment before = shown(main);
            main.onNavigationItemSelected(item);
            settle();
            opened.append(item.getTitle()).append('=').append(shown(main) == before ? "-" : shown(main).getClass().getSimpleName()).append(' ');
        }
        assertEquals("Home=MapHomeFragment Explore=MapExploreFragment Messages=MapMessagesFragment Agenda=MapAgendaFragment "
                + "Event info=MapEventInfoFragment Social networks=MapSocialNetworksFragment Speakers=MapSpeakersFragment "
                + "Sponsors=MapSponsorsFragment Exhibitors=MapExhibitorListFragment Floor plans=MapExhibitionMapFragment "
                + "Channels=MapBoardFragment Gallery=MapGalleryFragment Documents=MapDocumentsFragment My documents=MapMyDocumentsFragment "
                + "Surveys=MapSurveysFragment Contact=MapContactFragment Notifications=MapNotificationsFragment "
                + "Delegates=MapDelegatesFragment Companies=MapCompaniesFragment My badge=MapMyBadgeFragment Leads=MapLeadsFragment "
                + "Leads (NM)=MapLeadsNMFragment Polls=MapNativePollsFragment Q&A=MapQAFragment Meetings=MapMeetingsFragment "
                + "Meeting slots=MapMeetingsSlotsFragment Access control=MapAccessControl2Fragment E-surveys=MapESurveysFragment "
                + "Tickets=MapTicketsFragment Edit profile=MapProfileFragment Notes=MapNotesFragment Favorites=MapFavoritesFragment "
                + "Buy tickets=- ", opened.toString());
        // Buy tickets is the one entry that leaves the fragment unchanged; it starts an
        // ACTION_VIEW intent instead.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
    }

    @Test
    public void bottomBarOpensItsTabsAndHomeTilesOpenTheirModule() throws Exception {
        MapNorralixActivity main = mainScreen();
        AHBottomNavigation bar = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);
        StringBuilder tabs = new StringBuilder();
        // The bar is expected to have three tabs in the order messages, home, agenda.
        for (int i = 0; i < bar.getItemsCount(); i++) {
            bar.setCurrentItem(i);
            settle();
            tabs.append(shown(main).getClass().getSimpleName()).append(' ');
        }
        assertEquals("MapMessagesFragment MapHomeFragment MapAgendaFragment ", tabs.toString());

        // Switches back to the home tab at index 1, then lays out the whole decor view so the
        // tiles exist as children.
        bar.setCurrentItem(1);
        settle();
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.recycler_view_home);
        layout(main.getWindow().getDecorView());
        // The first tile opens the agenda, and the last recorded interaction must carry the page
        // of the agenda menu row.
        tiles.getChildAt(0).performClick();
        settle();
        assertEquals("MapAgendaFragment", shown(main).getClass().getSimpleName());
        org.json.JSONArray visits = server.table("interactions");
        assertEquals(rows("menu", "content", "agenda").getJSONObject(0).getString("page"), visits.getJSONObject(visits.length() - 1).getString("page"));
    }

    @Test
    public void badgesCountWhatIsUnread() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Two seconds of looper time let the counts load: 2 on channels, 1 on notifications and 1
        // on meeting slots.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle();
        assertEquals("2", drawerBadge(main, R.id.nav_board));
        assertEquals("1", drawerBadge(main, R.id.nav_notifications));
        assertEquals("1", drawerBadge(main, R.id.nav_meetings_slots));

        // a slot request to Ana raises the meeting slots badge, a regular meeting request does not
        server.table("slot_meetings").put(new JSONObject().put("id", 1103).put("slot", 1002).put("user_set", 102).put("user_get", 101)
                .put("comment", "").put("status", 0));
        // A new pending slot meeting from user 102 to user 101 must raise the slot badge from 1 to
        // 2 after ten more seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> "2".equals(drawerBadge(main, R.id.nav_meetings_slots)));
        server.table("meetings").put(new JSONObject().put("id", 1203).put("user_set", 102).put("user_get", 101).put("date", "2026-05-13")
                .put("time_start", "10:00:00").put("time_end", "10:30:00").put("comment", "").put("status", 0));
        // A regular meeting request raises the meetings badge to 2, while the slot badge stays at
        // 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> "2".equals(drawerBadge(main, R.id.nav_meetings)));
        assertEquals("2", drawerBadge(main, R.id.nav_meetings_slots));
    }

    @Test
    public void searchFindsAttendeesByNameCompanyOrPosition() throws Exception {
        mainScreen();
        SearchActivity search = launch(SearchActivity.class);
        ((EditText) search.findViewById(R.id.attendeeSearch)).setText("agronom");
        // The query agronom matches one attendee; clicking it starts a screen whose listaAttendees
        // extra holds that one attendee.
        ListView found = (ListView) search.findViewById(R.id.listSearch);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        assertEquals(1, ((java.util.ArrayList<?>) started(search).getSerializableExtra("listaAttendees")).size());
    }

    @Test
    public void logoutForgetsTheSessionAndOpensTheLogin() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Selecting nav_norralix logs out: it opens LoginActivity, resets the stored state to 0
        // and finishes the main screen, and the next launch lands on login as well.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_norralix));
        follow(main, LoginActivity.class);
        assertEquals(0, PreferencesNorralix.getState(context));
        assertTrue(main.isFinishing());
        follow(launch(SplashScreenActivity.class), LoginActivity.class);
    }
}
