/*
 * Robolectric tests drive the app's main screen and its detail screens through surveys, e-surveys,
 * polls, Q&A, meetings, slot meetings and tickets. They check both what the views show and what
 * the test server's tables hold. Most tests open a drawer item with open, wait for a list to fill
 * with waitFor, and read row views through row after a forced layout pass. They then click and
 * launch the started intent as the next activity. Many tests edit server rows or stored
 * preferences before reopening a screen, so the order of those edits and reopenings matters.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norralix.expogrow.MeetingSlots.DetailMeetingSlotsActivity;
import com.norralix.expogrow.MeetingSlots.SendMeetingSlotsActivity;
import com.norralix.expogrow.Meetings.SendMeetingActivity;
import com.norralix.expogrow.Tickets.DetailTicketActivity;
import com.norralix.expogrow.Tickets.SendTicketActivity;
import com.norralix.expogrow.adapter.MeetingsSlotsAdapter;
import com.norralix.expogrow.api.PreferencesApp;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.model.MeetingSlot;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;

/** External surveys, e-surveys, native polls, Q&A, meetings, meeting slots and tickets. */
public class SurveysMeetingsTicketsTest extends AppTest {

    /**
     * The main screen the helpers share within one test; open creates it only when it is null,
     * while profileButton and several tests replace it with a fresh one.
     */
    private MapNorralixActivity main;

    /**
     * Measures and lays out a view at a fixed 1080 by 1920 size with exact specs, so a
     * RecyclerView inside it creates its row views and findViewByPosition can return them; without
     * a pass the layout manager may hold no children.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Ana on the main screen opens a drawer item; the screen is laid out. */
    private void open(int item) throws Exception {
        // Reuses the existing main screen, so several open calls in one test keep the same
        // activity and its fragments.
        if (main == null) main = mainScreen();
        // Calls the navigation handler directly with the menu item, as a tap on the drawer entry
        // would, without going through the drawer's views.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
        // The layout comes after settling, so rows filled while settling are measured before a
        // test reads them.
        layout(main.getWindow().getDecorView());
    }

    /** The list's row views, after a layout pass. */
    private View row(int list, int position) {
        RecyclerView recycler = (RecyclerView) main.findViewById(list);
        // Lays out again on every call because the list may have changed since the last pass, for
        // instance after an accept or a reload; otherwise the returned row could be null or out of
        // date.
        layout(main.getWindow().getDecorView());
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return context.getString(id);
    }

    /** Clicks a dialog button and lets its handler run. */
    private void press(android.app.Dialog dialog, int button) throws Exception {
        // The dialog may be a support-library one or a platform one (the date and time pickers
        // extend the platform AlertDialog), and the two AlertDialog classes share no button API,
        // hence the two casts.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(button).performClick();
        else ((android.app.AlertDialog) dialog).getButton(button).performClick();
        settle();
    }

    /** The profile of an attendee, opened as the attendee lists open it; the button is pressed. */
    private Intent profileButton(int attendee, int button) throws Exception {
        main = mainScreen();
        ArrayList<Attendee> list = new ArrayList<>();
        // The profile gets a one-element list under the listaAttendees extra, the attendee being
        // read by id from the phone's database.
        list.add(new DAOFactory().createAttendeeDAO().selectAttendee(EventDatabase.getInstance(context), attendee));
        DetailAttendeeActivity profile = launch(DetailAttendeeActivity.class, new Intent().putExtra("listaAttendees", list));
        layout(profile.getWindow().getDecorView());
        // Laid out before the click so the button has a size; the intent the profile starts is
        // returned for the caller to launch, such as a meeting request screen.
        profile.findViewById(button).performClick();
        return started(profile);
    }

    // ---- external surveys

    @Test
    public void surveysOpenTheSurveyPageInTheBrowser() throws Exception {
        // Two surveys are expected from the first load.
        open(R.id.nav_surveys);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_surveys)).getAdapter().getItemCount());
        // a reply whose last survey lacks a field keeps the stored ones
        rows("surveys", "id", 802).getJSONObject(0).remove("uri");
        // Clearing the open flag makes the next opening load again; the count stays at 2 because
        // the faulty reply leaves the stored surveys in place.
        PreferencesApp.setSurveysOpen(context, false);
        open(R.id.nav_surveys);
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_surveys)).getAdapter().getItemCount());
        View first = row(R.id.recycler_surveys, 0);
        assertEquals("Satisfaction survey", text(first, R.id.survey_name));
        // A row click starts a view intent for the survey's address, checked below by action and
        // data.
        first.performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://forms.example/expogrow-satisfaction", browser.getDataString());
    }

    // ---- e-surveys list (and a closed survey)

    private DetailESurveyActivity eSurvey(int position) throws Exception {
        // Opens the e-surveys list, clicks the row at the given position and returns the detail
        // activity that follow takes from the main screen's started intent.
        open(R.id.nav_esurveys);
        row(R.id.recycler_esurveys, position).performClick();
        return follow(main, DetailESurveyActivity.class);
    }

    @Test
    public void eSurveysListMarksClosedOnesAndAClosedOneAsksNothing() throws Exception {
        // Row 1 is the closed survey; main still holds the list beneath the detail, so its rows
        // can be checked after the detail is open.
        DetailESurveyActivity closed = eSurvey(1);
        View open = row(R.id.recycler_esurveys, 0);
        assertEquals("Workshop feedback", text(open, R.id.survey_name));
        // The closed marker is hidden on the open survey's row and shown on the closed one's.
        assertEquals(View.GONE, open.findViewById(R.id.survey_closed).getVisibility());
        assertEquals(View.VISIBLE, row(R.id.recycler_esurveys, 1).findViewById(R.id.survey_closed).getVisibility());

        assertEquals("Pre-event survey", closed.getTitle().toString());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.esurvey_closed).getVisibility());
        // A closed survey renders no question views and hides its send button, so nothing can be
        // answered.
        assertEquals(0, ((ViewGroup) closed.findViewById(R.id.esurvey_questions)).getChildCount());
        assertEquals(View.GONE, closed.findViewById(R.id.esurvey_send).getVisibility());

        // an error reply (an expired session) keeps the surveys on the phone, and the next opening asks again
        String token = PreferencesNorralix.getToken(context);
        // The current token is kept above so it can be restored; with a refused token the two
        // stored surveys must stay and the flag must stay false.
        PreferencesApp.setESurveysOpen(context, false);
        PreferencesNorralix.setToken(context, "expired");
        open(R.id.nav_esurveys);
        // The test waits until the loading spinner is hidden, then settles before counting rows.
        waitFor(() -> main.findViewById(R.id.spin_kit_esurveys).getVisibility() == View.GONE);
        settle();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_esurveys)).getAdapter().getItemCount());
        assertFalse(PreferencesApp.getESurveysOpen(context));
        // so does a reply whose last survey lacks a field
        PreferencesNorralix.setToken(context, token);
        rows("esurveys", "id", 852).getJSONObject(0).remove("closed");
        open(R.id.nav_esurveys);
        waitFor(() -> main.findViewById(R.id.spin_kit_esurveys).getVisibility() == View.GONE);
        settle();
        assertEquals(2, ((RecyclerView) main.findViewById(R.id.recycler_esurveys)).getAdapter().getItemCount());
        assertFalse(PreferencesApp.getESurveysOpen(context));
    }

    // ---- answering an e-survey

    @Test
    public void eSurveyIsAnsweredAndAnUnansweredQuestionIsRefused() throws Exception {
        final DetailESurveyActivity survey = eSurvey(0);
        final ViewGroup questions = (ViewGroup) survey.findViewById(R.id.esurvey_questions);
        // The question views arrive after the screen opens, hence the wait; the test reads child 0
        // as a question's text, child 1 as a radio group and child 3 as a text field.
        waitFor(() -> questions.getChildCount() == 4);
        assertEquals("Which workshop did you like most?", ((TextView) questions.getChildAt(0)).getText().toString());
        ((RadioGroup) questions.getChildAt(1)).check(2);
        survey.findViewById(R.id.esurvey_send).performClick();
        assertEquals(string(R.string.required_fields), ShadowToast.getTextOfLatestToast());
        settle();
        // Settling first lets any request that had been started reach the server before the answer
        // table is counted.
        assertEquals(0, server.table("esurvey_answers").length());

        ((EditText) questions.getChildAt(3)).setText("More shade");
        // With both questions answered the activity finishes, and each answer becomes its own row
        // keyed by question id; the radio answer's value matches the checked id 2.
        survey.findViewById(R.id.esurvey_send).performClick();
        waitFor(survey::isFinishing);
        assertEquals(string(R.string.esurvey_sent), ShadowToast.getTextOfLatestToast());
        assertEquals("2", rows("esurvey_answers", "question", 861).getJSONObject(0).getString("value"));
        assertEquals("More shade", rows("esurvey_answers", "question", 862).getJSONObject(0).getString("value"));
    }

    // ---- native polls

    private Button answer(String text) {
        // Scans the polls layout's direct children for the first Button whose text contains the
        // fragment, so callers match with or without the check mark and count; null means no such
        // button yet, which the waitFor conditions use.
        LinearLayout polls = (LinearLayout) main.findViewById(R.id.polls_layout);
        for (int i = 0; i < polls.getChildCount(); i++)
            if (polls.getChildAt(i) instanceof Button && ((Button) polls.getChildAt(i)).getText().toString().contains(text))
                return (Button) polls.getChildAt(i);
        return null;
    }

    @Test
    public void pollsShowResultsAndTakeAVote() throws Exception {
        // Each button shows an answer with its vote count in brackets and a check mark on the
        // user's own choice; a poll already voted on has its answers disabled, while an unvoted
        // poll's answers stay enabled.
        open(R.id.nav_polls);
        waitFor(() -> answer("Urban farming") != null);
        assertEquals("Water saving (1)", answer("Water saving").getText().toString());
        assertTrue(answer("Urban farming").isEnabled());
        assertEquals("✓ Yes (2)", answer("Yes").getText().toString());
        assertFalse(answer("No (0)").isEnabled());

        // Voting adds the check mark and updated count to the chosen answer and disables the rest
        // of that poll.
        answer("Urban farming").performClick();
        waitFor(() -> answer("✓ Urban farming") != null);
        assertEquals("✓ Urban farming (2)", answer("Urban farming").getText().toString());
        assertFalse(answer("Robotics").isEnabled());
        // The newest vote row is taken because that answer may already hold other votes; it must
        // carry user 101.
        org.json.JSONArray urban = rows("poll_votes", "answer", 1712);
        assertEquals(101, urban.getJSONObject(urban.length() - 1).getInt("user"));
    }

    @Test
    public void aVoteThatCannotBeSentIsQueuedAndResentByTheMainScreen() throws Exception {
        open(R.id.nav_polls);
        waitFor(() -> answer("Robotics") != null);
        // Offline, the vote is still shown at once and the poll is locked, while it is queued in
        // the local unsent table under poll 1701 with answer 1713 and no server row exists yet.
        offline(true);
        answer("Robotics").performClick();
        waitFor(() -> answer("✓ Robotics") != null);
        assertFalse(answer("Water saving").isEnabled());
        assertEquals(1713, new DAOFactory().createPollsNotSendDAOImplem().selectPoll(EventDatabase.getInstance(context), 1701).getAnswer());
        assertEquals(0, rows("poll_votes", "answer", 1713).length());

        offline(false);
        // Reopening online shows the queued choice with a count of 0, since the server has not
        // counted it.
        open(R.id.nav_polls);
        waitFor(() -> answer("✓ Robotics (0)") != null);
        // Idles the main looper for 11 seconds so the main screen's delayed resend can run; the
        // vote then reaches the server as user 101 and the unsent table empties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        waitFor(() -> rows("poll_votes", "answer", 1713).length() == 1);
        assertEquals(101, rows("poll_votes", "answer", 1713).getJSONObject(0).getInt("user"));
        waitFor(() -> new DAOFactory().createPollsNotSendDAOImplem().selectPollsNotSend(EventDatabase.getInstance(context)).isEmpty());
    }

    // ---- Q&A

    /** A web view that keeps what the page posts (Robolectric's web view drops posts). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The address and body of the last postUrl call, kept for the test to read.
         */
        String url, body;

        /**
         * Replaces the shadow's postUrl so the post is recorded; the bytes become a String in the
         * platform charset.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            this.url = url;
            body = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void qaPostsTheSessionToTheQaPage() throws Exception {
        // Idling 600 ms lets the page's post happen before the shadow is read.
        open(R.id.nav_qa);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PostingWebView web = Shadow.extract(main.findViewById(R.id.web_view_qa));
        assertEquals("https://app-service.example/app/embed/qa/qa.php", web.url);
        // The body is a two-field form: t holds the URL-encoded token, and the second field's
        // value after its two-character prefix is URL-decoded, then MIME base64-decoded, and must
        // read 3819.
        String[] form = web.body.split("&");
        assertEquals("t=" + URLEncoder.encode(PreferencesNorralix.getToken(context), "UTF-8"), form[0]);
        assertEquals("3819", new String(Base64.getMimeDecoder().decode(URLDecoder.decode(form[1].substring(2), "UTF-8")), "UTF-8"));
    }

    // ---- meetings

    @Test
    public void meetingsListPendingAndAcceptedAndAnInvitationIsAccepted() throws Exception {
        // After mainScreen, a new main activity is launched with type meet, which must put the
        // meetings map fragment in the content area without the drawer.
        mainScreen();
        main = launch(MapNorralixActivity.class, new Intent().putExtra("type", "meet"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_map) instanceof com.norralix.expogrow.Meetings.MapMeetingsFragment);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_meetings);
        // Four rows: a pending header, the pending invitation, a date header and an accepted
        // meeting below it.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(string(R.string.meeting_pending), text(row(R.id.recycler_meetings, 0), R.id.meeting_header));
        View invitation = row(R.id.recycler_meetings, 1);
        assertEquals("Elena Costa", text(invitation, R.id.itemNameContactAttendee));
        assertEquals("15:00 - 15:30", text(invitation, R.id.meeting_time));
        assertEquals("2026-05-13", text(row(R.id.recycler_meetings, 2), R.id.meeting_header));
        View accepted = row(R.id.recycler_meetings, 3);
        // An accepted meeting hides its accept button, and its message button starts a screen for
        // attendee 104.
        assertEquals(View.GONE, accepted.findViewById(R.id.meeting_accept).getVisibility());
        accepted.findViewById(R.id.meeting_message).performClick();
        assertEquals(104, started(main).getIntExtra("idUser", 0));

        // Accepting sets status 1 on the server and the list regroups, a date header first; the
        // null check guards a row 0 that briefly lacks the header view.
        invitation.findViewById(R.id.meeting_accept).performClick();
        waitFor(() -> rows("meetings", "id", 1201).getJSONObject(0).getInt("status") == 1);
        waitFor(() -> list.getAdapter().getItemCount() == 4 && row(R.id.recycler_meetings, 0).findViewById(R.id.meeting_header) != null
                && text(row(R.id.recycler_meetings, 0), R.id.meeting_header).equals("2026-05-12"));
        assertEquals(View.VISIBLE, row(R.id.recycler_meetings, 1).findViewById(R.id.meeting_message).getVisibility());
    }

    /** The replies' background work runs only after both meeting screens are left. */
    @Test
    public void meetingsLoadedAfterTheScreenIsLeftAreStoredWithoutACrash() throws Exception {
        // Background tasks are collected instead of run, so each screen's reply processing is held
        // until the screens are gone.
        main = mainScreen();
        final List<Runnable> background = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        open(R.id.nav_meetings);
        // One task per screen: the meetings screen adds the first and the slots screen the second.
        waitFor(() -> background.size() == 1);
        open(R.id.nav_meetings_slots);
        waitFor(() -> background.size() == 2);
        // Moving to surveys before running the tasks makes the work finish after its screens are
        // gone; iterating a copy keeps the loop safe if a task adds more.
        open(R.id.nav_surveys);
        for (Runnable task : new ArrayList<>(background)) task.run();
        settle();
        // The held reply still stores its two meetings in the phone database.
        assertEquals(2, new DAOFactory().createMeetingsDAOImplem().select(EventDatabase.getInstance(context)).size());
    }

    // ---- meeting request

    @Test
    public void meetingRequestWithPickedDateAndTimeAndNoComment() throws Exception {
        // Attendee 105's profile with its meeting button gives the intent for the request screen.
        SendMeetingActivity send = launch(SendMeetingActivity.class, profileButton(105, R.id.meeting_button));
        assertEquals("Elena Costa", text(send.getWindow().getDecorView(), R.id.meeting_user));
        // Before any pick, the request is refused with a toast.
        send.findViewById(R.id.meeting_request).performClick();
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());

        send.findViewById(R.id.meeting_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so index 4 is stored as month 05; the time shows as
        // 10:30 and is sent with seconds as 10:30:00.
        date.updateDate(2026, 4, 13);
        press(date, DialogInterface.BUTTON_POSITIVE);
        send.findViewById(R.id.meeting_time).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        press(time, DialogInterface.BUTTON_POSITIVE);
        assertEquals("10:30", text(send.getWindow().getDecorView(), R.id.meeting_time));
        send.findViewById(R.id.meeting_request).performClick();
        // The stored meeting has the current user 101 as sender, and an empty comment is sent as
        // the app's empty-comment string.
        waitFor(send::isFinishing);
        JSONObject meeting = rows("meetings", "user_get", 105).getJSONObject(0);
        assertEquals(101, meeting.getInt("user_set"));
        assertEquals("2026-05-13", meeting.getString("date"));
        assertEquals("10:30:00", meeting.getString("time_start"));
        assertEquals(string(R.string.meeting_empty_comment), meeting.getString("comment"));
    }

    // ---- meeting slots

    @Test
    public void slotMeetingsListAnInvitationIsAcceptedAndThePartnerMessaged() throws Exception {
        // The slots list also has four rows; the first stored slot meeting, 1101, was sent by 103
        // to the current user 101.
        open(R.id.nav_meetings_slots);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_meetings);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        MeetingSlot stored = new DAOFactory().createMeetingsSlotsDAOImplem().select(EventDatabase.getInstance(context)).get(0);
        assertEquals(1101, stored.getId());
        assertEquals(103, stored.getUser_set());
        assertEquals(101, stored.getUser_get());
        View invitation = row(R.id.recycler_meetings, 1);
        assertEquals("Carla Ruiz", text(invitation, R.id.itemNameContactAttendee));
        assertEquals("Table 1", text(invitation, R.id.meeting_location));
        // Row 3's message button starts a screen for attendee 105.
        row(R.id.recycler_meetings, 3).findViewById(R.id.meeting_message).performClick();
        assertEquals(105, started(main).getIntExtra("idUser", 0));

        // Accepting sets status 1 on the server, and the list redraws with a date header first.
        invitation.findViewById(R.id.meeting_accept).performClick();
        waitFor(() -> rows("slot_meetings", "id", 1101).getJSONObject(0).getInt("status") == 1);
        waitFor(() -> "2026-05-12".equals(text(row(R.id.recycler_meetings, 0), R.id.meeting_header)));
    }

    @Test
    public void slotMeetingsRefusedOnRefreshKeepTheStoredOnes() throws Exception {
        open(R.id.nav_meetings_slots);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_meetings);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // a reply whose last meeting lacks its location keeps the stored ones
        JSONObject reply = post("action", "meeting_slots_get_all", "event", String.valueOf(PreferencesNorralix.getIdEvent(context)), "token", PreferencesNorralix.getToken(context));
        reply.getJSONArray("results").getJSONObject(1).remove("location");
        // The edited reply is handed straight to the fragment's parseMeetings by name, and the
        // stored count stays at 2.
        parse(main.getSupportFragmentManager().findFragmentById(R.id.content_map), "parseMeetings", reply);
        assertEquals(2, new DAOFactory().createMeetingsSlotsDAOImplem().select(EventDatabase.getInstance(context)).size());
        // the session has expired: the refresh is refused
        PreferencesNorralix.setToken(context, "expired");
        // The refresh listener is read by reflection from SwipeRefreshLayout's private mListener
        // field and called directly, as a pull to refresh would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefreshMeets))).onRefresh();
        settle();
        // After the refused refresh, the list keeps four rows and the database its two meetings.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(2, new DAOFactory().createMeetingsSlotsDAOImplem().select(EventDatabase.getInstance(context)).size());
    }

    @Test
    public void aSlotMeetingRowReboundToSomeoneWithoutAPhotoKeepsThePlaceholder() throws Exception {
        // Attendee 104 is given an image path whose photo is not loaded yet; attendee 105 is given
        // none.
        rows("attendees", "id", 104).getJSONObject(0).put("img", "/img/david-meeting.png");
        rows("attendees", "id", 105).getJSONObject(0).put("img", "");
        open(R.id.nav_meetings_slots);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_meetings);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // 1101 with David (a photo not loaded yet), 1102 with Elena (no photo)
        ArrayList<MeetingSlot> meetings = new DAOFactory().createMeetingsSlotsDAOImplem().select(EventDatabase.getInstance(context));
        meetings.get(0).setUser(104);
        // A separate adapter over the stored meetings, with the first one moved to attendee 104;
        // view type 1 is what the test binds as a meeting row.
        MeetingsSlotsAdapter adapter = new MeetingsSlotsAdapter(meetings, main, new DAOFactory().createAttendeeDAO(), EventDatabase.getInstance(context), null);
        // Two holders: shown is bound to meeting 0 only, while recycled is bound to meeting 0 and
        // then rebound to meeting 1, as a scrolled-away row is.
        RecyclerView.ViewHolder shown = adapter.createViewHolder(list, 1), recycled = adapter.createViewHolder(list, 1);
        adapter.bindViewHolder(shown, 0);
        adapter.bindViewHolder(recycled, 0);
        adapter.bindViewHolder(recycled, 1);
        final ImageView david = (ImageView) shown.itemView.findViewById(R.id.itemImageContactAdapter);
        ImageView image = (ImageView) recycled.itemView.findViewById(R.id.itemImageContactAdapter);
        // The drawable right after the rebind is kept for comparison.
        Drawable placeholder = image.getDrawable();
        // The looper advances a second per check until the first holder's photo is loaded; the
        // rebound holder must still hold the same drawable, so the photo loaded for its first bind
        // must not land on it.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return david.getDrawable() != null;
        });
        assertSame(placeholder, image.getDrawable());
    }

    // ---- slot meeting request, quota

    private SendMeetingSlotsActivity slotRequest() throws Exception {
        // Opens the slot request for attendee 106, accepts the first date and time offered, then
        // sends; the callers check the outcome.
        final SendMeetingSlotsActivity send = launch(SendMeetingSlotsActivity.class, profileButton(106, R.id.meeting_slots_button));
        send.findViewById(R.id.meeting_date).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        send.findViewById(R.id.meeting_time).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        send.findViewById(R.id.meeting_request).performClick();
        return send;
    }

    @Test
    public void slotMeetingRequestTakesAFreeSlotAndUsesTheQuota() throws Exception {
        // The first free slot offered is 1002, and the quota read back after sending is 1.
        SendMeetingSlotsActivity send = slotRequest();
        waitFor(send::isFinishing);
        JSONObject meeting = rows("slot_meetings", "user_get", 106).getJSONObject(0);
        assertEquals(1002, meeting.getInt("slot"));
        assertEquals(string(R.string.meeting_empty_comment), meeting.getString("comment"));
        assertEquals(1, PreferencesNorralix.getMaxSlots(context));
    }

    @Test
    public void slotMeetingRequestNeedsADateAndAQuotaLeft() throws Exception {
        // With the event's request limit set to 1, the request after picking must be refused with
        // the quota toast, the screen must stay open and the server must keep its 2 slot meetings.
        server.table("events").getJSONObject(0).put("meeting_slots_requests", 1);
        SendMeetingSlotsActivity send = launch(SendMeetingSlotsActivity.class, profileButton(106, R.id.meeting_slots_button));
        send.findViewById(R.id.meeting_request).performClick();
        assertEquals("Complete all fields", ShadowToast.getTextOfLatestToast());
        send.findViewById(R.id.meeting_date).performClick();
        // Here the date choice is a support AlertDialog list offering two dates.
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dates.getListView().getAdapter().getCount());
        press(dates, DialogInterface.BUTTON_POSITIVE);
        send.findViewById(R.id.meeting_time).performClick();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        send.findViewById(R.id.meeting_request).performClick();
        assertEquals(string(R.string.meeting_max_slots), ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(send.isFinishing());
        assertEquals(2, server.table("slot_meetings").length());
    }

    // ---- slot meeting detail

    @Test
    public void slotMeetingDetailDeclinesAndTheListIsRedrawn() throws Exception {
        open(R.id.nav_meetings_slots);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_meetings);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Row 1 is the pending invitation; its click starts the detail, which the test launches
        // from that intent.
        row(R.id.recycler_meetings, 1).performClick();
        Intent request = started(main);
        DetailMeetingSlotsActivity detail = launch(DetailMeetingSlotsActivity.class, request);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Carla Ruiz", text(screen, R.id.itemNameContactAttendee));
        assertEquals(string(R.string.meeting_status_0), text(screen, R.id.detail_meeting_status));
        // A pending meeting shows the answer controls.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_meeting_answer).getVisibility());

        // Declining sets status 2 on the server and finishes with a result carrying changed;
        // passing it back to main reloads the list down to 2 rows.
        detail.declineMeeting(null);
        waitFor(detail::isFinishing);
        assertEquals(2, rows("slot_meetings", "id", 1101).getJSONObject(0).getInt("status"));
        Intent result = shadowOf(detail).getResultIntent();
        assertTrue(result.hasExtra("changed"));
        shadowOf(main).receiveResult(request, shadowOf(detail).getResultCode(), result);
        settle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    // ---- tickets list

    @Test
    public void ticketsListShowsMyTicketsAndOpensThem() throws Exception {
        // Two tickets are expected; the second row's click starts the detail with the ticket as a
        // Serializable extra named ticket.
        open(R.id.nav_tickets);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_tickets);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Wi-Fi password", text(row(R.id.recycler_tickets, 0), R.id.ticket_subject));
        assertEquals(string(R.string.ticket_status_2), text(row(R.id.recycler_tickets, 0), R.id.ticket_state));
        row(R.id.recycler_tickets, 1).performClick();
        Intent detail = started(main);
        assertEquals(DetailTicketActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Badge misprint", ((com.norralix.expogrow.Tickets.Ticket) detail.getSerializableExtra("ticket")).getSubject());
    }

    /** Offline, the tickets screen is opened and at once opened anew: the first one's request fails after it is gone. */
    @Test
    public void ticketsLeftBeforeTheirRequestFailsDoNotCrash() throws Exception {
        // Offline, the tickets item is selected twice and each transaction runs at once, so the
        // first tickets screen is replaced before its request fails; the test expects the
        // no-internet toast.
        main = mainScreen();
        offline(true);
        for (int i = 0; i < 2; i++) {
            main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_tickets));
            main.getSupportFragmentManager().executePendingTransactions();
        }
        settle();
        assertEquals(string(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    // ---- new ticket

    @Test
    public void newTicketIsSentAndListedAndEmptyFieldsAreRefused() throws Exception {
        open(R.id.nav_tickets);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_tickets);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The add button's intent is launched by hand; sendTicket with a null view checks the
        // subject first, then the message, one toast per missing field.
        main.findViewById(R.id.add_ticket_button).performClick();
        Intent request = started(main);
        SendTicketActivity send = launch(SendTicketActivity.class, request);
        send.sendTicket(null);
        assertEquals(string(R.string.contact_empty_subject), ShadowToast.getTextOfLatestToast());
        ((TextView) send.findViewById(R.id.send_ticket_subject)).setText("Parking");
        send.sendTicket(null);
        assertEquals(string(R.string.contact_empty_message), ShadowToast.getTextOfLatestToast());
        ((TextView) send.findViewById(R.id.send_ticket_message)).setText("Where can I park?");
        send.sendTicket(null);
        waitFor(send::isFinishing);
        // The server stores the ticket, found by subject; passing the result back reloads the list
        // to 3 rows with the new ticket first.
        assertEquals("Where can I park?", rows("tickets", "subject", "Parking").getJSONObject(0).getString("message"));

        shadowOf(main).receiveResult(request, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Parking", text(row(R.id.recycler_tickets, 0), R.id.ticket_subject));
    }

    // ---- ticket detail: cancel an open ticket, rate a resolved one

    private DetailTicketActivity ticket(int position, Intent[] request) throws Exception {
        // Waits for both tickets, clicks the row and launches the detail; the started intent goes
        // into request[0] so the caller can hand the result back to main.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_tickets);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        row(R.id.recycler_tickets, position).performClick();
        request[0] = started(main);
        return launch(DetailTicketActivity.class, request[0]);
    }

    @Test
    public void ticketDetailCancelsAnOpenTicketAndRatesAResolvedOne() throws Exception {
        open(R.id.nav_tickets);
        Intent[] request = new Intent[1];
        DetailTicketActivity open = ticket(1, request);
        // Row 1 is an open ticket, so cancel is shown and rating hidden; cancelling sets state 3
        // on the server, and after the result is passed back row 1 shows status 3.
        assertEquals(View.VISIBLE, open.findViewById(R.id.layout_ticket_cancel).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.layout_ticket_rate).getVisibility());
        open.cancelDetailTicket(null);
        waitFor(open::isFinishing);
        assertEquals(3, rows("tickets", "id", 902).getJSONObject(0).getInt("state"));
        shadowOf(main).receiveResult(request[0], shadowOf(open).getResultCode(), shadowOf(open).getResultIntent());
        settle();
        assertEquals(string(R.string.ticket_status_3), text(row(R.id.recycler_tickets, 1), R.id.ticket_state));

        // Row 0 is a resolved ticket without cancel; setting the rating to 4 sends it without a
        // button press, and the test waits until both the server row and the local ticket 901
        // carry rate 4.
        DetailTicketActivity resolved = ticket(0, request);
        assertEquals(View.GONE, resolved.findViewById(R.id.layout_ticket_cancel).getVisibility());
        ((RatingBar) resolved.findViewById(R.id.detail_ticket_rate)).setRating(4);
        waitFor(() -> rows("tickets", "id", 901).getJSONObject(0).getInt("rate") == 4);
        waitFor(() -> new com.norralix.expogrow.Tickets.TicketsDAOImplem().singleTicket(EventDatabase.getInstance(context), 901).getRate() == 4);
    }
}
