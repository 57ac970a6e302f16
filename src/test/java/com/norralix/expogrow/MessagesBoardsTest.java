/*
 * Drives the chat, board and notification screens of the main activity under Robolectric, and
 * checks what they show against rows in the test server's tables. Static helpers lay a window out
 * at a fixed 1080x1920 size, move the main looper's clock forward and read row texts, because list
 * children exist only after measure and layout. Navigation helpers open a screen from the bottom
 * bar or the drawer, wait until its adapter holds an expected count, and return it. Each test
 * chains them: list, tapped row, the activity that tap started, then checks on views and server
 * rows. Screens that poll are driven by idling the looper for their interval.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.model.Attendee;
import com.norralix.expogrow.sqlite.EventDatabase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Conversations, 1:1 chat and its photos, boards (channels) and their detail, notifications. */
public class MessagesBoardsTest extends AppTest {

    /**
     * Measures and lays out a view tree at exactly 1080x1920. Without this, ListView and
     * RecyclerView hold no child rows, and getChildAt returns null for every position.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /**
     * Moves the main looper's clock forward by that many milliseconds and runs every task posted
     * with a delay up to then. Screens that refresh on a timer act only when a test idles through
     * their interval.
     */
    private static void later(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Gives "-" for a view that is INVISIBLE or GONE, so a hidden badge differs from a visible
     * empty one. A row without that id throws here.
     */
    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** Each row's name and badge, "name=badge" ("-" when hidden). */
    private static String badges(ViewGroup list, int name, int badge) {
        // Builds, for two rows where only the second badge is visible with text 1, the string "A=-
        // B=1"; the trailing space is trimmed off.
        StringBuilder shown = new StringBuilder();
        // Only laid-out children are read, so the list must have been laid out after its adapter
        // was last filled.
        for (int i = 0; i < list.getChildCount(); i++) shown.append(text(list.getChildAt(i), name)).append('=').append(text(list.getChildAt(i), badge)).append(' ');
        return shown.toString().trim();
    }

    /**
     * Calls the activity's navigation handler directly with the drawer's menu item, as a tap
     * would, then settles so the screen it switches to is in place.
     */
    private void openDrawerItem(MapNorralixActivity main, int item) throws Exception {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(item));
        settle();
    }

    /** The conversations list, opened from the bottom bar's Messages tab, with its rows laid out. */
    private ListView conversations(MapNorralixActivity main, int count) throws Exception {
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(MapNorralixActivity.messagesPosition);
        // Settles after the tab change so the messages screen is attached before its list is
        // looked up.
        settle();
        final ListView list = (ListView) main.findViewById(R.id.listMapMessage);
        // The adapter can arrive later. The wait ends only at exactly count conversations, so one
        // extra or one missing row keeps it waiting instead of passing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // Laid out after the count matches, so the rows are children for the taps and badge reads
        // that follow.
        layout(main.getWindow().getDecorView());
        return list;
    }

    /** Taps a conversation and waits for the chat's history to hold that many rows. */
    private MessageActivity chat(MapNorralixActivity main, ListView list, int row, int history) throws Exception {
        // performItemClick gets the child at that position, which exists only because
        // conversations() laid the list out. Both position and id are the row index.
        list.performItemClick(list.getChildAt(row), row, row);
        MessageActivity chat = follow(main, MessageActivity.class);
        // Gives 200 ms of looper time before the history is read, so delayed work the chat posts
        // as it starts can run.
        later(200);
        final RecyclerView messages = (RecyclerView) chat.findViewById(R.id.recycler_messages);
        // The history is loaded asynchronously; callers pass the exact row count they expect for
        // that conversation.
        waitFor(() -> messages.getAdapter().getItemCount() == history);
        settle();
        return chat;
    }

    /**
     * Used inside waits, because a send or a poll adds rows to the chat's history only after its
     * request completes.
     */
    private static int historySize(MessageActivity chat) {
        return ((RecyclerView) chat.findViewById(R.id.recycler_messages)).getAdapter().getItemCount();
    }

    /**
     * Boards are opened from the drawer, not the bottom bar. This helper always waits for exactly
     * three boards, so every board test shares one list size.
     */
    private ListView boards(MapNorralixActivity main) throws Exception {
        openDrawerItem(main, R.id.nav_board);
        final ListView list = (ListView) main.findViewById(R.id.listMapBoard);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        layout(main.getWindow().getDecorView());
        return list;
    }

    /** Taps a board and waits for its feed to show that many top-level messages. */
    private BoardMessagesActivity feed(MapNorralixActivity main, ListView boards, int row, int count) throws Exception {
        // Needs the board list to be laid out already, as boards() leaves it.
        boards.performItemClick(boards.getChildAt(row), row, row);
        BoardMessagesActivity feed = follow(main, BoardMessagesActivity.class);
        final ListView messages = (ListView) feed.findViewById(R.id.listMessagesBoard);
        // Counts only top-level messages: replies sit in a recycler nested inside each row and add
        // no rows here.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == count);
        // Laid out so that feedRow and feedRows find the message rows as children.
        layout(feed.getWindow().getDecorView());
        return feed;
    }

    /** Top-level messages of a feed as "text likes=n replies=n" (likes "" when none). */
    private static String feedRows(BoardMessagesActivity feed) {
        // Lays the window out again on every call, so rows added by a send or a poll become
        // children before they are read. Callers rely on this inside waits.
        ListView messages = (ListView) feed.findViewById(R.id.listMessagesBoard);
        layout(feed.getWindow().getDecorView());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < messages.getChildCount(); i++) {
            View row = messages.getChildAt(i);
            // Likes go through text(), so a hidden counter prints "-", and a visible empty one
            // prints nothing, as in "likes= ". Replies are the item count of the row's nested
            // recycler.
            shown.append(text(row, R.id.itenMessageBoard)).append(" likes=").append(text(row, R.id.message_board_times_liked)).append(" replies=")
                    .append(((RecyclerView) row.findViewById(R.id.listMessagesReplyBoard)).getAdapter().getItemCount()).append(" | ");
        }
        return shown.toString();
    }

    /**
     * Returns the laid-out child at index i. It is null if the feed has not been laid out since
     * that row appeared.
     */
    private static View feedRow(BoardMessagesActivity feed, int i) {
        return ((ListView) feed.findViewById(R.id.listMessagesBoard)).getChildAt(i);
    }

    private static Bitmap picture() {
        // A blank 40x30 bitmap. It serves as the camera result's "data" extra and, compressed to
        // PNG, as the content behind a picked photo URI.
        return Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
    }

    // ---- Messages

    @Test
    public void conversationsListShowsUnreadCountsAndOpensTheChat() throws Exception {
        // Starts from the main screen, which shows two conversations in the fixture.
        MapNorralixActivity main = mainScreen();
        ListView list = conversations(main, 2);
        // Only the second conversation has an unread message, so only its badge is visible, and it
        // shows 1.
        assertEquals("Carla Ruiz=- Elena Costa=1", badges(list, R.id.itemNameContactAttendee, R.id.readedChat));

        MessageActivity chat = chat(main, list, 1, 1);
        // The tapped row passes the partner's user id, 105, in the idUser extra.
        assertEquals(105, chat.getIntent().getIntExtra("idUser", 0));
        assertEquals("Elena Costa", ((TextView) chat.findViewById(R.id.nameToolbarMessages)).getText().toString());
        // Laid out again so the list shows its state after the chat opened. Both badges are now
        // hidden, so the opened conversation counts as read.
        layout(main.getWindow().getDecorView());
        assertEquals("Carla Ruiz=- Elena Costa=-", badges(list, R.id.itemNameContactAttendee, R.id.readedChat));
    }

    @Test
    public void chatShowsTheHistoryMarksItReadAndSendsTextAndPhotos() throws Exception {
        MapNorralixActivity main = mainScreen();
        MessageActivity chat = chat(main, conversations(main, 2), 1, 1);
        RecyclerView history = (RecyclerView) chat.findViewById(R.id.recycler_messages);
        layout(chat.getWindow().getDecorView());
        assertEquals("Our stand is ready for your visit.", text(history.getChildAt(0), R.id.message_text));
        // Opening the chat sets readed to 1 on server chat row 603.
        assertEquals(1, rows("chats", "id", 603).getJSONObject(0).getInt("readed"));

        EditText message = (EditText) chat.findViewById(R.id.sendMessage);
        // A message of spaces only must not be sent.
        message.setText("   ");
        chat.findViewById(R.id.sendMessageId).performClick();
        settle();
        // The chats table still holds three rows, so the blank text never reached the server.
        assertEquals(3, server.table("chats").length());
        message.setText("See you at 11");
        chat.findViewById(R.id.sendMessageId).performClick();
        // The history grows from 1 to 2 once the send completes. The server row is then found by
        // its text and must be addressed to 105.
        waitFor(() -> historySize(chat) == 2);
        JSONObject sent = rows("chats", "message", "See you at 11").getJSONObject(0);
        assertEquals(105, sent.getInt("to"));
        // The input box is emptied after a successful send.
        assertEquals("", message.getText().toString());

        // Attaching starts with a camera permission request. Granting it through
        // onRequestPermissionsResult brings up a dialog of photo sources.
        chat.openDocuments(null);
        assertEquals(android.Manifest.permission.CAMERA, shadowOf(chat).getLastRequestedPermission().requestedPermissions[0]);
        chat.onRequestPermissionsResult(999, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Item 1 of that dialog starts a gallery ACTION_PICK for a result; item 0 is the camera,
        // as chatRules shows.
        settle();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes are registered under the picked URI, so the chat reads a decodable image
        // when it opens that URI through the content resolver.
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        // The result goes to the original pick intent, as the system would return it.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        waitFor(() -> historySize(chat) == 3);
        // Type 1 marks a photo message. Its file is the path the server gave the upload, under
        // /img/upload.
        JSONObject image = rows("chats", "type", 1).getJSONObject(0);
        assertEquals(105, image.getInt("to"));
        assertTrue(image.getString("file").startsWith("/img/upload"));

        // The toolbar photo opens the partner's profile, passing a list whose first attendee has
        // id 105.
        chat.findViewById(R.id.photoToolbarMessages).performClick();
        Intent profile = started(chat);
        assertEquals(DetailAttendeeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(105, ((Attendee) ((ArrayList<?>) profile.getSerializableExtra("listaAttendees")).get(0)).getId());
    }

    @Test
    public void photoMessageOpensFullScreen() throws Exception {
        // Adds an unread photo message (type 1, empty text) from 105 to user 101 before the app
        // starts, so that conversation's history holds two rows.
        server.table("chats").put(new JSONObject().put("id", 610).put("from", 105).put("to", 101).put("message", "").put("type", 1)
                .put("file", "/img/stand.png").put("date", "2026-05-12 09:20:00").put("readed", 0));
        MapNorralixActivity main = mainScreen();
        MessageActivity chat = chat(main, conversations(main, 2), 1, 2);
        layout(chat.getWindow().getDecorView());
        ((RecyclerView) chat.findViewById(R.id.recycler_messages)).getChildAt(1).findViewById(R.id.message_image).performClick();
        DetailPhotoMessage photo = follow(chat, DetailPhotoMessage.class);
        // The viewer receives the server's base URL joined to the stored relative file path.
        assertEquals(server.url() + "/img/stand.png", photo.getIntent().getStringExtra("url"));
        final ImageView big = (ImageView) photo.findViewById(R.id.imageExhibitionMap);
        // Each check first gives 250 ms of looper time, so an image load that ends on the main
        // thread can finish before the drawable is tested.
        waitFor(() -> {
            later(250);
            return big.getDrawable() != null;
        });
    }

    @Test
    public void chatRules() throws Exception {
        // a conversation with someone not among the synced attendees (Ivan is pending) is left out of the list
        server.table("chats").put(new JSONObject().put("id", 620).put("from", 109).put("to", 101).put("message", "Hello?").put("type", 0)
                .put("file", "").put("date", "2026-05-12 10:00:00").put("readed", 0));
        MapNorralixActivity main = mainScreen();
        // The count stays at two even though the server now holds an extra conversation from user
        // 109.
        ListView list = conversations(main, 2);
        MessageActivity chat = chat(main, list, 1, 1);

        // the camera choice sends the photo it took
        chat.openDocuments(null);
        // Same permission grant as in the photo-picking test; this time dialog item 0, the camera,
        // is chosen.
        chat.onRequestPermissionsResult(999, new String[]{android.Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        settle();
        // The camera intent is answered with the bitmap in its "data" extra, and the chat sends it
        // as a photo.
        Intent camera = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        waitFor(() -> historySize(chat) == 2);
        // Exactly one type-1 row exists, since this test sends no other photo.
        assertEquals(1, rows("chats", "type", 1).length());

        // what the partner writes while the chat is open arrives with the next poll and is marked read
        server.table("tokens").put(new JSONObject().put("token", "elena").put("user", 105));
        // Posted to the server under the token registered for user 105 on the line above and
        // addressed to 101, so it lands in the open conversation.
        post("action", "chat_add", "token", "elena", "event", "3819", "user", "101", "message", "Great photo", "type", "0", "file", "", "os", "android");
        // Ten seconds of looper time lets the chat's timed poll run. The history then reaches 3,
        // and the server row is marked read.
        later(10000);
        waitFor(() -> historySize(chat) == 3);
        waitFor(() -> rows("chats", "message", "Great photo").getJSONObject(0).getInt("readed") == 1);

        // paused and resumed, the chat goes on polling
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(chat);
        // After pause and resume, a poll must still be scheduled; otherwise the history would stay
        // at 3 after the next post.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
        post("action", "chat_add", "token", "elena", "event", "3819", "user", "101", "message", "Still there?", "type", "0", "file", "", "os", "android");
        later(10000);
        waitFor(() -> historySize(chat) == 4);

        // reopened, the history comes from the phone with a row per day; mine to the right, theirs to the left
        chat.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // The home item finishes the chat.
        assertTrue(chat.isFinishing());
        settle();
        layout(main.getWindow().getDecorView());
        // Reopens the same conversation. There is no wait here, so the rows must be present as
        // soon as the new activity is built and laid out.
        list.performItemClick(list.getChildAt(1), 1, 1);
        MessageActivity again = follow(main, MessageActivity.class);
        RecyclerView history = (RecyclerView) again.findViewById(R.id.recycler_messages);
        layout(again.getWindow().getDecorView());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < history.getChildCount(); i++) {
            View row = history.getChildAt(i);
            TextView line = (TextView) row.findViewById(R.id.message_text);
            // Child 2 is a day separator; its date text is replaced by "(day)" so the check does
            // not depend on the date shown.
            if (i == 2) shown.append("(day) ");
            else shown.append(line == null ? "photo" : line.getText()).append(row instanceof LinearLayout ? (((LinearLayout) row).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == Gravity.END ? "> " : "< " : " ");
        }
        // Six rows are expected: a date row, printed with no direction mark because it is not a
        // LinearLayout; the partner's first message on the left; a second date row; the user's own
        // photo on the right ("photo" because that row has no message_text); and the two later
        // partner messages on the left.
        assertEquals("12/05/2026 Our stand is ready for your visit.< (day) photo> Great photo< Still there?< ", shown.toString());
    }

    // ---- Boards

    @Test
    public void boardsListShowsUnreadCountsAndOpensTheFeed() throws Exception {
        MapNorralixActivity main = mainScreen();
        ListView list = boards(main);
        // The first board has no unread messages; the second and third each show 1.
        assertEquals("General=- Exhibitors lounge=1 Announcements=1", badges(list, R.id.itemNameBoard, R.id.readedChatBoard));
        BoardMessagesActivity feed = feed(main, list, 1, 1);
        // The feed is titled with the board name and gets the board id, 402, in its idBoard extra.
        assertEquals("Exhibitors lounge", feed.getTitle().toString());
        assertEquals(402, feed.getIntent().getIntExtra("idBoard", 0));
        settle();
        layout(main.getWindow().getDecorView());
        // Opening the second board hides only its own badge; the third board's badge stays at 1.
        assertEquals("General=- Exhibitors lounge=- Announcements=1", badges(list, R.id.itemNameBoard, R.id.readedChatBoard));
        // The server records message 503 as the last one read on board 402.
        assertEquals(503, rows("board_reads", "board", 402).getJSONObject(0).getInt("last"));
    }

    @Test
    public void boardFeedPostsRepliesAndLikes() throws Exception {
        MapNorralixActivity main = mainScreen();
        BoardMessagesActivity feed = feed(main, boards(main), 0, 2);
        // The first post has one reply nested in its row and the second has none; both have one
        // like.
        assertEquals("Who is going to the keynote? likes=1 replies=1 | Welcome to ExpoGrow! likes=1 replies=0 | ", feedRows(feed));

        EditText message = (EditText) feed.findViewById(R.id.sendMessageBoard);
        // A single space is not posted: the board_messages table keeps its five rows.
        message.setText(" ");
        feed.sendMessageBoard(null);
        settle();
        assertEquals(5, server.table("board_messages").length());
        message.setText("Hello all");
        feed.sendMessageBoard(null);
        // A new post is added as the last row, with a visible but empty likes counter and no
        // replies.
        waitFor(() -> feedRows(feed).endsWith("Hello all likes= replies=0 | "));
        // reply_of 0 marks a top-level post.
        assertEquals(0, rows("board_messages", "message", "Hello all").getJSONObject(0).getInt("reply_of"));

        // Tapping reply on row 0 puts that post's author into the input hint, and the next send
        // becomes a reply to it.
        feedRow(feed, 0).findViewById(R.id.replyMessageBoard).performClick();
        assertEquals("Reply to Carla Ruiz", message.getHint().toString());
        message.setText("Me too");
        feed.sendMessageBoard(null);
        waitFor(() -> feedRows(feed).startsWith("Who is going to the keynote? likes=1 replies=2"));
        // The reply stores its parent id, 501. Afterwards the hint is the default string again, so
        // only that one send is a reply.
        assertEquals(501, rows("board_messages", "message", "Me too").getJSONObject(0).getInt("reply_of"));
        assertEquals(context.getString(R.string.board_send_hint), message.getHint().toString());

        // The like button toggles. The first tap adds a board_likes row for user 101 and raises
        // the count to 2; the second tap deletes that row and brings the count back to 1.
        feedRow(feed, 1).findViewById(R.id.message_board_like).performClick();
        waitFor(() -> feedRows(feed).contains("Welcome to ExpoGrow! likes=2"));
        assertEquals(1, rows("board_likes", "user", 101).length());
        feedRow(feed, 1).findViewById(R.id.message_board_like).performClick();
        waitFor(() -> feedRows(feed).contains("Welcome to ExpoGrow! likes=1"));
        assertEquals(0, rows("board_likes", "user", 101).length());
    }

    @Test
    public void boardFeedRules() throws Exception {
        MapNorralixActivity main = mainScreen();
        ListView list = boards(main);

        // a board with chat disabled is read-only: no send bar, no reply
        BoardMessagesActivity announcements = feed(main, list, 2, 1);
        // The whole send bar is GONE, not just disabled.
        assertEquals(View.GONE, announcements.findViewById(R.id.board_layout_activity).getVisibility());
        assertEquals(View.GONE, feedRow(announcements, 0).findViewById(R.id.replyMessageBoard).getVisibility());

        // a message someone else posts arrives with the next poll and is marked read; an avatar opens the profile
        BoardMessagesActivity general = feed(main, list, 0, 2);
        // Inserted straight into the server table after the feed has loaded, so only a later poll
        // can bring it onto the screen.
        server.table("board_messages").put(new JSONObject().put("id", 510).put("board", 401).put("user", 105).put("message", "Stand 12 has coffee")
                .put("date", "2026-05-12 10:00:00").put("reply_of", 0));
        // Five seconds of looper time lets the feed poll. Board 401's read mark then moves to the
        // new id, 510.
        later(5000);
        waitFor(() -> feedRows(general).contains("Stand 12 has coffee"));
        waitFor(() -> rows("board_reads", "board", 401).getJSONObject(0).getInt("last") == 510);
        // The new post is the third row. Its avatar starts the profile of the poster, 105.
        feedRow(general, 2).findViewById(R.id.itemImageBoard).performClick();
        Intent profile = started(general);
        assertEquals(DetailAttendeeActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(105, ((Attendee) ((ArrayList<?>) profile.getSerializableExtra("listaAttendees")).get(0)).getId());

        // paused and resumed, the feed goes on polling
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(general);
        // After pause and resume the feed must poll again, or post 511 would never show.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(general);
        server.table("board_messages").put(new JSONObject().put("id", 511).put("board", 401).put("user", 105).put("message", "Coffee is gone")
                .put("date", "2026-05-12 10:05:00").put("reply_of", 0));
        later(5000);
        waitFor(() -> feedRows(general).contains("Coffee is gone"));

        // reopened from the phone's copy, it also shows what was posted while it was closed
        server.table("board_messages").put(new JSONObject().put("id", 512).put("board", 401).put("user", 105).put("message", "Talk moved to 12:00")
                .put("date", "2026-05-12 10:10:00").put("reply_of", 0));
        // Five top-level rows are expected: the two fixture posts plus 510, 511 and 512. Post 512
        // was added after the last idle, so only this fresh load can show it.
        BoardMessagesActivity again = feed(main, list, 0, 5);
        assertTrue(feedRows(again).contains("Talk moved to 12:00"));
    }

    @Test
    public void boardDetailShowsWhoMayReadIt() throws Exception {
        MapNorralixActivity main = mainScreen();
        ListView list = boards(main);
        BoardMessagesActivity lounge = feed(main, list, 1, 1);
        // The info menu item of a feed opens that board's detail screen.
        lounge.onOptionsItemSelected(new RoboMenuItem(R.id.info_board));
        BoardDetailActivity detail = follow(lounge, BoardDetailActivity.class);
        final RecyclerView users = (RecyclerView) detail.findViewById(R.id.recycler_detail_board_users);
        final RecyclerView roles = (RecyclerView) detail.findViewById(R.id.recycler_detail_board_roles);
        // Both lists fill asynchronously. The private second board allows exactly one user and one
        // role.
        waitFor(() -> users.getAdapter().getItemCount() == 1 && roles.getAdapter().getItemCount() == 1);
        layout(detail.getWindow().getDecorView());
        assertEquals("Exhibitors lounge", text(detail.getWindow().getDecorView(), R.id.title_board_detail));
        // The private1 text is the heading shown for a board limited to listed users and roles.
        assertEquals(context.getString(R.string.detail_board_private1), text(detail.getWindow().getDecorView(), R.id.detail_board_title1));
        assertEquals("Ana Garcia", text(users.getChildAt(0), R.id.itemNameContactAttendee));
        assertEquals("Exhibitor", text(roles.getChildAt(0), R.id.listSubrole));
        // Tapping the listed user opens that user's profile, with id 101 first in the passed list.
        users.getChildAt(0).performClick();
        assertEquals(101, ((Attendee) ((ArrayList<?>) started(detail).getSerializableExtra("listaAttendees")).get(0)).getId());

        // a public board lists nobody
        BoardMessagesActivity general = feed(main, list, 0, 2);
        general.onOptionsItemSelected(new RoboMenuItem(R.id.info_board));
        BoardDetailActivity open = follow(general, BoardDetailActivity.class);
        // Settles instead of waiting on a count, because a public board fills neither list.
        settle();
        assertEquals(context.getString(R.string.detail_board_public1), text(open.getWindow().getDecorView(), R.id.detail_board_title1));
        assertEquals(View.GONE, open.findViewById(R.id.linear_detail_board_users).getVisibility());
        assertEquals(View.GONE, open.findViewById(R.id.linear_detail_board_roles).getVisibility());
    }

    // ---- Notifications

    private RecyclerView notifications(MapNorralixActivity main, int count) throws Exception {
        // Opens notifications from the drawer, waits for exactly count items, then lays the window
        // out so the rows exist as children.
        openDrawerItem(main, R.id.nav_notifications);
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_notifications);
        waitFor(() -> list.getAdapter().getItemCount() == count);
        settle();
        layout(main.getWindow().getDecorView());
        return list;
    }

    private static String notificationRows(MapNorralixActivity main, RecyclerView list) {
        // Lays out before reading, and keeps the trailing " | " after every row, so startsWith
        // checks match whole rows.
        layout(main.getWindow().getDecorView());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            shown.append(text(list.getChildAt(i), R.id.notification_name)).append(": ").append(text(list.getChildAt(i), R.id.notification_message)).append(" | ");
        return shown.toString();
    }

    @Test
    public void notificationsListNewsAndOrganizerBroadcast() throws Exception {
        MapNorralixActivity main = mainScreen();
        final RecyclerView list = notifications(main, 2);
        assertEquals("Grace Lee: The keynote starts in 15 minutes in the main hall. | Ana Garcia: Welcome to ExpoGrow 2026! | ", notificationRows(main, list));
        // Showing the list stores 702 on the server as user 101's last-read notification.
        assertEquals(702, rows("notification_reads", "user", 101).getJSONObject(0).getInt("last"));

        // In the fixture, user 101 is an organizer, so the send bar is visible;
        // onlyOrganizersGetTheSendBar covers the other case.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_send_notification).getVisibility());
        EditText message = (EditText) main.findViewById(R.id.message_notification);
        // Blank text is not sent: the notifications table keeps its two rows.
        message.setText("  ");
        main.findViewById(R.id.sendNotification).performClick();
        settle();
        assertEquals(2, server.table("notifications").length());
        message.setText("Hall B closes at 18:00");
        main.findViewById(R.id.sendNotification).performClick();
        // After a send the list grows to 3. The new row is first and is credited to user 101.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals(101, rows("notifications", "message", "Hall B closes at 18:00").getJSONObject(0).getInt("user"));
        assertTrue(notificationRows(main, list).startsWith("Ana Garcia: Hall B closes at 18:00 | "));

        // Inserted on the server as coming from user 107. Ten seconds of looper time lets the
        // screen's poll fetch it and place it first.
        server.table("notifications").put(new JSONObject().put("id", 709).put("user", 107).put("message", "Lunch is served").put("date", "2026-05-12 13:00:00"));
        later(10000);
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        settle();
        assertTrue(notificationRows(main, list).startsWith("Grace Lee: Lunch is served | "));
        // marked read by this poll or, when the list was filled after the mark was sent, by the next one
        waitFor(() -> {
            later(1000);
            return rows("notification_reads", "user", 101).getJSONObject(0).getInt("last") == 709;
        });
        // a reply whose first notification lacks its date keeps the stored ones
        int stored = new DAOFactory().createNotisDAOImplem().select(EventDatabase.getInstance(context)).size();
        // Removing the date from notification 701 leaves the first notification of the next reply
        // without a date.
        rows("notifications", "id", 701).getJSONObject(0).remove("date");
        openDrawerItem(main, R.id.nav_notifications);
        settle();
        // The device still holds the same number of notifications after that reply is handled.
        assertEquals(stored, new DAOFactory().createNotisDAOImplem().select(EventDatabase.getInstance(context)).size());
    }

    @Test
    public void onlyOrganizersGetTheSendBar() throws Exception {
        // Clears the organizer flag of user 101 on the server before the app starts, so the screen
        // built from that data hides the send bar.
        rows("attendees", "id", 101).getJSONObject(0).put("is_organizer", 0);
        MapNorralixActivity main = mainScreen();
        notifications(main, 2);
        assertEquals(View.GONE, main.findViewById(R.id.layout_send_notification).getVisibility());
    }
}
