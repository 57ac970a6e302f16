/*
 * Exercises the attendee screens of the main activity under Robolectric: the Explore list and its
 * bubble map, the filter activity, profile pages, the drawer's people lists, notes, social tiles
 * and the own-profile editor. Helpers open a drawer item through the navigation handler and return
 * the fragment in the content container. They also run the filter activity by hand and feed its
 * result back, and read names, chips and page texts. The filter keeps its selections between
 * launches, which two tests read back. Bubble tests read private map fields by reflection, to
 * count drawn overlays and to click the map.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.GroundOverlay;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.junit.Test;

import java.time.Duration;

/** Explore list and bubbles with their filter, the attendee profile, the people lists, notes, social networks and own profile. */
public class PeopleTest extends AppTest {

    /**
     * Measures and lays out at an exact 1080x1920, so lists and recyclers create their child rows.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    private static Fragment shown(MapNorralixActivity main) {
        // The fragment now in the content_map container, which is the screen a drawer item
        // switched to.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_map);
    }

    /** Opens a drawer item and returns the screen it shows. */
    private Fragment open(MapNorralixActivity main, int item) throws Exception {
        // Calls the navigation handler with the real drawer menu item, as a tap would, and settles
        // so the new fragment is attached.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        return shown(main);
    }

    /** Opens Explore and gives it the second in which it checks its list against the database. */
    private ListView explore(MapNorralixActivity main) throws Exception {
        open(main, R.id.nav_explorar);
        // One second of looper time runs Explore's delayed check; reading the list any earlier
        // would come before it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (ListView) main.findViewById(R.id.listMapExplore);
    }

    /** The names a list of attendees shows, in order. */
    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        // Reads adapter items, not child views, so no layout is needed and rows out of view are
        // included. Every item must be an Attendee.
        for (int i = 0; i < list.getAdapter().getCount(); i++) s.append(((Attendee) list.getAdapter().getItem(i)).getName()).append(' ');
        return s.toString().trim();
    }

    /** Opens the filter from the toolbar, picks role / sub-role items (0 = all) and suggested, applies it, and hands the result back. */
    private void filter(MapNorralixActivity main, int role, int sector, int interest, boolean suggested) throws Exception {
        // The filter item starts the filter for a result. Robolectric does not run started
        // activities, so the test launches one from a copy of the captured intent.
        shadowOf(main).clickMenuItem(R.id.map_filtrar);
        Intent asked = started(main);
        FilterAttendeeActivity filter = launch(FilterAttendeeActivity.class, new Intent(asked));
        ((Spinner) filter.findViewById(R.id.filter_rol_spinner)).setSelection(role);
        // Children 1 and 3 of the sub-role layout are spinners, with a label before each; child 0
        // is the "Sector" label checked later.
        android.view.ViewGroup subroles = (android.view.ViewGroup) filter.findViewById(R.id.filter_subroles_layout);
        ((Spinner) subroles.getChildAt(1)).setSelection(sector);
        ((Spinner) subroles.getChildAt(3)).setSelection(interest);
        ((Switch) filter.findViewById(R.id.filter_suggested_switch)).setChecked(suggested);
        // Applying must finish the filter with a result code and intent.
        filter.findViewById(R.id.filter_apply_button).performClick();
        assertTrue(filter.isFinishing());
        // Returns the filter's result to the main activity as the answer to the original request.
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        settle();
    }

    private static String chips(RecyclerView chips) {
        // Lays out the whole window from the chip list's root so the chips exist as children, then
        // joins their texts with spaces.
        layout(chips.getRootView());
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chips.getChildCount(); i++) s.append(((TextView) chips.getChildAt(i).findViewById(R.id.listSubrole)).getText()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void exploreFiltersTheListByRoleAndShowsChips() throws Exception {
        MapNorralixActivity main = mainScreen();
        ListView list = explore(main);
        // The unfiltered list holds three attendees, in adapter order.
        assertEquals("Ana Carla Grace", names(list));

        // Role item 1, with no sector, no interest and suggested off, leaves one attendee and
        // shows a single role chip.
        filter(main, 1, 0, 0, false);
        assertEquals("Carla", names(list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFilterList).getVisibility());
        assertEquals("Visitor", chips((RecyclerView) main.findViewById(R.id.listFilterExplore)));

        // Hiding the filters restores the full list and hides the chip bar. It also sets the
        // filter's static rolePosition back to 0, so the next launch starts with no role chosen.
        main.findViewById(R.id.hideFilters).performClick();
        assertEquals("Ana Carla Grace", names(list));
        assertEquals(View.GONE, main.findViewById(R.id.layoutFilterList).getVisibility());
        assertEquals(0, FilterAttendeeActivity.rolePosition);
    }

    @Test
    public void exploreKeepsAFilterAppliedWhileItChecksItsList() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_explorar);
        // The filter is applied before Explore's delayed list check has run.
        filter(main, 1, 0, 0, false);
        ListView list = (ListView) main.findViewById(R.id.listMapExplore);
        // Five seconds later the list must still hold only the filtered attendee, so the check
        // must not reload the full list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Carla", names(list));
    }

    @Test
    public void bubblesShowOnlyTheFilteredAttendees() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_explorar);
        // Switching to bubbles draws one ground overlay per attendee. The private groundOverlays
        // list is read by reflection and watched until it holds all three.
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.change_to_bubbles));
        settle();
        java.lang.reflect.Field field = MapMapFragment.class.getDeclaredField("groundOverlays");
        field.setAccessible(true);
        final java.util.List<?> drawn = (java.util.List<?>) field.get(shown(main));
        waitFor(() -> drawn.size() == 3);

        // Sector item 2 leaves one attendee. The fragment's static allAttendees shrinks to match,
        // and one sector chip is shown.
        filter(main, 0, 2, 0, false);
        waitFor(() -> drawn.size() == 1);
        assertEquals(1, MapMapFragment.allAttendees.size());
        assertEquals("Technology", chips((RecyclerView) main.findViewById(R.id.listFilterBubbles)));
        field = MapMapFragment.class.getDeclaredField("googleMapAttendee");
        field.setAccessible(true);
        ((GoogleMap) field.get(shown(main))).click(((GroundOverlay) drawn.get(0)).getBounds().getCenter());
        DetailAttendeeActivity detail = follow(main, DetailAttendeeActivity.class);
        assertEquals("Ana Garcia", ((TextView) detail.findViewById(R.id.nombreDetail)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.nextAttendee).getVisibility());

        main.findViewById(R.id.hideFiltersBubbles).performClick();
        // Hiding the filters brings back all three bubbles and hides the bubble chip bar.
        waitFor(() -> drawn.size() == 3);
        assertEquals(View.GONE, main.findViewById(R.id.layoutFilterBubbles).getVisibility());
    }

    @Test
    public void bubblesOpenTheAttendeeTappedAndStopWhenLeft() throws Exception {
        // Gives attendee 101 an image path that, per the comment below, does not load, so that
        // attendee gets no bubble.
        rows("attendees", "id", 101).getJSONObject(0).put("img", "/missing.png");
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_explorar);
        main.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.change_to_bubbles));
        settle();
        MapMapFragment bubbles = (MapMapFragment) shown(main);
        java.lang.reflect.Field field = MapMapFragment.class.getDeclaredField("groundOverlays");
        field.setAccessible(true);
        java.util.List<?> drawn = (java.util.List<?>) field.get(bubbles);
        field = MapMapFragment.class.getDeclaredField("googleMapAttendee");
        field.setAccessible(true);
        GoogleMap map = (GoogleMap) field.get(bubbles);

        // A filter and at once its reset, before the filtered bubble has loaded
        shadowOf(main).clickMenuItem(R.id.map_filtrar);
        Intent asked = started(main);
        FilterAttendeeActivity filter = launch(FilterAttendeeActivity.class, new Intent(asked));
        ((Spinner) filter.findViewById(R.id.filter_rol_spinner)).setSelection(1);
        filter.findViewById(R.id.filter_apply_button).performClick();
        shadowOf(main).receiveResult(asked, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        main.findViewById(R.id.hideFiltersBubbles).performClick();
        settle();
        // Ana's photo does not load: Carla and Grace are drawn, and each opens her own profile
        assertEquals(2, drawn.size());
        String[] names = {"Carla Ruiz", "Grace Lee"};
        for (int i = 0; i < names.length; i++) {
            map.click(((GroundOverlay) drawn.get(i)).getBounds().getCenter());
            assertEquals(names[i], text(page(follow(main, DetailAttendeeActivity.class)), R.id.nombreDetail));
        }

        // After leaving for the contacts screen, the camera must stay where it is moved, so the
        // bubble screen stops handling the map once it is replaced.
        open(main, R.id.nav_contact);
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new com.google.android.gms.maps.model.LatLng(20, 20)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(20, map.getCameraPosition().target.latitude, 0);
    }

    @Test
    public void profileLeftBeforeAFavouriteFailsStaysQuiet() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Opens Explore row 1, attendee 103, and builds its profile from the intent that was
        // started.
        explore(main).performItemClick(null, 1, 0);
        org.robolectric.android.controller.ActivityController<DetailAttendeeActivity> detail =
                org.robolectric.Robolectric.buildActivity(DetailAttendeeActivity.class, started(main)).setup();
        settle();
        // The favourite request is left running, then the server is stopped and the profile is
        // destroyed before the request ends.
        page(detail.get()).findViewById(R.id.detailFavorite).performClick();
        server.stop();
        detail.pause().stop().destroy();
        // The idle lets the failing request finish after the profile is gone. The device's
        // favourite flag for 103 stays 0 and nothing else is expected to happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        settle();
        assertEquals(0, new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(context), 103).getFavorite());
    }

    @Test
    public void filterCombinesRoleAndSubRolesAndPutsSuggestedFirst() throws Exception {
        // A score of 9 for attendee 107 makes it the top suggestion.
        rows("attendees", "id", 107).getJSONObject(0).put("score", 9);
        MapNorralixActivity main = mainScreen();
        ListView list = explore(main);
        // Suggested on, with no role or sub-role, puts the highest-scored attendee first and keeps
        // the rest. No chip bar appears, since nothing narrows the list.
        filter(main, 0, 0, 0, true);
        assertEquals("Grace Ana Carla", names(list));
        assertEquals(View.GONE, main.findViewById(R.id.layoutFilterList).getVisibility());

        // Role 1, sector 1 and interest 1 still match one attendee. Its chips list the role, then
        // each chosen sub-role, in that order.
        filter(main, 1, 1, 1, false);
        assertEquals("Carla", names(list));
        assertEquals("Visitor Agriculture Investment", chips((RecyclerView) main.findViewById(R.id.listFilterExplore)));
        // A sector and interest pair that no attendee has gives an empty list, so all chosen
        // criteria must hold together.
        filter(main, 0, 1, 2, false);
        assertEquals("", names(list));

        // A fresh launch with no intent still shows the last selections: sector 1 and interest 2
        // on child spinners 1 and 3.
        FilterAttendeeActivity again = launch(FilterAttendeeActivity.class);
        android.view.ViewGroup subroles = (android.view.ViewGroup) again.findViewById(R.id.filter_subroles_layout);
        assertEquals("Sector", ((TextView) subroles.getChildAt(0)).getText().toString());
        assertEquals(1, ((Spinner) subroles.getChildAt(1)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) subroles.getChildAt(3)).getSelectedItemPosition());
    }

    /** Taps a row of a people list and opens the profile it asks for. */
    private DetailAttendeeActivity tap(MapNorralixActivity main, ListView list, int row) throws Exception {
        // Passes only a position and no row view, so the list needs no layout first.
        list.performItemClick(null, row, 0);
        return follow(main, DetailAttendeeActivity.class);
    }

    /** The page the profile pager shows. */
    private static View page(DetailAttendeeActivity detail) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) detail.findViewById(R.id.viewPagerDetail);
        // Asks the pager's adapter for the fragment at the current item and takes its view. That
        // is the page the profile buttons and texts live on.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static String text(View page, int id) {
        // Throws if the page has no view with that id.
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void profileSetsFavouriteAndNoteAndOpensMessageMeetingsAndLinks() throws Exception {
        MapNorralixActivity main = mainScreen();
        DetailAttendeeActivity detail = tap(main, explore(main), 1);
        View carla = page(detail);
        assertEquals("Carla Ruiz", text(carla, R.id.nombreDetail));
        assertEquals("Agronomist on Greenhouse Co", text(carla, R.id.cargo_empresaDetail));
        assertEquals("Visitor", text(carla, R.id.roleDetail));
        assertEquals(View.GONE, carla.findViewById(R.id.detailLinkedin).getVisibility());
        // Opening a profile logs an "attendee" interaction on the server, with the viewed id, 103,
        // stored as a string.
        waitFor(() -> rows("interactions", "text", "attendee").length() == 1);
        assertEquals("103", rows("interactions", "text", "attendee").getJSONObject(0).getString("user"));

        // Each tap is followed by 500 ms of looper time and a wait until the button is visible
        // again before checking. The first tap adds a favorites row and sets the local flag to 1;
        // the second deletes the server row.
        final View favourite = carla.findViewById(R.id.detailFavorite);
        favourite.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        assertEquals(1, rows("favorites", "attendee", 103).length());
        assertEquals(1, new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(context), 103).getFavorite());
        favourite.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        assertEquals(0, rows("favorites", "attendee", 103).length());

        // The note button reveals the note layout. Saving sends the note for 103 to the server,
        // and the button text becomes DONE.
        carla.findViewById(R.id.detailNote).performClick();
        assertEquals(View.VISIBLE, carla.findViewById(R.id.layoutNote).getVisibility());
        EditText note = (EditText) carla.findViewById(R.id.detail_note);
        note.setText("Ask about drip irrigation");
        carla.findViewById(R.id.button_save_note_id).performClick();
        waitFor(() -> rows("notes", "attendee", 103).length() == 1);
        assertEquals("Ask about drip irrigation", rows("notes", "attendee", 103).getJSONObject(0).getString("note"));
        waitFor(() -> "DONE".equals(text(carla, R.id.button_save_note_id)));

        // Messages passes idUser 103, the meeting button passes user 103, and the slots button
        // opens the meeting-slots sender.
        carla.findViewById(R.id.detailMessages).performClick();
        Intent message = started(detail);
        assertEquals(MessageActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(103, message.getIntExtra("idUser", 0));
        carla.findViewById(R.id.meeting_button).performClick();
        assertEquals(103, started(detail).getIntExtra("user", 0));
        carla.findViewById(R.id.meeting_slots_button).performClick();
        Intent slots = started(detail);
        assertEquals(com.norralix.expogrow.MeetingSlots.SendMeetingSlotsActivity.class.getName(), slots.getComponent().getClassName());
        // The web button opens the attendee's site outside the app and logs a "web" interaction.
        carla.findViewById(R.id.webDetail).performClick();
        assertEquals("https://greenhouse.example", shadowOf(detail).getNextStartedActivity().getDataString());
        waitFor(() -> rows("interactions", "text", "web").length() == 1);

        // Next and previous walk Explore's order. Next from row 1 goes to row 2, next from row 2
        // wraps to row 0, and previous goes back to row 2. The title shows the first name.
        carla.findViewById(R.id.nextAttendee).performClick();
        assertEquals("Grace", detail.getTitle().toString());
        page(detail).findViewById(R.id.nextAttendee).performClick();
        assertEquals("Ana", detail.getTitle().toString());
        page(detail).findViewById(R.id.previousAttendee).performClick();
        assertEquals("Grace", detail.getTitle().toString());
    }

    @Test
    public void profileHidesWhatDoesNotApplyAndOpensTheLinksItHas() throws Exception {
        // Marks attendee 107, Explore's last row, as VIP for the page shown after the wrap below.
        rows("attendees", "id", 107).getJSONObject(0).put("is_vip", 1);
        MapNorralixActivity main = mainScreen();
        // Row 0 is attendee 101, the user the favourites and notes rows of this file belong to.
        // Its page hides every action aimed at another attendee, and also the web link.
        DetailAttendeeActivity detail = tap(main, explore(main), 0);
        View ana = page(detail);
        for (int id : new int[]{R.id.detailFavorite, R.id.detailMessages, R.id.detailNote, R.id.meeting_button, R.id.meeting_slots_button})
            assertEquals(View.GONE, ana.findViewById(id).getVisibility());
        assertEquals(View.GONE, ana.findViewById(R.id.webDetail).getVisibility());
        assertEquals(View.VISIBLE, ana.findViewById(R.id.descripcionDetail).getVisibility());
        ana.findViewById(R.id.detailTwitter).performClick();
        assertEquals("https://twitter.com/anagrows", shadowOf(detail).getNextStartedActivity().getDataString());
        ana.findViewById(R.id.detailMail).performClick();
        // The mail button starts a chooser; the wrapped EXTRA_INTENT carries the mailto address.
        Intent mail = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto ana@expogrow.example", mail.getData().getScheme() + " " + mail.getData().getSchemeSpecificPart());

        // Previous from row 0 wraps to the last row, the VIP attendee. That page keeps the
        // favourite button but hides messages and both meeting buttons.
        ana.findViewById(R.id.previousAttendee).performClick();
        View grace = page(detail);
        assertEquals("Grace Lee", text(grace, R.id.nombreDetail));
        assertEquals(View.VISIBLE, grace.findViewById(R.id.detailFavorite).getVisibility());
        for (int id : new int[]{R.id.detailMessages, R.id.meeting_button, R.id.meeting_slots_button})
            assertEquals(View.GONE, grace.findViewById(id).getVisibility());
    }

    @Test
    public void exhibitorsListOpensTheExhibitor() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_exhibition_list);
        ListView list = (ListView) main.findViewById(R.id.listMapExhibitor);
        assertEquals("Elena", names(list));
        // The list has one exhibitor, so the empty-list placeholder is hidden. The profile opened
        // from it has no next arrow.
        assertEquals(View.GONE, main.findViewById(R.id.no_exhibitor).getVisibility());
        DetailAttendeeActivity detail = tap(main, list, 0);
        assertEquals("Exhibitor", text(page(detail), R.id.roleDetail));
        assertEquals(View.GONE, page(detail).findViewById(R.id.nextAttendee).getVisibility());
    }

    @Test
    public void speakersListOpensTheSpeakerAndHisLinks() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_speakers);
        ListView list = (ListView) main.findViewById(R.id.listMapAttendees);
        assertEquals("David", names(list));
        DetailAttendeeActivity detail = tap(main, list, 0);
        // The speaker's page shows its description. Its LinkedIn button opens the profile URL and
        // logs a "linkedin" interaction.
        assertEquals("Soil scientist and keynote speaker.", text(page(detail), R.id.descripcionDetail));
        page(detail).findViewById(R.id.detailLinkedin).performClick();
        assertEquals("https://www.linkedin.com/in/davidstone", shadowOf(detail).getNextStartedActivity().getDataString());
        waitFor(() -> rows("interactions", "text", "linkedin").length() == 1);
    }

    @Test
    public void sponsorsAreOrderedByTheirCategory() throws Exception {
        // Makes attendee 103 a sponsor of category 2 before the app starts. It is then listed
        // after the fixture sponsor, and its role line reads SILVER.
        rows("attendees", "id", 103).getJSONObject(0).put("is_sponsor", 1).put("sponsor_category", 2);
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_sponsors);
        ListView list = (ListView) main.findViewById(R.id.listMapAttendees);
        assertEquals("Frank Carla", names(list));
        assertEquals("SILVER", text(page(tap(main, list, 1)), R.id.roleDetail));
    }

    @Test
    public void delegatesListsTheAttendeesThatAreNeitherSpeakersNorSponsorsNorExhibitors() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_delegates);
        ListView list = (ListView) main.findViewById(R.id.listMapAttendees);
        // Four attendees are neither speakers, sponsors nor exhibitors; row 1 opens its own
        // profile.
        assertEquals("Ana Carla Grace Hugo", names(list));
        assertEquals("Carla Ruiz", text(page(tap(main, list, 1)), R.id.nombreDetail));
    }

    @Test
    public void companiesListsAttendeesByCompany() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_companies);
        ListView list = (ListView) main.findViewById(R.id.listMapAttendees);
        // Attendees are listed by company, so row 5 is the fixture's sponsor.
        assertEquals("Elena Hugo Ana Grace Carla Frank David", names(list));
        assertEquals("Frank Miller", text(page(tap(main, list, 5)), R.id.nombreDetail));
    }

    @Test
    public void favouritesListsWhatWasMarkedAndForgetsWhatIsUnmarked() throws Exception {
        // Adds a favorite of user 101 for attendee 104 on the server before the app starts.
        server.table("favorites").put(new org.json.JSONObject().put("user", 101).put("attendee", 104));
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_favorites);
        ListView list = (ListView) main.findViewById(R.id.listMapFavorites);
        assertEquals("David", names(list));
        DetailAttendeeActivity detail = tap(main, list, 0);
        final View favourite = page(detail).findViewById(R.id.detailFavorite);
        favourite.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        // Unmarking deletes the server row. Reopening the list shows no names and makes the
        // placeholder visible.
        assertEquals(0, server.table("favorites").length());
        open(main, R.id.nav_favorites);
        assertEquals("", names((ListView) main.findViewById(R.id.listMapFavorites)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.no_favorites).getVisibility());
    }

    @Test
    public void notesListShowsTheNotesKeptOnTheServer() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Posts a note for 105 straight to the server with the session token, while 103 gets a
        // note only in the device database. The notes list must end up showing only attendee 105,
        // the one with a server note.
        post("action", "attendee_update_note", "event", "3819", "id_user", "105", "note", "Demo at B12", "token", PreferencesNorralix.getToken(context));
        new DAOFactory().createAttendeeDAO().setNote(EventDatabase.getInstance(context), 103, "only here");
        open(main, R.id.nav_notes);
        final ListView list = (ListView) main.findViewById(R.id.listMapAttendees);
        waitFor(() -> "Elena".equals(names(list)));
        DetailAttendeeActivity detail = tap(main, list, 0);
        assertEquals("Demo at B12", text(page(detail), R.id.detail_note));
    }

    @Test
    public void socialNetworksOpenEachByItsType() throws Exception {
        // Copies menu row 32 into a new Instagram entry (type 2, page 35) that points at an
        // outside URL.
        server.table("menu").put(new org.json.JSONObject(server.table("menu").getJSONObject(32).toString())
                .put("title", "Instagram").put("icon", "instagram").put("type", 2).put("content", "https://instagram.com/expogrow").put("page", 35));
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_network);
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.recycler_view_home);
        layout(main.getWindow().getDecorView());
        // Two tiles are shown. The type-2 tile opens its URL outside the app; tile 0 opens a web
        // view fragment inside it.
        assertEquals(2, tiles.getChildCount());
        tiles.getChildAt(1).performClick();
        assertEquals("https://instagram.com/expogrow", shadowOf(main).getNextStartedActivity().getDataString());
        tiles.getChildAt(0).performClick();
        settle();
        assertEquals("MapWebViewFragment", shown(main).getClass().getSimpleName());
    }

    @Test
    public void editProfileSavesDetailsSubRolesAndPhoto() throws Exception {
        MapNorralixActivity main = mainScreen();
        open(main, R.id.nav_profile);
        layout(main.getWindow().getDecorView());
        EditText name = (EditText) main.findViewById(R.id.nombre_usuario);
        Spinner role = (Spinner) main.findViewById(R.id.rol_usuario);
        // The editor starts from the stored profile: the first name and the Organizer role.
        assertEquals("Ana", name.getText().toString());
        assertEquals("Organizer", role.getSelectedItem());
        name.setText("Anna");
        // Choosing role 0 refills the sub-role list, whose first spinner starts on Technology.
        role.setSelection(0);
        RecyclerView subroles = (RecyclerView) main.findViewById(R.id.recycler_edit_subroles);
        assertEquals("Technology", ((Spinner) subroles.getChildAt(0).findViewById(R.id.edit_subrole_spinner)).getSelectedItem());
        ((Spinner) subroles.getChildAt(0).findViewById(R.id.edit_subrole_spinner)).setSelection(0);
        ((EditText) main.findViewById(R.id.descripcion_textarea)).setText("Grows tomatoes.");
        ((EditText) main.findViewById(R.id.instagram_usuario)).setText("anna.grows");
        shadowOf(main).clickMenuItem(R.id.menu_save_edit_profile);
        // The save is confirmed once the server row carries the new name.
        waitFor(() -> "Anna".equals(rows("attendees", "id", 101).getJSONObject(0).getString("name")));
        org.json.JSONObject ana = rows("attendees", "id", 101).getJSONObject(0);
        // After the save, the server row holds role 1 and sub-roles [11,22]. The device copy below
        // must hold the same name, sub-roles and Instagram handle.
        assertEquals(1, ana.getInt("role"));
        assertEquals("[11,22]", ana.getJSONArray("subroles").toString());
        assertEquals("Grows tomatoes.", ana.getString("description"));
        assertEquals("anna.grows", ana.getString("instagram"));
        Attendee stored = new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(context), 101);
        assertEquals("Anna [11,22] anna.grows", stored.getName() + " " + stored.getSubroles() + " " + stored.getInstagram());

        // Cancel puts back the saved name and drops the unsaved edit.
        name.setText("Typo");
        main.findViewById(R.id.cancelar_perfil).performClick();
        assertEquals("Anna", name.getText().toString());

        // The photo view starts an ACTION_PICK on external image media for a result.
        main.findViewById(R.id.foto_perfil).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        android.net.Uri photo = android.net.Uri.parse("content://media/internal/images/media/7");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes behind the picked URI make the upload decodable. The wait ends when the
        // device copy's image path differs from before.
        shadowOf(context.getContentResolver()).registerInputStream(photo, new java.io.ByteArrayInputStream(png.toByteArray()));
        final String before = stored.getImg();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> !before.equals(new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(context), 101).getImg()));
        // The server stores the uploaded picture under /img/upload.
        assertTrue(rows("attendees", "id", 101).getJSONObject(0).getString("img").startsWith("/img/upload"));

        // a file that is no picture ends the wait (the device's decoder gives no bitmap for it)
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        android.net.Uri text = android.net.Uri.parse("content://media/external/images/media/8");
        shadowOf(context.getContentResolver()).registerInputStream(text, new java.io.ByteArrayInputStream("no picture".getBytes("UTF-8")));
        main.findViewById(R.id.foto_perfil).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(text));
        settle();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void editProfileKeepsTheRoleWhenNoRolesAreStored() throws Exception {
        MapNorralixActivity main = mainScreen();
        // Deletes every stored role on the device before the profile screen opens.
        new DAOFactory().createRolesDAO().delete(EventDatabase.getInstance(context));
        open(main, R.id.nav_profile);
        ((EditText) main.findViewById(R.id.nombre_usuario)).setText("Anna");
        shadowOf(main).clickMenuItem(R.id.menu_save_edit_profile);
        waitFor(() -> "Anna".equals(rows("attendees", "id", 101).getJSONObject(0).getString("name")));
        // Saving with no roles on the device keeps the role the server row already held, 4.
        assertEquals(4, rows("attendees", "id", 101).getJSONObject(0).getInt("role"));
    }
}
