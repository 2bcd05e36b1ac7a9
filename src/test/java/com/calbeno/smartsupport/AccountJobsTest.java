/*
 * Drives the account screens end to end under Robolectric through the AppTestBase helpers: each
 * test launches a screen or logs in, types into fields, clicks, and then follows the activity the
 * app starts next. Server answers come from the local service that AppTestBase starts, except
 * inside answering blocks, where a one-off HTTP server returns one fixed status and body for every
 * request. Session state lives in the SmartSupport singleton, which AppTestBase clears before each
 * test, so a test can read the user and token after a flow without affecting the next one. Web
 * calls finish on other threads, so checks on their results go through waitUntil rather than
 * asserting right after a click.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.calbeno.smartsupport.Views.EULA.EULAActivity;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.Login.LoginActivity;
import com.calbeno.smartsupport.Views.Register.RegisterActivity;
import com.calbeno.smartsupport.Views.ResetPassword.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start screen, register, log in, reset password, accept or decline the EULA. */
public class AccountJobsTest extends AppTestBase {

    @Test
    public void startScreenOffersRegisterAndLogIn() {
        StartActivity start = launch(StartActivity.class);
        assertEquals("Get Started", text(start, R.id.start_get_start_button));
        // next fails unless the started activity is exactly the named class, so each button is
        // tied to one destination screen.
        click(start, R.id.start_get_start_button);
        next(RegisterActivity.class);
        click(start, R.id.start_already_have_an_account_button);
        next(LoginActivity.class);
    }

    @Test
    public void registerCreatesAccountAndOpensEula() {
        RegisterActivity register = launch(RegisterActivity.class);
        // A non-ASCII first name checks that the name comes back unchanged when the account is
        // read again after the login at the end.
        type(register, R.id.register_firstname_text, "Zoë");
        type(register, R.id.register_lastname_text, "Register");
        type(register, R.id.register_email_text, "rita@example.com");
        type(register, R.id.register_phone_text, "555-0199");
        type(register, R.id.register_company_text, "Adatum");
        ((Spinner) register.findViewById(R.id.register_region_spinner)).setSelection(2);
        type(register, R.id.register_password_text, PASSWORD);
        type(register, R.id.register_confirm_password_text, PASSWORD);
        click(register, R.id.register_register_button);
        next(EULAActivity.class);
        // Registration stores an access token before the EULA screen opens; the activity only
        // serves as the context for reading it.
        assertFalse(SmartSupport.getInstance().getAccessToken(register).isEmpty());
        // Logging in again fetches the user from the server, so the first name checked next comes
        // from the stored account, not from the form.
        logIn("rita@example.com");
        assertEquals("Zoë", SmartSupport.getInstance().getUser().getFirstName());
    }

    @Test
    public void registerShowsFieldErrors() {
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.register_email_text, "not-an-email");
        click(register, R.id.register_register_button);
        // The errors are read right after the click with no wait, so this validation is done on
        // the screen before any web call.
        String errors = text(register, R.id.register_errors_textview);
        // Matching against the trimmed resource strings with contains lets the test pass however
        // the messages are joined or padded in the error view.
        assertTrue(errors, errors.contains(register.getString(R.string.first_name_may_not_be_blank).trim()));
        assertTrue(errors, errors.contains(register.getString(R.string.region_may_not_be_blank).trim()));
    }

    @Test
    public void registerShowsServerRefusalOfTakenEmail() {
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.register_firstname_text, "Alice");
        type(register, R.id.register_lastname_text, "Again");
        // ACCEPTED_USER already has an account, so this form passes the local checks and only the
        // server's reply rejects it.
        type(register, R.id.register_email_text, ACCEPTED_USER);
        type(register, R.id.register_phone_text, "555-0100");
        type(register, R.id.register_company_text, "Adatum");
        ((Spinner) register.findViewById(R.id.register_region_spinner)).setSelection(1);
        type(register, R.id.register_password_text, PASSWORD);
        type(register, R.id.register_confirm_password_text, PASSWORD);
        click(register, R.id.register_register_button);
        // The refusal arrives from a web thread, so the test waits for the error view to become
        // visible; its text is expected to begin with the field name the server reports.
        waitUntil(() -> shown(register, R.id.register_errors_textview));
        assertTrue(text(register, R.id.register_errors_textview).startsWith("Request.Email"));
    }

    @Test
    public void logInWithAcceptedEulaOpensHome() {
        Activity home = logIn(ACCEPTED_USER);
        assertTrue(home instanceof HomeActivity);
        assertEquals("Alice", SmartSupport.getInstance().getUser().getFirstName());
    }

    @Test
    public void logInTakesUserWithoutGdprAnswer() throws Exception {
        // SIGNED_IN_REPLY answers every sign-in step with acceptedGDPR null; login must still
        // reach home, and afterwards the stored user reports false for the GDPR answer.
        try (AutoCloseable reply = answering(200, SIGNED_IN_REPLY)) {
            assertTrue(logIn("gia@example.com") instanceof HomeActivity);
        }
        assertFalse(SmartSupport.getInstance().getUser().getAcceptedGDPR());
    }

    @Test
    public void logInWithoutEulaOpensEulaScreen() {
        // This account is expected to have no accepted EULA on the server, so login leads to the
        // EULA screen instead of home.
        assertTrue(logIn("stale@example.com") instanceof EULAActivity);
    }

    @Test
    public void logInWithBadPasswordShowsServerError() {
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.login_email_text, ACCEPTED_USER);
        type(login, R.id.login_password_text, "wrong-password");
        click(login, R.id.login_sign_in_button);
        // Both checks are needed: visibility alone could pass while the view holds no server
        // message yet.
        waitUntil(() -> shown(login, R.id.login_errors_textview) && !text(login, R.id.login_errors_textview).isEmpty());
        assertTrue(text(login, R.id.login_errors_textview).toLowerCase().contains("password"));
    }

    @Test
    public void resetPasswordSendsEmail() {
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        type(reset, R.id.reset_password_email_text, ACCEPTED_USER);
        click(reset, R.id.reset_password_reset_password_button);
        String sent = reset.getString(R.string.password_email_sent);
        // On success the errors view holds the sent message, so equality with that string marks
        // the moment the request has finished.
        waitUntil(() -> text(reset, R.id.reset_password_errors_textview).equals(sent));
    }

    @Test
    public void resetPasswordRejectsBadEmail() {
        ResetPasswordActivity reset = launch(ResetPasswordActivity.class);
        type(reset, R.id.reset_password_email_text, "nobody-at-example");
        click(reset, R.id.reset_password_reset_password_button);
        // A malformed address is rejected on the screen, so the message is present right after the
        // click without waiting.
        assertEquals(reset.getString(R.string.invalid_email_format), text(reset, R.id.reset_password_errors_textview));
    }

    @Test
    public void acceptingEulaAfterScrollingSignsItAndOpensHome() {
        EULAActivity eula = (EULAActivity) logIn("pending@example.com");
        // The accept button can only be found once the EULA text has arrived from the server.
        waitUntil(() -> eula.findViewById(R.id.eula_accept_button) != null);
        Button accept = eula.findViewById(R.id.eula_accept_button);
        // Accept starts disabled and is enabled only after the license text has been scrolled to
        // its end.
        assertFalse(accept.isEnabled());
        scrollToEnd(eula.findViewById(R.id.eula_license_text_scrollview));
        assertTrue(accept.isEnabled());
        click(eula, R.id.eula_accept_button);
        next(HomeActivity.class);
        // Accepting finishes the EULA screen, and a second login then goes straight home, which
        // shows the server recorded the acceptance.
        assertTrue(eula.isFinishing());
        assertTrue(logIn("pending@example.com") instanceof HomeActivity);
    }

    @Test
    public void eulaCheckOpensHomeOnlyOnRecordedAcceptanceAndReportsFailure() throws Exception {
        logIn(ACCEPTED_USER);
        // For a user with a recorded acceptance, EULAActivity forwards to home by itself and
        // finishes.
        EULAActivity accepted = launch(EULAActivity.class);
        next(HomeActivity.class);
        assertTrue(accepted.isFinishing());

        // A reply with a latest EULA but no userAcceptanceDate must keep the user on the EULA
        // screen: the wait ends on whichever comes first, and the assertion below then rules out a
        // started activity.
        try (AutoCloseable reply = answering(200, "{\"latestEULA\": {\"eulaId\": \"2\", \"title\": \"Terms\", \"details\": \"Text\"}}")) {
            EULAActivity undated = launch(EULAActivity.class);
            waitUntil(() -> undated.findViewById(R.id.eula_accept_button) != null
                    || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }

        try (AutoCloseable reply = answering(500, "{\"message\": \"An error has occurred.\"}")) {
            EULAActivity failed = launch(EULAActivity.class);
            String error = failed.getString(R.string.error_eula_check);
            // Only the latest dialog's message is compared, so a dialog left over from an earlier
            // launch does not satisfy the wait.
            waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null
                    && error.equals(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString()));
        }
    }

    @Test
    public void decliningEulaClearsSessionAndOpensLogin() {
        EULAActivity eula = (EULAActivity) logIn("stale@example.com");
        waitUntil(() -> eula.findViewById(R.id.eula_decline_button) != null);
        click(eula, R.id.eula_decline_button);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Confirming the decline dialog clears both the user and the token and opens the login
        // screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(LoginActivity.class);
        assertNull(SmartSupport.getInstance().getUser());
        assertTrue(SmartSupport.getInstance().getAccessToken(eula).isEmpty());
    }

    /** Scrolls to the bottom and touches the view, as a user's drag does. */
    static void scrollToEnd(ScrollView scrollView) {
        // Idles the main looper first so pending layout has run and the child's bottom edge is a
        // measured position.
        shadowOf(Looper.getMainLooper()).idle();
        // The content child's bottom is at or past the end of the scroll range, so the view
        // settles at its lowest scroll position.
        scrollView.scrollTo(0, scrollView.getChildAt(0).getBottom());
        long now = SystemClock.uptimeMillis();
        // The move event uses the same instant as its down time and event time, at coordinates 10,
        // 10 inside the view.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 10, 0));
    }
}
