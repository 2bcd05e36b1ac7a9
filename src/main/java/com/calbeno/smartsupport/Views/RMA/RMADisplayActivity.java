/*
 * Shows the details of one RMA whose number arrives in the "rmaNumber" intent extra. onCreate
 * binds the views, puts the screen in a searching state, and then either shows the not-found state
 * or starts a GetRMADetailsTask. The task's success callback parses the JSON response and takes
 * the last "rmaDetails" entry. It fills and reveals the detail views and builds the tracking link
 * that the track button later opens. The trackingUrl field is the state shared between that
 * callback and the button's click listener. Every error path ends in displayNotFound.
 */
package com.calbeno.smartsupport.Views.RMA;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.FullscreenWebViewActivity;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Tasks.ConditionalResponseTaskHandler;
import com.calbeno.smartsupport.Tasks.GetRMADetailsTask;
import com.calbeno.smartsupport.Views.Home.HomeActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMADisplayActivity extends ActivityBase {

    //Input Format
    private final static String INPUT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    //Display format
    private final static String DISPLAY_DATE_FORMAT = "MM-dd-yyyy";
    //Shipping URLs
    private final static String FEDEX_SHIPPING_URL = "https://www.fedex.com/apps/fedextrack/?action=track&language=english&tracknumbers=";
    /**
     * getTrackingLink appends the waybill directly to these prefixes, so each must end with its
     * query parameter's '='.
     */
    private final static String UPS_SHIPPING_URL = "https://wwwapps.ups.com/tracking/tracking.cgi?tracknum=";

    private ProgressBar spinner;
    private RelativeLayout rmaDetailsContainer;
    private TextView titleTextView, descriptionTextView, serviceRequestTextView, serialNumberTextView, statusTextView, transactionDateTextView, departureDateTextView, shipMethodTextView, waybillTextView;
    private Button trackPackage;
    private ImageView icon;
    /**
     * Starts empty so the track button does nothing until the success callback stores a link;
     * getTrackingLink can also set it to null, which the click listener checks for.
     */
    private String trackingUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Typeface normalFont = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        setContentView(R.layout.activity_rma_display);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.MyAppBar);

        // Only the navigation icon and listener are used; the empty title keeps the toolbar from
        // showing a text label.
        myToolbar.setNavigationIcon(R.drawable.return_icon);
        myToolbar.setTitle("");

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ImageView goHome = (ImageView) findViewById(R.id.goHome);

        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts HomeActivity directly, with no confirmation step, unlike the search
                // screen.
                Intent intent = new Intent(RMADisplayActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        rmaDetailsContainer = (RelativeLayout) findViewById(R.id.rma_details_container);
        titleTextView = (TextView)findViewById(R.id.rma_display_title_text);
        titleTextView.setTypeface(normalFont);
        // Initial searching state; the success path or displayNotFound replaces this title once
        // the lookup ends.
        titleTextView.setText(getString(R.string.searching_for_rma));

        descriptionTextView = (TextView)findViewById(R.id.rma_display_description_text);
        descriptionTextView.setTypeface(normalFont);
        serialNumberTextView = (TextView)findViewById(R.id.rma_display_serial_number);
        serialNumberTextView.setTypeface(normalFont);
        statusTextView = (TextView)findViewById(R.id.rma_display_status);
        statusTextView.setTypeface(normalFont);
        transactionDateTextView = (TextView)findViewById(R.id.rma_display_transaction_date);
        transactionDateTextView.setTypeface(normalFont);
        departureDateTextView = (TextView)findViewById(R.id.rma_display_departure_date);
        departureDateTextView.setTypeface(normalFont);
        shipMethodTextView = (TextView)findViewById(R.id.rma_display_ship_method);
        shipMethodTextView.setTypeface(normalFont);
        waybillTextView = (TextView)findViewById(R.id.rma_display_waybill);
        waybillTextView.setTypeface(normalFont);
        trackPackage = (Button)findViewById(R.id.track_shipment);
        trackPackage.setTypeface(normalFont);
        // Captured as final so the anonymous click listener can build its intent from the
        // activity.
        final Activity activity = RMADisplayActivity.this;
        trackPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trackingUrl is written by the API callback, so a tap before the response
                // arrives, or with no recognised carrier, is ignored.
                if(trackingUrl != null && !trackingUrl.isEmpty()) {
                    Intent intent = new Intent(activity, FullscreenWebViewActivity.class);
                    intent.putExtra("URL", trackingUrl);
                    intent.putExtra("ShowToolbar", true);
                    startActivity(intent);
                }
            }
        });
        serviceRequestTextView = (TextView)findViewById(R.id.rma_display_service_request);
        serviceRequestTextView.setTypeface(normalFont);

        spinner = (ProgressBar) findViewById(R.id.rma_search_progressbar);
        // Left visible until the lookup resolves; both the success path and displayNotFound hide
        // it.
        spinner.setVisibility(View.VISIBLE);

        icon = (ImageView) findViewById(R.id.rma_display_icon);
        icon.setImageResource(R.drawable.search_icon);

        //Get the rma number that was passed in
        String rmaNumber = "";
        Bundle data = getIntent().getExtras();

        // An empty or missing number skips the network call entirely and goes straight to the
        // not-found state.
        rmaNumber = data.getString("rmaNumber");

        //If the number is empty display not found
        if( rmaNumber == null || rmaNumber.length() <= 0 ) {
            displayNotFound();
        } else {

            //Otherwise call the API
            callPopulateRMAAPI(rmaNumber);
        }

    }

    private void callPopulateRMAAPI(String rmaNumber) {

        try {
            // The handler's callbacks update views directly; getResponse() supplies the raw JSON
            // text of the reply.
            GetRMADetailsTask task = new GetRMADetailsTask(RMADisplayActivity.this, new ConditionalResponseTaskHandler() {

                @Override
                public void success() {

                    try {

                        JSONObject response = new JSONObject(getResponse());
                        JSONArray rmaDetails = response.getJSONArray("rmaDetails");

                        // This tests the response object's key count, not the array. If rmaDetails
                        // is empty, the index below becomes -1 and getJSONObject throws
                        // JSONException, which the catch turns into not found.
                        if (response.length() > 0) {

                            // Only the last array entry is shown; earlier entries are ignored.
                            JSONObject rmaObj_Display = rmaDetails.getJSONObject(rmaDetails.length() - 1);

                            //Only show the details of the last received RMA entry if its status is not invalid
                            if (isRealRMAInfo(rmaObj_Display)) {

                                titleTextView.setText(R.string.rma_display_found_title);
                                descriptionTextView.setText(R.string.rma_display_found_description);
                                icon.setImageResource(R.drawable.found_icon);

                                String serialNumber = rmaObj_Display.getString("seriaL_NUMBER");
                                // org.json's getString returns the text "null" for a JSON null, so
                                // every field is compared case-insensitively to "null" and its
                                // view stays hidden in that case.
                                if (!serialNumber.toLowerCase().equals("null")) {
                                    serialNumberTextView.setText(String.format("%s %s", getString(R.string.serial_number_label), serialNumber));
                                    serialNumberTextView.setVisibility(View.VISIBLE);
                                }

                                // A missing "rmaSent" key throws JSONException and leads to not
                                // found. When it is false, the else branch below runs
                                // displayNotFound, which overwrites the found title, description
                                // and icon, but a serial number already shown stays visible.
                                if (response.getBoolean("rmaSent")) {

                                    String status = rmaObj_Display.getString("status");
                                    if (!status.toLowerCase().equals("null")) {
                                        statusTextView.setText(String.format("%s %s", getString(R.string.status_label), status));
                                        statusTextView.setVisibility(View.VISIBLE);
                                    }

                                    String transactionDate = rmaObj_Display.getString("transactioN_DATE");
                                    if (!transactionDate.toLowerCase().equals("null")) {
                                        // A date that fails strict parsing is shown as the raw
                                        // string rather than being dropped.
                                        transactionDateTextView.setText(String.format("%s %s", getString(R.string.transaction_date_label), parseAndFormatDate(transactionDate)));
                                        transactionDateTextView.setVisibility(View.VISIBLE);
                                    }

                                    String departureDate = rmaObj_Display.getString("depaturE_DATE");
                                    if (!departureDate.toLowerCase().equals("null")) {
                                        departureDateTextView.setText(String.format("%s %s", getString(R.string.departure_date_label), parseAndFormatDate(departureDate)));
                                        departureDateTextView.setVisibility(View.VISIBLE);
                                    }

                                    String shipMethod = rmaObj_Display.getString("shiP_METHOD");
                                    if (!shipMethod.toLowerCase().equals("null")) {
                                        shipMethodTextView.setText(String.format("%s %s", getString(R.string.ship_method_label), shipMethod));
                                        shipMethodTextView.setVisibility(View.VISIBLE);
                                    }

                                    String waybill = rmaObj_Display.getString("waybill");
                                    if (!waybill.toLowerCase().equals("null")) {
                                        waybillTextView.setText(String.format("%s %s", getString(R.string.waybill_label), waybill));
                                        waybillTextView.setVisibility(View.VISIBLE);
                                    }

                                    // Stored in the field so the track button's listener can read
                                    // it after this callback returns.
                                    trackingUrl = getTrackingLink(rmaObj_Display);
                                    if(trackingUrl != null && !trackingUrl.isEmpty()) {
                                        trackPackage.setVisibility(View.VISIBLE);
                                    } else {
                                        // INVISIBLE rather than GONE keeps the button's space in
                                        // the layout.
                                        trackPackage.setVisibility(View.INVISIBLE);
                                    }


                                    String serviceRequest = rmaObj_Display.getString("servicE_REQUEST");
                                    if (!serviceRequest.toLowerCase().equals("null")) {
                                        serviceRequestTextView.setText(String.format("%s %s", getString(R.string.service_request_label), serviceRequest));
                                        serviceRequestTextView.setVisibility(View.VISIBLE);
                                    }

                                } else {
                                    displayNotFound();
                                }

                                // Reached for both rmaSent outcomes, so the details container is
                                // revealed even when displayNotFound ran just above.
                                spinner.setVisibility(View.GONE);
                                rmaDetailsContainer.setVisibility(View.VISIBLE);

                            } else {
                                displayNotFound();
                            }

                        } else {
                            displayNotFound();
                        }
                    } catch (JSONException error) {
                        displayNotFound();

                    }

                }

                @Override
                public void failure() {
                    displayNotFound();
                }

                @Override
                public void failure(String message) {
                    // The message is discarded; every failure is shown the same way.
                    failure();
                }
            }, rmaNumber);

            task.execute();

        } catch (Exception error) {

            // Catches exceptions from constructing or starting the task, outside the callbacks.
            displayNotFound();

        }

    }

    /**
     * Returns true for any status other than "invalid", in any case, including the text "null". It
     * returns false when "status" is missing or is "invalid".
     */
    private Boolean isRealRMAInfo(JSONObject rmaObject) {
        try {
            String status = rmaObject.getString("status");
            if (!status.toLowerCase().equals("invalid")) {
                return true;
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    private String getTrackingLink(JSONObject rmaObject) {
        try {
            // Both values are lowercased, so the waybill is appended in lowercase. For example, a
            // ship method of "FedEx Ground" with waybill "12AB" gives FEDEX_SHIPPING_URL + "12ab".
            String shipMethod = rmaObject.getString("shiP_METHOD").toLowerCase();
            String waybill = rmaObject.getString("waybill").toLowerCase();
            if(shipMethod != null && !shipMethod.isEmpty() && waybill != null && !waybill.isEmpty()) {
                // "ups" is tested first, so a method containing both "ups" and "fed" gets the UPS
                // link; any other carrier, or an empty value, yields null.
                if(shipMethod.contains("ups")) {
                    return String.format("%s%s", UPS_SHIPPING_URL, waybill);
                } else if(shipMethod.contains("fed")) {
                    return String.format("%s%s", FEDEX_SHIPPING_URL, waybill);
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    private String parseAndFormatDate(String date)
    {

        try {
            // Built per call and set non-lenient, so out-of-range fields such as month 13 raise
            // ParseException instead of rolling over.
            SimpleDateFormat inputFormat = new SimpleDateFormat(INPUT_DATE_FORMAT);
            inputFormat.setLenient(false);
            Date parsed = inputFormat.parse(date);

            // Formats in the device's default time zone, so the displayed day can differ from the
            // day in the input string near midnight.
            SimpleDateFormat outputFormat = new SimpleDateFormat(DISPLAY_DATE_FORMAT);

            return outputFormat.format(parsed);

        } catch (ParseException e) {
            return date;
        }

    }

    /**
     * Change the page to display RMA information was not found
     */
    private void displayNotFound() {

        // Leaves the details container in whatever visibility it had, so on early failures only
        // the header area changes.
        icon.setImageResource(R.drawable.missing_icon);
        titleTextView.setText(R.string.rma_display_not_found_title);
        descriptionTextView.setText(R.string.rma_display_not_found_description);
        spinner.setVisibility(View.GONE);

    }

}
