/*
 * Drives the attendee join flow end to end under Robolectric. Each test first edits the attendee
 * and event rows, then signs in or walks the launcher through login. The edited rows decide
 * whether the flow reaches the fixed JoinActivity form, the JoinDynamicActivity form, the pending
 * screen or a refusal dialog. The test then fills views by hand and checks toasts, dialogs and the
 * stored attendee row. Helpers inherited from AppTest (launch, follow, waitFor, settle, rows,
 * serverGoesAwayAt) carry control from screen to screen, and every row edit is made before the
 * launch it is meant to affect.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.norralix.expogrow.DynamicJoin.JoinDynamicActivity;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.container.ContainerChooseScreen;
import com.norralix.expogrow.container.ContainerPasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** The fixed and the dynamic join forms, and the pending screen. */
public class JoinTest extends AppTest {

    /**
     * Forces a measure and layout pass at an exact width of 1080 pixels and a height of at most
     * 4000, so the ListView or RecyclerView builds child rows; the loops below only reach rows
     * that exist as children after this pass.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        v.layout(0, 0, 1080, v.getMeasuredHeight());
    }

    /** Ben, not joined yet, signing in with his password from the launcher. */
    private Activity benSignsIn() throws Exception {
        // Sets the first-time preference to 1 before the launcher starts, and with it the splash
        // screen is expected to lead to LoginActivity.
        PreferencesNorralix.setFirstTime(1, context);
        LoginActivity login = follow(launch(SplashScreenActivity.class), LoginActivity.class);
        ((EditText) login.findViewById(R.id.container_email)).setText("ben@expogrow.example");
        // The click handlers next, password and next are called directly with a null View rather
        // than through a click, and each follow names the activity class the previous screen is
        // expected to open.
        login.next(null);
        ContainerChooseScreen choose = follow(login, ContainerChooseScreen.class);
        choose.password(null);
        ContainerPasswordActivity password = follow(choose, ContainerPasswordActivity.class);
        ((EditText) password.findViewById(R.id.container_pw)).setText("ben12345");
        password.next(null);
        // Returns the password screen rather than the one it opens, so each caller picks where to
        // follow: JoinDynamicActivity when join_mode is 0, LoginActivity after the refusal when it
        // is 1.
        return password;
    }

    @Test
    public void fixedJoinFormJoinsTheEvent() throws Exception {
        signIn("ben@expogrow.example", "ben12345");
        // With this account signed in and the event row left as it is, the launcher is expected to
        // open the fixed form JoinActivity.
        final JoinActivity join = follow(launch(SplashScreenActivity.class), JoinActivity.class);
        final ListView subroles = (ListView) join.findViewById(R.id.subrolesJoin);
        // Both subrole rows and a role spinner with more than its first entry must be loaded
        // before anything is selected; position 1 is picked everywhere, the first entry past
        // position 0.
        waitFor(() -> subroles.getAdapter() != null && subroles.getAdapter().getCount() == 2
                && ((Spinner) join.findViewById(R.id.spinnerRol)).getAdapter().getCount() > 1);
        layout(subroles);
        ((EditText) join.findViewById(R.id.empresaJoin)).setText("Acme");
        ((EditText) join.findViewById(R.id.cargoJoin)).setText("Buyer");
        ((Spinner) join.findViewById(R.id.spinnerRol)).setSelection(1);
        for (int i = 0; i < subroles.getChildCount(); i++)
            ((Spinner) subroles.getChildAt(i).findViewById(R.id.filterRolItem)).setSelection(1);
        // Every field is filled but no photo is picked, so the first join is rejected with the
        // image toast.
        join.join(null);
        assertEquals("Select an image", ShadowToast.getTextOfLatestToast());

        // Tapping the image starts a picker for a result, and its data must be the external images
        // content URI.
        join.findViewById(R.id.imageJoin).performClick();
        Intent pick = shadowOf(join).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // A 40 by 40 PNG is registered under a content URI in the shadow content resolver and
        // handed back as the picker result, so the activity decodes a real bitmap from it.
        Uri photo = Uri.parse("content://media/internal/images/media/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(join).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // Joining again only makes sense once the circle image holds a BitmapDrawable, that is
        // once the picked photo has been decoded.
        waitFor(() -> ((de.hdodenhof.circleimageview.CircleImageView) join.findViewById(R.id.imageJoin)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        join.join(null);
        follow(join, SplashScreenMapActivity.class);
        // After the second join, the stored row for attendee 102 must read state 1, the typed
        // company, and one subrole per subrole row, two in all.
        JSONObject ben = rows("attendees", "id", 102).getJSONObject(0);
        assertEquals(1, ben.getInt("state"));
        assertEquals("Acme", ben.getString("company"));
        assertEquals(2, ben.getJSONArray("subroles").length());
    }

    @Test
    public void joinEndsItsWaitWhenTheServerGoesAwayAndAsksForRolesItCouldNotLoad() throws Exception {
        signIn("ben@expogrow.example", "ben12345");
        // Giving the attendee an image path up front lets join reach the server call without a
        // picked photo.
        rows("attendees", "id", 102).getJSONObject(0).put("img", "/img/ben.png");
        final JoinActivity join = follow(launch(SplashScreenActivity.class), JoinActivity.class);
        final ListView subroles = (ListView) join.findViewById(R.id.subrolesJoin);
        waitFor(() -> subroles.getAdapter() != null && subroles.getAdapter().getCount() == 2
                && ((Spinner) join.findViewById(R.id.spinnerRol)).getAdapter().getCount() > 1);
        layout(subroles);
        ((Spinner) join.findViewById(R.id.spinnerRol)).setSelection(1);
        for (int i = 0; i < subroles.getChildCount(); i++)
            ((Spinner) subroles.getChildAt(i).findViewById(R.id.filterRolItem)).setSelection(1);
        // The server fails at the attendee_get action. After join the row still reads state 1, the
        // progress dialog must be closed rather than left showing, and the no-internet toast
        // appears.
        serverGoesAwayAt("attendee_get");
        join.join(null);
        settle();
        assertEquals(1, rows("attendees", "id", 102).getJSONObject(0).getInt("state"));
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing());
        assertEquals(context.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());

        // with the server away no roles come: joining asks for them, and an empty permission answer is borne
        JoinActivity offline = launch(JoinActivity.class);
        // Request code 200 with empty permission and result arrays must not throw; with no roles
        // loaded, join answers with the roles toast.
        offline.onRequestPermissionsResult(200, new String[0], new int[0]);
        offline.join(null);
        assertEquals("Select all roles", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dynamicJoinFormAsksForItsRequiredFields() throws Exception {
        // join_mode 0 is set on event 3819 before sign-in, and with it the password step leads to
        // the dynamic form.
        rows("events", "id", 3819).getJSONObject(0).put("join_mode", 0);
        final JoinDynamicActivity join = follow(benSignsIn(), JoinDynamicActivity.class);
        final RecyclerView fields = (RecyclerView) join.findViewById(R.id.recycler_view_dynamic_join);
        // More than five field rows must be in the adapter before layout.
        waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() > 5);
        layout(fields);
        View button = null, sector = null;
        // Keeps the last laid-out row holding each view id; both the join button and the
        // selectable field must be among the laid-out children for the clicks below to reach them.
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            if (row.findViewById(R.id.dynamic_join_button) != null) button = row.findViewById(R.id.dynamic_join_button);
            if (row.findViewById(R.id.dynamic_join_selectable) != null) sector = row.findViewById(R.id.dynamic_join_selectable);
        }
        // Pressing join while the selectable field is empty must show the required fields dialog.
        button.performClick();
        assertEquals(context.getString(R.string.required_fields), dialogMessage());

        sector.performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking list position 1 and confirming stores the choice, and after the join the first
        // stored field value is expected to be the string 2.
        choose.getListView().setItemChecked(1, true);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        button.performClick();
        follow(join, SplashScreenMapActivity.class);
        JSONObject ben = rows("attendees", "id", 102).getJSONObject(0);
        assertEquals(1, ben.getInt("state"));
        assertEquals("2", ben.getJSONArray("fields").getJSONObject(0).getString("value"));
    }

    @Test
    public void pendingScreenOpensTheEventOnceAccepted() throws Exception {
        signIn("ben@expogrow.example", "ben12345");
        // State 2 sends the launcher to PendingActivity, which must start nothing while the row
        // stays at 2.
        rows("attendees", "id", 102).getJSONObject(0).put("state", 2);
        PendingActivity pending = follow(launch(SplashScreenActivity.class), PendingActivity.class);
        settle();
        assertEquals(null, shadowOf(pending).getNextStartedActivity());
        // Once the row reads 1, a fresh PendingActivity is expected to forward to the map sync
        // screen.
        rows("attendees", "id", 102).getJSONObject(0).put("state", 1);
        follow(launch(PendingActivity.class), SplashScreenMapActivity.class);
        // Logging out from the first pending screen leads to login, and a later launch lands on
        // login too, so the session is gone.
        pending.findViewById(R.id.logoutPending).performClick();
        follow(pending, LoginActivity.class);
        follow(launch(SplashScreenActivity.class), LoginActivity.class);
    }

    @Test
    public void invitationOnlyEventTurnsAwayAccountsNotJoined() throws Exception {
        // join_mode 1 makes the event turn away this account, which has not joined: the password
        // step shows the not_joined dialog and leaves the stored token empty.
        rows("events", "id", 3819).getJSONObject(0).put("join_mode", 1);
        Activity password = benSignsIn();
        settle();
        assertEquals(context.getString(R.string.not_joined), dialogMessage());
        assertEquals("", PreferencesNorralix.getToken(context));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog returns to LoginActivity.
        follow(password, LoginActivity.class);
    }
}
