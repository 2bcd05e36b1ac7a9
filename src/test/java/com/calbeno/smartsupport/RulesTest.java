/*
 * Exercises the account-side rules without any screen flow: the login, reset and register form
 * objects, API's error-message and URL helpers, and the EULA accept button. The validation tests
 * launch StartActivity only so the objects have a context for their message strings. getErrors is
 * compared against messages concatenated in check order with no separator. The EULA test logs in
 * as an account whose login lands on the EULA screen, then drives a real scroll to the end.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calbeno.smartsupport.Tasks.LoginObject;
import com.calbeno.smartsupport.Tasks.RegisterObject;
import com.calbeno.smartsupport.Tasks.ResetPasswordObject;
import com.calbeno.smartsupport.Views.EULA.EULAActivity;
import com.calbeno.smartsupport.WebService.API;

import org.junit.Test;

/** The rules that the account screens rest on: form validation, error messages, URLs, the EULA scroll. */
public class RulesTest extends AppTestBase {

    @Test
    public void loginAndResetPasswordValidateEmailAndPassword() {
        StartActivity activity = launch(StartActivity.class);
        LoginObject blank = new LoginObject(activity, "", "");
        assertFalse(blank.valid());
        // Both blank fields are reported, email first, with nothing between the messages.
        assertEquals(activity.getString(R.string.email_may_not_be_blank) + activity.getString(R.string.password_may_not_be_blank), blank.getErrors());
        // A domain without a dot is a format error. Plus tags, dots in the local part and a
        // multi-part domain are accepted.
        LoginObject badFormat = new LoginObject(activity, "someone@example", "secret");
        assertFalse(badFormat.valid());
        assertEquals(activity.getString(R.string.invalid_email_format), badFormat.getErrors());
        assertTrue(new LoginObject(activity, "Some.One+x@example.co.uk", "secret").valid());

        // Reset checks only the email.
        ResetPasswordObject blankReset = new ResetPasswordObject(activity, "");
        assertFalse(blankReset.valid());
        assertEquals(activity.getString(R.string.email_may_not_be_blank), blankReset.getErrors());
        assertTrue(new ResetPasswordObject(activity, "someone@example.com").valid());
    }

    @Test
    public void registerReportsEachBadField() {
        StartActivity activity = launch(StartActivity.class);
        // regions[0] counts as no region. "abc" is both too short and fails the requirements, and
        // the mismatch with "abd" adds its own message, giving four messages in this order.
        String product = User.products[1];
        RegisterObject weak = new RegisterObject(activity, "Rita", "Register", "rita@example.com", "555", "Adatum",
                User.regions[0], product, false, "abc", "abd");
        assertFalse(weak.valid());
        assertEquals(activity.getString(R.string.region_may_not_be_blank) + activity.getString(R.string.password_length_error)
                + activity.getString(R.string.passwords_are_not_equal) + activity.getString(R.string.password_requirements), weak.getErrors());

        // Eight letters with no digit pass the length check but still fail the requirements.
        RegisterObject noDigit = new RegisterObject(activity, "Rita", "Register", "rita@example.com", "555", "Adatum",
                User.regions[1], product, true, "Password", "Password");
        assertFalse(noDigit.valid());
        assertEquals(activity.getString(R.string.password_requirements), noDigit.getErrors());

        // An empty phone number is accepted.
        assertTrue(new RegisterObject(activity, "Rita", "Register", "rita@example.com", "", "Adatum",
                User.regions[1], product, true, PASSWORD, PASSWORD).valid());
    }

    @Test
    public void errorMessagesComeFromTheServerReply() {
        String failure = launch(StartActivity.class).getString(R.string.communication_failure);
        // A null reply and one that is not JSON both fall back to the generic failure message.
        assertEquals(failure, API.buildErrorMessage(null));
        assertEquals(failure, API.buildErrorMessage("<html>Bad gateway</html>"));
        // A plain message comes back with a trailing newline. When modelState is present it
        // replaces the message: each entry gives one line per text, with the key's first letter
        // upper-cased and the entries in the order given.
        assertEquals("The request is invalid.\n", API.buildErrorMessage("{\"message\":\"The request is invalid.\"}"));
        assertEquals("Request.City The field City is invalid.\nRequest.Email Taken.\nRequest.Email Too long.\n",
                API.buildErrorMessage("{\"message\":\"The request is invalid.\",\"modelState\":{"
                        + "\"request.City\":[\"The field City is invalid.\"],\"request.Email\":[\"Taken.\",\"Too long.\"]}}"));
    }

    @Test
    public void urlEncodeQuotesEachPart() {
        // Only the path's spaces are encoded and the query stays as written; input that does not
        // parse as a URL yields an empty string.
        assertEquals("https://docs.example/manuals/Edge%20VR%20guide.pdf?v=1",
                API.URLEncode("https://docs.example/manuals/Edge VR guide.pdf?v=1"));
        assertEquals("", API.URLEncode("not a url"));
    }

    @Test
    public void eulaAcceptStaysOffUntilTheTextIsReadToTheEnd() {
        EULAActivity eula = (EULAActivity) logIn("stale@example.com");
        // The button appears only after the screen has loaded, hence the wait.
        waitUntil(() -> eula.findViewById(R.id.eula_accept_button) != null);
        StringBuilder longText = new StringBuilder();
        // Two hundred lines make the text taller than the scroll view, so the end can only be
        // reached by scrolling.
        for (int line = 0; line < 200; line++) {
            longText.append("Clause ").append(line).append('\n');
        }
        ((TextView) eula.findViewById(R.id.eula_license_text)).setText(longText);
        ScrollView scrollView = eula.findViewById(R.id.eula_license_text_scrollview);
        Button accept = eula.findViewById(R.id.eula_accept_button);
        // Idling the main looper lets layout run, so the scroll view knows its content height
        // before the touch.
        shadowOf(Looper.getMainLooper()).idle();

        long now = SystemClock.uptimeMillis();
        // A touch without scrolling leaves the button off. scrollToEnd is shared with
        // AccountJobsTest.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(accept.isEnabled());
        AccountJobsTest.scrollToEnd(scrollView);
        assertTrue(accept.isEnabled());
    }
}
