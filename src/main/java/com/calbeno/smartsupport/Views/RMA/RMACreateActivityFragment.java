/*
 * Builds the RMA request form, fills it from the signed-in User and an optional serial number
 * extra, and submits it in stages. callRMACreateAPI disables the submit button, checks the serial
 * number with SerialNumberObject, and then checks the whole form with RMAObject. Only after both
 * pass does runValidateSerialTask run ValidateSerialNumberTask, and its success starts
 * runSubmitTask. Every failure passes through displayErrorMessage, which hides progress,
 * re-enables the button and shows the text. A successful submit opens RMAAboutActivity and shows a
 * toast.
 */
package com.calbeno.smartsupport.Views.RMA;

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
import com.calbeno.smartsupport.Tasks.ConditionalResponseTaskHandler;
import com.calbeno.smartsupport.Tasks.RMAObject;
import com.calbeno.smartsupport.Tasks.SerialNumberObject;
import com.calbeno.smartsupport.Tasks.SubmitRMATask;
import com.calbeno.smartsupport.Tasks.ValidateSerialNumberTask;
import com.calbeno.smartsupport.User;

/*******************************************************************************
 * RMA Create Request
 ******************************************************************************/
public class RMACreateActivityFragment extends Fragment {

    /**
     * These view references are found once in onCreateView; every later method assumes that view
     * exists.
     */
    EditText firstNameText;
    EditText lastNameText;
    EditText phoneNumberText;
    EditText emailText;
    EditText companyNameText;
    Spinner regionSpinner;
    EditText siteNameText;
    Spinner productNameSpinner;
    EditText serialNumberText;
    Spinner issueSpinner;
    EditText issueSummaryText;
    EditText addressNameText;
    EditText addressCompanyNameText;
    EditText address1Text;
    EditText address2Text;
    EditText addressCityText;
    EditText addressStateText;
    EditText addressZipCodeText;
    TextView errorsText;
    TextView checkingText;
    ProgressBar spinner;
    ScrollView scrollView;
    /**
     * The button's enabled state serves as the in-progress flag. callRMACreateAPI returns early
     * while it is disabled, and both displayErrorMessage and the submit success path enable it
     * again.
     */
    Button submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Regular and light Lato faces are loaded from assets on each view build. The regular face
        // goes to the error, checking and button text, and the light face goes to the input
        // fields.
        Typeface latoRegularFont = Typeface.createFromAsset(this.getActivity().getAssets(),
                "fonts/Lato-Regular.ttf");
        Typeface latoLightFont = Typeface.createFromAsset(this.getActivity().getAssets(),
                "fonts/Lato-Light.ttf");

        View view = inflater.inflate(R.layout.fragment_rma_create, container, false);

        errorsText = (TextView) view.findViewById(R.id.rma_create_errors);
        errorsText.setTypeface(latoRegularFont);

        firstNameText = (EditText) view.findViewById(R.id.rma_create_firstname);
        firstNameText.setTypeface(latoLightFont);

        lastNameText = (EditText) view.findViewById(R.id.rma_create_lastname);
        lastNameText.setTypeface(latoLightFont);

        phoneNumberText = (EditText) view.findViewById(R.id.rma_create_phonenumber);
        phoneNumberText.setTypeface(latoLightFont);

        emailText = (EditText) view.findViewById(R.id.rma_create_email);
        emailText.setTypeface(latoLightFont);

        companyNameText = (EditText) view.findViewById(R.id.rma_create_companyname);
        companyNameText.setTypeface(latoLightFont);

        siteNameText = (EditText) view.findViewById(R.id.rma_create_sitename);
        siteNameText.setTypeface(latoLightFont);

        // Product and issue choices come from string-array resources shown in the platform's
        // simple spinner row. The region spinner instead uses the rma_spinner row and
        // User.regions.
        productNameSpinner = (Spinner) view.findViewById(R.id.rma_create_productname);
        ArrayAdapter<CharSequence> lobAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rma_product_names,
                android.R.layout.simple_spinner_item);
        productNameSpinner.setAdapter(lobAdapter);

        regionSpinner = (Spinner) view.findViewById(R.id.rma_create_region_spinner);
        ArrayAdapter<CharSequence> regionAdapter = new ArrayAdapter(getActivity(), R.layout.rma_spinner, User.regions);
        regionSpinner.setAdapter(regionAdapter);
        regionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> p, View v, int pos, long id){
                // getChildAt(0) is the row currently shown in the closed spinner. Position 0
                // colors it textDark and any later position colors it darkGrey, so a real region
                // choice looks different from the first entry.
                if(pos > 0)
                    ((TextView) p.getChildAt(0)).setTextColor(getResources().getColor(R.color.darkGrey));
                else
                    ((TextView)p.getChildAt(0)).setTextColor(getResources().getColor(R.color.textDark));
            }

            @Override
            public void onNothingSelected(AdapterView<?> p){
            }
        });

        serialNumberText = (EditText) view.findViewById(R.id.rma_create_serial_number);
        serialNumberText.setTypeface(latoLightFont);

        issueSpinner = (Spinner) view.findViewById(R.id.rma_create_issue);
        ArrayAdapter<CharSequence> issueAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rma_issues,
                android.R.layout.simple_spinner_item);
        issueSpinner.setAdapter(issueAdapter);

        issueSummaryText = (EditText) view.findViewById(R.id.rma_create_issuesummary);
        issueSummaryText.setTypeface(latoLightFont);

        addressNameText = (EditText) view.findViewById(R.id.rma_create_address_name);
        addressNameText.setTypeface(latoLightFont);

        addressCompanyNameText = (EditText) view.findViewById(R.id.rma_create_address_companyname);
        addressCompanyNameText.setTypeface(latoLightFont);

        address1Text = (EditText) view.findViewById(R.id.rma_create_address_address1);
        address1Text.setTypeface(latoLightFont);

        address2Text = (EditText) view.findViewById(R.id.rma_create_address_address2);
        address2Text.setTypeface(latoLightFont);

        addressCityText = (EditText) view.findViewById(R.id.rma_create_address_city);
        addressCityText.setTypeface(latoLightFont);

        addressStateText = (EditText) view.findViewById(R.id.rma_create_address_state);
        addressStateText.setTypeface(latoLightFont);

        addressZipCodeText = (EditText) view.findViewById(R.id.rma_create_address_zipcode);
        addressZipCodeText.setTypeface(latoLightFont);
        addressZipCodeText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                // Done on the zip code, the last address field, submits the form just as the
                // button does.
                if(id == EditorInfo.IME_ACTION_DONE) {
                    callRMACreateAPI();
                    return true;
                }

                return false;
            }
        });

        checkingText = (TextView) view.findViewById(R.id.rma_create_checking);
        checkingText.setTypeface(latoRegularFont);

        spinner = (ProgressBar)view.findViewById(R.id.rma_create_progressbar);

        scrollView = (ScrollView) view.findViewById(R.id.rma_create_scrollview);

        // The form is prefilled only when SmartSupport holds a user; otherwise the contact fields
        // start blank. getRegionIndex turns the stored region into the index handed to
        // setSelection.
        User user = SmartSupport.getInstance().getUser();
        if(user != null){
            firstNameText.setText(user.getFirstName());
            lastNameText.setText(user.getLastName());
            phoneNumberText.setText(user.getPhoneNumber());
            emailText.setText(user.getEmail());
            companyNameText.setText(user.getCompanyName());
            Integer selectIndex = User.getRegionIndex(user.getRegion());

            regionSpinner.setSelection(selectIndex);
            // Set cursor position to end of text box
            firstNameText.setSelection(firstNameText.getText().length());

            // The company name on the address page defaults to
            // the user's company name
            addressCompanyNameText.setText(user.getCompanyName());
        }

        submitButton = (Button) view.findViewById(R.id.rma_create_button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                callRMACreateAPI();
            }
        });
        submitButton.setTypeface(latoRegularFont);

        // Runs after the user prefill and fills the serial field only while it is still empty, so
        // it never overwrites text already in the field.
        setSerialNumberText(view);

        return view;
    }

    /**
     * Skips the call when nothing has focus, because without a focused view there is no window
     * token to hide the keyboard from.
     */
    private void hideKeyboard(){
        View currentView = getActivity().getCurrentFocus();
        if (currentView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
        }
    }


    private void callRMACreateAPI(){
        // This guard also covers the zip code's Done action, which calls this method directly. A
        // second trigger while a request is in flight returns here and does nothing.
        if(!submitButton.isEnabled()){
            return;
        }
        submitButton.setEnabled(false);
        // Old errors are cleared and progress is shown before validation, so a local validation
        // failure goes straight to displayErrorMessage, which reverses these steps.
        hideErrors();

        checkingText.setVisibility(TextView.VISIBLE);
        spinner.setVisibility(ProgressBar.VISIBLE);

        hideKeyboard();

        // The serial number is checked on its own first. If it fails, the full RMAObject is never
        // built, so only serial errors are shown.
        SerialNumberObject serialNumberObject = new SerialNumberObject((ActivityBase)getActivity(), serialNumberText.getText().toString());
        if(!serialNumberObject.valid()){
            displayErrorMessage(serialNumberObject.getErrors());
        }
        else{
            // Spinner values are read through getSelectedItem().toString(), so the chosen text
            // itself, not its index, goes into the request.
            final RMAObject rmaObject = new RMAObject((ActivityBase)getActivity(), firstNameText.getText().toString(), lastNameText.getText().toString(), emailText.getText().toString(), phoneNumberText.getText().toString(),
                    companyNameText.getText().toString(), regionSpinner.getSelectedItem().toString(), siteNameText.getText().toString(), productNameSpinner.getSelectedItem().toString(), serialNumberText.getText().toString(), issueSpinner.getSelectedItem().toString(),
                    issueSummaryText.getText().toString(), addressNameText.getText().toString(), addressCompanyNameText.getText().toString(), address1Text.getText().toString(), address2Text.getText().toString(), addressCityText.getText().toString(),
                    addressStateText.getText().toString(), addressZipCodeText.getText().toString());
            if(!rmaObject.valid()){
                displayErrorMessage(rmaObject.getErrors());
            }
            else{
                // The task runs only after both local checks pass, and it reuses the same
                // SerialNumberObject that was just validated.
                runValidateSerialTask(serialNumberObject, rmaObject);
            }
        }
    }

    /**
     * Submission is chained inside success, so the RMA is sent only after the serial number task
     * reports success. The no-argument failure fills in the communication_failure_post_login
     * string, and both failure forms end in displayErrorMessage, leaving the form as it was.
     */
    private void runValidateSerialTask(SerialNumberObject serialNumberObject, final RMAObject rmaObject){

        ConditionalResponseTaskHandler validateSerialNumberTaskHandler = new ConditionalResponseTaskHandler(){
            @Override
            public void success(){
                runSubmitTask(rmaObject);
            }

            @Override
            public void failure(){
                failure(getString(R.string.communication_failure_post_login));
            }

            @Override
            public void failure(String errorString){
                displayErrorMessage(errorString);
            }
        };

        new ValidateSerialNumberTask((ActivityBase)getActivity(), validateSerialNumberTaskHandler, serialNumberObject).execute();

    }

    /**
     * On success it opens RMAAboutActivity, shows the success toast, and then resets the progress
     * views and the button. Failures are shown in place, and the fields keep their contents so the
     * user can correct them and resubmit.
     */
    private void runSubmitTask(RMAObject rmaObject){
        ConditionalResponseTaskHandler submitRMATaskHandler = new ConditionalResponseTaskHandler(){
            @Override
            public void success(){
                final Intent intent = new Intent(getActivity(), RMAAboutActivity.class);
                startActivity(intent);

                Toast.makeText(getActivity(),getString(R.string.rma_create_success), Toast.LENGTH_LONG).show();
                checkingText.setVisibility(TextView.GONE);
                spinner.setVisibility(ProgressBar.GONE);
                submitButton.setEnabled(true);
            }

            @Override
            public void failure(){
                failure(getString(R.string.communication_failure_post_login));
            }

            @Override
            public void failure(String errorString){
                displayErrorMessage(errorString);
            }
        };

        new SubmitRMATask((ActivityBase)getActivity(), submitRMATaskHandler, rmaObject).execute();
    }


    private void hideErrors(){
        errorsText.setText("");
        // GONE rather than INVISIBLE, so the error area takes no space in the form while it is
        // hidden.
        errorsText.setVisibility(TextView.GONE);
    }

    private void displayErrorMessage(String errorString){
        checkingText.setVisibility(TextView.GONE);
        spinner.setVisibility(ProgressBar.GONE);
        submitButton.setEnabled(true);

        errorsText.setText(errorString);
        errorsText.setVisibility(TextView.VISIBLE);

        // Every error, whether local or from a task, jumps the scroll view back to the top of the
        // form.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Reads the "sn" string extra from the host activity's intent. It copies the extra into the
     * serial field only when the extra is present and non-empty and the field is still empty. For
     * example, a missing extra leaves the field untouched, while a set extra with a blank field
     * fills it in.
     */
    private void setSerialNumberText(View view) {
        String serialNumberIntent = getActivity().getIntent().getStringExtra("sn");
        EditText snEditText = (EditText) view.findViewById(R.id.rma_create_serial_number);
        String oldSerialNumber = snEditText.getText().toString();
        boolean textEmpty = oldSerialNumber.equals(null) || oldSerialNumber.equals("");

        if(serialNumberIntent != null && !serialNumberIntent.isEmpty()) {
            if(snEditText != null && textEmpty)
                snEditText.setText(serialNumberIntent);
        }
    }
}
