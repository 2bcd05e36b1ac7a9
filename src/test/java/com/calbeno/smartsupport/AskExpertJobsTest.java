/*
 * Checks the ask-an-expert form, the expert page and the validation of a question object. The form
 * test starts from home after logIn and follows started activities with next and nextIntent. The
 * page test opens AskExpertDisplayActivity directly with an int extra and waits for its content to
 * arrive from the server. Toast, dialog and started-activity checks read Robolectric shadows,
 * which record what the app did instead of showing it.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.Spinner;

import com.calbeno.smartsupport.Tasks.AskAnExpertObject;
import com.calbeno.smartsupport.Views.AskAnExpert.AskExpertActivity;
import com.calbeno.smartsupport.Views.AskAnExpert.AskExpertDisplayActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Ask an expert, expert page details. */
public class AskExpertJobsTest extends AppTestBase {

    @Test
    public void askExpertShowsMissingInputThenSendsQuestionAndCloses() {
        click(logIn(ACCEPTED_USER), R.id.home_expert_button);
        AskExpertActivity ask = next(AskExpertActivity.class);
        // Submitting an empty form reports both errors at once, department first, joined with no
        // separator.
        click(ask, R.id.ask_an_expert_submit);
        assertTrue(shown(ask, R.id.ask_an_expert_errors_textview));
        assertEquals(ask.getString(R.string.error_no_department) + ask.getString(R.string.error_no_question),
                text(ask, R.id.ask_an_expert_errors_textview));

        ((Spinner) ask.findViewById(R.id.ask_an_expert_dept)).setSelection(1);
        // With a department and a question now filled in, the same submit passes validation and
        // goes to the server.
        type(ask, R.id.ask_an_expert_text, "How do I reset an EdgeVR recorder?");
        click(ask, R.id.ask_an_expert_submit);
        String received = ask.getString(R.string.ask_an_expert_submit_success);
        // The success toast appears only after the server answers, so the test waits for it; by
        // then the form has finished itself.
        waitUntil(() -> received.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ask.isFinishing());
        // The error view shown by the first attempt is hidden again after a valid submit.
        assertFalse(shown(ask, R.id.ask_an_expert_errors_textview));
    }

    @Test
    public void expertPageShowsTitleHtmlAndContactButtons() {
        AskExpertDisplayActivity page = openPage(1);
        assertEquals("Technical Support", text(page, R.id.ask_expert_display_title_text));
        WebView web = page.findViewById(R.id.ask_expert_display_webview);
        // The description is loaded into the WebView as HTML data with a base URL, so the shadow's
        // last such load holds the markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
                .contains("<p>Our engineers answer product questions around the clock.</p>"));
        assertEquals("Call Support", text(page, R.id.ask_expert_call_button));
        assertEquals("Email Support", text(page, R.id.ask_expert_email_button));
        assertEquals("Call Escalations", text(page, R.id.ask_expert_call_button2));
        assertEquals("Email Escalations", text(page, R.id.ask_expert_email_button2));
        assertTrue(shown(page, R.id.ask_expert_call_button2) && shown(page, R.id.ask_expert_email_button2));
        // This page has only two contact pairs, so the third pair of buttons stays hidden.
        assertFalse(shown(page, R.id.ask_expert_call_button3) || shown(page, R.id.ask_expert_email_button3));

        click(page, R.id.ask_expert_call_button);
        Intent dial = nextIntent();
        // ACTION_DIAL only fills in the number in the dialer and needs no call permission.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:18005550100", dial.getDataString());
        click(page, R.id.ask_expert_email_button);
        // The email button starts a chooser, and the intent it wraps in EXTRA_INTENT carries the
        // recipient.
        Intent email = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@calbeno.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void askAnExpertObjectNeedsAListedDepartmentAndAQuestion() {
        AskExpertActivity activity = launch(AskExpertActivity.class);
        String noDepartment = activity.getString(R.string.error_no_department);
        String noQuestion = activity.getString(R.string.error_no_question);

        // The first entry of User.dept counts as no department, so the object fails with only the
        // department error even though it has a question.
        AskAnExpertObject placeholder = question(activity, User.dept[0], "Is it in stock?");
        assertFalse(placeholder.valid());
        assertEquals(noDepartment, placeholder.getErrors());
        AskAnExpertObject blank = question(activity, "Sales", "");
        assertFalse(blank.valid());
        assertEquals(noQuestion, blank.getErrors());
        AskAnExpertObject complete = question(activity, "Training", "When is the next class?");
        assertTrue(complete.valid());
        // A valid object reports an empty error string, not null.
        assertEquals("", complete.getErrors());
    }

    /** Logs in and opens an expert page as the older list screen does: its id as the int "id" extra. */
    private static AskExpertDisplayActivity openPage(int id) {
        logIn(ACCEPTED_USER);
        // Marks the device as having telephony before the page is created.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskExpertDisplayActivity.class).putExtra("id", id);
        AskExpertDisplayActivity page = launch(AskExpertDisplayActivity.class, intent);
        // The web view's wrapper becomes visible once the page content has arrived, so callers
        // always get a filled page.
        waitUntil(() -> shown(page, R.id.ask_expert_display_webview_wrapper));
        return page;
    }

    private static AskAnExpertObject question(AskExpertActivity activity, String department, String question) {
        // The name and email are fixed, so only the department and the question change between
        // cases.
        return new AskAnExpertObject(activity, "Alice", "Accepted", ACCEPTED_USER, department, question);
    }
}
