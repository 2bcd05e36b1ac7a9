/*
 * Builds the account sign-up form and, when local checks pass, submits it and routes the user
 * onward. onCreateView inflates the layout, stores each input widget in a field, and attaches the
 * listeners. The register button calls runRegister, which reads those fields into a
 * RegisterObject. If the object is invalid, its errors are shown. Otherwise a RegisterUserTask is
 * started, and its success triggers checkEULAAcceptance, which opens either HomeActivity or
 * EULAActivity. onResume blanks the text inputs and errors each time the fragment returns. Both
 * onResume and runRegister rely on onCreateView having filled the fields first.
 */
package com.calbeno.smartsupport.Views.Register;

import android.app.AlertDialog;
import android.app.Fragment;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Tasks.CheckEulaAcceptanceTask;
import com.calbeno.smartsupport.Tasks.ConditionalTaskHandler;
import com.calbeno.smartsupport.Tasks.RegisterObject;
import com.calbeno.smartsupport.Tasks.RegisterUserTask;
import com.calbeno.smartsupport.User;
import com.calbeno.smartsupport.Views.EULA.EULAActivity;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.Login.LoginActivity;

public class RegisterActivityFragment extends Fragment {
    TextView errorsText;
    EditText firstNameEditText;
    EditText lastNameEditText;
    EditText emailEditText;
    EditText phoneEditText;
    EditText companyEditText;
    Spinner  regionSpinner;
    CheckBox acceptedGDPRCheckBox;
    EditText passwordEditText;
    ImageView passwordIcon;
    ImageView confirmPasswordIcon;
    EditText confirmPasswordEditText;
    ScrollView registerScrollView;
    /**
     * The ProgressBar busy indicator, not to be confused with regionSpinner. runRegister shows it,
     * validation failure and displayErrors set it to GONE, and onResume sets it to INVISIBLE.
     */
    ProgressBar spinner;

    public RegisterActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both fonts are loaded from the app assets each time the view is created. The regular
        // face is used for the error text and the register button, and the light face for inputs
        // and secondary text.
        Typeface mContentFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        Typeface mNonContentFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");

        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        // The application context, not the activity, is handed to the region ArrayAdapter below.
        Context context = getActivity().getApplicationContext();

        registerScrollView = (ScrollView)rootView.findViewById(R.id.register_register_scrollview);

        errorsText = (TextView)rootView.findViewById(R.id.register_errors_textview);
        errorsText.setTypeface(mContentFont);

        firstNameEditText = (EditText)rootView.findViewById(R.id.register_firstname_text);
        firstNameEditText.setTypeface(mNonContentFont);

        lastNameEditText = (EditText)rootView.findViewById(R.id.register_lastname_text);
        lastNameEditText.setTypeface(mNonContentFont);

        emailEditText = (EditText)rootView.findViewById(R.id.register_email_text);
        emailEditText.setTypeface(mNonContentFont);

        phoneEditText = (EditText)rootView.findViewById(R.id.register_phone_text);
        phoneEditText.setTypeface(mNonContentFont);

        companyEditText = (EditText)rootView.findViewById(R.id.register_company_text);
        companyEditText.setTypeface(mNonContentFont);
        companyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the Done key the keyboard is hidden. Returning false leaves the action
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Close the Keyboard
                    View view = getActivity().getCurrentFocus();
                    // getCurrentFocus is null when no view has focus, in which case there is no
                    // keyboard window to hide.
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        regionSpinner = (Spinner) rootView.findViewById(R.id.register_region_spinner);
        // The spinner lists User.regions in order. The selection listener below treats position 0
        // as the unselected placeholder.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                context, R.layout.registration_spinner, User.regions);
        regionSpinner.setAdapter(dataAdapter);
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // parent.getChildAt(0) is the view showing the current choice. Position 0 keeps
                // the hint colour, and any later position, for example 3, switches to the icon
                // colour so a real pick looks filled in.
                if (position > 0) {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.calbeno_icon_color));
                }
                else {
                    ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(R.color.calbeno_hint_color));
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        TextView create_your_account_text = (TextView)rootView.findViewById(R.id.register_create_your_account_textview);
        create_your_account_text.setTypeface(mNonContentFont);

        acceptedGDPRCheckBox = (CheckBox)rootView.findViewById(R.id.gdpr_checkbox);
        acceptedGDPRCheckBox.setTypeface(mNonContentFont);

        passwordEditText = (EditText)rootView.findViewById(R.id.register_password_text);
        passwordEditText.setTypeface(mNonContentFont);

        passwordIcon = (ImageView)rootView.findViewById(R.id.register_password_icon);
        confirmPasswordIcon = (ImageView)rootView.findViewById(R.id.register_confirm_password_icon);

        confirmPasswordEditText = (EditText)rootView.findViewById(R.id.register_confirm_password_text);
        confirmPasswordEditText.setTypeface(mNonContentFont);
        // Same Done-key handling as the company field: the keyboard is hidden and the event is
        // left unconsumed.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Close the Keyboard
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                return false;
            }
        });

        // A single listener is shared by both password icons, so tapping either one opens the same
        // requirements dialog.
        View.OnClickListener displayPasswordRequirementListener = new View.OnClickListener() {
            public void onClick(View v) {
                showPasswordRequirements();
            }
        };

        passwordIcon.setOnClickListener(displayPasswordRequirementListener);
        confirmPasswordIcon.setOnClickListener(displayPasswordRequirementListener);

        TextView passwordHintText = (TextView)rootView.findViewById(R.id.register_password_hint);
        // The inline hint and the dialog message both come from R.string.password_requirements, so
        // editing that one string updates both places.
        passwordHintText.setText(this.getString(R.string.password_requirements));

        spinner = (ProgressBar)rootView.findViewById(R.id.register_register_progressbar);

        Button registerButton = (Button)rootView.findViewById(R.id.register_register_button);

        registerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                runRegister();
            }
        });
        registerButton.setTypeface(mContentFont);

        Button alreadyHaveAnAccountButton = (Button)rootView.findViewById(R.id.register_i_already_have_an_account_button);
        alreadyHaveAnAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        alreadyHaveAnAccountButton.setTypeface(mNonContentFont);

        return rootView;
    }

    /**
     * The progress bar is shown before any checks. It stays visible through a successful
     * registration and the EULA check that follows; every failure path hides it again.
     */
    private void runRegister(){

        spinner.setVisibility(View.VISIBLE);

        // Close the Keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Clears errors from a previous attempt before new ones may be shown.
        errorsText.setText("");
        errorsText.setVisibility(View.GONE);

        // The selected region is passed as its display text, so the position-0 placeholder text is
        // passed too if no region was picked. The product string is a fixed literal rather than
        // user input.
        RegisterObject registerObject = new RegisterObject((ActivityBase)this.getActivity(),
                firstNameEditText.getText().toString(),
                lastNameEditText.getText().toString(),
                emailEditText.getText().toString(),
                phoneEditText.getText().toString(),
                companyEditText.getText().toString(),
                regionSpinner.getSelectedItem().toString(),
                "EdgeVR / Vid-Center / Op-Center",
                acceptedGDPRCheckBox.isChecked(),
                passwordEditText.getText().toString(), confirmPasswordEditText.getText().toString());

        // Invalid input never reaches the network. The errors are shown and the progress bar is
        // hidden straight away.
        if (!registerObject.valid()) {
            displayErrors(registerObject.getErrors());
            spinner.setVisibility(View.GONE);
            return;
        }

        // Each handler callback maps to a result of the registration request. Success moves on to
        // the EULA check, and both failure forms end in displayErrors.
        new RegisterUserTask((ActivityBase)getActivity(),
                new ConditionalTaskHandler() {
                    @Override
                    public void success() {
                        checkEULAAcceptance();
                    }

                    @Override
                    public void failure() {
                        // A failure with no reason is sent through failure(String) with the
                        // generic error_user_login text, so both failure cases show errors the
                        // same way.
                        failure(getActivity().getString(R.string.error_user_login));
                    }

                    @Override
                    public void failure(String reason) {
                        displayErrors(reason);
                    }
                }, registerObject).execute();
    }

    /**
     * This resets the progress bar, shows the message, moves focus to the first name field, and
     * scrolls the form back to its top.
     */
    private void displayErrors(String errorString){
        spinner.setVisibility(View.GONE);
        errorsText.setText(errorString);
        errorsText.setVisibility(View.VISIBLE);
        firstNameEditText.requestFocus();
        registerScrollView.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * The dialog has a single OK button. Its null listener means the button only dismisses the
     * dialog.
     */
    private void showPasswordRequirements() {
        new AlertDialog.Builder(this.getActivity())
                .setIcon(R.drawable.warning_icon)
                .setTitle(R.string.password_requirements_title)
                .setMessage(R.string.password_requirements)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * This runs only after a successful registration. A success result opens HomeActivity, and any
     * failure, with or without a reason, opens EULAActivity.
     */
    private void checkEULAAcceptance() {
        CheckEulaAcceptanceTask checkEulaAcceptanceTask = new CheckEulaAcceptanceTask((ActivityBase)getActivity(),
                new ConditionalTaskHandler() {
                    @Override
                    public void success() {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure() {
                        Intent intent = new Intent(getActivity(), EULAActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void failure(String errorString) {
                        // The reason text is dropped, and the user is sent to the EULA screen as
                        // for a plain failure.
                        failure();
                    }

                });
        checkEulaAcceptanceTask.execute();
    }

    /**
     * Each return to the foreground clears the errors and every text input, then focuses the first
     * field at the top. The region spinner and the GDPR checkbox keep their previous state.
     */
    @Override
    public void onResume() {
        super.onResume();

        errorsText.setText("");
        errorsText.setVisibility(View.GONE);

        firstNameEditText.setText("");
        lastNameEditText.setText("");
        emailEditText.setText("");
        phoneEditText.setText("");
        companyEditText.setText("");
        passwordEditText.setText("");
        confirmPasswordEditText.setText("");

        emailEditText.setText("");
        passwordEditText.setText("");
        // INVISIBLE keeps the bar's layout space, while the failure paths use GONE.
        spinner.setVisibility(View.INVISIBLE);
        firstNameEditText.requestFocus();
        registerScrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
