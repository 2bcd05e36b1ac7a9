/*
 * Shows the warranty status for one serial number and offers call, email and return-request
 * actions. onCreate reads the serial number from the launching intent, wires the toolbar and
 * buttons, and puts the screen into its searching state. It then starts callWarrantyStatusAPI.
 * That method runs GetWarrantyStatusTask with a handler whose success branch parses the JSON reply
 * and fills the title, description, icon and details. A parse error, an invalid flag or a task
 * failure ends in DisplayInvalidSerialNumber, and a call that lacks the phone permission is
 * finished in onRequestPermissionsResult under request code 1.
 */
package com.calbeno.smartsupport.Views.Warranty;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.Tasks.ConditionalResponseTaskHandler;
import com.calbeno.smartsupport.Tasks.GetWarrantyStatusTask;
import com.calbeno.smartsupport.Tasks.SerialNumberObject;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.RMA.RMACreateActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WarrantyDisplayActivity extends ActivityBase {

    /**
     * Both containers are revealed only after a valid reply with a status has been parsed, and
     * DisplayInvalidSerialNumber hides both.
     */
    private RelativeLayout detailsContainer;
    private RelativeLayout buttonContainer;
    /**
     * Set once in onCreate from the intent extras; the RMA button forwards this value.
     */
    private String serialNumber;
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView icon;
    /**
     * Visible while the lookup runs; it is hidden once the handler reaches either the found or the
     * not-found state.
     */
    private ProgressBar spinner;
    private TextView contractNumberTextView;
    private TextView serialNumberTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Typeface lato = Typeface.createFromAsset(getAssets(), "fonts/Lato-Regular.ttf");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_warranty_display);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.MyAppBar);
        myToolbar.setNavigationIcon(R.drawable.return_icon);
        myToolbar.setTitle("");

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The "sn" extra, which WarrantySearchActivityFragment sends, takes priority; when it is
        // null or empty the "barcodeval" extra is used instead.
        serialNumber = getIntent().getExtras().getString("sn");
        if(serialNumber == null || serialNumber.isEmpty()) {
            serialNumber = getIntent().getExtras().getString("barcodeval");
        }

        // To go home from any screen
        ImageView goHome = (ImageView) findViewById(R.id.goHome);
        goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WarrantyDisplayActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });

        Button b = findViewById(R.id.warranty_display_call_calbeno);
        // The call button is wired only when SmartSupport reports a phone; otherwise it is set to
        // GONE, so it takes no space in the layout.
        if(SmartSupport.getInstance().hasPhone()) {

            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String number = getString(R.string.calbeno_customer_service_phone);

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                    // Without CALL_PHONE the call is not placed from this click; the permission is
                    // requested with code 1, and onRequestPermissionsResult places the call if the
                    // user grants it.
                    if (ActivityCompat.checkSelfPermission(WarrantyDisplayActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WarrantyDisplayActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE}, 1);

                        return;
                    }
                    startActivity(intent);
                }
            });
            b.setTypeface(lato);
        }
        else {
            b.setVisibility(View.GONE);
        }

        b = findViewById(R.id.warranty_display_email_calbeno);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.calbeno_customer_service_email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.warranty_email_subject));
                try {
                    // A chooser lets the user pick the mail app; if no app handles ACTION_SEND,
                    // the exception is caught and a toast is shown instead.
                    startActivity(Intent.createChooser(intent, getString(R.string.sending_email_using)));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(WarrantyDisplayActivity.this, getString(R.string.no_email_client_installed), Toast.LENGTH_SHORT).show();
                }
           }

        });
        b.setTypeface(lato);

        b = findViewById(R.id.warranty_display_serial_number_rma);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WarrantyDisplayActivity.this, RMACreateActivity.class);
                // Forwards the searched serial number under "sn", so the return-request screen
                // starts with the same value.
                intent.putExtra("sn", serialNumber);
                startActivity(intent);
            }
        });
        b.setTypeface(lato);

        buttonContainer = findViewById(R.id.warranty_display_button_container);
        detailsContainer = findViewById(R.id.warranty_display_details_layout);

        titleTextView = findViewById(R.id.warranty_display_title_text);
        titleTextView.setTypeface(lato);
        // This is the initial searching state: the title text, the visible spinner and the search
        // icon stay until the task's handler replaces them.
        titleTextView.setText(getString(R.string.searching_for_warranty));

        descriptionTextView = (TextView) findViewById(R.id.warranty_display_description_text);
        descriptionTextView.setTypeface(lato);

        contractNumberTextView = (TextView) findViewById(R.id.warranty_display_contract_number);
        contractNumberTextView.setTypeface(lato);

        spinner=(ProgressBar) findViewById(R.id.warranty_search_progressbar);
        spinner.setVisibility(View.VISIBLE);

        serialNumberTextView = (TextView) findViewById(R.id.warranty_display_serial_number);
        serialNumberTextView.setTypeface(lato);
        // The raw serial number is shown at first; a successful reply replaces it with a labelled
        // value taken from the reply.
        serialNumberTextView.setText(serialNumber);

        icon=(ImageView) findViewById(R.id.warranty_display_icon);
        icon.setImageResource(R.drawable.search_icon);

        // Started last so that every view field the handler touches is already assigned.
        callWarrantyStatusAPI();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1, the code the call button uses, is handled here; any other code goes to the
        // superclass.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Rebuilds the same call intent as the button, since the intent from the
                    // original click is not kept.
                    String number = getString(R.string.calbeno_customer_service_phone);

                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(number));
                    // The permission is checked again just before the call is placed; if it is
                    // still missing, nothing happens.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    startActivity(intent);

                } else {

                    // permission denied
                    Toast.makeText(this, "Permission denied to read make calls", Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default: super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Switches to the not-found state: message text and missing icon, with the spinner, buttons
     * and details hidden. It is reached on an isValid of false, a JSONException, an exception
     * while picking the status text, and both failure callbacks.
     */
    private void DisplayInvalidSerialNumber () {

        titleTextView.setText(R.string.warranty_display_not_found_title);
        descriptionTextView.setText(R.string.warranty_display_not_found_text);
        icon.setImageResource(R.drawable.missing_icon);
        buttonContainer.setVisibility(View.GONE);
        detailsContainer.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
    }

    /**
     * Builds the request from the current serial number and starts the task with execute; the
     * result comes back through the handler, where getResponse() supplies the reply text.
     */
    private void callWarrantyStatusAPI() {
        SerialNumberObject data = new SerialNumberObject(WarrantyDisplayActivity.this, serialNumber);
        GetWarrantyStatusTask warrantyStatusTask = new GetWarrantyStatusTask(WarrantyDisplayActivity.this, new ConditionalResponseTaskHandler() {
            @Override
            public void success() {
                try {
                    // The reply must hold a warrantyStatus object and an isValid boolean at the
                    // top level; if either is missing, a JSONException leads to the not-found
                    // state.
                    JSONObject jsonObject = new JSONObject(getResponse());
                    JSONObject warrantyObject = jsonObject.getJSONObject("warrantyStatus");
                    Boolean isValid = jsonObject.getBoolean("isValid");

                    // A JSON null comes back from getString as the text "null". For example,
                    // {"contracT_NUMBER": null} shows the no-contract message rather than a
                    // labelled number.
                    String contractNumber = warrantyObject.getString("contracT_NUMBER");
                    if(contractNumber.equals("null"))
                        contractNumberTextView.setText(getString(R.string.no_contract_number_found));
                    else
                        contractNumberTextView.setText(String.format("%s %s", getString(R.string.contract_number_label), contractNumber));

                    contractNumberTextView.setVisibility(View.VISIBLE);

                    // This local shadows the serialNumber field, so the field keeps the searched
                    // value that the RMA button sends.
                    String serialNumber = warrantyObject.getString("seriaL_NUMBER");
                    serialNumberTextView.setText(String.format("%s %s", getString(R.string.serial_number_label), serialNumber));

                    // A missing stS_CODE raises a JSONException here and shows the not-found state
                    // before isValid is looked at.
                    String statusCode = warrantyObject.getString("stS_CODE");

                    // The isValid flag alone chooses between a found warranty and the not-found
                    // state; only a valid reply reads the status code.
                    if (isValid) {
                        titleTextView.setText(R.string.warranty_display_found_title);
                        try {
                            // Upper-casing makes the match ignore case, so "Active" or "active"
                            // selects the ACTIVE branch; any other text falls to the default
                            // invalid message.
                            switch (statusCode.toUpperCase()) {
                                case "ACTIVE":
                                    descriptionTextView.setText(R.string.warranty_display_found_active_text);
                                    icon.setImageResource(R.drawable.found_icon);
                                    break;

                                case "EXPIRED":
                                    descriptionTextView.setText(R.string.warranty_display_found_expired_text);
                                    icon.setImageResource(R.drawable.missing_icon);
                                    break;

                                case "TERMINATED":
                                    descriptionTextView.setText(R.string.warranty_display_found_terminated_text);
                                    icon.setImageResource(R.drawable.missing_icon);
                                    break;

                                default:
                                    descriptionTextView.setText(R.string.warranty_display_found_invalid_text);
                                    icon.setImageResource(R.drawable.missing_icon);
                                    break;
                            }
                            // Only after a status message is chosen are the spinner hidden and the
                            // buttons and details revealed.
                            spinner.setVisibility(View.GONE);
                            buttonContainer.setVisibility(View.VISIBLE);
                            detailsContainer.setVisibility(View.VISIBLE);
                        } catch  (Exception ex) {
                            DisplayInvalidSerialNumber();
                        }

                    } else {
                        DisplayInvalidSerialNumber();
                    }


                } catch (JSONException e) {
                    DisplayInvalidSerialNumber();
                }
            }

            @Override
            public void failure() {
                // Routes to failure(String), so both failure callbacks end in the same not-found
                // state.
                failure(getString(R.string.communication_failure_post_login));
            }

            // Any failure is shown as a serial number that was not found
            @Override
            public void failure(String message) {
                DisplayInvalidSerialNumber();
            }
        }, data);
        warrantyStatusTask.execute();
    }


}
