/*
 * Drives the login form. It builds the view, sends the sign-in button and the keyboard Done action
 * to one login routine, and routes the user once sign-in ends. runLogin checks the email and
 * password through LoginObject and only then runs LoginUserTask. When that task succeeds, it
 * chains CheckEulaAcceptanceTask, which opens HomeActivity if the check succeeds and EULAActivity
 * on any failure. Every error path ends in displayErrors, and onResume empties the form each time
 * the fragment comes back to the front.
 */
package com.calbeno.smartsupport.Views.Login;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calbeno.smartsupport.ActivityBase;
import com.calbeno.smartsupport.R;
import com.calbeno.smartsupport.Tasks.CheckEulaAcceptanceTask;
import com.calbeno.smartsupport.Tasks.ConditionalTaskHandler;
import com.calbeno.smartsupport.Tasks.LoginObject;
import com.calbeno.smartsupport.Tasks.LoginUserTask;
import com.calbeno.smartsupport.Views.EULA.EULAActivity;
import com.calbeno.smartsupport.Views.Home.HomeActivity;
import com.calbeno.smartsupport.Views.Register.RegisterActivity;
import com.calbeno.smartsupport.Views.ResetPassword.ResetPasswordActivity;

/*******************************************************************************
 * Login Form of Login
 ******************************************************************************/
public class LoginActivityFragment extends Fragment {

    /**
     * These view references are looked up once in onCreateView and then read by runLogin,
     * displayErrors and onResume, so those methods assume the view has already been created.
     */
    EditText emailEditText;
    EditText passwordEditText;
    ProgressBar spinner;
    TextView errorsText;

    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Both fonts are loaded from the app's assets every time the view is built. The regular
        // face goes to the error text and the sign-in and forgot-password buttons; the light face
        // goes to the two inputs and the register button.
        Typeface latoRegularFont = Typeface.createFromAsset(this.getActivity().getAssets(),
                "fonts/Lato-Regular.ttf");
        Typeface latoLightFont = Typeface.createFromAsset(this.getActivity().getAssets(),
                "fonts/Lato-Light.ttf");

        View view = layoutInflater.inflate(R.layout.fragment_login, container, false);

        errorsText = (TextView) view.findViewById(R.id.login_errors_textview);
        errorsText.setTypeface(latoRegularFont);

        emailEditText = (EditText) view.findViewById(R.id.login_email_text);
        emailEditText.setTypeface(latoLightFont);
        passwordEditText = (EditText) view.findViewById(R.id.login_password_text);
        passwordEditText.setTypeface(latoLightFont);


        spinner = (ProgressBar)view.findViewById(R.id.login_sign_in_progressbar);

        Button loginSignInButton = (Button) view.findViewById(R.id.login_sign_in_button);
        // The sign-in button and the password field's Done action both call runLogin, so both
        // paths show the spinner and validate in the same way.
        loginSignInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                runLogin();
            }
        });
        loginSignInButton.setTypeface(latoRegularFont);

        Button loginForgotPasswordButton = (Button) view.findViewById(R.id.login_forgot_your_password_button);
        loginForgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Intent intent = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivity(intent);
            }
        });
        loginForgotPasswordButton.setTypeface(latoRegularFont);

        Button loginRegisterButton = (Button) view.findViewById(R.id.login_register_for_an_account_button);
        loginRegisterButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final Intent intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
            }
        });
        loginRegisterButton.setTypeface(latoLightFont);

        passwordEditText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int id, KeyEvent event) {
                // Only IME_ACTION_DONE starts a login and consumes the event. Any other action
                // returns false, so the system handles it as usual.
                if(id == EditorInfo.IME_ACTION_DONE) {
                    runLogin();
                    return true;
                }

                return false;
            }
        });

        return view;
    }

    /**
     * Starts one login attempt. It shows the spinner, hides the keyboard and clears the old error,
     * then validates on the device first. Only a valid LoginObject reaches LoginUserTask, and
     * every failure ends in displayErrors, which hides the spinner again.
     */
    private void runLogin(){

        spinner.setVisibility(ProgressBar.VISIBLE);

        //Hide the keyboard
        View view = getActivity().getCurrentFocus();
        // getCurrentFocus returns null when no view has focus; with no window token to pass, the
        // keyboard step is skipped.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        errorsText.setText("");
        errorsText.setVisibility(TextView.INVISIBLE);

        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        LoginObject loginObject = new LoginObject((ActivityBase)getActivity(), email, password);
        if(!loginObject.valid()){
            displayErrors(loginObject.getErrors());
        }
        else{

            // On success this handler moves on to the EULA check. The no-argument failure fills in
            // the error_user_login string and forwards to the string overload, so both kinds of
            // failure show text through displayErrors.
            ConditionalTaskHandler loginUserTaskHandler = new ConditionalTaskHandler(){
                @Override
                public void success(){
                    //if login succeeds, check whether the EULA has been accepted
                    checkEULAAcceptance();
                }

                @Override
                public void failure(){
                    failure(getActivity().getString(R.string.error_user_login));
                }

                @Override
                public void failure(String errorString){
                    displayErrors(errorString);
                }
            };

            // The task receives the handler and the validated LoginObject, and its result comes
            // back only through the handler's callbacks.
            new LoginUserTask((ActivityBase) getActivity(),loginUserTaskHandler, loginObject).execute();
        }
    }

    /**
     * Ends a failed attempt: it hides the spinner, shows the message and puts focus back on the
     * email field so the user can retry at once.
     */
    private void displayErrors(String errorString){
        spinner.setVisibility(ProgressBar.INVISIBLE);
        errorsText.setText(errorString);
        errorsText.setVisibility(TextView.VISIBLE);
        emailEditText.requestFocus();
    }
    
    /**
     * Runs each time the fragment returns to the front, including after the reset, register, Home
     * or EULA screens. It wipes both credentials and any error and hides the spinner, so earlier
     * input never stays filled in.
     */
    @Override
    public void onResume(){
        super.onResume();

        errorsText.setText("");
        errorsText.setVisibility(TextView.INVISIBLE);
        emailEditText.setText("");
        passwordEditText.setText("");
        spinner.setVisibility(ProgressBar.INVISIBLE);
        emailEditText.requestFocus();
    }

    /**
     * Runs only after a successful login. Any failure of the check, with or without an error
     * string, counts as not accepted and sends the user to EULAActivity instead of showing an
     * error.
     */
    private void checkEULAAcceptance(){

        ConditionalTaskHandler checkEULATaskHandler = new ConditionalTaskHandler(){
            // The spinner is left visible on this path; onResume hides it if the user comes back
            // to the login screen.
            @Override
            public void success(){
                //Send User To Home Screen
                final Intent intent = new Intent(getActivity(), HomeActivity.class);
                startActivity(intent);
            }

            @Override
            public void failure(){
                final Intent intent = new Intent(getActivity(), EULAActivity.class);
                startActivity(intent);
            }

            @Override
            public void failure(String errorString){
                // The error text is ignored, so this case also falls through to the EULA screen.
                failure();
            }
        };

        new CheckEulaAcceptanceTask((ActivityBase) getActivity(), checkEULATaskHandler).execute();
    }

}
