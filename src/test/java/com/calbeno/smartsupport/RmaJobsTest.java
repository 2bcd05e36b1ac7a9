/*
 * Drives the RMA screens end to end through the AppTestBase helpers, and checks the RMAObject and
 * RMANumberObject validation rules directly. Each flow logs in and moves from the about screen to
 * the create or search screen. next picks up the activity the previous click started. The tests
 * wait on visible widgets because replies come back asynchronously. display launches the display
 * screen straight from an intent extra, settled blocks until its progress bar hides, and
 * trackedUrl taps the track button and reads the address the web view loaded.
 */
package com.calbeno.smartsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;

import com.calbeno.smartsupport.Tasks.RMANumberObject;
import com.calbeno.smartsupport.Tasks.RMAObject;
import com.calbeno.smartsupport.Views.RMA.RMAAboutActivity;
import com.calbeno.smartsupport.Views.RMA.RMACreateActivity;
import com.calbeno.smartsupport.Views.RMA.RMADisplayActivity;
import com.calbeno.smartsupport.Views.RMA.RMASearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Create an RMA, look up an RMA; the RMA display and validation rules. */
public class RmaJobsTest extends AppTestBase {

    /**
     * Tracking-page prefixes; trackedUrl results are compared against a prefix with the waybill
     * appended directly after the query parameter.
     */
    private static final String UPS = "https://wwwapps.ups.com/tracking/tracking.cgi?tracknum=";
    private static final String FEDEX = "https://www.fedex.com/apps/fedextrack/?action=track&language=english&tracknumbers=";

    @Test
    public void createRmaPrefillsFormRejectsUnknownSerialAndSendsRma() {
        // The form's contact fields and region are expected to be prefilled from the logged-in
        // account, so the assertions below depend on what the service holds for ACCEPTED_USER.
        Activity home = logIn(ACCEPTED_USER);
        click(home, R.id.home_rma_button);
        RMAAboutActivity about = next(RMAAboutActivity.class);
        click(about, R.id.rma_create_fragment_layout);
        RMACreateActivity form = next(RMACreateActivity.class);
        assertEquals("Alice", text(form, R.id.rma_create_firstname));
        assertEquals("Accepted", text(form, R.id.rma_create_lastname));
        assertEquals("555-0101", text(form, R.id.rma_create_phonenumber));
        assertEquals(ACCEPTED_USER, text(form, R.id.rma_create_email));
        assertEquals("Northwind Security", text(form, R.id.rma_create_address_companyname));
        assertEquals("North America",
                ((Spinner) form.findViewById(R.id.rma_create_region_spinner)).getSelectedItem());

        // Only the required address fields are filled. The serial is well formed but unknown, so
        // local validation passes and the rejection has to come back from the service.
        type(form, R.id.rma_create_address_name, "Alice Accepted");
        type(form, R.id.rma_create_address_address1, "1 Main Street");
        type(form, R.id.rma_create_address_city, "Springfield");
        type(form, R.id.rma_create_address_state, "IL");
        type(form, R.id.rma_create_serial_number, "CB-1000-ZZZ9");
        click(form, R.id.rma_create_button);
        // The error arrives after a round trip, hence the wait rather than an immediate assertion.
        waitUntil(() -> shown(form, R.id.rma_create_errors));
        assertEquals("Serial Number 'CB-1000-ZZZ9' was not found.", text(form, R.id.rma_create_errors));

        // Typing replaces the serial. The button is expected to turn off as soon as the request
        // starts and back on once it completes. The repeated click checks that the off state holds
        // while the request is pending.
        type(form, R.id.rma_create_serial_number, "CB-1000-ACT1");
        click(form, R.id.rma_create_button);
        assertFalse(form.findViewById(R.id.rma_create_button).isEnabled());
        click(form, R.id.rma_create_button);
        next(RMAAboutActivity.class);
        assertTrue(form.findViewById(R.id.rma_create_button).isEnabled());
        // Success is reported by a toast and the error area is hidden again, so the earlier serial
        // error does not linger after a good submission.
        assertEquals(form.getString(R.string.rma_create_success), ShadowToast.getTextOfLatestToast());
        assertFalse(shown(form, R.id.rma_create_errors));
    }

    @Test
    public void lookUpRmaShowsDetailsTracksShipmentAndReportsUnknownNumber() {
        Activity home = logIn(ACCEPTED_USER);
        click(home, R.id.home_rma_button);
        click(next(RMAAboutActivity.class), R.id.rma_search_fragment_layout);
        RMASearchActivity search = next(RMASearchActivity.class);
        type(search, R.id.rma_search_rma_number, "700101");
        click(search, R.id.rma_search_button);
        // settled is needed because the display screen starts with a progress bar and fills its
        // fields only after the lookup returns.
        RMADisplayActivity rma = settled(next(RMADisplayActivity.class));
        assertEquals(rma.getString(R.string.rma_display_found_title), text(rma, R.id.rma_display_title_text));
        assertEquals("Serial Number: CB-1000-ACT1", text(rma, R.id.rma_display_serial_number));
        assertEquals("Status: Shipped", text(rma, R.id.rma_display_status));
        assertEquals("Transaction Date: 02-09-2024", text(rma, R.id.rma_display_transaction_date));
        assertEquals("Departure Date: 02-10-2024", text(rma, R.id.rma_display_departure_date));
        assertEquals("Ship Method: UPS Ground", text(rma, R.id.rma_display_ship_method));
        assertEquals("Waybill: 1Z999AA10123456784", text(rma, R.id.rma_display_waybill));
        assertEquals("Service Request: SR-5001", text(rma, R.id.rma_display_service_request));
        // The app lower-cases the waybill when it builds the link.
        assertEquals(UPS + "1z999aa10123456784", trackedUrl(rma));

        // The search screen stays alive behind the display screen, so it is reused for a second
        // lookup. An unknown number opens a new display screen with the not-found title and the
        // whole details container hidden.
        type(search, R.id.rma_search_rma_number, "799999");
        click(search, R.id.rma_search_button);
        RMADisplayActivity unknown = settled(next(RMADisplayActivity.class));
        assertEquals(rma.getString(R.string.rma_display_not_found_title), text(unknown, R.id.rma_display_title_text));
        assertFalse(shown(unknown, R.id.rma_details_container));
    }

    @Test
    public void trackButtonLinksOnlyUpsAndFedExShipments() {
        logIn(ACCEPTED_USER);
        // display launches the screen directly, skipping the search form. This waybill is all
        // digits, so lower-casing leaves it unchanged in the link.
        assertEquals(FEDEX + "612345678901", trackedUrl(display("700102")));

        // A ship method other than the two carriers keeps the method line visible but hides the
        // track button.
        RMADisplayActivity courier = display("700104");
        assertEquals("Ship Method: Courier", text(courier, R.id.rma_display_ship_method));
        assertFalse(shown(courier, R.id.track_shipment));

        // An RMA still in repair keeps its status shown but hides the ship method, departure date
        // and track button.
        RMADisplayActivity unshipped = display("700103");
        assertEquals("Status: In Repair", text(unshipped, R.id.rma_display_status));
        assertFalse(shown(unshipped, R.id.rma_display_ship_method));
        assertFalse(shown(unshipped, R.id.rma_display_departure_date));
        assertFalse(shown(unshipped, R.id.track_shipment));
    }

    @Test
    public void invalidOrUnsentRmaIsShownAsNotFound() {
        // Only logIn is needed because display launches the screen itself. The title string is
        // read from the application since no activity exists yet.
        logIn(ACCEPTED_USER);
        String notFound = RuntimeEnvironment.getApplication().getString(R.string.rma_display_not_found_title);
        // An invalid RMA and one that was never sent are both reported like an unknown number,
        // with no partial details.
        RMADisplayActivity invalid = display("700105");
        assertEquals(notFound, text(invalid, R.id.rma_display_title_text));
        assertFalse(shown(invalid, R.id.rma_details_container));
        RMADisplayActivity unsent = display("700106");
        assertEquals(notFound, text(unsent, R.id.rma_display_title_text));
        assertFalse(shown(unsent, R.id.rma_display_status));
    }

    @Test
    public void rmaNumberMayNotBeBlank() {
        // Validation runs without the service: the object only needs an activity to read its
        // message strings from.
        RMASearchActivity activity = launch(RMASearchActivity.class);
        // A blank number gives exactly one message, and a valid number leaves getErrors as an
        // empty string.
        RMANumberObject blank = new RMANumberObject(activity, "");
        assertFalse(blank.valid());
        assertEquals(activity.getString(R.string.error_no_rma_number), blank.getErrors());
        RMANumberObject number = new RMANumberObject(activity, "700101");
        assertTrue(number.valid());
        assertEquals("", number.getErrors());
    }

    @Test
    public void rmaRequestNeedsContactProductSerialRegionAndShippingAddress() {
        RMACreateActivity activity = launch(RMACreateActivity.class);
        // With an empty email the helper also leaves every address field and the product blank,
        // and regions[0] counts as no region, so every required check fires.
        RMAObject empty = rmaObject(activity, "", User.regions[0], "");
        assertFalse(empty.valid());
        // The messages are concatenated with no separator, so getErrors has to report the checks
        // in exactly this sequence.
        int[] required = {R.string.email_may_not_be_blank, R.string.productname_may_not_be_blank,
                R.string.error_no_serial_number, R.string.error_no_region, R.string.shipping_address_may_not_be_blank,
                R.string.shipping_address_company_may_not_be_blank, R.string.address_one_may_not_be_blank,
                R.string.city_may_not_be_blank, R.string.state_may_not_be_blank};
        StringBuilder expected = new StringBuilder();
        for (int id : required) {
            expected.append(activity.getString(id));
        }
        assertEquals(expected.toString(), empty.getErrors());

        // Underscore, space and hash make the serial malformed. With everything else filled, the
        // format message is the only error.
        RMAObject badSerial = rmaObject(activity, ACCEPTED_USER, "Europe", "CB_1000 #1");
        assertFalse(badSerial.valid());
        assertEquals(activity.getString(R.string.invalid_serial_number_format), badSerial.getErrors());

        // The lower-case serial passes, so the format check accepts either case.
        RMAObject complete = rmaObject(activity, ACCEPTED_USER, "Europe", "cb-1000-act1");
        assertTrue(complete.valid());
        assertEquals("", complete.getErrors());
    }

    /** An RMA request with the given email, region and serial; the address is filled when the email is. */
    private static RMAObject rmaObject(ActivityBase activity, String email, String region, String serial) {
        // With an email, "x" fills the required address fields and the product is "Other". With an
        // empty email those stay blank, so their messages appear.
        String fill = email.isEmpty() ? "" : "x";
        return new RMAObject(activity, "", "", email, "", "", region, "", email.isEmpty() ? "" : "Other", serial,
                "", "", fill, fill, fill, "", fill, fill, "");
    }

    private static RMADisplayActivity display(String rmaNumber) {
        // The number is passed in the rmaNumber extra, which is how the display screen receives it
        // when launched directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RMADisplayActivity.class);
        return settled(launch(RMADisplayActivity.class, intent.putExtra("rmaNumber", rmaNumber)));
    }

    /** Waits until the RMA screen has its answer (the spinner is gone). */
    private static RMADisplayActivity settled(RMADisplayActivity rma) {
        // The bar is expected to hide on both found and not-found replies; if it stayed visible,
        // waitUntil would not return.
        waitUntil(() -> !shown(rma, R.id.rma_search_progressbar));
        return rma;
    }

    /** Taps the track button and returns the page the web view screen loads. */
    private static String trackedUrl(RMADisplayActivity rma) {
        // This fails first if the button is hidden, so tests on shipments without tracking check
        // shown instead of calling this helper.
        assertTrue(shown(rma, R.id.track_shipment));
        click(rma, R.id.track_shipment);
        FullscreenWebViewActivity web = next(FullscreenWebViewActivity.class);
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so this is the link
        // the app actually built.
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
