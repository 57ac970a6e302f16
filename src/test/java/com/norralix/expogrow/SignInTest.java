/*
 * Drives the sign-in flows screen by screen under Robolectric, using helpers inherited from
 * AppTest to launch activities, follow each one to the screen it starts, let pending work run, and
 * read or change backend rows. A test types into fields with text, calls an activity's click
 * handler directly with a null view, and then checks the next screen, the latest toast or dialog,
 * stored preferences, or rows the backend recorded. Most tests set the first-time preference to 1
 * before launching the splash, so it leads past the slides.
 */
package com.norralix.expogrow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;

import com.linkedin.platform.LISessionManager;
import com.norralix.expogrow.api.PreferencesNorralix;
import com.norralix.expogrow.container.ContainerCheckMailActivity;
import com.norralix.expogrow.container.ContainerCheckMailRegisterActivity;
import com.norralix.expogrow.container.ContainerChooseScreen;
import com.norralix.expogrow.container.ContainerNewPassword;
import com.norralix.expogrow.container.ContainerPasswordActivity;
import com.norralix.expogrow.container.ContainerRegisterActivity;
import com.norralix.expogrow.dao.DAOFactory;
import com.norralix.expogrow.sqlite.EventDatabase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch, intro slides, access-code gate, password and magic-link sign-in, accounts, LinkedIn. */
public class SignInTest extends AppTest {

    /**
     * Sets the text of an EditText found by id on the given screen; a missing id gives a
     * NullPointerException and a view of another type gives a ClassCastException.
     */
    private void text(android.app.Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    @Test
    public void firstRunShowsTheSlidesThenTheLogin() throws Exception {
        // With no first-time preference set, the splash leads to the slides.
        SlidesActivity slides = follow(launch(SplashScreenActivity.class), SlidesActivity.class);
        slides.findViewById(R.id.skip_slider).performClick();
        follow(slides, LoginActivity.class);
        // After the skip, the first-time preference reads 1, which is the value the other tests
        // set by hand.
        assertEquals(1, PreferencesNorralix.getFirstTime(context));
    }

    @Test
    public void passwordSignInOpensTheSyncScreen() throws Exception {
        PreferencesNorralix.setFirstTime(1, context);
        LoginActivity login = follow(launch(SplashScreenActivity.class), LoginActivity.class);
        text(login, R.id.container_email, "ana@expogrow.example");
        // Handlers get null in place of the clicked View, so the path under test must not use its
        // argument.
        login.next(null);
        ContainerChooseScreen choose = follow(login, ContainerChooseScreen.class);
        choose.password(null);
        ContainerPasswordActivity password = follow(choose, ContainerPasswordActivity.class);
        text(password, R.id.container_pw, "wrong");
        password.next(null);
        // Lets the refused attempt finish before the latest toast is read.
        settle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        text(password, R.id.container_pw, "ana12345");
        password.next(null);
        follow(password, SplashScreenMapActivity.class);
        // A correct password stores the account id as the string "101" and sets the state
        // preference to 1.
        assertEquals("101", PreferencesNorralix.getId(context));
        assertEquals(1, PreferencesNorralix.getState(context));
    }

    @Test
    public void accessCodeGateLetsOnlyTheEventsCodeIn() throws Exception {
        // Turns on the access-code requirement for event 3819, so the splash shows the gate
        // instead of the login.
        rows("events", "id", 3819).getJSONObject(0).put("perms_access_code", 1);
        PreferencesNorralix.setFirstTime(1, context);
        AccessPageActivity gate = follow(launch(SplashScreenActivity.class), AccessPageActivity.class);
        text(gate, R.id.access_code, "GROW25");
        gate.next(null);
        // "GROW25" is refused with a toast, and the gate stays open.
        assertEquals("Wrong access code", ShadowToast.getTextOfLatestToast());
        text(gate, R.id.access_code, "grow26");
        gate.next(null);
        follow(gate, LoginActivity.class);
    }

    @Test
    public void magicLinkIsMailedOrAnAccountIsOffered() throws Exception {
        // The address goes in through the "email" extra, but the check-mail screen gets it in a
        // "mail" extra.
        ContainerChooseScreen choose = launch(ContainerChooseScreen.class, new Intent().putExtra("email", "ana@expogrow.example"));
        choose.magicLink(null);
        assertEquals("ana@expogrow.example", follow(choose, ContainerCheckMailActivity.class).getIntent().getStringExtra("mail"));
        // Exactly one magic-link mail is recorded for the known address.
        assertEquals(1, rows("mails", "kind", "user_send_magic_link").length());

        choose = launch(ContainerChooseScreen.class, new Intent().putExtra("email", "zoe@expogrow.example"));
        choose.magicLink(null);
        // For an unknown address no mail is sent; a dialog is shown instead, and its positive
        // button offers registration.
        settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The registration screen receives the unknown address under "email".
        assertEquals("zoe@expogrow.example", follow(choose, ContainerRegisterActivity.class).getIntent().getStringExtra("email"));
    }

    @Test
    public void newAccountGetsItsActivationMail() throws Exception {
        ContainerRegisterActivity register = launch(ContainerRegisterActivity.class, new Intent().putExtra("email", "zoe@expogrow.example"));
        text(register, R.id.container_email, "zoe@expogrow.example");
        text(register, R.id.container_pw, "zoe12345");
        // The repeated password is one character short, so the first attempt must not create an
        // account.
        text(register, R.id.container_pw_repeat, "zoe1234");
        ((CheckBox) register.findViewById(R.id.register_check_box)).setChecked(true);
        register.register(null);
        settle();
        // No attendee row exists after the mismatched attempt.
        assertEquals(0, rows("attendees", "mail", "zoe@expogrow.example").length());
        text(register, R.id.container_pw_repeat, "zoe12345");
        register.register(null);
        ContainerCheckMailRegisterActivity sent = follow(register, ContainerCheckMailRegisterActivity.class);
        // The attendee row keeps the password as typed.
        assertEquals("zoe12345", rows("attendees", "mail", "zoe@expogrow.example").getJSONObject(0).getString("password"));
        sent.sendMailAgain(null);
        settle();
        // Resending from the confirmation screen records a "send_activate_mail" mail to the new
        // address.
        assertEquals("zoe@expogrow.example", rows("mails", "kind", "send_activate_mail").getJSONObject(0).getString("mail"));
    }

    @Test
    public void forgottenPasswordSendsALoginLink() throws Exception {
        // Opens the password screen directly; the address reaches it through the "email" extra.
        ContainerPasswordActivity password = launch(ContainerPasswordActivity.class, new Intent().putExtra("email", "ana@expogrow.example"));
        password.newPw(null);
        ContainerNewPassword reset = follow(password, ContainerNewPassword.class);
        text(reset, R.id.container_email, "ana@expogrow.example");
        reset.next(null);
        follow(reset, ContainerCheckMailActivity.class);
        // This counts mails of every kind to the address, so the reset must record exactly one.
        assertEquals(1, rows("mails", "mail", "ana@expogrow.example").length());
    }

    @Test
    public void linkedInSignsUpWithTheDevicesAccount() throws Exception {
        PreferencesNorralix.setFirstTime(1, context);
        LoginActivity login = follow(launch(SplashScreenActivity.class), LoginActivity.class);
        login.register(null);
        RegisterActivity register = follow(login, RegisterActivity.class);
        register.registerLinkedin(null);
        settle();
        // With no LinkedIn profile set, the tap starts no activity.
        assertEquals(null, shadowOf(register).getNextStartedActivity());
        // A profile with only an email and a first name ends in the no-internet toast rather than
        // a new screen.
        LISessionManager.setProfile(new JSONObject().put("emailAddress", "lea@expogrow.example").put("firstName", "Lea"));
        try {
            register.registerLinkedin(null);
            settle();
            assertEquals("No internet found. Check your connection", ShadowToast.getTextOfLatestToast());
            // A profile that also has a profile URL, last name and picture field lets sign-up go
            // on to the join screen.
            LISessionManager.setProfile(new JSONObject().put("emailAddress", "lea@expogrow.example").put("publicProfileUrl", "https://linkedin.example/lea")
                    .put("firstName", "Lea").put("lastName", "Lind").put("pictureUrl", ""));
            register.registerLinkedin(null);
            follow(register, JoinActivity.class);
        } finally {
            // The profile is set through a static call, so it is cleared even on failure to keep
            // it from reaching later tests.
            LISessionManager.setProfile(null);
        }
        // The new attendee takes its name from the profile's first name.
        assertEquals("Lea", rows("attendees", "mail", "lea@expogrow.example").getJSONObject(0).getString("name"));
    }

    @Test
    public void splashRoutesByTheAccountsJoinState() throws Exception {
        signIn("ben@expogrow.example", "ben12345");
        // Account 102 in its default state is routed to the join screen.
        follow(launch(SplashScreenActivity.class), JoinActivity.class);
        // State 2 routes to the pending screen and state 1 routes to the sync screen.
        rows("attendees", "id", 102).getJSONObject(0).put("state", 2);
        follow(launch(SplashScreenActivity.class), PendingActivity.class);
        rows("attendees", "id", 102).getJSONObject(0).put("state", 1);
        follow(launch(SplashScreenActivity.class), SplashScreenMapActivity.class);
    }

    @Test
    public void splashKeepsTheStoredEventWhenTheServerRefusesIt() throws Exception {
        PreferencesNorralix.setFirstTime(1, context);
        follow(launch(SplashScreenActivity.class), LoginActivity.class);
        // Renumbers the event so the server no longer knows id 3819.
        rows("events", "id", 3819).getJSONObject(0).put("id", 3820);
        follow(launch(SplashScreenActivity.class), LoginActivity.class);
        // The splash still reaches the login, and the local database still holds event 3819.
        assertEquals(3819, new DAOFactory().createMeetmapDAO().selectMeetmapById(EventDatabase.getInstance(context), 3819).getId());
    }

    @Test
    public void splashOffersARetryWhenTheJoinStateIsRefusedOrUnknown() throws Exception {
        signIn("ben@expogrow.example", "ben12345");
        // A join state of 4 is neither joined, pending nor unjoined, so the splash shows the retry
        // message.
        rows("attendees", "id", 102).getJSONObject(0).put("state", 4);
        launch(SplashScreenActivity.class);
        assertEquals(context.getString(R.string.try_again_message), dialogMessage());
        PreferencesNorralix.setToken(context, "expired");
        launch(SplashScreenActivity.class);
        // The expired token brings a second retry dialog; the count covers both launches.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(context.getString(R.string.try_again_message), dialogMessage());
    }

    @Test
    public void withoutTheServerTheSplashOpensTheLastScreenOffline() throws Exception {
        signIn("ana@expogrow.example", "ana12345");
        // State 1 marks a joined account, which decides the screen opened offline.
        PreferencesNorralix.setState(1, context);
        server.stop();
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        // The failed request ends off the main thread, so the test polls until the dialog is
        // shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button opens the main screen without any server.
        assertEquals(MapNorralixActivity.class.getName(), started(splash).getComponent().getClassName());
    }
}
