/*
 * Collects an email address, checks it with ResetPasswordObject, and sends a ResetPasswordTask for
 * it. The Done key and the reset button both call callForgotPasswordAPI. That method checks the
 * input locally and only then shows the progress bar and starts the task. errorsText carries both
 * the error messages and the success confirmation. onResume clears the form on every return. The
 * support text's automatic linking is turned off when AccountManager reports no accounts on the
 * device. Unlike the register screen, this fragment is the androidx Fragment.
 */
package com.calbeno.smartsupport.Views.ResetPassword;

import android.accounts.AccountManager;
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
import com.calbeno.smartsupport.Tasks.ConditionalTaskHandler;
import com.calbeno.smartsupport.Tasks.ResetPasswordObject;
import com.calbeno.smartsupport.Tasks.ResetPasswordTask;
import com.calbeno.smartsupport.Views.Login.LoginActivity;

public class ResetPasswordActivityFragment extends Fragment {
    TextView errorsText;
    EditText emailEditText;
    ProgressBar spinner;
    TextView supportLinkText;

    public ResetPasswordActivityFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Typeface mContentFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Regular.ttf");
        Typeface mNonContentFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Lato-Light.ttf");

        View rootView = inflater.inflate(R.layout.fragment_reset_password, container, false);

        errorsText = (TextView)rootView.findViewById(R.id.reset_password_errors_textview);
        errorsText.setTypeface(mContentFont);

        emailEditText = (EditText)rootView.findViewById(R.id.reset_password_email_text);
        emailEditText.setTypeface(mNonContentFont);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key submits directly. Returning true consumes the action, so the
                // editor's default Done handling does not also run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    callForgotPasswordAPI();
                    return true;
                }
                return false;
            }
        });

        spinner = (ProgressBar)rootView.findViewById(R.id.reset_password_reset_password_progressbar);

        Button resetButton = (Button)rootView.findViewById(R.id.reset_password_reset_password_button);

        resetButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callForgotPasswordAPI();
            }
        });
        resetButton.setTypeface(mContentFont);

        Button backToLogInButton = (Button)rootView.findViewById(R.id.reset_password_back_to_log_in_button);
        backToLogInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }
        });
        backToLogInButton.setTypeface(mNonContentFont);

        // The fonts are applied to the support text further down, after the instruction text.
        supportLinkText = (TextView) rootView.findViewById(R.id.reset_password_need_help_please_contact_textview);

        TextView enterPasswordYouRegistered = (TextView)rootView.findViewById(R.id.reset_password_enter_password_you_registered_textview);
        enterPasswordYouRegistered.setTypeface(mNonContentFont);

        supportLinkText.setTypeface(mNonContentFont);

        // An auto-link mask of 0 turns off automatic link detection for this text. That happens
        // only when isEmailSetup returns false.
        if (!(isEmailSetup())) {
            supportLinkText.setAutoLinkMask(0);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // INVISIBLE is used here, unlike GONE in the failure handler, so the error line keeps its
        // space in the layout.
        errorsText.setText("");
        errorsText.setVisibility(View.INVISIBLE);
        emailEditText.setText("");
        spinner.setVisibility(View.INVISIBLE);
        emailEditText.requestFocus();
    }

    /**
     * True when AccountManager returns at least one account of any type, for example 1. Zero
     * accounts gives false.
     */
    public boolean isEmailSetup() {
        return (AccountManager.get(getActivity()).getAccounts().length > 0);
    }

    private void callForgotPasswordAPI(){

        // Close the Keyboard
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Old messages are hidden before validation, so only the result of this attempt is shown.
        errorsText.setText("");
        errorsText.setVisibility(View.INVISIBLE);

        ResetPasswordObject resetPasswordObject = new ResetPasswordObject((ActivityBase)getActivity(),
                emailEditText.getText().toString());
        // Errors are shown and focus goes back to the email field. The method returns before the
        // progress bar is shown, so it needs no hiding here.
        if (!resetPasswordObject.valid()) {
            errorsText.setText(resetPasswordObject.getErrors());
            errorsText.setVisibility(View.VISIBLE);
            emailEditText.requestFocus();
            return;
        }

        // The progress bar appears only after validation has passed, just before the network task
        // starts.
        spinner.setVisibility(View.VISIBLE);
        new ResetPasswordTask((ActivityBase)getActivity(),
                new ConditionalTaskHandler() {
                    @Override
                    public void success() {
                        // The success path reuses errorsText to show the confirmation that the
                        // password email was sent.
                        spinner.setVisibility(View.INVISIBLE);
                        errorsText.setText(getString(R.string.password_email_sent));
                        errorsText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void failure() {
                        // A failure without a reason is routed through failure(String) with the
                        // generic error_user_login text.
                        failure(getActivity().getString(R.string.error_user_login));
                    }

                    @Override
                    public void failure(String reason) {
                        errorsText.setText(reason);
                        errorsText.setVisibility(View.VISIBLE);
                        emailEditText.requestFocus();
                        // The reason is shown, focus returns to the email field for a retry, and
                        // the bar is set to GONE.
                        spinner.setVisibility(View.GONE);
                    }
                }, resetPasswordObject).execute();
    }
}
