/*
 * Robolectric tests that drive the sign-up and sign-in screens through their views: typing into
 * fields, clicking buttons, then reading the field errors, the dialogs and the activities that
 * follow. Host.prepare runs before each test, Host gives the next started activity, and each click
 * is followed by Host.idle so pending work has run before the checks. The main test takes one
 * account from registration through log-out to a second login and compares the local database with
 * the server copy. The others cover field validation, a dismissed permission prompt, a wrong
 * password and the password reset.
 */
package com.talratra.ionut.bizzy.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.talratra.ionut.bizzy.R;
import com.talratra.ionut.bizzy.database.DatabaseHandler;
import com.talratra.ionut.bizzy.host.Host;
import com.talratra.ionut.bizzy.models.UserModel;
import com.talratra.ionut.bizzy.utils.EnumTypes;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AuthJobTest {

    private static final String EMAIL = "ana@example.com";
    private static final String PASS = "secret1";

    @Before
    public void setUp() {
        Host.prepare();
    }

    @Test
    public void registerLogOutAndLogInAgain() {
        // 1. nobody signed in: the splash clears the data prefs and opens RegisterOrLoginActivity
        Context app = RuntimeEnvironment.getApplication();
        // Writes one value into the data prefs first, so the emptiness check after the splash
        // proves the splash cleared the file rather than finding it never written.
        app.getSharedPreferences("Data_prefs", Context.MODE_PRIVATE).edit().putBoolean("MainActivityRunning", true).commit();
        Activity registerOrLogin = Host.startFromSplash();
        assertEquals(RegisterOrLoginActivity.class, registerOrLogin.getClass());
        assertTrue(app.getSharedPreferences("Data_prefs", Context.MODE_PRIVATE).getAll().isEmpty());

        // 2. register; the result comes back and LoginActivity signs in by itself
        click(registerOrLogin, R.id.register_button);
        // Keeps the intent of the pending for-result request, so Register's result can be handed
        // back to that same request below.
        Intent forResult = shadowOf(registerOrLogin).peekNextStartedActivityForResult().intent;
        Activity register = Host.next();
        assertEquals(RegisterActivity.class, register.getClass());
        type(register, R.id.register_email_text_input_edit, EMAIL);
        type(register, R.id.register_password_x1_text_input_edit, PASS);
        type(register, R.id.register_password_x2_text_input_edit, PASS);
        click(register, R.id.register_button);
        assertTrue(register.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // Robolectric does not deliver a finished activity's result by itself, so Register's code
        // and intent are passed to the waiting activity here.
        shadowOf(registerOrLogin).receiveResult(forResult, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(LoginActivity.class, Host.next().getClass());

        // 3. signed in, billing says not owned, the user is created on the server and stored
        Activity main = Host.next();
        assertEquals(MainActivity.class, main.getClass());
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals(EMAIL, user.getEmail());
        // For a new account the local user and the server node must agree on id and e-mail, and
        // both must hold an empty unlocked list.
        UserModel stored = DatabaseHandler.getInstance(app).getUser();
        assertEquals(user.getUid(), stored.getId());
        assertEquals(EMAIL, stored.getEmail());
        assertTrue(stored.getUnlockedOptions().isEmpty());
        UserModel onServer = Host.server("Users/" + user.getUid()).getValue(UserModel.class);
        assertEquals(EMAIL, onServer.getEmail());
        assertTrue(onServer.getUnlockedOptions().isEmpty());

        // 5. log out from the drawer
        ListView drawer = main.findViewById(R.id.nav_list_view);
        // Position 3 of the drawer list is log-out, and afterwards both the Firebase session and
        // the stored user must be gone.
        shadowOf(drawer).performItemClick(3);
        Host.idle();
        registerOrLogin = Host.next();
        assertEquals(RegisterOrLoginActivity.class, registerOrLogin.getClass());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(DatabaseHandler.getInstance(app).getUser());

        // 3. log in with the form: the user is loaded from the server as it holds it there
        Integer unlocked = EnumTypes.UserUnlockedOption.FullBusinessPlan.getCode();
        // Written while signed out, so the server's list differs from the empty list saved at
        // registration. The final check then shows that login took the list from the server.
        FirebaseDatabase.getInstance().getReference("Users").child(user.getUid()).child("unlockedOptions")
                .setValue(Collections.singletonList(unlocked), null);
        Host.idle();
        click(registerOrLogin, R.id.login_button);
        Activity login = Host.next();
        type(login, R.id.login_email_text_input_edit, EMAIL);
        type(login, R.id.login_password_text_input_edit, PASS);
        click(login, R.id.login_button);
        assertEquals(MainActivity.class, Host.next().getClass());
        assertEquals(Collections.singletonList(unlocked), DatabaseHandler.getInstance(app).getUser().getUnlockedOptions());
    }

    @Test
    public void registerAsksForTheAccountsOnlyOnceWhenThePromptIsDismissed() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
        // With the accounts permission denied, RegisterActivity requests it at launch with request
        // code 234.
        RegisterActivity register = Host.launch(RegisterActivity.class);
        ShadowActivity.PermissionsRequest request = shadowOf(register).getLastRequestedPermission();
        assertEquals(234, request.requestCode);
        // The user dismisses the system's prompt, so both result arrays come back empty.
        register.onRequestPermissionsResult(234, new String[0], new int[0]);
        Host.idle();
        // assertSame means no new request was made after the empty result, so a dismissed prompt
        // is not raised again.
        assertSame(request, shadowOf(register).getLastRequestedPermission());
    }

    @Test
    public void registerShowsEachFieldErrorAndCreatesNoAccount() {
        Activity register = Host.launch(RegisterActivity.class);
        // Each row holds the e-mail, the first password and the second password, then the expected
        // errors on the e-mail, first-password and second-password layouts, with null for no
        // error. In the second row the 3-character password gets the length error, while the
        // second field stays clear even though it differs.
        String[][] cases = {
                {"", "", "", "Please enter your email address.", "Please enter a password.", "Please enter a password."},
                {"ana@", "abc", "secret1", "Please enter a valid email address.",
                        "The password must have at least 6 characters.", null},
                {EMAIL, "secret1", "secret2", null, "The passwords do not match.", "The passwords do not match."},
        };
        for (String[] c : cases) {
            type(register, R.id.register_email_text_input_edit, c[0]);
            type(register, R.id.register_password_x1_text_input_edit, c[1]);
            type(register, R.id.register_password_x2_text_input_edit, c[2]);
            click(register, R.id.register_button);
            assertEquals(Arrays.asList(c[3], c[4], c[5]), Arrays.asList(
                    error(register, R.id.register_email_text_input_layout),
                    error(register, R.id.register_password_x1_text_input_layout),
                    error(register, R.id.register_password_x2_text_input_layout)));
            // Every row must leave the form showing, the screen open and no user signed in.
            assertFormShown(register, R.id.register_content, R.id.register_wait_layout);
            assertFalse(register.isFinishing());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }

        // an e-mail already registered: the failed dialog and the form again
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, PASS);
        FirebaseAuth.getInstance().signOut();
        // The fields still hold the last row: EMAIL, secret1 and secret2. Fixing the second
        // password makes all three valid, so only the server's refusal is left, shown as a dialog
        // with no field errors.
        type(register, R.id.register_password_x2_text_input_edit, "secret1");
        click(register, R.id.register_button);
        assertEquals(Arrays.asList(null, null, null), Arrays.asList(
                error(register, R.id.register_email_text_input_layout),
                error(register, R.id.register_password_x1_text_input_layout),
                error(register, R.id.register_password_x2_text_input_layout)));
        assertEquals("Registration failed", dialogTitle());
        assertFormShown(register, R.id.register_content, R.id.register_wait_layout);
        assertFalse(register.isFinishing());
    }

    @Test
    public void loginChecksItsFieldsAndAWrongPasswordFails() {
        // An existing, signed-out account gives the wrong-password case something to fail against.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, PASS);
        FirebaseAuth.getInstance().signOut();
        Activity login = Host.launch(LoginActivity.class);

        // With both fields empty, both required-field errors appear.
        click(login, R.id.login_button);
        assertEquals("Please enter your email address.", error(login, R.id.login_email_text_input_layout));
        assertEquals("Please enter a password.", error(login, R.id.login_password_text_input_layout));
        // A malformed e-mail with a valid password sets only the e-mail error and shows no dialog.
        type(login, R.id.login_email_text_input_edit, "ana.example.com");
        type(login, R.id.login_password_text_input_edit, PASS);
        click(login, R.id.login_button);
        assertEquals("Please enter a valid email address.", error(login, R.id.login_email_text_input_layout));
        assertNull(error(login, R.id.login_password_text_input_layout));
        assertNull(ShadowDialog.getLatestDialog());

        type(login, R.id.login_email_text_input_edit, EMAIL);
        // A valid e-mail with the wrong password clears the field errors and reports the failure
        // in a dialog. No activity starts and the screen stays open.
        type(login, R.id.login_password_text_input_edit, "wrong12");
        click(login, R.id.login_button);
        assertNull(error(login, R.id.login_email_text_input_layout));
        assertEquals("Sign in failed", dialogTitle());
        assertFormShown(login, R.id.login_content, R.id.login_wait_layout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordAsksThenReportsSentOrFailed() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(EMAIL, PASS);
        FirebaseAuth.getInstance().signOut();
        Activity login = Host.launch(LoginActivity.class);

        // An invalid address only sets the field error; no confirmation dialog appears.
        type(login, R.id.login_email_text_input_edit, "ana@");
        click(login, R.id.login_forgot_password_label);
        assertEquals("Please enter a valid email address.", error(login, R.id.login_email_text_input_layout));
        assertNull(ShadowDialog.getLatestDialog());

        // After the user confirms, a registered address ends in the sent dialog and an unknown
        // address ends in the failed dialog.
        String[][] cases = {{EMAIL, "Email sent"}, {"nobody@example.com", "Password reset failed"}};
        for (String[] c : cases) {
            type(login, R.id.login_email_text_input_edit, c[0]);
            click(login, R.id.login_forgot_password_label);
            assertEquals("Send a password reset email to this address?", dialogMessage());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Lets the reset call finish, so the latest dialog is the result dialog and not the
            // confirmation.
            Host.idle();
            assertEquals(c[1], dialogTitle());
        }
    }

    private static String error(Activity activity, int layoutId) {
        // Returns null when no error is set, so rows that expect null compare equal.
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static void assertFormShown(Activity activity, int contentId, int waitId) {
        // The form counts as shown again when its content is visible and the wait view is gone.
        assertEquals(View.VISIBLE, activity.findViewById(contentId).getVisibility());
        assertEquals(View.GONE, activity.findViewById(waitId).getVisibility());
    }

    private static String dialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing; the title is read from the
        // support-library dialog's title view.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString();
    }

    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Without this idle, work posted by the click could still be pending when the checks read
        // state.
        Host.idle();
    }
}
