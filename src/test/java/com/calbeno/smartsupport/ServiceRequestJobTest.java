/*
 * Opens the service request form through the home and about screens and checks three outcomes of
 * submitting it. A filled form sends the request, shows a toast and returns to the about screen. A
 * 200 reply whose body says the request was not received is shown as a failure. Blank fields list
 * every field error locally. openForm relies on the form coming up with the account's contact
 * details filled in, so the first two tests only type the question.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;

import com.calbeno.smartsupport.Views.ServiceRequest.ServiceRequestAboutActivity;
import com.calbeno.smartsupport.Views.ServiceRequest.ServiceRequestSubmitActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Service request. */
public class ServiceRequestJobTest extends AppTestBase {

    @Test
    public void submittingFilledFormSendsRequestAndShowsSuccess() {
        // Only the question is typed; the other fields are already filled from the account.
        ServiceRequestSubmitActivity form = openForm();
        type(form, R.id.service_request_submit_question, "Recorder reboots every night.");
        click(form, R.id.service_request_submit_button);
        next(ServiceRequestAboutActivity.class);
        assertEquals(form.getString(R.string.service_request_submit_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestTheServiceDidNotReceiveIsReportedAsFailure() throws Exception {
        ServiceRequestSubmitActivity form = openForm();
        type(form, R.id.service_request_submit_question, "Recorder reboots every night.");
        // answering sets the service reply for the duration of the try block. A 200 status alone
        // is not success: the received flag in the body has to be true.
        try (AutoCloseable reply = answering(200, "{\"received\": false}")) {
            click(form, R.id.service_request_submit_button);
            waitUntil(() -> shown(form, R.id.service_request_submit_errors));
        }
        assertEquals(form.getString(R.string.communication_failure_post_login), text(form, R.id.service_request_submit_errors));
        // No activity was started, so the form stays on screen with its error.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void submittingWithMissingFieldsListsEveryFieldError() {
        ServiceRequestSubmitActivity form = openForm();
        for (int id : new int[] {R.id.service_request_submit_firstname, R.id.service_request_submit_lastname,
                R.id.service_request_submit_phonenumber, R.id.service_request_submit_email}) {
            type(form, id, "");
        }
        ((Spinner) form.findViewById(R.id.service_request_submit_region_spinner)).setSelection(0);
        click(form, R.id.service_request_submit_button);
        StringBuilder expected = new StringBuilder();
        // The question is still empty, so six messages are expected in this order with no
        // separator.
        for (int id : new int[] {R.string.first_name_may_not_be_blank, R.string.last_name_may_not_be_blank,
                R.string.phonenumber_may_not_be_blank, R.string.email_may_not_be_blank, R.string.error_no_region,
                R.string.question_may_not_be_blank}) {
            expected.append(form.getString(id));
        }
        assertEquals(expected.toString(), text(form, R.id.service_request_submit_errors));
    }

    private static ServiceRequestSubmitActivity openForm() {
        click(logIn(ACCEPTED_USER), R.id.home_service_request_button);
        click(next(ServiceRequestAboutActivity.class), R.id.service_request_submit_fragment_layout);
        return next(ServiceRequestSubmitActivity.class);
    }
}
