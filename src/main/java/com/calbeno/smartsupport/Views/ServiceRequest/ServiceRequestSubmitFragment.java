/*
 * Presents a service request form, fills it from the current user held by SmartSupport when there
 * is one, checks it, and posts it as JSON with a bearer token. Two triggers start a submission:
 * the submit button and the Done key on the question field. Both go through
 * callServiceRequestSubmitAPI. That method resets the error and progress views, builds one
 * combined validation message, or sends the request through API with an APIListener. The listener
 * either opens ServiceRequestAboutActivity with a toast or reports the problem through
 * displayErrorMessage. displayErrorMessage also hides the progress views, so each failure path
 * leaves the form ready for another attempt.
 */
package com.calbeno.smartsupport.Views.ServiceRequest;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.SmartSupport;
import com.calbeno.smartsupport.User;
import com.calbeno.smartsupport.WebService.API;
import com.calbeno.smartsupport.WebService.APIListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRequestSubmitFragment extends Fragment {

    // Form fields
    EditText firstNameText;
    EditText lastNameText;
    EditText phoneNumberText;
    Spinner regionSpinner;
    EditText emailText;
    EditText companyNameText;
    EditText siteNameText;
    Spinner productNameSpinner;
    EditText questionText;

    /**
     * Starts false. It is set only from the "received" flag of a 200 response, so it reflects the
     * last successful round trip.
     */
    boolean serviceRequestReceived = false;

    // UI elements
    TextView checkingText;
    TextView errorsText;
    /**
     * This is a ProgressBar, separate from the two Spinner dropdowns above. It is shown while a
     * submission is checked or in flight.
     */
    ProgressBar spinner;
    ScrollView scrollView;
    Button submitButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Configure typefaces:
        Typeface MyTypeFaceRegular =
                Typeface.createFromAsset(getActivity().getAssets(),"fonts/Lato-Regular.ttf");

        Typeface MyTypeFaceLight =
                Typeface.createFromAsset(getActivity().getAssets(),"fonts/Lato-Light.ttf");

        // Inflate the fragment layout
        View rootView = inflater.inflate(R.layout.fragment_service_request_submit,
                container, false);


        // Initialise screen elements:
        errorsText = (TextView)rootView.findViewById(R.id.service_request_submit_errors);
        errorsText.setTypeface(MyTypeFaceRegular);

        // Initialise form fields:
        firstNameText = (EditText)rootView.findViewById(R.id.service_request_submit_firstname);
        firstNameText.setTypeface(MyTypeFaceLight);

        lastNameText = (EditText)rootView.findViewById(R.id.service_request_submit_lastname);
        lastNameText.setTypeface(MyTypeFaceLight);

        phoneNumberText = (EditText)rootView.findViewById(R.id.service_request_submit_phonenumber);
        phoneNumberText.setTypeface(MyTypeFaceLight);

        // Setup region Spinner:
        regionSpinner =
                (Spinner) rootView.findViewById(R.id.service_request_submit_region_spinner);

        // The region list comes from the static User.regions array, so spinner positions match the
        // indexes User.getRegionIndex returns.
        ArrayAdapter<String> regionsAdapter =
                new ArrayAdapter<>(getActivity(), R.layout.rma_spinner, User.regions);

        regionSpinner.setAdapter(regionsAdapter);

        // Add new on click handler class:
        AdapterView.OnItemSelectedListener itemSelectedListener =
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        // User has selected an item:
                        // Position 0 does not count as a valid selection.
                        if (position > 0) {
                            // Item was selected other than the prompt.
                            TextView tv = (TextView)adapterView.getChildAt(0);
                            tv.setTextColor(getResources().getColor(R.color.darkGrey));
                        } else {
                            // Item is 0 (prompt) again
                            TextView tv = (TextView)adapterView.getChildAt(0);
                            tv.setTextColor(getResources().getColor(R.color.textDark));
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                };

        regionSpinner.setOnItemSelectedListener(itemSelectedListener);

        emailText = (EditText)rootView.findViewById(R.id.service_request_submit_email);
        emailText.setTypeface(MyTypeFaceLight);

        companyNameText = (EditText)rootView.findViewById(R.id.service_request_submit_companyname);
        companyNameText.setTypeface(MyTypeFaceLight);

        siteNameText = (EditText)rootView.findViewById(R.id.service_request_submit_sitename);
        siteNameText.setTypeface(MyTypeFaceLight);


        // Setup productname Spinner:
        productNameSpinner =
                (Spinner) rootView.findViewById(R.id.service_request_submit_productname);
        // Products come from a string-array resource with the platform's item layout. There is no
        // prompt handling here, so any entry counts as a valid choice.
        ArrayAdapter<CharSequence> productAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.service_request_product_names, android.R.layout.simple_spinner_item);
        productNameSpinner.setAdapter(productAdapter);

        questionText = (EditText)rootView.findViewById(R.id.service_request_submit_question);
        questionText.setTypeface(MyTypeFaceLight);
        questionText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only IME_ACTION_DONE is consumed. Any other editor action returns false, so the
                // default behaviour still applies.
                boolean handled = false;

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    callServiceRequestSubmitAPI();
                    handled = true;
                }

                return handled;
            }
        });

        checkingText = (TextView)rootView.findViewById(R.id.service_request_submit_checking);
        checkingText.setTypeface(MyTypeFaceRegular);

        // Find progress bar:
        spinner = (ProgressBar)rootView.findViewById(R.id.service_request_submit_progressbar);
        scrollView = (ScrollView)rootView.findViewById(R.id.service_request_submit_scrollview);

        /*
        ** User Data
        */

        User user = SmartSupport.getInstance().getUser();

        // With no signed-in user, every field stays blank and the region spinner stays on its
        // first position.
        if (user != null) {

            firstNameText.setText(user.getFirstName());
            lastNameText.setText(user.getLastName());
            phoneNumberText.setText(user.getPhoneNumber());

            // The stored region name is mapped back to its adapter position so the matching entry
            // is preselected.
            Integer region = User.getRegionIndex(user.getRegion());
            regionSpinner.setSelection(region);

            emailText.setText(user.getEmail());

            // Puts the cursor after the prefilled first name instead of before it.
            firstNameText.setSelection(firstNameText.getText().length());

            companyNameText.setText(user.getCompanyName());

        }

        submitButton = (Button)rootView.findViewById(R.id.service_request_submit_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callServiceRequestSubmitAPI();
            }
        });
        submitButton.setTypeface(MyTypeFaceRegular);

        // Return inflated root view:
        return rootView;
    }

    /**
     * Validates the form and calls the service request submit API if it is valid.
     */
    private void callServiceRequestSubmitAPI() {

        // Messages from any previous attempt are cleared before the new checks, so only the
        // current problems are shown.
        errorsText.setText("");
        errorsText.setVisibility(View.GONE);

        checkingText.setVisibility(View.VISIBLE);
        spinner.setVisibility(View.VISIBLE);

        // The keyboard is hidden only when some view in the activity has focus, because its window
        // token is needed for the call.
        View view = getActivity().getCurrentFocus();

        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        String firstName = firstNameText.getText().toString();
        String lastName = lastNameText.getText().toString();
        String phoneNumber = phoneNumberText.getText().toString();
        // The region is read back as text and turned into an index again. An index below 1, such
        // as the prompt at position 0, blanks the region so the check below reports
        // error_no_region.
        String region = regionSpinner.getSelectedItem().toString();
        Integer regionIndex = User.getRegionIndex(region);
        if (regionIndex < 1) {
            region = "";
        }
        String email = emailText.getText().toString();
        String companyName = companyNameText.getText().toString();
        String siteName = siteNameText.getText().toString();
        String productName = productNameSpinner.getSelectedItem().toString();
        String question = questionText.getText().toString();

        // All failing checks are appended in a fixed order into one string. For example, an empty
        // first name and an empty question show the first-name message followed by the question
        // message. Company and site names are not checked, so they may be sent empty.
        String validate = "";

        if (firstName.length() == 0) { validate += getString(R.string.first_name_may_not_be_blank); }
        if (lastName.length() == 0) { validate += getString(R.string.last_name_may_not_be_blank); }
        if (phoneNumber.length() == 0) { validate += getString(R.string.phonenumber_may_not_be_blank); }
        if (email.length() == 0) { validate += getString(R.string.email_may_not_be_blank); }
        if (region.length() == 0) { validate += getString(R.string.error_no_region); }
        if (productName.length() == 0) { validate += getString(R.string.productname_may_not_be_blank); }
        if (question.length() == 0) { validate += getString(R.string.question_may_not_be_blank); }

        if (validate.length() != 0) {
            displayErrorMessage(validate);
        } else {

            // Assemble request parameters:
            try {

                JSONObject jsonParam = new JSONObject();

                // On a fresh JSONObject each key is new, so accumulate just stores the value under
                // that key.
                jsonParam.accumulate("Firstname", firstName);
                jsonParam.accumulate("Lastname", lastName);
                jsonParam.accumulate("EmailAddress", email);
                jsonParam.accumulate("PhoneNumber", phoneNumber);
                jsonParam.accumulate("Region", region);
                jsonParam.accumulate("CompanyName", companyNameText.getText());
                jsonParam.accumulate("SiteName", siteNameText.getText());
                jsonParam.accumulate("ProductName", productNameSpinner.getSelectedItem());
                jsonParam.accumulate("IssueSummary", question);

                String jsonPostData = jsonParam.toString();

                // Define the listener class that will be called once the API has completed its task:
                APIListener apiListener = new APIListener((ActivityBase)getActivity()) {
                    @Override
                    public void onComplete(int resultCode, String resultText, String jsonText) {

                        // Hide the spinner
                        spinner.setVisibility(View.INVISIBLE);

                        // Only status 200 is treated as success. Any other code passes the
                        // response body to API.buildErrorMessage, and the resulting text is shown.
                        if (resultCode == 200) {

                            try {

                                // Extract data from the response:
                                JSONObject jsonObject = new JSONObject(jsonText);



                                // getBoolean throws JSONException when "received" is absent or not
                                // a boolean. The catch below reports that the same way as received
                                // being false.
                                serviceRequestReceived = jsonObject.getBoolean("received");
                                if (!serviceRequestReceived) {
                                    displayErrorMessage(getString(R.string.communication_failure_post_login));
                                    // Returning here still runs the finally block, so the checking
                                    // text and progress bar are hidden.
                                    return;
                                }

                                // Successful.
                                Intent mainActivityIntent =
                                        new Intent(getActivity(),
                                                ServiceRequestAboutActivity.class);

                                // The about screen is started first, and the success toast is
                                // shown over it.
                                startActivity(mainActivityIntent);

                                Toast.makeText(getActivity(),
                                        getString(R.string.service_request_submit_success),
                                        Toast.LENGTH_LONG)
                                        .show();

                            } catch (JSONException e) {
                                displayErrorMessage(getString(R.string.communication_failure_post_login));
                            } finally {
                                // These run on every 200 outcome: success, received false, or
                                // unreadable JSON. Non-200 responses get the same hiding through
                                // displayErrorMessage.
                                checkingText.setVisibility(View.GONE);
                                spinner.setVisibility(View.GONE);
                            }
                        } else {
                            String errorMessage = API.buildErrorMessage(jsonText);
                            displayErrorMessage(errorMessage);
                        }

                    }
                };



                // Make the API call
                API serviceRequestSubmitAPI = new API(apiListener);

                // Run the API:
                String endURL = "https://support-portal.example/Api/V1/ServiceTickets/Create";
                // Sends the endpoint URL, the JSON body, its content type and an Authorization
                // header carrying a bearer token. The token is fetched from SmartSupport at the
                // moment of each submission.
                serviceRequestSubmitAPI.execute(endURL, jsonPostData, "application/json", "Authorization", "Bearer " + SmartSupport.getInstance().getAccessToken(getActivity()));
                // The progress bar is made visible again once the request has been handed to API,
                // and it stays up until the listener responds.
                spinner.setVisibility(View.VISIBLE);
            }
            catch (Exception e) {
                // nothing
            }
        }

    }
    /**
     * Updates the screen UI to display an error message.
     */
    private void displayErrorMessage(String errorMessage) {
        // Used by the validation, non-200 and unreadable-response paths. It clears both progress
        // views before showing the message and scrolling the ScrollView to its top.
        checkingText.setVisibility(View.GONE);
        spinner.setVisibility(View.GONE);
        errorsText.setText(errorMessage);
        errorsText.setVisibility(View.VISIBLE);
        // Scroll error message into view for visibility:
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
